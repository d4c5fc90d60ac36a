/*
 * Supplies the tutorial ViewPager with one new fragment per page; getCount fixes the pages at
 * three, so positions run from 0 to 2.
 */
package com.dorbetec.ende.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorbetec.ende.fragment.FragmentTutorialDua;
import com.dorbetec.ende.fragment.FragmentTutorialSatu;
import com.dorbetec.ende.fragment.FragmentTutorialTiga;

/**
 * The three tutorial pages, in order; TutorialActivity treats index 2 as the last one.
 */
public class TutorialViewPagerAdapter extends FragmentPagerAdapter {

    public TutorialViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FragmentTutorialSatu();
            case 1:
                return new FragmentTutorialDua();
            // Position 2, and any other value, yields the third page; FragmentPagerAdapter asks
            // for a position only when the FragmentManager does not already hold its fragment.
            default:
                return new FragmentTutorialTiga();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
