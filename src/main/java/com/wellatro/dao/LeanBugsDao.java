/*
 * Storage contract for the bug reports kept on the device and for one pending sync message string.
 */
package com.wellatro.dao;

import com.wellatro.service.data.Bug;

import java.util.List;

public interface LeanBugsDao {


    void saveBug(Bug bug);

    List<Bug> getBugs();

    void saveBugs(List<Bug> bugs);

    void saveMessage(String value);

    String getMessage();
}
