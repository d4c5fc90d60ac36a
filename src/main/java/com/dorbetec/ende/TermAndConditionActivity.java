/*
 * Shows the terms and conditions page by loading a fixed web address into the layout's WebView,
 * and starts analytics when the screen becomes visible and stops it when the screen is hidden.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dorbetec.ende.utils.Analytics;

public class TermAndConditionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_term_and_condition);
		
		WebView wv = (WebView) findViewById(R.id.wv_activity_term_condition);
		wv.loadUrl("http://stg.terms-portal.example/term_en.html");
	}
	
	@Override
	protected void onStart() {
		Analytics.startFlurry(getApplicationContext());
		// Reports this class name as the screen, and is called before super.onStart.
		Analytics.startAnalytics(getApplicationContext(), null, TermAndConditionActivity.class.getName());
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Analytics.stopAnalytics(getApplicationContext());
	}
}
