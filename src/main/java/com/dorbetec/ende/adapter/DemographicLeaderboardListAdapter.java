package com.dorbetec.ende.adapter;

import android.content.Context;

/**
 * The event leaderboard on the demographic screen; its rows are the same as the detail
 * leaderboard's.
 */
public class DemographicLeaderboardListAdapter extends LeaderboardListAdapter {

    /**
     * Adds no behavior of its own to LeaderboardListAdapter.
     */
    public DemographicLeaderboardListAdapter(Context context) {
        super(context);
    }
}
