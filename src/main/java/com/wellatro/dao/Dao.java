/*
 * Process-wide holder for the options and bugs storage objects, created lazily from the
 * application context. Only getInstance checks the caller's type; the static helpers create the
 * instance from any context. startNewSession marks the stored options, users and sections as
 * needing refresh and then drops the instance, so the next access builds new storage objects with
 * empty in-memory caches.
 */
package com.wellatro.dao;

import android.content.Context;

import com.wellatro.bugform.BugFormActivity;
import com.wellatro.sdk.SyncService;

public class Dao {

    private static Dao instance;
    private Context context;

    private LeanOptionsDao leanOptionsDao;
    private LeanBugsDao bugsDao;

    private Dao(Context context) {
        // Keeping the application context stops the singleton from holding on to the passed
        // activity or service.
        this.context = context.getApplicationContext();
    }

    public static Dao getInstance(Context context) {
        // Accepts a BugFormActivity or a SyncService, including subclasses; any other context
        // throws.
        if (!(context instanceof BugFormActivity) && !(context instanceof SyncService)) {
            throw new IllegalArgumentException("Activity must extend BugFormActivity");
        }
        if (instance == null) {
            instance = new Dao(context);
        }
        return instance;
    }

    public LeanOptionsDao options() {
        if (leanOptionsDao == null) {
            leanOptionsDao = new LeanOptionsDaoImpl(context);
        }
        return leanOptionsDao;
    }


    public LeanBugsDao bugs() {
        if (bugsDao == null) {
            bugsDao = new LeanBugsDaoImpl(context);
        }
        return bugsDao;
    }

    public static void startNewSession(Context activity) {
        if (instance == null) {
            instance = new Dao(activity);
        }
        instance.options().markDataAsOld();
        // Clearing the instance forces the next call to create a new Dao, so LeanOptionsDaoImpl's
        // memory cache is rebuilt from disk.
        instance = null;
    }

    public static boolean isSdkInitialized(Context context) {
        if (instance == null) {
            instance = new Dao(context);
        }
        return instance.options().isSdkInitialized();
    }

    public static String getSyncMessage(Context context) {
        if (instance == null) {
            instance = new Dao(context);
        }
        String m = instance.bugs().getMessage();
        // The message is consumed on read: it is overwritten with a stored null, so later calls
        // return null until a new message is saved.
        instance.bugs().saveMessage(null);
        return m;
    }
}
