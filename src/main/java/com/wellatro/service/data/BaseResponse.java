/*
 * Holds the envelope fields shared by API responses, which Gson reads from the error,
 * error_message, status and errors keys. getComposedError turns the per-field errors map into one
 * newline-separated message. When the map yields no text, it falls back to the single
 * error_message.
 */
package com.wellatro.service.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class BaseResponse {

    public void setErrors(Map<String, String[]> errors) {
        this.errors = errors;
    }

    /**
     * Example: title mapped to required, and steps mapped to empty and too short, gives those
     * three texts, each followed by a newline, in the map's key iteration order. Null arrays are
     * skipped. If nothing is appended, the result is errorMessage, which may itself be null.
     */
    public String getComposedError() {
        String finalMessage;

        if (errors == null || errors.isEmpty()) {
            finalMessage = errorMessage;
        } else {
            // The capacity is only an estimate of 50 characters per key; the builder grows as
            // needed.
            StringBuilder sb = new StringBuilder(errors.keySet().size() * 50);
            for (String key : errors.keySet()) {
                String[] errArray = errors.get(key);
                if (errArray != null) {
                    for (String errorStr : errArray) {
                        sb.append(errorStr).append('\n');
                    }
                }
            }

            finalMessage = sb.toString();
            if (finalMessage.isEmpty()) {
                finalMessage = errorMessage;
            }
        }


        return finalMessage;
    }

    /**
     * HTTP status code for a bad request, for comparison with getStatus().
     */
    public static final int BAD_INPUT = 400;

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("error_message")
    @Expose
    private String errorMessage;
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("errors")
    @Expose
    private Map<String, String[]> errors;

    /**
     * @return The error
     */
    public boolean isError() {
        return error;
    }

    /**
     * @param error The error
     */
    public void setError(boolean error) {
        this.error = error;
    }

    /**
     * @return The errorMessage
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @param errorMessage The error_message
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * @return The status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status The status
     */
    public void setStatus(int status) {
        this.status = status;
    }

}
