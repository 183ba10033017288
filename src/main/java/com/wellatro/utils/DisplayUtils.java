/*
 * Keeps one lazily made instance for dp-to-pixel conversion from the system display metrics,
 * beside a static orientation check.
 */
package com.wellatro.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Sizes from the device's display metrics, which need no context.
 */
public class DisplayUtils {

    private static DisplayUtils instance;

    /**
     * Synchronized so two threads making the first call cannot create two instances.
     */
    public static synchronized DisplayUtils get() {
        if (instance == null) {
            instance = new DisplayUtils();
        }
        return instance;
    }

    /**
     * Rounds to the nearest pixel, e.g. 5 dp at density 1.5 is 7.5, which becomes 8.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Anything but landscape, including an undefined orientation, counts as portrait.
     */
    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
