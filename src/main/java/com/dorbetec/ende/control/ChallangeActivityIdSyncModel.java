/*
 * Gson model for the JSON key "challengeActivityIdList", holding activity ids as a long array. The
 * setter stores a copy of the given array, while the getter returns the stored array itself.
 */
package com.dorbetec.ende.control;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class ChallangeActivityIdSyncModel {
    @SerializedName("challengeActivityIdList")
    private long[] challangeActivityID;

    public void setChallangeActivityIdList(long[] challangeActivityID){
        this.challangeActivityID = Arrays.copyOf(challangeActivityID, challangeActivityID.length);
    }

    public long[] getChallangeActivityIdList(){
        return challangeActivityID;
    }
}
