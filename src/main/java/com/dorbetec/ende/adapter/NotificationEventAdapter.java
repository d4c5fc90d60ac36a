/*
 * Pages one FragmentNotification per EventTimeline entry, handing each fragment its landscape
 * poster URL under "url" and the total number of entries under "icount" as arguments.
 * FragmentPagerAdapter calls getItem only when the FragmentManager does not already hold that
 * page's fragment.
 */
package com.dorbetec.ende.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorbetec.ende.fragment.FragmentNotification;
import com.dorbetec.ende.model.EventTimeline;

import java.util.List;

public class NotificationEventAdapter extends FragmentPagerAdapter {

    private List<EventTimeline> timeline;

    public NotificationEventAdapter(FragmentManager fm, List<EventTimeline> timeline) {
        super(fm);
        this.timeline = timeline;
    }

    @Override
    public Fragment getItem(int position) {
        String url = timeline.get(position).getLandscapePosterUrl();
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putInt("icount", timeline.size());
        Fragment f = new FragmentNotification();
        f.setArguments(b);

        return f;
    }

    @Override
    public int getCount() {
        return timeline.size();
    }
}
