/*
 * Builds an AlertDialog around the report_error layout with the complaint hint as its label. OK
 * joins the app version, the stored survey request id and the typed text into one mail body and
 * offers it to the user's mail apps through a chooser. Cancel only closes the dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyverix.R;
import com.cyverix.main.MainActivity;
import com.cyverix.main.TextApp;

/**
 * The survey complaint form: the user describes the problem, and OK sends it by email, as
 * FileIndexer's error report does, with the id of the last survey request (pref request_uuid).
 */
public class ComplaintDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is inflated without a parent; setView below places it in the dialog.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.report_error, null);
        TextView label = (TextView) view.findViewById(R.id.error_msg);
        final EditText editText = (EditText) view.findViewById(R.id.report_text);
        // Only the label changes; report_text stays the field whose text OK reads.
        label.setText(R.string.complaint_hint);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.complaint_title);
        builder.setView(view);
        builder.setPositiveButton(R.string.strOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The body is the version line, then "Survey request: " and the id (blank when
                // request_uuid was never stored), an empty line and the user's text.
                String body = TextApp.getVersionName(MainActivity.app) + "\nSurvey request: "
                        + MainActivity.app.prefStore.prefs.getString("request_uuid", "") + "\n\n"
                        + editText.getText().toString();
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps, which
                // take the recipient from EXTRA_EMAIL.
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"bugreports@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Survey complaint");
                intent.putExtra(Intent.EXTRA_TEXT, body);
                try {
                    // When no app can handle the intent, startActivity throws
                    // ActivityNotFoundException and a toast is shown instead.
                    startActivity(Intent.createChooser(intent, "Send complaint..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(MainActivity.app, "There are no email clients installed.", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton(R.string.strCancel, null);
        return builder.create();
    }
}
