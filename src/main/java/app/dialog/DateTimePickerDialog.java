/*
 * Shows a date picker and a time picker in a dialog. When OK is tapped, it turns the chosen values
 * into epoch milliseconds and hands them to the target fragment's onActivityResult with RESULT_OK.
 * onCreateDialog builds the view and wires the OK button, and returnDateTime packs the value under
 * "date_time". The caller must set a target fragment and request code before showing the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyverix.R;
import com.cyverix.main.MainActivity;
import com.cyverix.main.TextApp;

import java.util.GregorianCalendar;
import java.util.LinkedList;

public class DateTimePickerDialog extends DialogFragment {

	private LinkedList<ServiceConnection> pendingConnections = new LinkedList<ServiceConnection>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateDialog, so the shared static app reference is assigned
		// before any dialog code runs.
		MainActivity.app = (TextApp) TextApp.getAppContext();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final int blue = Color.BLUE;
		final int white = Color.WHITE;
		final float textSize = 14f;

		Activity activity = getActivity();
		TextView title = new TextView(activity);
		title.setBackgroundColor(blue);
		title.setTextColor(white);
		title.setTextSize(textSize);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View root = inflater.inflate(R.layout.date_time_picker, null);

		final Button ok = (Button) root.findViewById(R.id.btn_ok);
		final DatePicker datePicker = (DatePicker) root.findViewById(R.id.date_pick);
		final TimePicker timePicker = (TimePicker) root.findViewById(R.id.time_pick);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				int day = datePicker.getDayOfMonth();
				int month = datePicker.getMonth();
				int year = datePicker.getYear();
				int hour;
				int minute;
				// getHour and getMinute exist from API 23 on; older devices use the deprecated
				// getCurrentHour and getCurrentMinute, which return boxed Integers that are
				// unboxed here.
				if (Build.VERSION.SDK_INT >= 23 ) {
					hour = timePicker.getHour();
					minute = timePicker.getMinute();
				}
				else {
					hour = timePicker.getCurrentHour();
					minute = timePicker.getCurrentMinute();
				}
				// DatePicker months are zero-based like GregorianCalendar's, so March is 2 in both
				// and passes through unchanged. Seconds and milliseconds are zero, and the
				// device's default time zone applies.
				long dateTime = new GregorianCalendar(year,month,day,hour,minute).getTimeInMillis();
				returnDateTime(Activity.RESULT_OK ,dateTime);
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCustomTitle(title);
		builder.setView(root);
		AlertDialog dialog = builder.create();
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (ServiceConnection pendingConnection : this.pendingConnections) {
			getActivity().unbindService(pendingConnection);
		}
	}

	private void returnDateTime(int returnCode ,long date_time)
	{
		Intent returnIntent = new Intent();
		returnIntent.putExtra("date_time",date_time);
		Fragment target = getTargetFragment();
		// A target fragment must have been set, or this throws on null. The receiver reads the
		// value back as a long extra named date_time.
		target.onActivityResult(getTargetRequestCode(), returnCode, returnIntent);
	}

}
