/*
 * Walks to the About screen as a user reaches it: signs in through AppDriver, opens the drawer,
 * then Settings, then About, and checks the version and build labels. It then opens the terms and
 * licence pages, checks the address each web view loaded, and ends by checking that the back
 * button closes About.
 */
package com.dorbetec.ende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings → About: the version and build number, the terms and conditions, the open-source licence. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Before
	public void setUp() {
		// Resets the app's singletons and makes sure the backend replacement is running before the
		// sign-in.
		AppDriver.start();
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheTermsAndTheLicence() {
		HomeActivity home = AppDriver.signIn("about_reader");
		home.findViewById(R.id.ib_header_menu).performClick();
		home.findViewById(R.id.ll_drawer_menu_settings).performClick();
		SettingActivity settings = AppDriver.next(home, SettingActivity.class);
		settings.findViewById(R.id.ll_activity_setting_about_setting).performClick();
		AboutActivity about = AppDriver.next(settings, AboutActivity.class);
		assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.version_about)).getText().toString());
		assertEquals("Build 1", ((TextView) about.findViewById(R.id.version_buildnumber)).getText().toString());

		// About is still on hand after the terms screen opens, since next only builds the new
		// activity; each next call consumes the intent it checks, so the licence check below sees
		// the licence intent.
		about.findViewById(R.id.ll_about_terms_condition).performClick();
		TermAndConditionActivity terms = AppDriver.next(about, TermAndConditionActivity.class);
		assertEquals("http://stg.terms-portal.example/term_en.html",
				shadowOf((WebView) terms.findViewById(R.id.wv_activity_term_condition)).getLastLoadedUrl());

		about.findViewById(R.id.ll_about_open_source).performClick();
		OpenSourceLicense licence = AppDriver.next(about, OpenSourceLicense.class);
		assertEquals("http://stg.workout-share.example/license.html",
				shadowOf((WebView) licence.findViewById(R.id.wb_activity_open_source)).getLastLoadedUrl());

		about.findViewById(R.id.ib_header_menu_back).performClick();
		assertTrue(about.isFinishing());
	}
}
