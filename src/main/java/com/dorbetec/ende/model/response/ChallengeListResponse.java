/*
 * Holds the list of Challenge entries under the JSON key "data". getData yields null if the
 * payload omitted that key.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.Challenge;

import java.util.List;

public class ChallengeListResponse {
    @SerializedName("data")
    private List<Challenge> data;

    public ChallengeListResponse() {
    }

    public List<Challenge> getData() {
        return data;
    }
}
