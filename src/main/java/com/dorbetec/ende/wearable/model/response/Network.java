/*
 * Response model with one boolean, read and written by Gson under the key haveNetwork; it stays
 * false when the key is absent.
 */
package com.dorbetec.ende.wearable.model.response;

import com.google.gson.annotations.SerializedName;

public class Network {

    @SerializedName("haveNetwork")
    private boolean haveNetwork;

    public void setHaveNetwork(boolean haveNetwork) {
        this.haveNetwork = haveNetwork;
    }

    public boolean isHaveNetwork() {
        return haveNetwork;
    }
}
