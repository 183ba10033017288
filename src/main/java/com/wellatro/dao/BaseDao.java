/*
 * Stores and loads Java-serialized objects as files in the app's internal files directory, one
 * object per file name. Each operation first checks storage permission through PermissionUtils;
 * without it, the operation logs and does nothing, and reads return null. Subclasses choose the
 * file names and cast the results.
 */
package com.wellatro.dao;

import android.content.Context;
import android.util.Log;

import com.wellatro.utils.PermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class BaseDao {
    protected Context context;

    protected BaseDao(Context context) {
        this.context = context;
    }

    /**
     * The name is resolved against context.getFilesDir(), so the name "users" maps to a file
     * called users in that directory.
     */
    private File getFile(String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        return file;
    }

    protected void delete(String fileName) {
        if (!PermissionUtils.hasStoragePermission(context)) {
            Log.e("error", "permission for storage denied");
        } else {
            File file = getFile(fileName);
            // The boolean result of delete is ignored, so a file that could not be removed goes
            // unreported.
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Each call overwrites the whole file with one object. A NotSerializableException means the
     * object graph holds a type that cannot be serialized, so it is rethrown unchecked. Other I/O
     * errors are only logged, and the file may be left partly written.
     */
    protected void writeObject(Serializable object, String fileName) {
        if (!PermissionUtils.hasStoragePermission(context)) {
            Log.e("error", "permission for storage denied");
        } else {
            FileOutputStream fileOut = null;
            ObjectOutputStream out = null;
            try {
                fileOut = new FileOutputStream(getFile(fileName));
                out = new ObjectOutputStream(fileOut);
                out.writeObject(object);
            } catch (IOException e) {
                if (e instanceof NotSerializableException) {
                    throw new RuntimeException(e);
                } else {
                    Log.e("error", "error", e);
                }
            } finally {
                try {
                    // The object stream is null when its constructor failed; the file stream is
                    // still closed then. A null file stream throws here, and that throw is swallowed.
                    if (out != null) {
                        out.close();
                    }
                    fileOut.close();
                } catch (Exception e) {
               /* do nothing, since closing silently*/
                }
            }
        }
    }

    /**
     * Returns null for a missing file, a missing permission, any error while opening or
     * deserializing, or a stored null, so callers cannot tell "never saved" from "unreadable".
     */
    protected Serializable readObject(String filename) {
        Serializable returningObject = null;
        if (!PermissionUtils.hasStoragePermission(context)) {
            Log.e("error", "permission for storage denied");
        } else {
            FileInputStream fileIn = null;
            ObjectInputStream in = null;
            try {
                fileIn = new FileInputStream(getFile(filename));
                in = new ObjectInputStream(fileIn);
                // Only the cast to Serializable is checked here; callers cast the result further
                // to the type they stored.
                returningObject = (Serializable) in.readObject();
            } catch (IOException e) {
                /* do nothing, since closing silently*/
            } catch (ClassNotFoundException e) {
                /* do nothing, since closing silently*/
            } catch (Exception e) {
                /* do nothing, since closing silently*/
            } finally {
                try {
                    // If opening failed, fileIn is null and this line throws. If the object stream
                    // could not be built, in is null and the next line throws. Either throw is
                    // swallowed, and fileIn is closed whenever it was opened.
                    fileIn.close();
                    in.close();
                } catch (Exception e) {
               /* do nothing, since closing silently*/
                }
            }
        }
        return returningObject;
    }
}
