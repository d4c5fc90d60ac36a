package com.dorbetec.ende.adapter;

import android.content.Context;

/**
 * The event leaderboard; its rows are the same as the detail leaderboard's.
 */
public class EventLeaderboardListAdapter extends LeaderboardListAdapter {

    /**
     * Adds no behavior of its own to LeaderboardListAdapter.
     */
    public EventLeaderboardListAdapter(Context context) {
        super(context);
    }
}
