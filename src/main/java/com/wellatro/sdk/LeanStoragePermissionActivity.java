/*
 * Asks the user for the external storage write permission and reports a grant to WellaTro, which
 * then resumes setting up screenshot listening. On first creation it requests the permission. A
 * grant is reported at once, while a denial shows a dialog offering the app's system settings
 * page. Returning from settings rechecks the permission before reporting. The dialog and settings
 * paths each end by finishing the activity.
 */
package com.wellatro.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.wellatro.R;

/**
 * Activity which asks for permission to write to the external storage.
 */
public class LeanStoragePermissionActivity extends Activity {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Request code for the settings screen, matched in onActivityResult.
     */
    private static final int REQUEST_SETTINGS_ENABLE = 1990;

    @TargetApi(23)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the activity is recreated from saved state, so a recreated activity does
        // not issue a second request.
        if (savedInstanceState == null) {
            requestPermissions(new String[]{STORAGE}, 19);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Records whether a dialog now decides when the activity finishes; if none was shown, the
        // activity finishes right away, including when the result arrays are empty.
        boolean showingDialog = false;
        int len = permissions.length;
        for (int i = 0; i < len; i++) {
            if (STORAGE.equals(permissions[i])) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // granted, register
                    WellaTro.onStoragePermissionGranted();
                } else {
                    // not granted, redirect to settings if user accepts
                    showingDialog = true;
                    showDialog();
                }
            }
        }
        if (!showingDialog) {
            finish();
        }
    }

    @TargetApi(23)
    private boolean checkPermission() {
        // Below API 23 the permission is granted at install, so the check passes without asking.
        return Build.VERSION.SDK_INT < 23 || (checkSelfPermission(STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SETTINGS_ENABLE) {
            // The result code is ignored and the permission is read again, since the user may have
            // left settings without enabling it; either way the activity then finishes.
            if (checkPermission()) {
                WellaTro.onStoragePermissionGranted();
            }
            finish();
        }
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.lean_permission_storage);
        builder.setMessage(R.string.lean_permission_denied_message);
        // Cancelling the dialog, for example by touching outside it as LeanDialog allows, finishes
        // the activity just like the cancel button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.setPositiveButton(R.string.lean_permission_enable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity stays open here so onActivityResult can receive the return from
                // settings.
                goToAppSettings();
            }
        });
        builder.setNegativeButton(R.string.lean_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        LeanDialog.show(builder);
    }

    private void goToAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme URI selects this application's details page.
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_SETTINGS_ENABLE);
    }

}
