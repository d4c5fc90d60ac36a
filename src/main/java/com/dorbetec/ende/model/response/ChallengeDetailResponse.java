/*
 * Holds one ChallengeDetail under the JSON key "data", read through a getter. It has no setter.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.ChallengeDetail;

public class ChallengeDetailResponse {
    @SerializedName("data")
    private ChallengeDetail data;

    public ChallengeDetail getData() { return data; }
}
