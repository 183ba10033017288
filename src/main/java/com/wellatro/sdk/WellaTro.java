/*
 * Entry point of the SDK: init builds a single current instance for the application and starts
 * screenshot detection for it. Starting waits until an activity is visible. It then asks for the
 * storage permission through LeanStoragePermissionActivity if needed, and otherwise hands a
 * listener to the detector. A detected screenshot that still exists on disk opens the bug reporter
 * over the last active activity with the configured project. The permission activity calls back in
 * to retry the same start sequence.
 */
package com.wellatro.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.wellatro.bugreporter.BugReporterActivity;
import com.wellatro.dao.Dao;
import com.wellatro.utils.ConnectionUtils;

import java.io.File;

public class WellaTro {

    public static final String SCREENSHOTS = "Screenshots";
    private static final String SCREENSHOT = "screenshot";
    private static final String TAG = "screenshot";
    /**
     * Replaced on each init; read by SyncService and by the permission callback.
     */
    private static WellaTro instance;
    private final ActivityManager activityManager;
    private ScreenshotDetector screenshotDetector;
    private Application app;
    private Project project;

    private WellaTro(ScreenshotDetector detector, Application app, Project project) {
        this.activityManager = new ActivityManager(app);
        this.screenshotDetector = detector;
        this.app = app;
        this.project = project;
        if (detector == null || app == null || project == null) {
            throw new IllegalArgumentException("Null parameter found in the sdk");
        }
    }

    public ActivityManager getActivityManager() {
        return activityManager;
    }

    static WellaTro getCurrentInstance() {
        return instance;
    }

    @TargetApi(23)
    private boolean checkPermission() {
        return Build.VERSION.SDK_INT < 23 || (app.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private void startListeningForScreenshots() {
        if (!activityManager.isActivityVisible()) {
            // The callback clears itself before retrying, so the retry runs once, on the next
            // resume.
            activityManager.setCallback(new ActivityManager.ActivityLifecycle() {
                @Override
                public void onActivityVisible() {
                    activityManager.setCallback(null);
                    WellaTro.this.startListeningForScreenshots();
                }
            });
        } else if (!checkPermission()) {
            // runtime permission needed from api 23
            Intent intent = new Intent(app, LeanStoragePermissionActivity.class);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
        } else {
            screenshotDetector.listenForScreenshots(app, new ScreenshotListener() {
                @Override
                public void onScreenshotDetected(String path) {
                    // When offline and the SDK was never initialized, the offline notice is shown
                    // instead of the reporter, even when no activity is visible.
                    if (!ConnectionUtils.isConnected(app) && !Dao.isSdkInitialized(app)) {
                        LeanDialogManager.showOfflineFirstTimeDialog(activityManager);
                        return;
                    }
                    if (!activityManager.isActivityVisible()) {
                        return;
                    }
                    File file = new File(path);
                    if (file.exists()) {
                        // The last activity is held weakly and may be null, so the application
                        // context is the fallback.
                        ContextWrapper context = activityManager.getLastActiveActivity();
                        if (context == null) {
                            context = app;
                        }
                        BugReporterActivity.showActivity(context, path, project);
                    }
                }
            });
        }
    }

    public static void init(Application app, String apiKey, int projectId) {
        Dao.startNewSession(app);
        // The version id is always 0 here, and the numeric project id is stored as its decimal
        // string, so 42 becomes "42".
        Project project = new Project(apiKey, String.valueOf(projectId), 0);
        // Any previous detector is cancelled first so a repeated init does not leave two observers
        // reporting each screenshot.
        if (instance != null && instance.screenshotDetector != null) {
            instance.screenshotDetector.cancel();
        }
        ScreenshotDetector screenshotDetector = ScreenshotDetector.defaultDetector();
        instance = new WellaTro(screenshotDetector, app, project);
        instance.startListeningForScreenshots();
    }

    static void onStoragePermissionGranted() {
        if (instance != null) {
            instance.startListeningForScreenshots();
        }
    }

}
