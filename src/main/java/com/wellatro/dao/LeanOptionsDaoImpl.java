/*
 * Persists up to three SchemeResponse objects, plus Users and Sections, each in its own file. It
 * keeps the last value saved in memory, so reads after a save skip the disk. Values read from disk
 * are not cached, so they are read again on every call until something is saved. markDataAsOld
 * flags every stored item as needing refresh and writes it back. isSdkInitialized treats a stored
 * index-0 response as proof of setup.
 */
package com.wellatro.dao;

import android.content.Context;
import android.util.SparseArray;

import com.wellatro.service.data.SchemeResponse;
import com.wellatro.service.data.Sections;
import com.wellatro.service.data.Users;

class LeanOptionsDaoImpl extends BaseDao implements LeanOptionsDao {

    private static final String PREFIX = "options_";
    private static final String SECTIONS = "sections";
    private static final String USERS = "users";
    /**
     * Valid indexes run from 0 to 2 inclusive, giving three option files named options_0 to
     * options_2.
     */
    private static final int MIN_INDEX = 0;
    private static final int MAX_INDEX = 2;

    private static final int POS_SEVERITY = 0;

    private Users users;
    private Sections sections;

    /**
     * The capacity of 3 matches the three valid indexes.
     */
    private SparseArray<SchemeResponse> cache = new SparseArray<>(3);

    LeanOptionsDaoImpl(Context context) {
        super(context);
    }

    private void checkIndex(int index) {
        if (index < MIN_INDEX || index > MAX_INDEX) {
            throw new IllegalArgumentException("Index can have only values between" +
                    MIN_INDEX + " and " + MAX_INDEX);
        }
    }

    @Override
    public void saveOptions(int index, SchemeResponse options) {
        checkIndex(index);
        // The cache is updated before the disk write, so the new value stays visible on this
        // instance even if the write fails or permission is missing.
        cache.put(index, options);
        writeObject(options, PREFIX + index);
    }

    @Override
    public SchemeResponse getOptions(int index) {
        checkIndex(index);
        SchemeResponse result = cache.get(index);
        if (result == null) {
            // A value read from disk is not put into the cache, so the file is read again on every
            // call while the cache is empty.
            result = (SchemeResponse) readObject(PREFIX + index);
        }
        return result;
    }

    @Override
    public void saveUsers(Users users) {
        this.users = users;
        writeObject(users, USERS);
    }

    @Override
    public Users getUsers() {
        // As with options, a value loaded from disk is not kept in the field.
        return users != null ? users : (Users) readObject(USERS);
    }

    @Override
    public void saveSections(Sections sections) {
        this.sections = sections;
        writeObject(sections, SECTIONS);
    }

    @Override
    public Sections getSections() {
        return sections != null ? sections : (Sections) readObject(SECTIONS);
    }

    @Override
    public void clear() {
        // Only the files are removed. The cache, users and sections fields keep their values, so
        // getters on this instance still return them.
        for (int i = MIN_INDEX; i <= MAX_INDEX; i++) {
            delete(PREFIX + i);
        }
        delete(USERS);
        delete(SECTIONS);
    }

    @Override
    public void markDataAsOld() {
        for (int i = MIN_INDEX; i <= MAX_INDEX; i++) {
            // Round-tripping through getOptions and saveOptions flags each present response,
            // caches it and rewrites its file. Missing indexes are skipped.
            SchemeResponse response = getOptions(i);
            if (response != null) {
                response.setNeedRefresh(true);
                saveOptions(i, response);
            }
        }
        Users u = getUsers();
        if (u != null) {
            u.setNeedRefresh(true);
            saveUsers(u);
        }
        Sections s = getSections();
        if (s != null) {
            s.setNeedRefresh(true);
            saveSections(s);
        }
    }

    @Override
    public boolean isSdkInitialized() {
        // This returns true once any response has been saved at index 0, even one that is flagged
        // as needing refresh.
        Object o = getOptions(POS_SEVERITY);
        return o != null;
    }
}
