/*
 * Gson wrapper that parses the JSON "data" field into a ChallangeActivityIdSyncModel, exposed
 * through a plain getter and setter.
 */
package com.dorbetec.ende.control;

import com.google.gson.annotations.SerializedName;

public class ChallangeSyncResponse {

    @SerializedName("data")
    private ChallangeActivityIdSyncModel challangeActivityId;

    public ChallangeActivityIdSyncModel getChallangeActivityIdArray(){
        return challangeActivityId;
    }

    public void setChallangeActivityIdArray(ChallangeActivityIdSyncModel challangeActivityId){
        this.challangeActivityId = challangeActivityId;
    }
}
