package com.dorbetec.ende.adapter;

import android.support.v4.app.FragmentManager;

/**
 * The intro pages above the login buttons: the same three pages as the tutorial.
 */
public class ViewPagerAdapter extends TutorialViewPagerAdapter {

    /**
     * Nothing is overridden, so pages and count always match the tutorial.
     */
    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
