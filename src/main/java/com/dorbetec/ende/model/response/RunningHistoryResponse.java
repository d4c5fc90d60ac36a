/*
 * Holds the RunningHistory list from the JSON key "data" in runningHistories. The getter returns
 * the stored reference, not a copy, so edits to the returned list show up in this response.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.RunningHistory;

import java.util.List;

public class RunningHistoryResponse {
    @SerializedName("data")
    private List<RunningHistory> runningHistories;

    public RunningHistoryResponse() {
    }

    public List<RunningHistory> getRunningHistories() { return runningHistories; }

    public void setRunningHistories(List<RunningHistory> runningHistories) {
        this.runningHistories = runningHistories;
    }
}
