package com.dorbetec.ende.adapter;

import android.content.Context;

import com.dorbetec.ende.model.BadgeDetail;
import com.dorbetec.ende.model.SelfHistory;

import java.util.ArrayList;

/**
 * The workouts that earned a badge, shown as history rows.
 */
public class BadgeDetailListAdapter extends HistoryListAdapter {

    /**
     * A null list of workouts becomes an empty one, so HistoryListAdapter is never given null.
     */
    public BadgeDetailListAdapter(Context context, BadgeDetail badgeDetail) {
        // Challenge and event badges may come without workouts.
        super(context, badgeDetail.getActivities() != null ? badgeDetail.getActivities()
                : new ArrayList<SelfHistory>());
    }
}
