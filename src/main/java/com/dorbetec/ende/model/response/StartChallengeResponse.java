package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.StartChallenge;

/**
 * The field holds the whole StartChallenge object from "data", even though its accessors say
 * ActivityId.
 */
public class StartChallengeResponse {
    @SerializedName("data")
    private StartChallenge challengeActivityId;

    public StartChallengeResponse() {
    }

    public StartChallenge getActivityId() {
        return challengeActivityId;
    }

    public void setActivityId(StartChallenge activityId) {
        this.challengeActivityId = activityId;
    }
}
