package com.dorbetec.ende.wearable.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * The gear's start request; type is RUN, WALK or CYCLE and is passed on to the server as is.
 */
public class UserActivityType {

    /**
     * Not checked here. Any other value, or null, is kept unchanged.
     */
    @SerializedName("type")
    private String type;

    public String getType() {
        return type;
    }
}
