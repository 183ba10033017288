package com.wellatro.sdk;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the device's media store (authority "media"), which Robolectric lacks: images
 * inserted here are announced on their content://media/external/images/media/<id> uri, as the
 * device does when it saves a screenshot. Set up with Robolectric.setupContentProvider.
 */
public class MediaStoreStandIn extends ContentProvider {

    /**
     * Static so announce, insert and query share one list; each provider's onCreate clears it, so
     * every setupContentProvider starts with no rows.
     */
    private static final List<String> PATHS = new CopyOnWriteArrayList<>();

    /** The device's part: saves the image's row and announces it. */
    public static Uri announce(Context context, File image) {
        ContentValues values = new ContentValues();
        values.put(Media.DATA, image.getPath());
        return context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        PATHS.clear();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        PATHS.add(values.getAsString(Media.DATA));
        // The id is the 1-based position: the first insert gives .../media/1, which query reads
        // back at index 0.
        Uri row = ContentUris.withAppendedId(uri, PATHS.size());
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    /** The table uri gives every row, a row's uri that row. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{Media._ID, Media.DISPLAY_NAME, Media.DATA, Media.BUCKET_DISPLAY_NAME});
        // Any uri but the table must end in a numeric row id; an id past the last row gives an
        // empty cursor.
        boolean table = uri.equals(Media.EXTERNAL_CONTENT_URI);
        for (int id = 1; id <= PATHS.size(); id++) {
            if (table || ContentUris.parseId(uri) == id) {
                File file = new File(PATHS.get(id - 1));
                // The bucket is the parent folder, e.g. .../Pictures/Screenshots/Screenshot_1.png
                // gives "Screenshots"; every stored path needs a parent.
                cursor.addRow(new Object[]{id, file.getName(), file.getPath(), file.getParentFile().getName()});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri reports png, even for a .jpg path.
        return "image/png";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Rows are never removed or changed, so ids stay equal to positions.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
