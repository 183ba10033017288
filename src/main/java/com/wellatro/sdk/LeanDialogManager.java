/*
 * Shows simple one-button alert dialogs for SDK messages, where the OK button only closes the
 * dialog.
 */
package com.wellatro.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.wellatro.R;

class LeanDialogManager {

    /**
     * Falls back to a long toast on the application context when no activity has been resumed or
     * the last one has been collected, since an alert dialog needs an activity.
     */
    static void showOfflineFirstTimeDialog(ActivityManager activityManager) {
        Activity activity = activityManager.getLastActiveActivity();
        int message = R.string.lean_offline_access_at_least_once_online;
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message)
                    .setPositiveButton(R.string.lean_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //  do nothing
                        }
                    });
            LeanDialog.show(builder);
        } else {
            Toast.makeText(activityManager.getApplication(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The caller passes a live activity on the main thread; both shown callers do so, from a
     * resume callback and through runOnUiThread.
     */
    static void showOKDialog(Activity activity, final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setPositiveButton(R.string.lean_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //  do nothing
                    }
                });
        LeanDialog.show(builder);
    }

}
