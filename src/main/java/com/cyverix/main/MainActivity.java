package com.cyverix.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyverix.R;

/**
 * Entry point that hands over to EngListActivity once storage write permission is held, and asks
 * for it otherwise.
 */
public class MainActivity extends Activity {

    private boolean permissionGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        permissionGranted = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (permissionGranted) {
            Intent intent = new Intent(this, EngListActivity.class);
            // NEW_TASK with CLEAR_TASK leaves EngListActivity alone in a fresh task, so Back does
            // not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            // 112 identifies this request; onRequestPermissionsResult matches on the same value.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    112);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 112) {
            // An empty result means the request was interrupted, and it is treated as a refusal.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, EngListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            else {
                TextApp.showConfirmDialog("",
                        "The app was not allowed to write to your storage. Hence, it cannot function properly. Do you want to consider granting it this permission again?",
                        this, new TextApp.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Restarting with the same intent runs onCreate again, which checks and
                        // asks once more.
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                    }
                    @Override
                    public void onCancel() {
                        MainActivity.this.finish();
                    }
                });
            }
        }
    }
}
