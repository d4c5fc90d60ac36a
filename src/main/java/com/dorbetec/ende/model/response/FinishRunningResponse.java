package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.FinishRunning;

/**
 * The field is named activityId, but it holds the whole FinishRunning object parsed from "data".
 */
public class FinishRunningResponse {
    @SerializedName("data")
    private FinishRunning activityId;

    public FinishRunningResponse() {
    }

    public FinishRunning getActivityId() {
        return activityId;
    }

    public void setActivityId(FinishRunning activityId) {
        this.activityId = activityId;
    }
}
