/*
 * Holds the SelfHistory list from the JSON key "data". Despite their singular names,
 * getSelfHistory and setSelfHistory read and replace that whole list.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.SelfHistory;

import java.util.List;

public class SelfHistoryResponse {
    @SerializedName("data")
    private List<SelfHistory> selfHistories;

    public SelfHistoryResponse() {
    }

    public List<SelfHistory> getSelfHistory() { return selfHistories; }

    public void setSelfHistory(List<SelfHistory> selfHistories) { this.selfHistories = selfHistories; }
}
