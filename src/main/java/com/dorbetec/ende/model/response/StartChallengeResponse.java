/*
 * Holds one StartChallenge object from the JSON key "data", with a no-argument constructor plus a
 * getter and setter for it.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.StartChallenge;

public class StartChallengeResponse {
    @SerializedName("data")
    private StartChallenge data;

    public StartChallengeResponse() {
    }

    public StartChallenge getData() {
        return data;
    }

    public void setData(StartChallenge data) {
        this.data = data;
    }
}
