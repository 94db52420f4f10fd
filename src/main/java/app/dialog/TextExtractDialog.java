package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import com.cyverix.index.ShowBase;
import com.cyverix.main.EngListActivity;
import com.cyverix.main.TextApp;

import org.xml.sax.SAXException;

import java.io.File;
import java.io.IOException;

/**
 * Extracts the text of the pdf or epub file at result row "pos" in the background, into its text
 * cache (ShowBase.extractFile), with a spinner; then shows that row in the detail pane as
 * EngListActivity.onRowSelected would have.
 */
public class TextExtractDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int pos = getArguments().getInt("pos");
        final EngListActivity activity = (EngListActivity) getActivity();
        final File file = TextApp.getResultFile(pos, activity.getIndex());
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Extracting text from " + file.getName() + "...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setCancelable(false);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    ShowBase.extractFile(file);
                    return null;
                } catch (IOException | SAXException e) {
                    e.printStackTrace();
                    return e.getMessage();
                }
            }

            @Override
            protected void onPostExecute(String error) {
                dismissAllowingStateLoss();
                if (error == null)
                    activity.showResult(pos, false);
                else
                    TextApp.showMessageDialog("Failed to extract text:\n" + error, activity, null);
            }
        }.execute();
        return dialog;
    }
}
