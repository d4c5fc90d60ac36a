/*
 * Holds the Healthtips list under the JSON key "data". getData returns null when that key was
 * absent.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.Healthtips;

import java.util.List;

public class HealthtipsResponse {
    @SerializedName("data")
    private List<Healthtips> data;

    public HealthtipsResponse() {
    }

    public List<Healthtips> getData() {
        return data;
    }
}
