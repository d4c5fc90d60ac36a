/*
 * A Gson model that the phone fills through its setters and that is serialized under the annotated
 * JSON names; it has no getters.
 */
package com.dorbetec.ende.wearable.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * User profile sent to the gear; dob is the birthday in milliseconds.
 */
public class Profile {

    @SerializedName("gender")
    private String gender;

    @SerializedName("dob")
    private long dob;

    /**
     * The numeric fields are primitives, so any left unset go out as 0 rather than being absent;
     * only gender can stay null.
     */
    @SerializedName("height")
    private long height;

    @SerializedName("weight")
    private long weight;

    @SerializedName("distance")
    private double distance;

    @SerializedName("calorie")
    private long calorie;

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setDob(long dob) {
        this.dob = dob;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public void setWeight(long weight) {
        this.weight = weight;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setCalorie(long calorie) {
        this.calorie = calorie;
    }
}
