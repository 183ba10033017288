/*
 * Keeps all bugs as one serialized ArrayList in a single file and the sync message in another. It
 * holds no copy in memory, so every call goes to disk.
 */
package com.wellatro.dao;

import android.content.Context;

import com.wellatro.service.data.Bug;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class LeanBugsDaoImpl extends BaseDao implements LeanBugsDao {

    private static final String BUGS = "LEAN_BUGS";
    private static final String MESSAGE = "message";

    protected LeanBugsDaoImpl(Context context) {
        super(context);
    }

    @Override
    public void saveBug(Bug bug) {
        // Adding one bug reads and rewrites the whole list, so with n stored bugs each save moves
        // all n.
        ArrayList<Bug> bugs = getBugs();
        bugs.add(bug);
        saveBugs(bugs);
    }

    public ArrayList<Bug> getBugs() {
        // This cast requires that whatever saveBugs stored was an ArrayList.
        ArrayList<Bug> bugs = (ArrayList<Bug>) readObject(BUGS);
        // A missing or unreadable file yields an empty list with room for 3.
        if (bugs == null) bugs = new ArrayList<>(3);
        return bugs;
    }

    public void saveBugs(List<Bug> bugs) {
        // The list implementation must be Serializable, or this cast throws.
        writeObject((Serializable) bugs, BUGS);
    }

    public void saveMessage(String value) {
        writeObject(value, MESSAGE);
    }

    public String getMessage() {
        return (String) readObject(MESSAGE);
    }
}
