/*
 * Holds the TimelineModel list under the JSON key "data", exposed only through getData with no
 * setter.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.TimelineModel;

import java.util.List;

public class TimelineResponse {
    @SerializedName("data")
    private List<TimelineModel> data;

    public TimelineResponse() {
    }

    public List<TimelineModel> getData() {
        return data;
    }
}
