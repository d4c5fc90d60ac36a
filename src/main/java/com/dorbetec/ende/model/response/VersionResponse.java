package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.Version;

/**
 * Read-only Gson wrapper for the app version under "data".
 */
public class VersionResponse {
    /**
     * Null when "data" is absent; check before calling isForceUpdate.
     */
    @SerializedName("data")
    private Version version;

    public Version getVersion() {
        return version;
    }
}
