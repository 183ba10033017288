package com.wellatro.service.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The users of a project, to whom a bug can be assigned.
 */
public class Users extends OfflineData {

    @SerializedName("users")
    @Expose
    private List<User> users;

    /**
     * Null, not empty, when the JSON has no "users" key.
     */
    public List<User> getUsers() {
        return users;
    }
}
