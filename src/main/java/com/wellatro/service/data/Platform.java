/*
 * Device details that Gson writes into a bug under the keys device_model and os_version; the class
 * has setters only, so it is filled in code and sent rather than read back.
 */
package com.wellatro.service.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The device a bug was reported from.
 */
public class Platform implements Serializable {

    @SerializedName("device_model")
    @Expose
    private String deviceModel;
    @SerializedName("os_version")
    @Expose
    private String osVersion;

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
