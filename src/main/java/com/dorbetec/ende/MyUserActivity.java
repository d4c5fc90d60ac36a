/*
 * Shows the user's workout activity as two swipeable tabs, a history page and a statistics page,
 * under a header with a back button and a share button. onCreate binds the pager adapter to the
 * tab indicator and styles its titles, and onClick sends header taps to finish or to shareImage.
 * shareImage copies the window's drawing cache into a JPEG under the screenshot path, keeps that
 * path in myPath and sends the image with a text through a chooser. An analytics session is opened
 * in onStart and closed in onStop.
 */
package com.dorbetec.ende;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbetec.ende.fragment.FragmentHistory;
import com.dorbetec.ende.fragment.FragmentStatistic;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.AppConstant;
import com.dorbetec.ende.utils.Utils;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.FileOutputStream;

public class MyUserActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * CONTENT and ICONS are both indexed by page position, so they must keep the same length and
	 * order; getCount takes the page count from CONTENT alone.
	 */
	private static final String[] CONTENT = new String[] { "Workout History",
			"Workout Statistic" };
	private static final int[] ICONS = new int[] { R.drawable.icon_my_distance,
			R.drawable.icon_my_statistic };

	private int actPage = 0;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	TabPageIndicator tabIndicator;
	private ImageView icFlag;
	/**
	 * Rebuilt on each share from the current time in milliseconds, so a time of 12345 gives a file
	 * name ending in "12345.jpeg" and repeated shares do not overwrite each other.
	 */
	private String myPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_user);
		ImageView headerMenu = (ImageView) findViewById(R.id.iv_header_back_button);
		headerMenu.setOnClickListener(this);
		TextView tv_header_title_back = (TextView) findViewById(R.id.tv_header_title);
		tv_header_title_back.setText(getResources().getString(
				R.string.label_my_activity));

		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager_activity_my_user);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator_activity_my_user);
		// The indicator builds its tabs from the pager's adapter, so it is bound only after
		// setAdapter.
		tabIndicator.setViewPager(mViewPager);
		icFlag = (ImageView) findViewById(R.id.iv_header_right_button);

		icFlag.setOnClickListener(this);
		Utils.setTabTitleTextSize(tabIndicator,
				R.dimen.font_tab_indicator_user_profile);

		Typeface mTypeFace = Typeface.createFromAsset(getAssets(),
				"Roboto-Regular.ttf");
		Utils.setTabTitleTypeface(tabIndicator, mTypeFace);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_header_back_button:
			finish();
			break;
		case R.id.iv_header_right_button:
			shareImage();
			break;
		default:
			break;
		}
	}

	private void takeScreenshot() {
	}

	// Captures the current screen to a JPEG file and shares it together with a text
	private void shareImage() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		// Lets the app picked in the chooser read the image behind the stream URI.
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			myPath = AppConstant.FILE.SCREEN_SHOT_PATH + System.currentTimeMillis()
					+ ".jpeg";
			View rootView = getWindow().getDecorView().getRootView();
			// The cache is enabled only long enough to copy it into a new bitmap, and the copy is
			// taken before it is turned off again.
			rootView.setDrawingCacheEnabled(true);
			Bitmap icon = Bitmap.createBitmap(rootView.getDrawingCache());
			rootView.setDrawingCacheEnabled(false);

			File file = new File(myPath);
			// Creates the screenshot folder on first use.
			file.getParentFile().mkdirs();
			FileOutputStream fOut = new FileOutputStream(file);
			icon.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (Throwable e) {
			// A failed capture or write is only logged, and the share below still runs with the
			// path built above.
			e.printStackTrace();
		}
		
		Uri imageUri = Uri.fromFile(new File(myPath));
		share.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
		share.putExtra(android.content.Intent.EXTRA_TEXT,
				"I'm doing workout using S Fit. Get it at http://www.workout-share.example #" + HomeActivity.globalHashtag);

		startActivity(Intent.createChooser(share,
				getString(R.string.title_share_chooser)));

			// Only shares made from the statistics tab, position 1, are logged as a click.
			int x = mViewPager.getCurrentItem();
			if (x==1) {
				Analytics.onClickAnalytic("BUTTON_SHARE_STATISTIC", null);
			}
		
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions other than 0 and 1 return null, but getCount keeps the pager within those
			// two.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new FragmentHistory();
				// Set when a page's fragment is created, which can differ from the page being
				// shown.
				actPage = 0;
				break;
			case 1:
				fragment = new FragmentStatistic();
				actPage = 1;
				break;

			default:
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside CONTENT, e.g. position 3 maps to index 1.
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getIconResId(int index) {
			// Indexed directly, so index must be 0 or 1.
			return ICONS[index];
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
		// Paired with onStop, the session covers only the time the activity is visible.
		Analytics.startFlurry(getApplicationContext());
	}

	@Override
	protected void onStop() {

		super.onStop();
		Analytics.stopAnalytics(getApplicationContext());

	}
}
