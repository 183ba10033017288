package com.wellatro.sdk;

import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Watches the Screenshots subfolder of Pictures and DCIM for newly created files.
 */
class FileWatcherScreenshotDector extends ScreenshotDetector {
    @Override
    void listenForScreenshots(Context context, final ScreenshotListener listener) {
        observe(context, Environment.DIRECTORY_PICTURES, listener);
        observe(context, Environment.DIRECTORY_DCIM, listener);
    }

    @Override
    void cancel() {
        // do nothing
    }

    private void observe(Context context, String dir, final ScreenshotListener listener) {
        context = context.getApplicationContext();
        // For example, Pictures gives "<external storage>/Pictures/Screenshots".
        final String screenshotDir = Environment.getExternalStorageDirectory()
                + File.separator + dir + File.separator + WellaTro.SCREENSHOTS;
        FileObserver fileObserver = new FileObserver(screenshotDir, FileObserver.CREATE) {
            @Override
            public void onEvent(int event, String path) {
                // Posts to the main looper because FileObserver calls onEvent on its own thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onScreenshotDetected(screenshotDir + "/" + path);
                    }
                });
            }
        };
        // The observer is local only, so nothing here keeps a reference to stop it; cancel does
        // nothing.
        fileObserver.startWatching();
    }

}
