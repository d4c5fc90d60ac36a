/*
 * Wraps a ChallengeIDResponse under the JSON key "data", so the activity id sits one object deeper
 * in the payload.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;

public class ChallengeActivityIdResponse {
    @SerializedName("data")
    private ChallengeIDResponse data;

    public ChallengeIDResponse getData() {
        return data;
    }

    public void setData(ChallengeIDResponse data) {
        this.data = data;
    }
}
