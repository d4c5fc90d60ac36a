/*
 * Checks the whole sign-in path through the app's real screens. Each test starts from
 * AppDriver.start and reaches the login screen through login(). signIn() then sets the chosen
 * service's stub account name, or approves on Twitter, taps that service's button and waits for
 * the screen that follows. After that the test checks the screen it lands on and what the
 * preference providers stored: the login kind, the session, the phone, the push id and the Twitter
 * token. The tests also cover the guest prompt, the version dialog answered by the BackendServer
 * that AppDriver holds, and signing out through settings back to login.
 */
package com.dorbetec.ende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import com.dorbetec.ende.provider.CredentialsSharedPreferencesProvider;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;

/**
 * Signing in with each service, completing the profile and the tutorial, the guest, the version check, push
 * registration at sign-in, and signing out, from the program's start.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * These codes are also the login kind the app stores, which assertNewUserProfile compares with
	 * getUserLoginAccess. Kind - 1 is the service's item index in the guest's sign-in prompt.
	 */
	private static final int FACEBOOK = 1, GOOGLE_PLUS = 2, TWITTER = 3;

	/**
	 * Each test begins with AppDriver.start; the app is only launched later, inside login() or
	 * AppDriver.launch.
	 */
	@Before
	public void setUp() {
		AppDriver.start();
	}

	@Test
	public void signInWithGooglePlusOpensTheNewUsersProfileToComplete() throws IOException {
		// A first sign-in lands on the profile screen with the account name, here "gordon", filled
		// into the name field.
		assertNewUserProfile(signIn(login(), GOOGLE_PLUS, "gordon"), "gordon", GOOGLE_PLUS);
	}

	@Test
	public void signInWithTwitterOpensTheNewUsersProfileToComplete() throws IOException {
		assertNewUserProfile(signIn(login(), TWITTER, "tina"), "tina", TWITTER);
		// The stored Twitter token is the one that approving as "tina" yields; signing out later
		// must clear it.
		assertEquals("twitter-token:tina", CredentialsSharedPreferencesProvider.getInstance().getTwitterToken().getToken());
	}

	@Test
	public void signInWithFacebookThenCompletingTheProfileRefusesAnEmptyFieldAndTheTutorialLeadsHome() throws IOException {
		// signIn returns the screen login started, which assertNewUserProfile has just shown to be
		// the profile editor, so the cast holds.
		Activity screen = signIn(login(), FACEBOOK, "paula");
		assertNewUserProfile(screen, "paula", FACEBOOK);
		EditUserProfileActivity edit = (EditUserProfileActivity) screen;
		// Every field except the phone is filled, so the first save can only be refused for the
		// phone.
		edit.findViewById(R.id.rb_edit_user_profile_female).performClick();
		((EditText) edit.findViewById(R.id.et_edit_user_profile_weight)).setText("61");
		((EditText) edit.findViewById(R.id.et_edit_user_profile_height)).setText("168");
		((EditText) edit.findViewById(R.id.et_edit_user_profile_email)).setText("paula@mail.example");
		Calendar birthday = Calendar.getInstance();
		birthday.set(1988, Calendar.MARCH, 2);
		// The birthday goes straight into the screen's date callback instead of through the picker
		// dialog.
		edit.dateDialogFragmentDateSet(birthday);
		edit.findViewById(R.id.btn_edit_user_profile_save).performClick();
		// The refusal names the missing field: the required-field text is formatted with the
		// phone's label.
		assertEquals(edit.getString(R.string.label_field_required, edit.getString(R.string.edit_profile_phone)),
				ShadowToast.getTextOfLatestToast());
		// No screen was started, so the refused save leaves the person on the profile.
		assertNull(shadowOf(edit).getNextStartedActivity());

		((EditText) edit.findViewById(R.id.et_edit_user_profile_phone)).setText("5550123");
		edit.findViewById(R.id.btn_edit_user_profile_save).performClick();
		// With the phone filled in, the save goes through; awaitNext waits for the screen the
		// profile starts, which is the tutorial.
		TutorialActivity tutorial = (TutorialActivity) AppDriver.awaitNext(edit);
		assertEquals("5550123", UserSharedPreferencesProvider.getInstance().getUserphone());
		ViewPager pages = (ViewPager) tutorial.findViewById(R.id.vp_activity_tutorial_pager);
		// The tutorial has three pages; index 2 is the last one, where the button reads Done
		// rather than moving to the next page.
		assertEquals(3, pages.getAdapter().getCount());
		pages.setCurrentItem(2);
		Button done = (Button) tutorial.findViewById(R.id.btn_activity_tutorial);
		assertEquals(tutorial.getString(R.string.label_done), done.getText().toString());
		done.performClick();
		// Done on the last page opens home; next fails if another screen was started.
		AppDriver.next(tutorial, HomeActivity.class);
	}

	@Test
	public void theGuestIsAskedToSignInForGuardedActionsAndGoesOnAsInSignIn() throws IOException {
		LoginActivity login = login();
		// Skipping sign-in makes the person a guest, and home opens without a session.
		login.findViewById(R.id.textBtnSkipLogin).performClick();
		HomeActivity home = AppDriver.next(login, HomeActivity.class);
		// The notification button is guarded, so a guest gets the login-required prompt instead of
		// the notifications.
		home.findViewById(R.id.ib_header_notification).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.utils_login_required), shadowOf(prompt).getTitle().toString());

		// The stub account has to be set before the item is picked, because the prompt's Google+
		// item runs the same sign-in as the login button.
		com.google.android.gms.plus.PlusClient.setAccountName("gus");
		// Item index GOOGLE_PLUS - 1 = 1 is the Google+ entry.
		shadowOf(prompt).clickOnItem(GOOGLE_PLUS - 1);
		assertNewUserProfile(AppDriver.awaitNext(home), "gus", GOOGLE_PLUS);
	}

	@Test
	public void aNewerForcedVersionShowsTheUpdateDialogAndAnEqualOneDoesNot() throws Exception {
		// The installed version code and name are read back so the backend's answer can be set
		// relative to them.
		PackageInfo installed = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
		BackendServer backend = AppDriver.backend();
		try {
			// The same code as installed, even with the update forced, must not bring up the
			// dialog.
			backend.setVersion(installed.versionCode, installed.versionName, true);
			LoginActivity login = login();
			// Waits until the login screen has stored the version answer, so a missing dialog
			// cannot come from an answer that simply has not arrived yet.
			AppDriver.await(() -> ReflectionHelpers.getField(login, "version") != null);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			// A code one higher than installed, with the update forced, must bring up the dialog;
			// its message ends with the new name and a question mark.
			backend.setVersion(installed.versionCode + 1, "9.9.9", true);
			LoginActivity again = login();
			AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(again.getString(R.string.label_version_update), shadowOf(update).getTitle().toString());
			assertTrue(shadowOf(update).getMessage().toString().endsWith("9.9.9?"));
		} finally {
			// Restored even when an assertion fails, so later tests meet a backend that asks for
			// no update.
			backend.setVersion(installed.versionCode, installed.versionName, false);
		}
	}

	@Test
	public void updateNowOnAForcedUpdateAtHomeOpensTheStoreAndClosesTheApp() throws Exception {
		PackageInfo installed = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
		BackendServer backend = AppDriver.backend();
		// Signs in before the backend asks for the update, so launch opens home rather than login.
		AppDriver.signIn("uma");
		try {
			backend.setVersion(installed.versionCode + 1, "9.9.9", true);
			HomeActivity home = (HomeActivity) AppDriver.launch();
			// another dialog may still be the latest until the version answer comes
			AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog())
					.getTitle().toString().equals(home.getString(R.string.label_version_update)));
			AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(home.getString(R.string.label_version_update), shadowOf(update).getTitle().toString());
			update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs the work the click posted before the started activity is read.
			shadowOf(Looper.getMainLooper()).idle();
			// The positive button opens the store page built from the app's package name, and home
			// finishes so the old version stops running.
			assertEquals("market://details?id=" + home.getPackageName(),
					shadowOf(home).getNextStartedActivity().getDataString());
			assertTrue(home.isFinishing());
		} finally {
			backend.setVersion(installed.versionCode, installed.versionName, false);
		}
	}

	@Test
	public void signingOutOfEachKindEndsTheSessionAndTheLauncherThenOpensLogin() throws IOException {
		LoginActivity login = login();
		// One pass per service. Account names differ by kind, for example "olga1" for Facebook and
		// "olga3" for Twitter, so each pass signs in a different user.
		for (int kind : new int[] { FACEBOOK, GOOGLE_PLUS, TWITTER }) {
			HomeActivity home = AppDriver.toHome(signIn(login, kind, "olga" + kind), "olga" + kind);
			// The session is kept so the backend can be asked afterwards whether it still accepts
			// it.
			String session = UserSharedPreferencesProvider.getInstance().getSessionId();
			SettingActivity settings = openSettings(home);
			logOut(settings);
			// Confirming the logout finishes the settings screen; waiting for that makes sure the
			// logout has run.
			AppDriver.await(settings::isFinishing);
			// The old session is refused with 401, so the logout also ended the session on the
			// backend, not only in local storage.
			assertEquals(401, AppDriver.request(session, "GET", "/users/self", null).getResponseCode());
			assertNull(UserSharedPreferencesProvider.getInstance().getSessionId());
			assertNull(CredentialsSharedPreferencesProvider.getInstance().getTwitterToken());
			// Robolectric does not pass a finished screen's result back, so the settings screen's
			// intent and result code are handed to home here; home answers by opening login.
			shadowOf(home).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
			AppDriver.next(home, LoginActivity.class);
			// A fresh start gives the next pass a login screen of its own.
			login = login();
		}
		// a complete profile with the tutorial seen goes straight home
		assertTrue(signIn(login, FACEBOOK, "olga" + FACEBOOK) instanceof HomeActivity);
	}

	@Test
	public void signingInRegistersForPushOnceBeforeTheNextScreen() throws IOException {
		LoginActivity login = login();
		Activity screen = signIn(login, FACEBOOK, "petra");
		// The push registration id is already stored when the next screen appears.
		assertFalse(UserSharedPreferencesProvider.getInstance().getNotificationGCM().isEmpty());
		// awaitNext already took the one screen that login started; null here shows that login
		// started no second one.
		assertNull(shadowOf(login).getNextStartedActivity());

		SettingActivity settings = openSettings(AppDriver.toHome(screen, "petra"));
		// Settings shows push as on for the newly signed-in user.
		assertEquals(settings.getString(R.string.on_capital),
				((TextView) settings.findViewById(R.id.tv_activity_setting_push_notification)).getText().toString());
	}

	@Test
	public void aRefusedRegistrationShowsTheErrorAndStaysOnLogin() throws IOException {
		LoginActivity login = login();
		// The Facebook stub gets an empty account name, for which the test expects the backend's
		// refusal.
		com.facebook.Session.setAccountName("");
		login.findViewById(R.id.iv_activity_login).performClick();
		// The answer comes back later than the tap, so the test waits for the toast.
		AppDriver.await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(login.getString(R.string.LOGIN_INVALID_FACEBOOK_TOKEN), ShadowToast.getTextOfLatestToast());
		// After the refusal the login screen stays open, starts nothing and stores no session.
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(UserSharedPreferencesProvider.getInstance().getSessionId());
	}

	@Test
	public void withoutAutomaticTimeSignInShowsTheDateTimeAlert() {
		// Automatic date and time are turned off before launching.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.AUTO_TIME, 0);
		LoginActivity login = login();
		// The Twitter button checks the time setting first.
		login.findViewById(R.id.iv_activity_login_sign_in_twitter).performClick();
		assertEquals(login.getString(R.string.utils_auto_time_required),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After the looper runs the posted work, the latest dialog is still that alert, so no
		// other dialog was opened over it.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(ShadowAlertDialog.getLatestAlertDialog(), ShadowDialog.getLatestDialog());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** Settings, from the home screen's menu. */
	private static SettingActivity openSettings(HomeActivity home) {
		// Opens the drawer first; the settings item is tapped inside it.
		home.findViewById(R.id.ib_header_menu).performClick();
		home.findViewById(R.id.ll_drawer_menu_settings).performClick();
		return AppDriver.next(home, SettingActivity.class);
	}

	/** Taps log out and confirms it. */
	private static void logOut(SettingActivity settings) {
		settings.findViewById(R.id.ll_activity_setting_logout_setting).performClick();
		// Runs the posted work so that the confirmation dialog is showing before its positive
		// button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The login screen, from the program's start without a session. */
	private static LoginActivity login() {
		// A launch without a session must land on login; next fails on any other screen.
		return AppDriver.next(AppDriver.launch(), LoginActivity.class);
	}

	/** Taps the service's button on {@code login} and signs in there as {@code account}; the screen that follows. */
	private static Activity signIn(Activity login, int kind, String account) {
		// Facebook and Google+ read the stub account when the button is tapped, so it is set
		// first. Twitter is approved after its button has opened the flow.
		if (kind == FACEBOOK) {
			com.facebook.Session.setAccountName(account);
			login.findViewById(R.id.iv_activity_login).performClick();
		} else if (kind == GOOGLE_PLUS) {
			com.google.android.gms.plus.PlusClient.setAccountName(account);
			login.findViewById(R.id.iv_activity_login_sign_in_google).performClick();
		} else {
			login.findViewById(R.id.iv_activity_login_sign_in_twitter).performClick();
			AppDriver.approveOnTwitter(account);
		}
		// Waits for and returns the screen that login started, whatever its class.
		return AppDriver.awaitNext(login);
	}

	private static void assertNewUserProfile(Activity screen, String account, int kind) {
		// On a failure, the message names the screen that opened instead.
		assertTrue("opened " + screen, screen instanceof EditUserProfileActivity);
		assertEquals(account, ((EditText) screen.findViewById(R.id.et_edit_user_profile_name)).getText().toString());
		// The stored login kind matches the service used, and a session now exists.
		assertEquals(kind, UserSharedPreferencesProvider.getInstance().getUserLoginAccess());
		assertNotNull(UserSharedPreferencesProvider.getInstance().getSessionId());
	}
}
