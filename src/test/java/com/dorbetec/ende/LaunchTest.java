/*
 * Drives a cold start to the login screen and presses its skip button, then checks the stored
 * guest session and the home screen that follows.
 */
package com.dorbetec.ende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dorbetec.ende.provider.UserSharedPreferencesProvider;

/** The program's start: the launcher without a session opens the login screen; skipping login reaches a guest's home. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() {
		AppDriver.start();
	}

	@Test
	public void launcherOpensLoginAndSkippingItReachesTheGuestHome() {
		Activity home = AppDriver.launch();
		// A finishing launcher shows it has handed control on rather than staying open.
		assertTrue(home.isFinishing());
		LoginActivity login = AppDriver.next(home, LoginActivity.class);
		System.out.println("Login screen: " + AppDriver.visibleTexts(login));

		login.findViewById(R.id.textBtnSkipLogin).performClick();
		// Checked before the home screen is looked up, so the skip stores this session at once.
		assertEquals("101", UserSharedPreferencesProvider.getInstance().getSessionId());
		HomeActivity guestHome = AppDriver.next(login, HomeActivity.class);
		assertTrue(!guestHome.isFinishing());
		System.out.println("Home screen: " + AppDriver.visibleTexts(guestHome));
	}
}
