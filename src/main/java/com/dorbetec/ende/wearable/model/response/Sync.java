package com.dorbetec.ende.wearable.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * The user's total distance and calories, sent to the gear as the last-activity reply.
 */
public class Sync {

    /**
     * Primitives: an unset total is sent as 0, not left out as Gps does with unset fields.
     */
    @SerializedName("distance")
    private double distance;

    @SerializedName("calorie")
    private long calorie;

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setCalorie(long calorie) {
        this.calorie = calorie;
    }
}
