/*
 * Shows the survey explanation as a plain AlertDialog: a title, the survey_info text and an OK
 * button.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.cyverix.R;

/** Explains the surveys: the "more…" link of the survey help. */
public class SurveyInfoDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener, so it just closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.survey_info_title)
                .setMessage(R.string.survey_info)
                .setPositiveButton(R.string.strOk, null)
                .create();
    }
}
