/*
 * Holds one StartRunning object from the JSON key "data", with a no-argument constructor plus a
 * getter and setter for it.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.StartRunning;

public class StartRunningResponse {
    @SerializedName("data")
    private StartRunning data;

    public StartRunningResponse() {
    }

    public StartRunning getData() {
        return data;
    }

    public void setData(StartRunning data) {
        this.data = data;
    }
}
