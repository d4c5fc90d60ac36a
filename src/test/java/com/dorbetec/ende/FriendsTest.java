/*
 * Robolectric tests that drive the app's friend screens through their real views while other users
 * act on the backend through AppDriver. Each test signs in one user, registers the others with
 * `register` and has them ask or be approved through `ask` and `approve`, then opens screens
 * through the drawer menu. Because lists load asynchronously, every check first waits with
 * `AppDriver.await` for row counts or shown views before tapping anything. `rows`, `row`, `shown`
 * and `shows` inspect the list views, `drag` scrolls with synthetic touches, and `frame` and
 * `decode` build and read QR codes with ZXing. `ask` and `approve` read the signed-in user's id
 * and session from UserSharedPreferencesProvider, so they only work after `signIn`.
 */
package com.dorbetec.ende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dorbetec.ende.AppDriver.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.WriterException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.QRCodeEncoder;

/**
 * Friends: the friend list and incoming requests, adding friends (suggestions, pending requests, search), the QR
 * code, invitations and opening profiles. The other users sign in through the backend's sign-in endpoint, as the
 * app does, and act through its endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	@Before
	public void setUp() {
		// Runs before every test; each test then picks user names with its own prefix, such as fl_
		// or nf_.
		AppDriver.start();
	}

	@Test
	public void friendsListPagesAndRequestsAreApprovedOrRejected() {
		HomeActivity home = AppDriver.signIn("fl_anna");
		// Eleven approved friends is one more than the first page: the awaits below see ten rows
		// and then eleven only after a drag.
		for (int i = 1; i <= 11; i++) {
			approve(ask(register(String.format("fl_friend%02d", i))));
		}
		// These two only ask and are not approved, so they fill the request list with two rows.
		ask(register("fl_bob"));
		ask(register("fl_carl"));

		final FriendsActivity friends = openFriends(home);
		final ListView list = (ListView) friends.findViewById(R.id.friend_list);
		final ListView requests = (ListView) friends.findViewById(R.id.friend_request_list);
		// Both lists load on their own, so the test waits for both counts before reading the
		// visible texts.
		AppDriver.await(() -> rows(list) == 10 && rows(requests) == 2);
		assertTrue(AppDriver.visibleTexts(friends).containsAll(
				Arrays.asList("Friend requests", "fl_bob", "fl_carl", "fl_friend01")));
		drag(list);
		AppDriver.await(() -> rows(list) == 11);

		// Answering a request reloads every row shown so far.
		row(requests, "fl_bob").findViewById(R.id.iv_row_list_friend_request_accept).performClick();
		// Bob moves from requests to friends: 11 + 1 = 12 rows, which is more than one page, so
		// the reload covered both pages.
		AppDriver.await(() -> rows(requests) == 1 && rows(list) == 12);
		row(requests, "fl_carl").findViewById(R.id.iv_row_list_friend_request_reject).performClick();
		// Rejecting Carl takes his request away but adds no friend, so the list stays at twelve.
		AppDriver.await(() -> rows(requests) == 0 && rows(list) == 12);
		// Only rows currently laid out are visible children, so the list is dragged to its end
		// before looking for fl_friend11.
		drag(list);
		List<String> texts = AppDriver.visibleTexts(friends);
		assertTrue(texts.toString(),
				!texts.contains("Friend requests") && !texts.contains("fl_carl") && texts.contains("fl_friend11"));
	}

	@Test
	public void acceptingTheFirstRequestShowsTheNewFriendWithoutTheNoFriendsText() {
		HomeActivity home = AppDriver.signIn("nf_anna");
		ask(register("nf_bob"));

		final FriendsActivity friends = openFriends(home);
		final ListView list = (ListView) friends.findViewById(R.id.friend_list);
		final ListView requests = (ListView) friends.findViewById(R.id.friend_request_list);
		// The empty-list text is read from the app's resources rather than hard-coded, so the
		// check follows the string resource.
		String none = friends.getString(R.string.friends_none);
		AppDriver.await(() -> AppDriver.settled() && rows(requests) == 1);
		// With no friends yet but one request pending, the empty-list text is shown beside the
		// request.
		assertTrue(AppDriver.visibleTexts(friends).contains(none));
		row(requests, "nf_bob").findViewById(R.id.iv_row_list_friend_request_accept).performClick();
		AppDriver.await(() -> AppDriver.settled() && rows(list) == 1);
		List<String> texts = AppDriver.visibleTexts(friends);
		assertTrue(texts.toString(), texts.contains("nf_bob") && !texts.contains(none));
	}

	@Test
	public void addFriendsShowsSuggestionsAndPendingSendsRequestsAndSearchesWithLoadMore() {
		HomeActivity home = AppDriver.signIn("af_anna");
		// Sixteen users sharing the name prefix give a search that fills one page of fifteen and
		// needs one load-more for the sixteenth.
		for (int i = 1; i <= 16; i++) {
			register(String.format("af runner %02d", i));
		}
		ask(register("af_bob"));
		register("af_carl");

		AddFriendsActivity add = openAddFriends(home);
		final ListView suggested = (ListView) add.findViewById(R.id.lv_add_friends);
		final ListView pending = (ListView) add.findViewById(R.id.lv_add_friends_pending_request);
		AppDriver.await(() -> rows(suggested) > 0 && rows(pending) == 1);
		// Bob, who asked, waits in the pending list and is no suggestion; Carl, the newest user, is suggested first.
		assertEquals(Arrays.asList("Pending requests", "af_bob", "Suggested friends", "af_carl"),
				AppDriver.visibleTexts(add).subList(1, 5));
		row(suggested, "af_carl").findViewById(R.id.ib_row_list_add_friend_add).performClick();
		// After the tap, Carl's row swaps to its request-sent view.
		AppDriver.await(() -> shown(suggested, "af_carl", R.id.tv_row_list_add_friend_request_sent));

		add.findViewById(R.id.ib_add_friends_search).performClick();
		EditText search = (EditText) add.findViewById(R.id.et_add_friends_input_search);
		// Characters go in one at a time so the field's input handling sees each; the '!' is
		// dropped, as the assertion below expects.
		for (char c : "af run!ner".toCharArray()) {
			search.append(String.valueOf(c));
		}
		assertEquals("af runner", search.getText().toString());
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView found = (ListView) add.findViewById(R.id.lv_search_friends);
		// Fifteen of the sixteen matches make up the first search page.
		AppDriver.await(() -> rows(found) == 15);
		assertTrue(AppDriver.visibleTexts(add).contains("af runner 01"));
		drag(found);
		AppDriver.await(() -> rows(found) == 16);
		// Coming back to the screen fetches every page shown so far again.
		new Instrumentation().callActivityOnPause(add);
		new Instrumentation().callActivityOnResume(add);
		AppDriver.await(AppDriver::settled);
		// After the refetch the list still holds both pages, sixteen rows, and not just the first
		// fifteen.
		assertEquals(16, rows(found));
		drag(found);
		// A second drag past the last row asks for another page, and the empty answer shows this
		// toast.
		AppDriver.await(() -> "No more users found.".equals(ShadowToast.getTextOfLatestToast()));
		row(found, "af runner 16").findViewById(R.id.ib_add_friends).performClick();
		AppDriver.await(() -> shown(found, "af runner 16", R.id.tv_request_sent));
	}

	@Test
	public void scanningAnotherUsersCodeSendsARequestAndOpensTheirProfile() {
		HomeActivity home = AppDriver.signIn("qr_anna");
		String me = UserSharedPreferencesProvider.getInstance().getUserId();
		// `register` returns the new user's JSON, from which Bob's id is read as the text his code
		// will carry.
		String bob = register("qr_bob").get("userId").getAsString();

		AddFriendsActivity add = openAddFriends(home);
		// On this screen this button opens the QR scanner, which shows the signed-in user's own
		// code.
		add.findViewById(R.id.ll_add_friends_btn_invite_facebook).performClick();
		final ScanQRCodeActivity scan = AppDriver.next(add, ScanQRCodeActivity.class);
		ImageView code = (ImageView) scan.findViewById(R.id.iv_activity_scan_qrcode);
		// The code image must decode to the signed-in user's id.
		assertEquals(me, decode(((BitmapDrawable) code.getDrawable()).getBitmap()));

		// The camera the screen opened hands its preview callback a frame in which Bob's phone shows his code.
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		// The frame is built at the camera's own preview size so its byte length fits the NV21
		// layout the callback expects.
		scan.previewCb.onPreviewFrame(frame(bob, camera.getParameters().getPreviewSize()), camera);
		// The scanner finishes itself once the request for the scanned id succeeds.
		AppDriver.await(() -> scan.isFinishing());
		assertEquals("Friend request sent", ShadowToast.getTextOfLatestToast());
		// The scanner's result is handed back to the add-friends screen by hand, which then starts
		// the profile of the scanned user.
		shadowOf(add).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		final OtherProfileActivity profile = AppDriver.next(add, OtherProfileActivity.class);
		AppDriver.await(() -> profile.findViewById(R.id.tv_other_user_profile_request_sent).isShown());
		TextView name = (TextView) profile.findViewById(R.id.tv_activity_other_user_profile_username);
		assertEquals("qr_bob", name.getText().toString());
	}

	@Test
	public void invitationsGoOutThroughFacebookGooglePlusAndTwitter() {
		FriendsActivity friends = openFriends(AppDriver.signIn("in_anna"));
		friends.findViewById(R.id.iv_activity_friend_invite_social_network_facebook).performClick();
		AppDriver.await(() -> "Invitation sent".equals(ShadowToast.getTextOfLatestToast()));

		// Google+ is an app on the device; the invitation is shared through it.
		PackageInfo plus = new PackageInfo();
		// Installing a package under this name makes the Google+ path look available, so the tap
		// starts a share intent instead of some other route.
		plus.packageName = "com.google.android.apps.plus";
		shadowOf(friends.getPackageManager()).installPackage(plus);
		friends.findViewById(R.id.iv_activity_friend_invite_social_network_google).performClick();
		Intent share = shadowOf(friends).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Join me and work out together! http://workout-share.example/", share.getStringExtra(Intent.EXTRA_TEXT));

		// Not yet connected to Twitter: the person signs in there, and the invitation is tweeted at once.
		friends.findViewById(R.id.iv_activity_friend_invite_social_network_twitter).performClick();
		// Completes the Twitter sign-in as the user, after which the pending invitation is tweeted
		// without another tap.
		AppDriver.approveOnTwitter("in_anna");
		AppDriver.await(() -> tweets() == 1);
		// Connected: the invitation is tweeted when the person says yes.
		friends.findViewById(R.id.iv_activity_friend_invite_social_network_twitter).performClick();
		// Once connected, the tap asks first; the tweet is posted only after the positive button.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Join me and work out together!", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.await(() -> tweets() == 2);
	}

	/** The statuses the app logged as posted to Twitter. */
	private static int tweets() {
		// Counts log lines tagged TwitterControl whose message is exactly "Twitter status posted:
		// 200"; any other message adds nothing, and each matching line counts once, so two posts
		// give 2.
		int posted = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TwitterControl")) {
			posted += item.msg.equals("Twitter status posted: 200") ? 1 : 0;
		}
		return posted;
	}

	@Test
	public void everyListOpensTheProfileOfItsRow() {
		HomeActivity home = AppDriver.signIn("pr_anna");
		// Bob ends up a friend, Carl only asks, and prdave is only registered, so each of them
		// turns up in a different list.
		approve(ask(register("pr_bob")));
		ask(register("pr_carl"));
		register("prdave");

		FriendsActivity friends = openFriends(home);
		final ListView list = (ListView) friends.findViewById(R.id.friend_list);
		final ListView requests = (ListView) friends.findViewById(R.id.friend_request_list);
		AppDriver.await(() -> rows(list) == 1 && rows(requests) == 1);
		// Each list's rows use their own container id, so each one is tapped through its own id.
		assertEquals("pr_bob", profileFrom(friends, list, "pr_bob", R.id.ll_row_list_friend_container));
		assertEquals("pr_carl", profileFrom(friends, requests, "pr_carl", R.id.ll_row_list_friend_request_container));

		// Add Friends is opened from this friends screen, so the profile opened from it is looked
		// up as started by that screen.
		friends.findViewById(R.id.ib_friend_add).performClick();
		AddFriendsActivity add = AppDriver.next(friends, AddFriendsActivity.class);
		final ListView suggested = (ListView) add.findViewById(R.id.lv_add_friends);
		final ListView pending = (ListView) add.findViewById(R.id.lv_add_friends_pending_request);
		AppDriver.await(() -> rows(suggested) > 0 && rows(pending) == 1);
		assertEquals("pr_carl", profileFrom(add, pending, "pr_carl", R.id.ll_row_list_friend_pending_request_container));
		assertEquals("prdave", profileFrom(add, suggested, "prdave", R.id.ll_row_list_add_friend_container));

		add.findViewById(R.id.ib_add_friends_search).performClick();
		EditText search = (EditText) add.findViewById(R.id.et_add_friends_input_search);
		search.setText("prdave");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView found = (ListView) add.findViewById(R.id.lv_search_friends);
		AppDriver.await(() -> rows(found) == 1);
		assertEquals("prdave", profileFrom(add, found, "prdave", R.id.ll_row_list_friend_search_result_container));
	}

	@Test
	public void aRequestToAFriendLeavesTheRowAndAFailedScanLeavesTheScanner() {
		HomeActivity home = AppDriver.signIn("er_anna");
		JsonObject bob = register("er_bob");
		AddFriendsActivity add = openAddFriends(home);
		final ListView suggested = (ListView) add.findViewById(R.id.lv_add_friends);
		// The wait needs Bob's add button to be on screen, so the friendship made next happens
		// after the row has been drawn.
		AppDriver.await(() -> AppDriver.settled() && shown(suggested, "er_bob", R.id.ib_row_list_add_friend_add));

		// While the list shows Bob, he asks and Anna approves on her other phone.
		approve(ask(bob));
		row(suggested, "er_bob").findViewById(R.id.ib_row_list_add_friend_add).performClick();
		// The row still offers to add Bob, but the backend refuses because they are now friends.
		AppDriver.await(() -> "User already friend.".equals(ShadowToast.getTextOfLatestToast()));
		// On failure the row keeps its add button and does not switch to request-sent.
		assertTrue(shown(suggested, "er_bob", R.id.ib_row_list_add_friend_add));
		assertTrue(!shown(suggested, "er_bob", R.id.tv_row_list_add_friend_request_sent));

		// A code that names no user: the request fails and the scanner stays open.
		add.findViewById(R.id.ll_add_friends_btn_invite_facebook).performClick();
		final ScanQRCodeActivity scan = AppDriver.next(add, ScanQRCodeActivity.class);
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		// An id that matches no user makes the friend request fail.
		scan.previewCb.onPreviewFrame(frame("99999999", camera.getParameters().getPreviewSize()), camera);
		AppDriver.await(() -> "The friend request failed.".equals(ShadowToast.getTextOfLatestToast()));
		// Unlike a successful scan, a failed request leaves the scanner running.
		assertTrue(!scan.isFinishing());
	}

	/** Taps the row of this name and returns the name the profile it opens shows. */
	private static String profileFrom(Activity screen, ListView list, String name, int container) {
		// Each caller passes the container id of its list's row layout, since the tap target
		// differs per list.
		row(list, name).findViewById(container).performClick();
		final OtherProfileActivity profile = AppDriver.next(screen, OtherProfileActivity.class);
		final TextView shown = (TextView) profile.findViewById(R.id.tv_activity_other_user_profile_username);
		// The profile loads its user after it opens, so the name is empty until then.
		AppDriver.await(() -> shown.getText().length() > 0);
		return shown.getText().toString();
	}

	/** The text of the QR code in the bitmap. */
	private static String decode(Bitmap bitmap) {
		// `getPixels` fills one ARGB int per pixel, row by row with a stride of the bitmap width,
		// which is the layout RGBLuminanceSource reads.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		} catch (ReaderException e) {
			// A code that cannot be read fails the test rather than returning null.
			throw new AssertionError(e);
		}
	}

	/**
	 * A camera frame (NV21, luminance first) of a white field with the QR code of this text in its middle, drawn as
	 * the app draws it.
	 */
	private static byte[] frame(String text, Camera.Size size) {
		// NV21 holds width times height luminance bytes followed by half as many interleaved
		// chroma bytes; a 4x2 frame takes 8 + 4 = 12 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Filling every byte with 0xFF makes the luminance plane white around the code.
		Arrays.fill(frame, (byte) 0xFF);
		try {
			// The code is encoded with the preview height as its size, and it must fit within the
			// frame width.
			Bitmap code = new QRCodeEncoder(text, null, "TEXT_TYPE", "QR_CODE", size.height).encodeAsBitmap();
			// Centres the code horizontally; with a width of 640 and a code 480 wide, left is (640
			// - 480) / 2 = 80.
			int left = (size.width - code.getWidth()) / 2;
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					// The code's pixels are grey, so the red channel serves as luminance, black 0
					// and white 255, written straight into the Y plane.
					frame[y * size.width + left + x] = (byte) Color.red(code.getPixel(x, y));
				}
			}
		} catch (WriterException e) {
			throw new AssertionError(e);
		}
		return frame;
	}

	private static FriendsActivity openFriends(HomeActivity home) {
		// Friends is reached through the header menu and then the drawer's friend entry, as a user
		// would tap them.
		home.findViewById(R.id.ib_header_menu).performClick();
		home.findViewById(R.id.ll_drawer_menu_friend).performClick();
		return AppDriver.next(home, FriendsActivity.class);
	}

	private static AddFriendsActivity openAddFriends(HomeActivity home) {
		FriendsActivity friends = openFriends(home);
		friends.findViewById(R.id.ib_friend_add).performClick();
		return AppDriver.next(friends, AddFriendsActivity.class);
	}

	/** The rows of a list, without its footer. */
	private static int rows(ListView list) {
		// No adapter counts as zero rows; footers, such as a load-more row, are subtracted so only
		// the real entries count.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** The row of the list on the screen that shows this name. */
	private static View row(ListView list, String name) {
		// Idling the main looper first runs pending layout and posts, so the children reflect the
		// latest adapter data.
		shadowOf(Looper.getMainLooper()).idle();
		// Only rows currently laid out are searched, so a row scrolled off screen is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), name)) {
				return list.getChildAt(i);
			}
		}
		// A missing row fails the test at once instead of returning null to the caller.
		throw new AssertionError("no row " + name);
	}

	/** Whether the list shows the row with this name, and in it the view of this id. */
	private static boolean shown(ListView list, String name, int id) {
		// Unlike `row`, this does not idle the looper, so it can be polled inside `await` and sees
		// only what is laid out now.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), name) && list.getChildAt(i).findViewById(id).isShown()) {
				return true;
			}
		}
		return false;
	}

	private static boolean shows(View view, String text) {
		// The whole text must match exactly, so fl_friend1 does not match fl_friend11.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		// Searches the view tree depth first and stops at the first matching TextView.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Drags the list up with a finger, to its end. */
	private static void drag(ListView list) {
		// A finger puts the window in touch mode, as the input pipeline does; lists keep their place then.
		ReflectionHelpers.callInstanceMethod(list.getRootView().getParent(), "ensureTouchMode",
				ClassParameter.from(boolean.class, true));
		// All events share one down time so the list treats them as a single gesture.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		// The finger starts one pixel above the list's bottom edge, inside its bounds.
		float y = list.getHeight() - 1;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++) {
			// Forty moves, 50 pixels every 10 ms, carry the finger 2000 pixels up.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 50, 0));
		}
		// Lifting the finger 500 ms after the down, at the last move's position, gives the list a
		// fling speed toward its end.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 2000, 0));
	}

	/** The other user asks the signed-in user to be friends. */
	private static JsonObject ask(JsonObject other) {
		// Uses the other user's session to post a request addressed to the signed-in user's id.
		AppDriver.call(other.get("sessionId").getAsString(), "POST",
				"/users/" + UserSharedPreferencesProvider.getInstance().getUserId() + "/friend_request", "{}");
		// Returns the other user so a call can be wrapped straight in `approve`.
		return other;
	}

	/** The signed-in user approves the other's request on another phone (on the same session). */
	private static void approve(JsonObject other) {
		// Uses the signed-in user's own session to approve the friendship with the other user's
		// id.
		AppDriver.call(UserSharedPreferencesProvider.getInstance().getSessionId(), "POST",
				"/users/" + other.get("userId").getAsString() + "/friendship", "{\"action\":\"APPROVE\"}");
	}
}
