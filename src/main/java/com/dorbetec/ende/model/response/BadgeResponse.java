/*
 * Holds the list of Badges found under the JSON key "data". getData returns the stored list
 * reference, not a copy.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.Badges;

import java.util.List;

public class BadgeResponse {
    @SerializedName("data")
    private List<Badges> data;

    public BadgeResponse() {
    }

    public void setData(List<Badges> data) {
        this.data = data;
    }

    public List<Badges> getData() {return data;}
}
