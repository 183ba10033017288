/*
 * Declares the bug-tracking REST endpoints for Retrofit, which turns each annotated method into an
 * HTTP request against BASE_URL; ServiceManager builds the implementation. Methods that take a
 * Callback run asynchronously and deliver their result to that callback. Methods that return a
 * BugResponse block until the response arrives, so they must run off the main thread.
 */
package com.wellatro.service;

import com.wellatro.service.data.Bug;
import com.wellatro.service.data.BugResponse;
import com.wellatro.service.data.SchemeResponse;
import com.wellatro.service.data.Sections;
import com.wellatro.service.data.Users;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

public interface ServiceInterface {

    String BASE_URL = "https://api.wellatro.com";

    /**
     * The {project_id} segment is replaced by the projectId argument, giving for example
     * /v1/projects/42/users.
     */
    @GET("/v1/projects/{project_id}/users")
    void getUsers(@Path("project_id") String projectId, Callback<Users> callback);

    @GET("/v1/projects/{project_id}/bug-type-scheme")
    void getBugType(@Path("project_id") String projectId, Callback<SchemeResponse> callback);

    @GET("/v1/projects/{project_id}/bug-reproducibility-scheme")
    void getBugReproducibility(@Path("project_id") String projectId, Callback<SchemeResponse> callback);

    @GET("/v1/projects/{project_id}/bug-severity-scheme")
    void getBugSeverity(@Path("project_id") String projectId, Callback<SchemeResponse> callback);

    @GET("/v1/projects/{project_id}/sections")
    void getProjectSections(@Path("project_id") String project_id, Callback<Sections> callback);

    @POST("/v1/projects/{project_id}/bugs")
    void createBug(@Path("project_id") String projectId, @Body Bug bug, Callback<BugResponse> callback);

    /**
     * Blocking twin of the callback version above. It posts the same Bug as the JSON body and
     * either returns the parsed response or throws RetrofitError.
     */
    @POST("/v1/projects/{project_id}/bugs")
    BugResponse createBug(@Path("project_id") String projectId, @Body Bug bug);

    /**
     * Sends the file as a multipart part named file, and bugId fills the {bug_id} path segment.
     */
    @POST("/v1/bugs/{bug_id}/attachments")
    @Multipart
    BugResponse uploadAttachement(@Path("bug_id") int bugId, @Part("file") TypedFile file);

    @POST("/v1/bugs/{bug_id}/attachments")
    @Multipart
    void uploadAttachement(@Path("bug_id") int bugId, @Part("file") TypedFile file, Callback<BugResponse> callback);


}
