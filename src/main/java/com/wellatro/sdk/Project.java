package com.wellatro.sdk;

import java.io.Serializable;

/**
 * Serializable so it can be passed inside an Intent extra; PROJECT is the key for that extra.
 */
public class Project implements Serializable {

    public static final String PROJECT = "project";

    private final String apiKey;
    private final String projectId;
    /**
     * init always passes 0 here.
     */
    private final int projectVersionId;

    public Project(String apiKey, String projectId, int projectVersionId) {
        this.apiKey = apiKey;
        this.projectId = projectId;
        this.projectVersionId = projectVersionId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getProjectId() {
        return projectId;
    }

    public int getProjectVersionId() {
        return projectVersionId;
    }

}
