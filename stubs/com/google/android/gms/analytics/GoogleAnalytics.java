/*
 * Stand-in for Google Play services' analytics, which only talks to the Play services host
 * program on a device. Its trackers log each hit instead of sending it.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The configuration resource names the tracker; hits are logged under its id.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
