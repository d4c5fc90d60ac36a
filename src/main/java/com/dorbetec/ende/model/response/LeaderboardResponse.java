/*
 * Holds the Leaderboard list under the JSON key "data".
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.Leaderboard;

import java.util.List;

public class LeaderboardResponse {
    @SerializedName("data")
    private List<Leaderboard> data;

    public LeaderboardResponse() {
    }

    /**
     * Returns the data field. The accessors are named for leaderboards, while the field keeps the
     * JSON name.
     */
    public List<Leaderboard> getLeaderboardList() {
        return data;
    }

    public void setLeaderboardList(List<Leaderboard> leaderboardList) {
        this.data = leaderboardList;
    }
}
