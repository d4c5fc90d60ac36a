/*
 * Holds one FinishRunning object from the JSON key "data", with a no-argument constructor plus a
 * getter and setter for it.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.FinishRunning;

public class FinishRunningResponse {
    @SerializedName("data")
    private FinishRunning data;

    public FinishRunningResponse() {
    }

    public FinishRunning getData() {
        return data;
    }

    public void setData(FinishRunning data) {
        this.data = data;
    }
}
