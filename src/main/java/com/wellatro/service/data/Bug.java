/*
 * Describes a bug report that is sent as the body of the createBug endpoint and carried between
 * Android components as a Serializable intent extra. Fields annotated with @SerializedName map to
 * the API's JSON keys, while accessToken, projectId, screenshotPath and bugId have no mapped key
 * of their own. fromIntent reads a Bug stored under LABEL back out of an intent, and the remaining
 * methods are plain accessors.
 */
package com.wellatro.service.data;

import android.content.Intent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Bug implements Serializable {

    /**
     * Intent extra key read by fromIntent; the sender must store the Bug under this same key.
     */
    public static final String LABEL = "bug";

    private String accessToken;
    private String projectId;
    private String screenshotPath;
    /**
     * Boxed, so it stays null until an id is set.
     */
    private Integer bugId;

    /**
     * A primitive, so an unset status is still sent, as 0.
     */
    @SerializedName("status_id")
    @Expose
    private int statusId;
    /**
     * The Integer ids stay null until set, and Gson by default leaves null fields out of the JSON
     * body, so unset choices are simply not sent.
     */
    @SerializedName("assigned_user_id")
    @Expose
    private Integer assignedUserId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("severity_id")
    @Expose
    private Integer severityId;
    @SerializedName("type_id")
    @Expose
    private Integer typeId;
    @SerializedName("reproducibility_id")
    @Expose
    private Integer reproducibilityId;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("expected_results")
    @Expose
    private String expectedResults;
    @SerializedName("project_section_id")
    @Expose
    private Integer projectSectionId;
    @SerializedName("project_version_id")
    @Expose
    private Integer projectVersionId;
    @SerializedName("project_version")
    @Expose
    private String projectVersion;

    /**
     * Written as a nested JSON object. For Java serialization of a Bug, the Platform class must be
     * Serializable as well.
     */
    @SerializedName("platform")
    @Expose
    private Platform platform;

    /**
     * Each step becomes a JSON string in an array. When the Bug travels in an intent, the List
     * instance must also be serializable.
     */
    @SerializedName("steps")
    @Expose
    private List<String> steps;

    public String getProjectVersion() {
        return projectVersion;
    }

    public void setProjectVersion(String projectVersion) {
        this.projectVersion = projectVersion;
    }


    public String getScreenshotPath() {
        return screenshotPath;
    }

    public void setScreenshotPath(String screenshotPath) {
        this.screenshotPath = screenshotPath;
    }

    public Integer getBugId() {
        return bugId;
    }

    public void setBugId(Integer bugId) {
        this.bugId = bugId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public Integer getAssignedUserId() {
        return assignedUserId;
    }

    public void setAssignedUserId(Integer assignedUserId) {
        this.assignedUserId = assignedUserId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getSeverityId() {
        return severityId;
    }

    /**
     * Takes an int and autoboxes it, so once this field is set it cannot be reset to null through
     * this setter; the same holds for the other int-taking setters of Integer fields.
     */
    public void setSeverityId(int severityId) {
        this.severityId = severityId;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public Integer getReproducibilityId() {
        return reproducibilityId;
    }

    public void setReproducibilityId(int reproducibilityId) {
        this.reproducibilityId = reproducibilityId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpectedResults() {
        return expectedResults;
    }

    public void setExpectedResults(String expectedResults) {
        this.expectedResults = expectedResults;
    }

    public Integer getProjectSectionId() {
        return projectSectionId;
    }

    public void setProjectSectionId(int projectSectionId) {
        this.projectSectionId = projectSectionId;
    }

    public int getProjectVersionId() {
        return projectVersionId;
    }

    public void setProjectVersionId(int projectVersionId) {
        this.projectVersionId = projectVersionId;
    }


    public List<String> getSteps() {
        return steps;
    }

    public void setSteps(List<String> steps) {
        this.steps = steps;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    /**
     * Returns null when the intent has no extra under LABEL. An extra of another type under that
     * key fails the cast with ClassCastException.
     */
    public static Bug fromIntent(Intent intent) {
        return intent.hasExtra(LABEL) ? (Bug) intent.getSerializableExtra(LABEL) : null;
    }
}
