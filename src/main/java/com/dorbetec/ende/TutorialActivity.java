/*
 * Shows the tutorial pages in a ViewPager with a circle indicator, and changes the single button's
 * label from skip to done on the page at index 2. Pressing the button logs a skip analytic when
 * the label reads "skip", stores false under TUTORIAL_CHOICE in the private preferences file of
 * the same name, and then opens HomeActivity after finishing this one.
 */
package com.dorbetec.ende;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.dorbetec.ende.adapter.TutorialViewPagerAdapter;
import com.dorbetec.ende.utils.Analytics;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class TutorialActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private Button btnTutorial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		btnTutorial = (Button) findViewById(R.id.btn_activity_tutorial);
		btnTutorial.setOnClickListener(this);

		Typeface font = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		btnTutorial.setTypeface(font);
		
		TutorialViewPagerAdapter mAdapter = new TutorialViewPagerAdapter(
				getSupportFragmentManager());

		ViewPager mPager = (ViewPager) findViewById(R.id.vp_activity_tutorial_pager);
		mPager.setAdapter(mAdapter);

		PageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.activity_tutorial_indicator);
		mIndicator.setViewPager(mPager);
		// The indicator takes the page listener, so onPageSelected is called through it.
		mIndicator.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		// Index 2 is the third page counted from zero; any other page shows the skip label.
		if (index == 2) {
			btnTutorial.setText(getString(R.string.label_done));
		} else {
			btnTutorial.setText(getString(R.string.skip));
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btn_activity_tutorial:
			// The analytic is logged only when the button text, ignoring case, equals the literal
			// "skip".
			if (btnTutorial.getText().toString()
					.equalsIgnoreCase("skip")) {
				Analytics.onClickAnalytic("BUTTON_SKIP_TUTORIAL", null);
			}
			SharedPreferences settings = getSharedPreferences(
					"TUTORIAL_CHOICE", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("TUTORIAL_CHOICE", false);
			// commit writes the flag synchronously before HomeActivity starts.
			editor.commit();

			Intent intent = new Intent(getApplicationContext(),
					HomeActivity.class);
			finish();
			startActivity(intent);
			break;
		}

	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

}
