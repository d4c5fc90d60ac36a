/*
 * Pages one ImageThumbnailFragment per EventTimeline entry and, as the ViewPager's page change
 * listener, scales and brightens the thumbnail views as the user swipes. Live fragments are found
 * through the FragmentManager by the tag FragmentPagerAdapter gives them, built from the
 * EventActivity's mEventViewPager id and the position. A fragment is only touched once its
 * "view_created" argument is true. On each selection the previous page is dimmed and shrunk, the
 * new one brightened and enlarged, and the activity receives the new index through updateEvent.
 */
package com.dorbetec.ende.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dorbetec.ende.EventActivity;
import com.dorbetec.ende.R;
import com.dorbetec.ende.fragment.ImageThumbnailFragment;
import com.dorbetec.ende.model.EventTimeline;
import com.dorbetec.ende.ui.ThumbnailImageView;

import java.util.List;

public class ImageThumbnailAdapter extends FragmentPagerAdapter implements
		ViewPager.OnPageChangeListener {

	@SuppressWarnings("unused")
	private static final String TAG = ImageThumbnailAdapter.class
			.getSimpleName();
	private EventActivity context;
	private FragmentManager fm;
	/**
	 * Index of the page last brightened; it starts at 0, so the first selection dims page 0.
	 */
	private int selectedIndex;
	private ThumbnailImageView cur = null;
	private ThumbnailImageView next = null;
	private float scale;
	private List<EventTimeline> timeline;

	public ImageThumbnailAdapter(EventActivity context, FragmentManager fm,
			List<EventTimeline> timeline) {
		super(fm);
		this.fm = fm;
		this.context = context;
		this.timeline = timeline;
		selectedIndex = 0;
	}

	@Override
	public Fragment getItem(int position) {
		String url = timeline.get(position).getThumbnailUrl();
		return ImageThumbnailFragment.newInstance(context, position, url);
	}

	@Override
	public int getCount() {
		return timeline.size();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		try {
			// The offset runs from 0 to 1 across a swipe from position to position + 1. At 0.25
			// the current view gets BIG_SCALE - 0.25 * DIFF_SCALE and the next gets SMALL_SCALE +
			// 0.25 * DIFF_SCALE, so the two sizes cross over linearly.
			if (positionOffset >= 0f && positionOffset <= 1f) {
				if (getFragment(position).getArguments().getBoolean(
						"view_created")) {
					cur = getRootView(position);
					// shrink the current thumbnail from 0.5 towards 0.4
					cur.setScaleBoth(EventActivity.BIG_SCALE - EventActivity.DIFF_SCALE * positionOffset);
				}

				// The last page has no neighbour, so next is cleared instead.
				if ((position + 1) < getCount()) {
					if (getFragment(position + 1).getArguments().getBoolean(
							"view_created")) {
						next = getRootView(position + 1);
						// grow the next thumbnail from 0.4 towards 0.5
						next.setScaleBoth(EventActivity.SMALL_SCALE + EventActivity.DIFF_SCALE * positionOffset);
					}
				} else
					next = null;
			}
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onPageSelected(int position) {
		try {
			if (selectedIndex >= 0) {
				// The old selectedIndex is dimmed only while its view still exists;
				// the old page goes back to 0.4 and dark.
				ThumbnailImageView old = getRootView(selectedIndex);
				if (null != old) {
					old.setDarkBitmap();
					old.setScaleBoth(EventActivity.SMALL_SCALE);
				}
			}

			// Stored before the new page's lookup, so getSelectedIndex reports the new page even
			// when its fragment view does not exist yet.
			selectedIndex = position;

			if (selectedIndex >= 0) {
				if (getFragment(position).getArguments().getBoolean(
						"view_created")) {
					getRootView(selectedIndex).setBrightImage();
					getRootView(selectedIndex).setScaleBoth(EventActivity.BIG_SCALE);
				}
			}

			// Runs after the visual update, passing the newly selected index.
			context.updateEvent(selectedIndex);

		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Returns null when no fragment has this tag or it has no view yet; otherwise returns the
	 * ThumbnailImageView with id tiv_fragment_event_activity inside that view.
	 */
	private ThumbnailImageView getRootView(int position) {

		ThumbnailImageView mLayout = null;
		if (null != getFragmentTag(position)) {
			if (null != fm.findFragmentByTag(getFragmentTag(position))
					&& null != fm.findFragmentByTag(getFragmentTag(position))
							.getView()) {
				mLayout = (ThumbnailImageView) fm
						.findFragmentByTag(getFragmentTag(position)).getView()
						.findViewById(R.id.tiv_fragment_event_activity);
			}
		}
		return mLayout;
	}

	private Fragment getFragment(int position) {
		return fm.findFragmentByTag(getFragmentTag(position));
	}

	/**
	 * Follows the "android:switcher:<pager id>:<position>" format FragmentPagerAdapter uses to tag
	 * its fragments, so it only finds pages this adapter created in mEventViewPager.
	 */
	private String getFragmentTag(int position) {
		return "android:switcher:" + context.mEventViewPager.getId() + ":"
				+ position;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public interface Callback {
		public void onclick();
	}

}
