package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.StartRunning;

/**
 * The field holds the whole StartRunning object from "data", even though it is named activityId.
 */
public class StartRunningResponse {
    @SerializedName("data")
    private StartRunning activityId;

    public StartRunningResponse() {
    }

    public StartRunning getActivityId() {
        return activityId;
    }

    public void setActivityId(StartRunning activityId) {
        this.activityId = activityId;
    }
}
