/*
 * Gson fills the list from a JSON object's "scheme" array; getScheme returns that list as held, or
 * null when the key was absent.
 */
package com.wellatro.service.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A project's severity, type or reproducibility scheme.
 */
public class SchemeResponse extends OfflineData {

    @SerializedName("scheme")
    @Expose
    private List<Scheme> scheme;

    public List<Scheme> getScheme() {
        return scheme;
    }
}
