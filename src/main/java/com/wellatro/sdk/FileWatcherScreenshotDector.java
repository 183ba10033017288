/*
 * Detects screenshots by watching the Screenshots folder under both the Pictures and DCIM
 * directories of external storage for newly created files. Each created name is joined to its
 * folder path and reported to the listener on the main thread. cancel stops every watcher and
 * empties the list, so a later listenForScreenshots starts from fresh observers.
 */
package com.wellatro.sdk;

import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class FileWatcherScreenshotDector extends ScreenshotDetector {
    // Held so the observers are not garbage collected, which would stop them watching.
    private final List<FileObserver> fileObservers = new ArrayList<>();

    @Override
    void listenForScreenshots(Context context, final ScreenshotListener listener) {
        observe(context, Environment.DIRECTORY_PICTURES, listener);
        observe(context, Environment.DIRECTORY_DCIM, listener);
    }

    @Override
    void cancel() {
        for (FileObserver fileObserver : fileObservers) {
            fileObserver.stopWatching();
        }
        fileObservers.clear();
    }

    private void observe(Context context, String dir, final ScreenshotListener listener) {
        context = context.getApplicationContext();
        final String screenshotDir = Environment.getExternalStorageDirectory()
                + File.separator + dir + File.separator + WellaTro.SCREENSHOTS;
        // Only CREATE events are watched; FileObserver delivers them on its own background thread,
        // hence the post to the main looper before calling the listener.
        FileObserver fileObserver = new FileObserver(screenshotDir, FileObserver.CREATE) {
            @Override
            public void onEvent(int event, String path) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onScreenshotDetected(screenshotDir + "/" + path);
                    }
                });
            }
        };
        fileObservers.add(fileObserver);
        fileObserver.startWatching();
    }

}
