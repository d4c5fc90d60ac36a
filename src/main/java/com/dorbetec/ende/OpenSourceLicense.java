/*
 * Shows the open-source licenses by loading a remote HTML page into a WebView when the activity is
 * created.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class OpenSourceLicense extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_source_license);
		WebView wb = (WebView) findViewById(R.id.wb_activity_open_source);

		wb.loadUrl("http://stg.workout-share.example/license.html");

	}
}
