/*
 * Builds the index menu as a list dialog whose entries depend on two saved preferences, and routes
 * each choice. The first entry opens SetDirActivity and the second asks for an automatic scan
 * through ScanConfirmDialog. The remaining entries open IndexTaskDialog with a label and an
 * operation code. It also serves as a scan callback that passes any found folders on to
 * FolderSelectDialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import app.callback.FileScanTask;

import com.cyverix.R;
import com.cyverix.main.MainActivity;
import com.cyverix.main.SetDirActivity;
import com.cyverix.main.TextApp;

import java.io.File;
import java.util.TreeMap;

public class IndexMenuDialog extends DialogFragment implements FileScanTask.ScanCallback {

    private String[] items;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // MainActivity.app is read without being set here, so the shared app and its preference
        // store must already exist when the dialog is created.
        int customizeFolder = MainActivity.app.prefStore.prefs.getInt("fc", 0);
        int fastFilter = MainActivity.app.prefStore.prefs.getInt("fn", 0);
        // With both preferences at 0, only the first two entries exist. In that case which can be
        // only 0 or 1, so cases 2 to 4 are reachable only in the five-entry menu.
        if(customizeFolder == 0 && fastFilter==0)
        {
            items = new String[]{getString(R.string.strBuildIdx),
                    getString(R.string.strAutoBuildIdx)
            };
        }
        else {
            items = new String[]{getString(R.string.strBuildIdx),
                    getString(R.string.strAutoBuildIdx),
                    getString(R.string.strCreateIndex),
                    getString(R.string.strUpdateIndex),
                    getString(R.string.strContinueIndex)
            };
        }
        final Activity activity = getActivity();
        TextView title = new TextView(activity);
        title.setText("Index Menu");
        title.setBackgroundColor(Color.BLUE);
        title.setTextColor(Color.WHITE);
        title.setTextSize(12.0F);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCustomTitle(title);
        // which is the tapped entry's index in items, so the array order and the switch cases must
        // stay in step.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Created on every tap, but shown only for cases 2 to 4.
                DialogFragment newFragment = new IndexTaskDialog();
                Bundle bundle = new Bundle();
                switch (which) {
                    case 0:
                        Intent intent = new Intent(activity, SetDirActivity.class);
                        activity.startActivity(intent);
                        break;
                    case 1:
                        new ScanConfirmDialog().show(getFragmentManager(), "tag");
                        break;
                    // Cases 2 to 4 hand IndexTaskDialog its label under opt_str and an operation
                    // code under opt: 0 to create, 1 to update, 2 to continue.
                    case 2:
                        bundle.putString("opt_str", getString(R.string.strCreateIndex));
                        bundle.putInt("opt", 0);
                        newFragment.setArguments(bundle);
                        newFragment.show(getFragmentManager(), "tag");
                        break;
                    case 3:
                        bundle.putString("opt_str", getString(R.string.strUpdateIndex));
                        bundle.putInt("opt", 1);
                        newFragment.setArguments(bundle);
                        newFragment.show(getFragmentManager(), "tag");
                        break;
                    case 4:
                        bundle.putString("opt_str", getString(R.string.strContinueIndex));
                        bundle.putInt("opt", 2);
                        newFragment.setArguments(bundle);
                        newFragment.show(getFragmentManager(), "tag");
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        return dialog;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    /**
     * Same flow as ScanConfirmDialog. A non-empty map goes to FolderSelectDialog under "tree_map",
     * otherwise a message is shown, and this dialog closes either way.
     */
    @Override
    public void onScanComplete(TreeMap<File, Boolean> treemap) {
        if (treemap.size() > 0) {
            Bundle bundle = new Bundle();
            // TreeMap is Serializable and so are File and Boolean, so the whole map fits in the
            // Bundle.
            bundle.putSerializable("tree_map", treemap);
            DialogFragment confirmDialog = new FolderSelectDialog();
            confirmDialog.setArguments(bundle);
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            ft.add(confirmDialog, null);
            // commitAllowingStateLoss lets the transaction go through even after the activity has
            // saved its state, where commit would throw.
            ft.commitAllowingStateLoss();
        }
        else {
            TextApp.showMessageDialog(getString(R.string.strConfirm03), getActivity(), null);
        }
        dismiss();
    }
}
