/*
 * Storage contract for cached server data: scheme responses by index, the user list and the
 * section list, plus operations to delete them, flag them as stale and check whether the first
 * scheme was ever stored.
 */
package com.wellatro.dao;

import com.wellatro.service.data.SchemeResponse;
import com.wellatro.service.data.Sections;
import com.wellatro.service.data.Users;

public interface LeanOptionsDao {

    void saveOptions(int index, SchemeResponse options);

    SchemeResponse getOptions(int index);

    void saveUsers(Users users);

    Users getUsers();

    void saveSections(Sections sections);

    Sections getSections();

    void clear();

    void markDataAsOld();

    boolean isSdkInitialized();
}
