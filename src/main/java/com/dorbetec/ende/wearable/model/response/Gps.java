package com.dorbetec.ende.wearable.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * GPS report sent to the gear. Fields that were never set stay null and are left out of the
 * JSON, so each message carries only what its sender filled in.
 */
public class Gps {

    /**
     * The fields are boxed so that unset ones stay null. Gson leaves null fields out by default,
     * so they are omitted instead of being sent as 0.
     */
    @SerializedName("batteryLevel")
    private Double batteryLevel;

    @SerializedName("gpsStatus")
    private Integer gpsStatus;

    @SerializedName("gpsLevel")
    private Integer gpsLevel;

    @SerializedName("gpsState")
    private Integer gpsState;

    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    @SerializedName("speed")
    private Double speed;

    /**
     * The setters take primitives, so a set value can't be cleared back to null. A message that
     * must omit it needs a new Gps.
     */
    public void setBatteryLevel(double batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setGpsStatus(int gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public void setGpsLevel(int gpsLevel) {
        this.gpsLevel = gpsLevel;
    }

    public void setGpsState(int gpsState) {
        this.gpsState = gpsState;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }
}
