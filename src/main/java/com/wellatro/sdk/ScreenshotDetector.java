/*
 * Common contract for screenshot detectors; the default detector watches MediaStore through a
 * content observer.
 */
package com.wellatro.sdk;

import android.content.Context;

abstract class ScreenshotDetector {

    abstract void listenForScreenshots(Context context, ScreenshotListener listener);

    abstract void cancel();

    static ScreenshotDetector defaultDetector() {
        return new ContentObserverScreenshotDetector();
    }

}
