package com.wellatro.sdk;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.MediaStore;

import com.wellatro.bugreporter.BugReporterActivity;
import com.wellatro.dao.Dao;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/** Shared setup of the SDK tests: each test starts as a fresh process with the media store stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkCase {

    protected Application app;

    @Before
    public void freshProcess() {
        app = RuntimeEnvironment.getApplication();
        // Clears the SDK's static state, so an init from an earlier test cannot carry over.
        ReflectionHelpers.setStaticField(Dao.class, "instance", null);
        ReflectionHelpers.setStaticField(WellaTro.class, "instance", null);
        ReflectionHelpers.setStaticField(BugReporterActivity.class, "active", false);
        // Registered anew per test; the new provider starts with no rows.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    void grant() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    static ActivityController<Activity> visible() {
        return Robolectric.buildActivity(Activity.class).setup();
    }

    void init() {
        WellaTro.init(app, "sample-api-key", 1);
    }

    int observers() {
        return shadowOf(app.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size();
    }

    /** Dao only serves the SDK's own components. */
    static Dao dao() {
        return Dao.getInstance(Robolectric.buildService(SyncService.class).create().get());
    }

    /** A file on the device's storage, kept in target/: Robolectric's own folders are named after the test. */
    static File file(String path) throws IOException {
        // Absolute, so the path the SDK is given equals the one tests compare; three bytes make a
        // non-empty file.
        File file = new File("target/device-storage", path).getAbsoluteFile();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    /** Lets the screenshot detectors' threads handle what was announced, then the main looper. */
    static void settle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only detector threads still running are idled; loopers of ended threads are skipped.
            if (looper.getThread().getName().equals("content_observer") && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Polls up to 10 s, letting the main looper's time run, for a value that is not null or false. */
    static <T> T await(Supplier<T> value) {
        // Wall-clock limit; each round moves the main looper's clock 100 ms so delayed posts run,
        // then sleeps 50 ms so other threads progress.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            T t = value.get();
            // False counts as not yet, so boolean conditions can be polled too.
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
