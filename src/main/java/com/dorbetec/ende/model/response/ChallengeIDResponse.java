/*
 * Carries one challengeActivityId string, mapped from the JSON key of the same name.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;

public class ChallengeIDResponse {
    @SerializedName("challengeActivityId")
    private String challengeActivityId;

    public ChallengeIDResponse() {
    }

    /**
     * Returns null if the payload had no challengeActivityId key and nothing was set.
     */
    public String getChallengeActivityId() {
        return challengeActivityId;
    }

    public void setChallengeActivityId(String challengeActivityId) {
        this.challengeActivityId = challengeActivityId;
    }
}
