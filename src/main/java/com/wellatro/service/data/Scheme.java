package com.wellatro.service.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a project's option list (severity, type, reproducibility or section).
 */
public class Scheme implements Serializable {

    /**
     * One class serves severity, type, reproducibility and section entries alike.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("name")
    @Expose
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
