/*
 * Tests how the SDK reacts to images announced through the media store. An image in a Screenshots
 * folder opens a bug reporter carrying the file path and the project; other images open nothing.
 * listen grants storage, initialises the SDK and shows an activity. take announces a file, lets
 * the detector's thread and then the main looper run, and returns the next started activity. The
 * cases cover orientation, the app being in the background, a change on the bare table uri, and a
 * first use made while offline.
 */
package com.wellatro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.MediaStore;

import com.wellatro.R;
import com.wellatro.bugreporter.BugReporterActivity;
import com.wellatro.bugreporter.LandscapeBugReporterActivity;
import com.wellatro.service.data.SchemeResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;

public class ScreenshotDetectionTest extends SdkCase {

    /**
     * Kept so a test can pause and resume the visible activity.
     */
    private ActivityController<Activity> shown;

    private void listen() {
        grant();
        init();
        shown = visible();
    }

    /** Announces an image and returns the screen the SDK opened for it, if any. */
    private Intent take(String path) throws IOException {
        // announce inserts a row and notifies that row's uri, which reaches the SDK's observer on
        // its own looper thread; settle runs that thread and then the main looper before the
        // started activity is read.
        MediaStoreStandIn.announce(app, file(path));
        settle();
        return shadowOf(app).getNextStartedActivity();
    }

    private String shotPath(Intent opened) {
        return opened.getStringExtra("screenshot_path");
    }

    @Test
    public void screenshotOpensTheReporterWithPathAndProject() throws IOException {
        listen();
        // An image outside a Screenshots folder opens nothing, and that folder is what makes the
        // next image count.
        assertNull(take("DCIM/Camera/IMG_1.jpg"));
        Intent opened = take("Pictures/Screenshots/Screenshot_1.png");
        assertEquals(BugReporterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(file("Pictures/Screenshots/Screenshot_1.png").getPath(), shotPath(opened));
        Project project = (Project) opened.getSerializableExtra(Project.PROJECT);
        assertEquals("sample-api-key", project.getApiKey());
        assertEquals("1", project.getProjectId());
    }

    @Test
    public void changeOnTheEmptyImagesTableKeepsDetecting() throws IOException {
        listen();
        // A change notified on the table uri itself, with no row id and no rows yet, must not stop
        // the next screenshot from being detected.
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        settle();
        assertEquals(BugReporterActivity.class.getName(), take("Screenshots/a.png").getComponent().getClassName());
    }

    @Test
    public void landscapeOpensTheLandscapeReporter() throws IOException {
        // The configuration is switched to landscape before init.
        RuntimeEnvironment.setQualifiers("+land");
        listen();
        assertEquals(LandscapeBugReporterActivity.class.getName(), take("Screenshots/a.png").getComponent().getClassName());
    }

    @Test
    public void screenshotWhileInBackgroundIsIgnored() throws IOException {
        listen();
        // While the only activity is paused, a screenshot opens nothing; after resume the next one
        // opens the reporter again.
        shown.pause();
        assertNull(take("Screenshots/a.png"));
        shown.resume();
        assertEquals(BugReporterActivity.class.getName(), take("Screenshots/b.png").getComponent().getClassName());
    }

    @Test
    public void offlineBeforeFirstOnlineUseShowsTheOfflineDialog() throws IOException {
        listen();
        // A null active network means the device is offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertNull(take("Screenshots/a.png"));
        assertEquals(app.getString(R.string.lean_offline_access_at_least_once_online), dialogMessage());
        // Once options are saved for index 0, the same flow opens the reporter for b.png instead
        // of the offline dialog.
        dao().options().saveOptions(0, new SchemeResponse());
        assertEquals("b.png", new File(shotPath(take("Screenshots/b.png"))).getName());
    }
}
