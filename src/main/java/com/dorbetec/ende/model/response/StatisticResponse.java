package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.Statistic;

import java.util.List;

/**
 * Read-only Gson wrapper for the monthly statistics under "data".
 */
public class StatisticResponse {
    /**
     * One Statistic per month; null rather than empty when "data" is absent.
     */
    @SerializedName("data")
    private List<Statistic> statisticList;

    public List<Statistic> getStatisticList() {
        return statisticList;
    }
}
