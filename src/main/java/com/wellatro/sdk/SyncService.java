/*
 * Uploads bug reports that were stored locally through Dao. Each run of the intent service works
 * on a background thread and returns early when offline or when nothing is stored. It creates a
 * server bug for any entry without an id and then uploads that entry's screenshot file. Entries
 * whose upload succeeds, or whose creation was rejected as bad input, are removed, and the
 * remaining list is written back so failures are retried on a later run. A summary message is
 * shown as a dialog over a visible activity or saved through Dao.
 */
package com.wellatro.sdk;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.wellatro.R;
import com.wellatro.dao.Dao;
import com.wellatro.service.ServiceManager;
import com.wellatro.service.data.BaseResponse;
import com.wellatro.service.data.Bug;
import com.wellatro.service.data.BugResponse;
import com.wellatro.utils.ConnectionUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

public class SyncService extends IntentService {

    public SyncService() {
        super("SyncService");
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, SyncService.class);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!ConnectionUtils.isConnected(getBaseContext())) {
            return;
        }
        List<Bug> bugs = Dao.getInstance(this).bugs().getBugs();
        if (bugs == null || bugs.isEmpty()) {
            return;
        }
        Iterator<Bug> iterator = bugs.iterator();
        // Set once any entry is dropped for a bad-input response, and it takes priority over the
        // other summaries after the loop.
        boolean isDatabaseConflict = false;
        while (iterator.hasNext()) {
            Bug bug = iterator.next();
            // Entries that already have a server id from an earlier run skip creation and go
            // straight to the photo upload.
            if (bug.getBugId() == null) {
                BugResponse response;
                try {
                    response = ServiceManager.defaultService(bug.getAccessToken())
                            .createBug(bug.getProjectId(), bug);
                } catch (RetrofitError responseException) {
                    // Only a bad-input status drops the entry; errors without a response, or with
                    // any other status, leave it stored for the next run.
                    if (responseException.getResponse() != null
                            && responseException.getResponse().getStatus() == BaseResponse.BAD_INPUT) {
                        isDatabaseConflict = true;
                        iterator.remove();
                    }
                    // sync error
                    continue;
                }
                // An id of zero counts as no id, so the bug id stays null, the upload below is
                // skipped and the entry is created again on the next run.
                if (response != null && response.getId() != 0) {
                    bug.setBugId(response.getId());
                }
            }
            // A bug created earlier in this same pass uploads its photo right away.
            if (bug.getBugId() != null) {
                if (uploadPhoto(bug)) {
                    iterator.remove();
                } // else sync error
            }
        }
        // Saved after the loop with removed entries gone, so the stored list now holds only
        // unfinished entries.
        Dao.getInstance(this).bugs().saveBugs(bugs);
        // Example: with three stored bugs, one rejected as bad input and two uploaded, the list
        // ends empty but the conflict message wins; with none rejected and one upload failing, the
        // sync error message is shown.
        if (isDatabaseConflict) {
            showMessage(R.string.lean_offline_database_conflict);
        } else if (bugs.isEmpty()) {
            showMessage(R.string.lean_offline_all_bugs_reported);
        } else {
            showMessage(R.string.lean_offline_sync_error);
        }
    }

    private boolean isDatabaseConflict(BugResponse response) {
        return response != null
                && response.isError()
                && (response.getStatus() == BaseResponse.BAD_INPUT);
    }

    private void showMessage(int message) {
        WellaTro wellaTro = WellaTro.getCurrentInstance();
        Activity activity = null;
        // Only a visible activity gets a dialog; otherwise the message is kept through Dao.
        if (wellaTro != null && wellaTro.getActivityManager().isActivityVisible()) {
            activity = wellaTro.getActivityManager().getLastActiveActivity();
        }
        final String finalMessage = getApplication().getString(message);
        if (activity != null) {
            final Activity finalActivity = activity;
            // onHandleIntent runs on a worker thread, so the dialog is posted to the activity's UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LeanDialogManager.showOKDialog(finalActivity, finalMessage);
                }
            });
        } else {
            Dao.getInstance(this).bugs().saveMessage(finalMessage);
        }
    }

    private boolean uploadPhoto(Bug bug) {
        TypedFile typedFile = new TypedFile("image/*", new File(bug.getScreenshotPath()));
        BugResponse response;
        try {
            response = ServiceManager.defaultService(bug.getAccessToken())
                    .uploadAttachement(bug.getBugId().intValue(), typedFile);
        } catch (RetrofitError uploadException) {
            return false;
        }
        // Success means a response with a non-zero id; any Retrofit error counts as failure and
        // keeps the bug for the next run.
        return response != null && response.getId() != 0;
    }
}
