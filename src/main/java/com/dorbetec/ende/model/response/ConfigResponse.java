/*
 * Holds the ConfigModel list from the JSON key "data", exposed through a getter only.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.ConfigModel;

import java.util.List;

public class ConfigResponse {
    @SerializedName("data")
    private List<ConfigModel> data;

    public List<ConfigModel> getData() {
        return data;
    }
}
