/*
 * Holds the ChallengeLeaderboardData list under the JSON key "data". It has only a getter and no
 * setter.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.ChallengeLeaderboardData;

import java.util.List;

public class ChallengeLeaderboardResponse {
    @SerializedName("data")
    private List<ChallengeLeaderboardData> data ;

    public List<ChallengeLeaderboardData> getData() {
        return data;
    }
}
