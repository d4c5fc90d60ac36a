/*
 * Holds a single BadgeDetail read from the JSON key "data", with a no-argument constructor plus a
 * getter and setter for it.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.BadgeDetail;

public class BadgeDetailResponse {
    @SerializedName("data")
    private BadgeDetail data;

    public BadgeDetailResponse() {
    }

    public void setData(BadgeDetail data) {
        this.data = data;
    }

    public BadgeDetail getData() {
        return data;
    }
}
