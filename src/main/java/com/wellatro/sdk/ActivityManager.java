/*
 * Tracks which activity of the application is in the foreground by registering lifecycle callbacks
 * on the Application in the constructor. The resumed activity is held only through a weak
 * reference, and a visibility flag is set on resume and cleared on pause. A pending sync message
 * read from Dao at construction is shown as an OK dialog on the next resume and then dropped. An
 * optional ActivityLifecycle callback is told each time an activity becomes visible.
 */
package com.wellatro.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.wellatro.dao.Dao;

import java.lang.ref.WeakReference;

@SuppressWarnings("NullableProblems")
class ActivityManager {

    private final Application application;
    private String syncMessage;
    private ActivityLifecycle callback;
    /**
     * Starts as an empty reference, so getLastActiveActivity returns null before any resume; being
     * weak, it does not keep a finished activity from being collected.
     */
    private WeakReference<Activity> lastActiveActivity = new WeakReference<>(null);
    /**
     * When moving between activities, the flag goes false on the old one's pause and true again on
     * the new one's resume.
     */
    private boolean activityVisible;

    ActivityManager(Application application) {
        setupActivityCallbacks(application);
        this.application = application;
        this.syncMessage = Dao.getSyncMessage(application);
    }

    void setCallback(ActivityLifecycle callback) {
        this.callback = callback;
    }

    Application getApplication() {
        return application;
    }

    Activity getLastActiveActivity() {
        return lastActiveActivity.get();
    }

    boolean isActivityVisible() {
        return activityVisible;
    }

    private void setupActivityCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                //do nothing
            }

            @Override
            public void onActivityStarted(Activity activity) {
                //do nothing
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Replaced on every resume, so it always names the most recently resumed activity.
                lastActiveActivity = new WeakReference<>(activity);
                activityVisible = true;
                if (syncMessage != null) {
                    LeanDialogManager.showOKDialog(activity, syncMessage);
                    // Cleared after the first dialog so the message is shown on one resume only.
                    syncMessage = null;
                }
                if (callback != null) {
                    callback.onActivityVisible();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activityVisible = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                //do nothing
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                //do nothing
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                //do nothing
            }
        });
    }

    public interface ActivityLifecycle {
        void onActivityVisible();
    }

}
