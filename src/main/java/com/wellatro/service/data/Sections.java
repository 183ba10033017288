package com.wellatro.service.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A project's sections, each an id and a name.
 */
public class Sections extends OfflineData {

    /**
     * Read from the "sections" key but held as Scheme entries, like the other option lists.
     */
    @SerializedName("sections")
    @Expose
    private List<Scheme> scheme;

    public List<Scheme> getScheme() {
        return scheme;
    }
}
