/*
 * Holds one ActivityIdSyncModel read from the JSON key "data".
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.ActivityIdSyncModel;

public class RunSyncResponse {
    @SerializedName("data")
    private ActivityIdSyncModel activityIdArray;

    public RunSyncResponse() {
    }

    /**
     * Returns the single model object. The Array in the name does not make the result an array.
     */
    public ActivityIdSyncModel getActivityIdArray() {
        return activityIdArray;
    }

    public void setActivityIdArray(ActivityIdSyncModel activityIdArray) {
        this.activityIdArray = activityIdArray;
    }
}
