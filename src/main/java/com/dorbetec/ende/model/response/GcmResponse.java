package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.Notification;

/**
 * Read-only Gson wrapper for the registered notification under "data".
 */
public class GcmResponse {
    /**
     * Null when the reply has no "data" key; check before use.
     */
    @SerializedName("data")
    private Notification notification;

    public Notification getNotification() {
        return notification;
    }
}
