/*
 * Each test signs in through AppDriver and opens the settings screen from the drawer with open. It
 * then changes goal fields, spinners and switch rows, and checks three things: the text on screen,
 * the values the screen wrote to the user and credentials preference providers, and what the
 * backend holds through backend. Work that ends later is waited for with AppDriver.await. Several
 * tests close the screen and call open again to read the stored values back through a new screen.
 * A failed request is made by pointing the HTTP proxy port at a port nothing listens on.
 */
package com.dorbetec.ende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dorbetec.ende.AppDriver.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dorbetec.ende.provider.CredentialsSharedPreferencesProvider;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;

/** The settings screen from the drawer: goals, refresh interval, privacy, auto-post, push and reset. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		// Runs before every test, so each starts from AppDriver's starting state.
		AppDriver.start();
	}

	@Test
	public void goalIntervalAndPrivacyAreKept() {
		HomeActivity home = AppDriver.signIn("settings_goals");
		SettingActivity settings = open(home);
		enter(settings, R.id.et_activity_setting_set_distance_goal, "12.5");
		// The distance field reformats to two decimals, so 12.5 reads back as 12.50.
		assertEquals("12.50", text(settings, R.id.et_activity_setting_set_distance_goal));
		enter(settings, R.id.et_activity_setting_set_calorie_burn, "300");
		enter(settings, R.id.et_activity_setting_set_walking_steps_goal, "8000");
		enter(settings, R.id.et_activity_setting_set_pace_goal, "7");
		// Only one goal field keeps a value: entering the pace goal of 7 zeroes the distance,
		// calorie and step fields entered before it.
		assertEquals("0.00", text(settings, R.id.et_activity_setting_set_distance_goal));
		assertEquals("0", text(settings, R.id.et_activity_setting_set_calorie_burn));
		assertEquals("0", text(settings, R.id.et_activity_setting_set_walking_steps_goal));
		((Spinner) settings.findViewById(R.id.spinner_activity_setting_set_refresh_intrval)).setSelection(2);
		((Spinner) settings.findViewById(R.id.spinner_activity_setting_set_profile)).setSelection(1);
		// The privacy spinner's change reaches the backend later, so the test waits for
		// /users/self to report PRIVATE.
		AppDriver.await(() -> "PRIVATE".equals(backend("GET", "/users/self", null).get("privacy").getAsString()));

		settings.findViewById(R.id.ib_header_menu_back).performClick();
		assertTrue(settings.isFinishing());
		// A new screen from the drawer shows what was stored, not what the previous screen still
		// held.
		settings = open(home);
		assertEquals("7", text(settings, R.id.et_activity_setting_set_pace_goal));
		assertEquals("0.00", text(settings, R.id.et_activity_setting_set_distance_goal));
		// Spinner position 2 is the item shown as 25, which is also the refresh interval the
		// provider returns.
		assertEquals("25", selected(settings, R.id.spinner_activity_setting_set_refresh_intrval));
		assertEquals("Private", selected(settings, R.id.spinner_activity_setting_set_profile));
		assertEquals(SettingActivity.PACE_GOAL_TYPE, UserSharedPreferencesProvider.getInstance().getUserGoalType());
		assertEquals(25, UserSharedPreferencesProvider.getInstance().getUserTimeRefresh());
	}

	@Test
	public void goalValuesTheScreenRefuses() {
		SettingActivity settings = open(AppDriver.signIn("settings_refused"));
		enter(settings, R.id.et_activity_setting_set_calorie_burn, "450");
		// A calorie value makes calorie the stored goal type, and its value becomes the one the
		// later refusals must leave alone.
		assertEquals(SettingActivity.CALORIE_GOAL_TYPE, UserSharedPreferencesProvider.getInstance().getUserGoalType());

		// Text where a number belongs: the screen says so, and the goal stays.
		enter(settings, R.id.et_activity_setting_set_pace_goal, "fast");
		assertEquals("Number format is not valid.", ShadowToast.getTextOfLatestToast());
		// The refused text changes neither the stored goal value nor, by this check, anything else
		// the provider returns for the goal.
		assertEquals("450", UserSharedPreferencesProvider.getInstance().getUserGoalValue());
		// A lone dot is also refused, with the stored value still 450.
		enter(settings, R.id.et_activity_setting_set_distance_goal, ".");
		assertEquals("450", UserSharedPreferencesProvider.getInstance().getUserGoalValue());

		// A distance of 1000 km or more falls back to none; with every field at none, no goal is set.
		enter(settings, R.id.et_activity_setting_set_calorie_burn, "450");
		enter(settings, R.id.et_activity_setting_set_distance_goal, "1000");
		// The distance field falls back to 0.00, and the calorie field was zeroed when the
		// distance was entered, so no field holds a goal.
		assertEquals("0.00", text(settings, R.id.et_activity_setting_set_distance_goal));
		assertEquals("0", text(settings, R.id.et_activity_setting_set_calorie_burn));
		assertEquals(SettingActivity.UNSET_GOAL_TYPE, UserSharedPreferencesProvider.getInstance().getUserGoalType());

		// Zero is no goal either.
		enter(settings, R.id.et_activity_setting_set_walking_steps_goal, "6000");
		assertEquals(SettingActivity.STEP_GOAL_TYPE, UserSharedPreferencesProvider.getInstance().getUserGoalType());
		// Entering a pace clears the step field like any new goal; since the pace is zero, nothing
		// is left and the type becomes unset.
		enter(settings, R.id.et_activity_setting_set_pace_goal, "0");
		assertEquals("0", text(settings, R.id.et_activity_setting_set_walking_steps_goal));
		assertEquals(SettingActivity.UNSET_GOAL_TYPE, UserSharedPreferencesProvider.getInstance().getUserGoalType());
	}

	@Test
	public void autoPostOnAndOff() {
		HomeActivity home = AppDriver.signIn("settings_social");
		final SettingActivity settings = open(home);
		// Signed in with Facebook, auto-post to it starts on.
		assertEquals("ON", text(settings, R.id.tv_activity_setting_fb_autoconnect));
		// Turning auto-post off is checked right after the click, with no wait.
		settings.findViewById(R.id.ll_activity_setting_fb_autoconnect).performClick();
		assertEquals("OFF", text(settings, R.id.tv_activity_setting_fb_autoconnect));
		assertFalse(UserSharedPreferencesProvider.getInstance().getAutopostFacebook());
		settings.findViewById(R.id.ll_activity_setting_fb_autoconnect).performClick();
		// Turning it back on completes later, so the label is awaited before the preference and
		// token are read.
		AppDriver.await(() -> "ON".equals(text(settings, R.id.tv_activity_setting_fb_autoconnect)));
		assertTrue(UserSharedPreferencesProvider.getInstance().getAutopostFacebook());
		assertTrue(CredentialsSharedPreferencesProvider.getInstance().getFacebookToken() != null);

		// Twitter's sign-in page opens in a dialog, and the person approves there.
		settings.findViewById(R.id.ll_activity_setting_twitter_autoconnect).performClick();
		// The approval for this account makes the stored Twitter token carry the account name, as
		// the next assertions check.
		AppDriver.approveOnTwitter("settings_social");
		AppDriver.await(() -> "ON".equals(text(settings, R.id.tv_activity_setting_twitter_autoconnect)));
		assertTrue(UserSharedPreferencesProvider.getInstance().getAutopostTwitter());
		assertEquals("twitter-token:settings_social", CredentialsSharedPreferencesProvider.getInstance().getTwitterToken().getToken());
		settings.findViewById(R.id.ll_activity_setting_twitter_autoconnect).performClick();
		assertEquals("OFF", text(settings, R.id.tv_activity_setting_twitter_autoconnect));
		assertFalse(UserSharedPreferencesProvider.getInstance().getAutopostTwitter());
		// Switching Twitter off also drops its stored token.
		assertTrue(CredentialsSharedPreferencesProvider.getInstance().getTwitterToken() == null);
		// Each open call starts a fresh screen, whose labels come from the stored switches.
		assertEquals("OFF", text(open(home), R.id.tv_activity_setting_twitter_autoconnect));
		assertEquals("ON", text(open(home), R.id.tv_activity_setting_fb_autoconnect));
	}

	@Test
	public void pushNotificationsOnAndOff() {
		final SettingActivity settings = open(AppDriver.signIn("settings_push"));
		// Signing in may have registered already: start from off.
		if ("ON".equals(text(settings, R.id.tv_activity_setting_push_notification))) {
			togglePush(settings, "OFF");
		}
		togglePush(settings, "ON");
		// The registration id from the first switch-on, kept to compare against the next one.
		String first = UserSharedPreferencesProvider.getInstance().getNotificationGCM();
		togglePush(settings, "OFF");
		// Switching off empties the stored id to an empty string rather than leaving the old one.
		assertEquals("", UserSharedPreferencesProvider.getInstance().getNotificationGCM());
		// The backend forgot the first registration, so registering again gets a new one.
		togglePush(settings, "ON");
		assertFalse(first.equals(UserSharedPreferencesProvider.getInstance().getNotificationGCM()));
	}

	@Test
	public void aFailedRequestTakesItsProgressDialogDown() {
		SettingActivity settings = open(AppDriver.signIn("settings_offline"));
		String before = text(settings, R.id.tv_activity_setting_push_notification);
		// Counted first, so the wait below looks only for a toast shown after the click.
		final int toasts = ShadowToast.shownToastCount();
		// Saved so the finally block can restore it for later tests, which reach the backend
		// through this property.
		String proxyPort = System.getProperty("http.proxyPort");
		try {
			// freePort closes its socket before returning, so nothing listens on that port and the
			// request through the proxy cannot connect.
			System.setProperty("http.proxyPort", String.valueOf(freePort()));
			settings.findViewById(R.id.ll_activity_setting_notification_on_off).performClick();
			// The progress dialog is up as soon as the request starts, before it fails.
			assertTrue(SettingActivity.getNotificationDialog().isShowing());
			AppDriver.await(() -> ShadowToast.shownToastCount() > toasts);
		} finally {
			System.setProperty("http.proxyPort", proxyPort);
		}
		// On failure the screen shows the no-internet text and closes the dialog, and the push
		// label keeps its earlier value.
		assertEquals(settings.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
		assertFalse(SettingActivity.getNotificationDialog().isShowing());
		assertEquals(before, text(settings, R.id.tv_activity_setting_push_notification));
	}

	@Test
	public void resetRemovesTheWorkoutsAndTheGoal() {
		SettingActivity settings = open(AppDriver.signIn("settings_reset"));
		// The workout is posted straight to the backend, raising the user's frequency to 1 so the
		// reset has something to remove.
		backend("POST", "/activities/v2", "{\"activityType\":\"RUN\",\"distance\":3.2,\"duration\":1200000}");
		assertEquals("1", backend("GET", "/users/self", null).get("frequency").getAsString());
		enter(settings, R.id.et_activity_setting_set_distance_goal, "10");

		settings.findViewById(R.id.ll_activity_setting_reset_data).performClick();
		// Reset first asks for confirmation in an alert dialog, which may appear after the click.
		AppDriver.await(() -> ShadowDialog.getLatestDialog() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After reset the goal type is null, not the unset type that clearing the fields gives.
		AppDriver.await(() -> UserSharedPreferencesProvider.getInstance().getUserGoalType() == null);
		assertEquals("0.00", text(settings, R.id.et_activity_setting_set_distance_goal));
		// The backend's workout count is back to zero.
		assertEquals("0", backend("GET", "/users/self", null).get("frequency").getAsString());
	}

	@Test
	public void theHeaderArrowReturnsAConnectionToTheWorkoutSummary() {
		AppDriver.signIn("settings_summary");
		// The workout summary opens the settings so, when auto-post has no account.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("SOCIALMEDIA", true);
		final SettingActivity settings = AppDriver.show(SettingActivity.class, intent);
		settings.findViewById(R.id.ll_activity_setting_fb_autoconnect).performClick();
		// Two clicks turn Facebook auto-post off and then on, ending on ON, which is awaited
		// below.
		settings.findViewById(R.id.ll_activity_setting_fb_autoconnect).performClick();
		AppDriver.await(() -> "ON".equals(text(settings, R.id.tv_activity_setting_fb_autoconnect)));

		settings.findViewById(R.id.ib_header_menu_back).performClick();
		assertTrue(settings.isFinishing());
		// The result is OK and carries FACEBOOK true, reporting that a Facebook connection is now
		// on.
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("FACEBOOK", false));
	}

	private static SettingActivity open(HomeActivity home) {
		home.findViewById(R.id.ib_header_menu).performClick();
		home.findViewById(R.id.ll_drawer_menu_settings).performClick();
		// AppDriver.next returns the settings screen that the drawer click started from home.
		return AppDriver.next(home, SettingActivity.class);
	}

	/** Taps the goal field, types the value and presses the keyboard's Done. */
	private static void enter(Activity settings, int field, String value) {
		EditText edit = (EditText) settings.findViewById(field);
		edit.performClick();
		edit.setText(value);
		// Done is what makes the screen read, check and store the value; setText alone is not what
		// these tests rely on.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	private static void togglePush(final SettingActivity settings, final String to) {
		settings.findViewById(R.id.ll_activity_setting_notification_on_off).performClick();
		// The notification dialog is held statically by SettingActivity; once it has closed, the
		// request has answered and the label is final.
		AppDriver.await(() -> !SettingActivity.getNotificationDialog().isShowing());
		assertEquals(to, text(settings, R.id.tv_activity_setting_push_notification));
	}

	private static String selected(Activity activity, int id) {
		// The item's text as the spinner shows it, such as 25 or Private.
		return ((Spinner) activity.findViewById(id)).getSelectedItem().toString();
	}

	private static int freePort() {
		// Port 0 lets the system pick any free port; try-with-resources closes the socket before
		// the number is used.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Asks the backend replacement directly, with the signed-in user's session; returns the answer's data. */
	private static JsonObject backend(String method, String path, String body) {
		// Uses the session id of whoever is signed in at call time.
		return AppDriver.call(UserSharedPreferencesProvider.getInstance().getSessionId(), method, path, body).getAsJsonObject();
	}
}
