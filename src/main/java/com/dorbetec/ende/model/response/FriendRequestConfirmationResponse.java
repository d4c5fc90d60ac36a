/*
 * Reads the JSON key "data" as a plain string rather than as an object.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;

public class FriendRequestConfirmationResponse {
    @SerializedName("data")
    private String data;


    public FriendRequestConfirmationResponse() {
    }

    public String getData() {
        return data;
    }

    /**
     * This nested holder also reads a "data" string. The outer field is typed String, not this
     * class.
     */
    public static class Data {

        @SerializedName("data")
        private String data;

        public Data() {
        }

        public String getData() {
            return data;
        }
    }
}
