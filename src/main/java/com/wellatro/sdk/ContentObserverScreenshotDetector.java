/*
 * Detects screenshots by watching the external images collection of MediaStore and checking
 * whether a changed image's file path contains "screenshot" in any case. listenForScreenshots
 * starts a dedicated HandlerThread whose looper receives the observer's callbacks, so the content
 * queries run off the main thread. It then registers the observer for the collection and its
 * descendants. cancel unregisters the observer and quits that thread. A change URI ending in a
 * numeric id is read as one image row; any other URI is queried and its last row taken.
 */
package com.wellatro.sdk;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

class ContentObserverScreenshotDetector extends ScreenshotDetector {

    private static final String TAG = "screenshot";

    private static final String SCREENSHOT = "screenshot";

    /**
     * Kept from listenForScreenshots so cancel can unregister through the same content resolver.
     */
    private Context context;

    private ContentObserver contentObserver;

    private HandlerThread handlerThread;

    @Override
    void listenForScreenshots(final Context context, final ScreenshotListener listener) {
        this.context = context;
        handlerThread = new HandlerThread("content_observer");
        handlerThread.start();
        // Binding the handler to the background looper is what makes onChange run on handlerThread
        // rather than the main thread.
        Handler handler = new Handler(handlerThread.getLooper());
        contentObserver = new ContentObserver(handler) {
            @Override
            public boolean deliverSelfNotifications() {
                Log.d(TAG, "deliverSelfNotifications");
                return super.deliverSelfNotifications();
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Log.d(TAG, "onChange " + uri.toString() + " self change: " + selfChange);
                String path;
                // Example: a URI made of the external images URI plus "/42" matches and is read as
                // a single row, while the bare collection URI does not match and goes to
                // getLastImage.
                if (uri.toString().matches(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/[0-9]+")) {
                    path = getImageFromFullUri(context, uri);
                } else {
                    path = getLastImage(context, uri);
                }
                // Lower-casing with a fixed locale keeps the match independent of the device
                // language; an empty path from a failed query never reaches the listener.
                if (!TextUtils.isEmpty(path) && path.toLowerCase(Locale.US).contains(SCREENSHOT)) {
                    listener.onScreenshotDetected(path);
                }
                super.onChange(selfChange, uri);
            }
        };

        // The true argument also delivers changes for descendant URIs such as single image rows,
        // which is what lets the numeric-id pattern in onChange match.
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    @Override
    void cancel() {
        // Safe to call before listenForScreenshots, since the fields are still null then.
        if (context != null && contentObserver != null) {
            context.getContentResolver().unregisterContentObserver(contentObserver);
            handlerThread.quit();
        }
    }

    private String getImageFromFullUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{
                            MediaStore.Images.ImageColumns.DISPLAY_NAME,
                            MediaStore.Images.ImageColumns.DATA
                    }, null, null, null);
            // A null cursor or no rows yields an empty path, which onChange treats as no
            // screenshot.
            if (cursor == null || !cursor.moveToFirst()) {
                return "";
            }
            String displayName = cursor.getString(
                    cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
            String contentPath = cursor.getString(
                    cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            Log.d(TAG, "screen shot added " + displayName + " " + contentPath);
            // Only the DATA path is returned; the display name is used for the log line alone.
            return contentPath;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the DATA column of the final row of the query, or "" when the query returns null or
     * no rows, or throws IllegalStateException.
     */
    private String getLastImage(Context context, Uri uri) {
        String path = "";

        final String[] projection = {MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};

        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                return "";
            }
        } catch (IllegalStateException e) {
            return path;
        }

        // No sort order is passed, so moveToLast picks the final row in whatever order the
        // provider returns.
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
        if (cursor.moveToLast()) {
            path = cursor.getString(columnIndex);
        }
        cursor.close();
        return path;
    }

}
