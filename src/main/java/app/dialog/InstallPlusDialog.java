/*
 * Shows a dialog with no title, an image view and an install button. The button sends a view
 * intent for a market: details URI so that a store app can open the listing, and it shows a toast
 * when no app can handle that intent. Touching outside the dialog cancels it.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.bm.library.PhotoView;
import com.cyverix.R;

public class InstallPlusDialog extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		View v = getActivity().getLayoutInflater().inflate(R.layout.install_plus, null);

		photoView = (PhotoView) v.findViewById(R.id.diff);

		Button btnInstall = (Button)v.findViewById(R.id.install_app);

		photoView.enable();

		btnInstall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Uri uri = Uri.parse("market://details?id=com.cyverix.pro");

				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					// startActivity throws ActivityNotFoundException when no installed app handles
					// the market: scheme; the catch turns that into a toast instead of a crash.
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), " unable to find market app", Toast.LENGTH_LONG).show();
				}

			}

		});

		Dialog d = new Dialog(getActivity(), R.style.AlertDialogCustom);

		// The no-title feature has to be requested before setContentView, because Dialog rejects
		// feature requests once content has been added.
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(v);

		d.setCanceledOnTouchOutside(true);

		return d;

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	private PhotoView photoView;

}
