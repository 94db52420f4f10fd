/*
 * Shows a bundled HTML help page from the app's assets in a custom-styled dialog with no title,
 * which closes when touched outside.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.cyverix.R;

public class HelpDialog extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View root = inflater.inflate(R.layout.help, null);
		Dialog dialog = new Dialog(getActivity(),R.style.AlertDialogCustom);
		// The no-title feature must be requested before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = (WebView) root.findViewById(R.id.help_text);
		webView.loadUrl("file:///android_asset/helpquery.html");
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
