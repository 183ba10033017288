package com.wellatro.service.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to a created bug or an uploaded attachment: the id the server gave it.
 */
public class BugResponse extends BaseResponse {

    /**
     * Gson fills this from the "id" key; it stays 0 when the key is absent.
     */
    @SerializedName("id")
    @Expose
    private int id;

    public int getId() {
        return id;
    }
}
