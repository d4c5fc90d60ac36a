package com.dorbetec.ende.wearable.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * The gear's history-list request; only the page number is read from it.
 */
public class HistoryListRequest {

    /**
     * A missing page reads as 0, because Gson leaves the primitive at its default.
     */
    @SerializedName("page")
    private int page;

    public int getPage() {
        return page;
    }
}
