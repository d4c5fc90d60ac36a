/*
 * Exercises the challenge screens end to end for two accounts. The helpers sign accounts in from
 * the launcher and record each one's user id and session in the two maps, so later backend calls
 * can act as either user even after the other has signed in on the app. Setup that the screen
 * under test does not show (friendships, challenges, acceptances, workouts, comments) goes through
 * api, create and workout. The screens are then driven by clicks, with AppDriver.next building
 * each started activity and AppDriver.await idling the main looper until network answers land.
 */
package com.dorbetec.ende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dorbetec.ende.provider.ChallengeSharedPreferencesProvider;
import com.dorbetec.ende.provider.CredentialsSharedPreferencesProvider;
import com.dorbetec.ende.provider.RunningSharedProvider;
import com.dorbetec.ende.provider.SharedPreferencesProvider;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;

/**
 * Challenges between two friends: created, answered, forfeited, ranked and commented on, their workout started
 * and their screen shared. Both friends sign in from the launcher against the backend replacement; what one does
 * away from the screen under test goes to the backend's endpoints with that user's session, as the app sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

	/**
	 * Maps an account name to the user id the app stored after that account signed in; create and
	 * friends read it to name users to the backend.
	 */
	private final Map<String, String> ids = new HashMap<String, String>();
	/**
	 * Maps an account name to its session id, kept because signing in another account clears the
	 * app's stored session while the backend still accepts the old one.
	 */
	private final Map<String, String> sessions = new HashMap<String, String>();

	@Before
	public void setUp() {
		AppDriver.start();
	}

	@Test
	public void createChallengeInvitingAFriendShowsItInTheList() throws Exception {
		// friends leaves the app signed in as its second account, so ch1_ann is the one creating
		// the challenge.
		ChallengeActivity list = openChallenges(friends("ch1_ben", "ch1_ann"));

		list.findViewById(R.id.ib_challenge_add).performClick();
		CreateChallengeActivity create = AppDriver.next(list, CreateChallengeActivity.class);
		((EditText) create.findViewById(R.id.et_create_challenge_name)).setText("Bridge loop");
		create.findViewById(R.id.rb_create_challenge_cycle).performClick();
		create.findViewById(R.id.rb_create_challenge_duration).performClick();
		((EditText) create.findViewById(R.id.et_create_challenge_target)).setText("12.5");
		create.findViewById(R.id.tv_create_challenge_friends).performClick();
		TagFriendActivity tag = AppDriver.next(create, TagFriendActivity.class);
		row((ListView) tag.findViewById(R.id.lv_activity_tag_friend_list), "ch1_ben")
				.findViewById(R.id.iv_row_list_tag_friend_check).performClick();
		tag.findViewById(R.id.btn_activity_tag_friend_done).performClick();
		// The create screen learns the tagged friend only through the tag screen's result, which
		// has to be handed back by hand.
		returnResult(tag, create);

		// a finish before the start is refused by the backend, and the screen says so
		pickDate(create, R.id.tv_create_challenge_start, 2);
		// The start is two days ahead and the finish one day ahead, so the finish falls before the
		// start.
		pickDate(create, R.id.tv_create_challenge_finish, 1);
		create.findViewById(R.id.btn_create_challenge_create).performClick();
		AppDriver.await(() -> create.getString(R.string.INVALID_CHALLENGE_START_AND_FINISH_DATE).equals(ShadowToast.getTextOfLatestToast()));
		// A refused create keeps the form open for another try.
		assertTrue(!create.isFinishing());

		pickDate(create, R.id.tv_create_challenge_finish, 5);
		create.findViewById(R.id.btn_create_challenge_create).performClick();
		AppDriver.await(() -> create.isFinishing());
		returnResult(create, list);
		View row = row((ListView) list.findViewById(R.id.lv_challenge_request_list), "Bridge loop");
		// A DURATION goal shows as fastest wins in the row title.
		assertEquals("Bridge loop (fastest wins)", text(row, R.id.row_list_challenge_tv_title));

		// the friend is invited to it as the form said
		JSONObject detail = (JSONObject) api("ch1_ben", "GET", "/challenges/" + challengeId("ch1_ann", "Bridge loop"), null);
		// The status is as seen by the invited friend, whose session fetched the detail.
		assertEquals("INVITED", detail.getString("status"));
		assertEquals("CYCLE", detail.getString("activityType"));
		assertEquals("DURATION", detail.getString("goalType"));
		assertEquals(12.5, detail.getDouble("goalTarget"), 0);
		assertEquals(day(2), detail.getLong("startTime"));
		// Picking day +5 as the finish stores the last millisecond of that day, which is midnight
		// of day +6 minus 1 ms; the start is midnight of day +2.
		assertEquals(day(6) - 1, detail.getLong("finishTime"));
	}

	@Test
	public void invitedFriendAnswersFromTheNotificationsAndEitherSideForfeits() throws Exception {
		// This ends signed in as ch2_ben, the invitee.
		friends("ch2_ann", "ch2_ben");
		create("ch2_ann", "Hill repeats", "RUN", "DISTANCE", 5, day(0), day(3) - 1, "ch2_ben");
		create("ch2_ann", "Night ride", "CYCLE", "DISTANCE", 20, day(0), day(3) - 1, "ch2_ben");

		// Signs ben in again from the launcher, so his home screen is built after both invitations
		// exist.
		HomeActivity home = signIn("ch2_ben");
		home.findViewById(R.id.ib_header_notification).performClick();
		ListView notifications = (ListView) home.findViewById(R.id.ll_drawer_notification_list);
		row(notifications, "Hill repeats").findViewById(R.id.iv_notification_challenge_accept_button).performClick();
		// After accepting, the notification row shows Accepted together with the challenge name.
		assertTrue(texts(row(notifications, "Accepted")).toString().contains("Hill repeats"));
		row(notifications, "Night ride").findViewById(R.id.iv_notification_challenge_decline_button).performClick();
		assertTrue(texts(row(notifications, "Declined")).toString().contains("Night ride"));

		ChallengeActivity list = openChallenges(home);
		ListView rows = (ListView) list.findViewById(R.id.lv_challenge_request_list);
		row(rows, "Hill repeats").findViewById(R.id.row_list_challenge_iv_forfeit).performClick();
		clickYes();
		// The forfeit icon going GONE is the sign that the backend took the forfeit.
		AppDriver.await(() -> row(rows, "Hill repeats").findViewById(R.id.row_list_challenge_iv_forfeit).getVisibility() == View.GONE);
		assertEquals("FORFEIT", ((JSONObject) api("ch2_ben", "GET", "/challenges/" + challengeId("ch2_ann", "Hill repeats"), null)).getString("status"));
		// The declined challenge does not appear in ben's list.
		assertTrue(!AppDriver.visibleTexts(list).toString().contains("Night ride"));

		// Signing ann in clears ben's stored data, while ben's session stays usable for api.
		final ChallengeCommentActivity detail = openDetail(openChallenges(signIn("ch2_ann")), "Hill repeats");
		// The start button showing means the detail has loaded, so the header's right button now
		// asks to forfeit.
		AppDriver.await(() -> detail.findViewById(R.id.challenge_comment_tv_start_btn).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.iv_header_right_button).performClick();
		clickYes();
		AppDriver.await(() -> detail.isFinishing());
		assertEquals("FORFEIT", ((JSONObject) api("ch2_ann", "GET", "/challenges/" + challengeId("ch2_ann", "Hill repeats"), null)).getString("status"));
	}

	@Test
	public void detailRanksTheChallengeWorkoutsAndKeepsComments() throws Exception {
		HomeActivity home = friends("ch3_ben", "ch3_ann");
		String id = create("ch3_ann", "River run", "RUN", "DISTANCE", 5, day(0), day(3) - 1, "ch3_ben");
		// ben accepts before any workout is recorded against the challenge.
		api("ch3_ben", "POST", "/challenges/" + id + "/accept", new JSONObject());
		// The figures are: ben 7.2 km in 2,400,000 ms (40 minutes); ann 3.1 km plus 2.4 km over
		// two workouts, which the leaderboard shows as her 5.50 km total.
		workout("ch3_ben", id, 7.2, 2400000);
		workout("ch3_ann", id, 3.1, 1100000);
		workout("ch3_ann", id, 2.4, 900000);
		api("ch3_ben", "POST", "/challenges/" + id + "/comments", new JSONObject().put("content", "See you at the bridge"));

		final ChallengeCommentActivity detail = openDetail(openChallenges(home), "River run");
		final ListView leaderboard = (ListView) detail.findViewById(R.id.lv_challenge_comment_challenge_leaderboard);
		// One leaderboard row per participant, filled once the backend answers.
		AppDriver.await(() -> leaderboard.getChildCount() == 2);
		// farthest wins: the friend's one run beats the user's two together
		assertEquals("[ch3_ben, 7.20, km, YOU, 5.50, km]", texts(leaderboard).toString());

		detail.findViewById(R.id.row_list_challenge_iv_comment_button).performClick();
		final ListView comments = (ListView) detail.findViewById(R.id.lv_challenge_comment_list);
		// Each comment row starts with its author and then its text.
		assertEquals("[ch3_ben, See you at the bridge]", texts(row(comments, "See you at the bridge")).subList(0, 2).toString());
		((EditText) detail.findViewById(R.id.et_challenge_comment_input_challenge_comment)).setText("Bring lights");
		detail.findViewById(R.id.ib_challenge_comment_send_challenge_comment_button).performClick();
		row(comments, "Bring lights").findViewById(R.id.tv_row_list_comment_delete).performClick();
		// Before the delete is confirmed, the counter still counts ben's comment and the one just
		// sent.
		assertEquals("2", text(detail, R.id.row_list_challenge_tv_comment_counter));
		clickYes();
		// Confirming the delete drops the counter to 1 once the backend answers.
		AppDriver.await(() -> "1".equals(text(detail, R.id.row_list_challenge_tv_comment_counter)));
		assertTrue(!texts(comments).contains("Bring lights"));
		assertTrue(texts(comments).contains("See you at the bridge"));
	}

	@Test
	@Config(shadows = ShadowGpsStatusLocationManager.class)
	public void challengeScreenStartsItsWorkout() throws Exception {
		HomeActivity home = friends("ch4_ben", "ch4_ann");
		// The finish is day(2) - 1, the last millisecond of tomorrow, so the challenge is running
		// now.
		String id = create("ch4_ann", "Lunch ride", "CYCLE", "DISTANCE", 10, day(0), day(2) - 1, "ch4_ben");
		api("ch4_ben", "POST", "/challenges/" + id + "/accept", new JSONObject());

		// opened from the friend's acceptance in the notifications, which names only the challenge
		home.findViewById(R.id.ib_header_notification).performClick();
		row((ListView) home.findViewById(R.id.ll_drawer_notification_list), "Lunch ride").performClick();
		final ChallengeCommentActivity detail = AppDriver.next(home, ChallengeCommentActivity.class);
		AppDriver.await(() -> detail.findViewById(R.id.row_list_challenge_iv_icon_badge).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.row_list_challenge_iv_icon_badge).performClick();

		// peek leaves the intent in place, so AppDriver.next can still take it below.
		Intent started = shadowOf(detail).peekNextStartedActivity();
		assertEquals("CHALLENGE_PLAYER", started.getStringExtra("RUNNING_EVENT"));
		assertEquals("CYCLE", started.getStringExtra("WORKOUT"));
		assertEquals(id, started.getStringExtra("CHALLANGE_ID"));
		// The 10 km target is stored as the text of a double, hence 10.0.
		assertEquals("10.0", ChallengeSharedPreferencesProvider.getInstance().getDistance());
		assertEquals("DISTANCE", ChallengeSharedPreferencesProvider.getInstance().getGoalType());
		RunningActivity running = AppDriver.next(detail, RunningActivity.class);
		assertTrue(!running.isFinishing());
		assertEquals(R.drawable.cycling_ic_on, shadowOf(((ImageView) running.findViewById(R.id.iv_activity_running_workout_icon))
				.getDrawable()).getCreatedFromResId());
		// The running screen keeps the challenge id as a number parsed from the same id.
		assertEquals(Long.parseLong(id), RunningSharedProvider.getInstance().getChallangeId());
	}

	@Test
	public void challengeScreenSharesItself() throws Exception {
		HomeActivity home = friends("ch5_ben", "ch5_ann");
		// It runs from yesterday to the last millisecond before today's midnight, so it is over
		// and the header's right button shares.
		create("ch5_ann", "Harbour 10k", "RUN", "DISTANCE", 10, yesterday(), day(0) - 1, "ch5_ben");

		final ChallengeCommentActivity detail = openDetail(openChallenges(home), "Harbour 10k");
		AppDriver.await(() -> ((ListView) detail.findViewById(R.id.lv_challenge_comment_challenge_leaderboard)).getCount() > 0);
		detail.findViewById(R.id.iv_header_right_button).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		// The shared image is a file whose path comes from the stream Uri; a non-empty file means
		// the screen was drawn into it.
		File screen = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(screen.length() > 0);
	}

	/** What the challenge screen offers before, during and after the challenge, and once forfeited. */
	@Test
	public void challengeScreenFollowsTimeAndStatus() throws Exception {
		// Soon starts tomorrow, Now started at today's midnight, and Done ended at the last
		// millisecond before today; none of these three invites anyone, while Quit is accepted by
		// ben and then forfeited by ann.
		HomeActivity home = friends("ch6_ben", "ch6_ann");
		create("ch6_ann", "Soon", "WALK", "DISTANCE", 3, day(1), day(3) - 1);
		create("ch6_ann", "Now", "RUN", "DISTANCE", 5, day(0), day(3) - 1);
		create("ch6_ann", "Done", "RUN", "DISTANCE", 5, yesterday(), day(0) - 1);
		String quit = create("ch6_ann", "Quit", "RUN", "DISTANCE", 5, day(0), day(3) - 1, "ch6_ben");
		api("ch6_ben", "POST", "/challenges/" + quit + "/accept", new JSONObject());
		api("ch6_ann", "POST", "/challenges/" + quit + "/forfeit", new JSONObject());

		ChallengeActivity list = openChallenges(home);
		// A challenge yet to start can be forfeited but not started, and it shows the pending
		// note.
		assertEquals("no start; forfeit; " + home.getString(R.string.challenge_leaderboard_pending), offers(openDetail(list, "Soon")));
		assertEquals("start; forfeit; " + home.getString(R.string.label_challenge_leaderboard_show_your_best),
				offers(openDetail(list, "Now")));
		// Once a challenge is over, the button shares instead of forfeiting and no start is
		// offered.
		assertEquals("no start; share; " + home.getString(R.string.label_challenge_leaderboard_show_your_best),
				offers(openDetail(list, "Done")));
		// opened from the friend's acceptance in the notifications, which says nothing of the forfeit
		home.findViewById(R.id.ib_header_notification).performClick();
		row((ListView) home.findViewById(R.id.ll_drawer_notification_list), "Quit").performClick();
		// A forfeited challenge is offered like a finished one.
		assertEquals("no start; share; " + home.getString(R.string.label_challenge_leaderboard_show_your_best),
				offers(AppDriver.next(home, ChallengeCommentActivity.class)));
	}

	// ---- two users ----------------------------------------------------------------------------

	/**
	 * Signs in from the launcher, as on the user's own phone: the previous user's stored data goes, while that
	 * session stays open on the backend. Keeps the id and session.
	 */
	private HomeActivity signIn(String account) {
		// Only a stored session means there is a previous user whose data must go before the next
		// sign-in.
		if (UserSharedPreferencesProvider.getInstance().getSessionId() != null) {
			SharedPreferencesProvider.getInstance().clearSharedPreference();
			CredentialsSharedPreferencesProvider.getInstance().clearSharedPreference();
		}
		HomeActivity home = AppDriver.signIn(account);
		// Read right after sign-in, when the app holds this account's ids.
		ids.put(account, UserSharedPreferencesProvider.getInstance().getUserId());
		sessions.put(account, UserSharedPreferencesProvider.getInstance().getSessionId());
		return home;
	}

	/** Signs both in, ending on the second one's home; each asks the other for friendship, which makes them friends. */
	private HomeActivity friends(String first, String second) throws Exception {
		signIn(first);
		HomeActivity home = signIn(second);
		api(first, "POST", "/users/" + ids.get(second) + "/friend_request", new JSONObject());
		api(second, "POST", "/users/" + ids.get(first) + "/friend_request", new JSONObject());
		return home;
	}

	/** A call to the backend as the app makes it, with the account's session; the answer's data. */
	private Object api(String account, String method, String path, JSONObject body) throws Exception {
		// AppDriver.call gives Gson's tree; turning it into text and back yields org.json values:
		// JSONObject or JSONArray for objects and lists, and JSONObject.NULL when the answer has
		// no data.
		return new JSONTokener(String.valueOf(AppDriver.call(sessions.get(account), method, path, body == null ? null : body.toString()))).nextValue();
	}

	/** Creates a challenge as the app's create screen sends it. */
	private String create(String owner, String name, String type, String goal, double target, long start,
			long finish, String... invited) throws Exception {
		JSONArray friends = new JSONArray();
		for (String account : invited) {
			// Invited accounts must have signed in during this test, since their ids come from ids
			// and go out as numbers.
			friends.put(Long.parseLong(ids.get(account)));
		}
		api(owner, "POST", "/challenges/", new JSONObject().put("name", name).put("activityType", type)
				.put("goalType", goal).put("goalTarget", target).put("startDate", start).put("finishDate", finish)
				.put("invitedFriends", friends));
		// The create answer is not read; the id is looked up by name in the owner's list, so names
		// must be unique per owner within a test.
		return challengeId(owner, name);
	}

	/** A challenge workout as the workout screens record it: started, then finished with its figures. */
	private void workout(String account, String challengeId, double km, long ms) throws Exception {
		// start answers with the activity's id, which finish must echo as a number along with the
		// distance in km and the duration in ms.
		String activityId = ((JSONObject) api(account, "POST", "/activities/challenge/" + challengeId + "/start", new JSONObject()))
				.getString("challengeActivityId");
		api(account, "POST", "/activities/challenge/" + challengeId + "/finish", new JSONObject()
				.put("challengeActivityId", Long.parseLong(activityId)).put("distance", km).put("duration", ms));
	}

	private String challengeId(String account, String name) throws Exception {
		JSONArray list = (JSONArray) api(account, "GET", "/challenges/", null);
		for (int i = 0; i < list.length(); i++) {
			// The first match by name wins; with no match the test fails, listing what the backend
			// returned.
			if (list.getJSONObject(i).getString("challengeName").equals(name)) {
				return list.getJSONObject(i).getString("challengeId");
			}
		}
		throw new AssertionError(name + " not in " + list);
	}

	// ---- screens ------------------------------------------------------------------------------

	private static ChallengeActivity openChallenges(HomeActivity home) {
		home.findViewById(R.id.ib_header_menu).performClick();
		home.findViewById(R.id.ll_drawer_menu_challenge).performClick();
		return AppDriver.next(home, ChallengeActivity.class);
	}

	/** Waits until a row of the list shows {@code text}, scrolling through the list, and returns it. */
	private static View row(final ListView list, final String text) {
		// An array, so that the lambda, which can only read effectively final locals, can hand the
		// row out.
		final View[] found = new View[1];
		AppDriver.await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				// Matches text anywhere in the row, since texts gathers every visible TextView
				// under it.
				if (texts(list.getChildAt(i)).toString().contains(text)) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			// A ListView has child views only for rows on screen, so each miss scrolls to one past
			// the last visible row, wrapping to the top at the end. With 12 rows and row 5 last
			// visible it selects 6; with row 11 last visible it selects 0.
			list.setSelection(list.getLastVisiblePosition() + 1 < list.getCount() ? list.getLastVisiblePosition() + 1 : 0);
			return false;
		});
		return found[0];
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Visibility is tested on each TextView itself, not on the groups above it.
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Opens the challenge's row in the list. */
	private static ChallengeCommentActivity openDetail(ChallengeActivity list, String name) {
		row((ListView) list.findViewById(R.id.lv_challenge_request_list), name)
				.findViewById(R.id.ll_row_list_challenge_container).performClick();
		return AppDriver.next(list, ChallengeCommentActivity.class);
	}

	/**
	 * Once the challenge screen has its leaderboard: whether it offers to start the workout, what its header's
	 * right button does (asks to forfeit, or shares), and the note above the leaderboard.
	 */
	private static String offers(final ChallengeCommentActivity detail) {
		final ListView leaderboard = (ListView) detail.findViewById(R.id.lv_challenge_comment_challenge_leaderboard);
		// Waiting for leaderboard rows means the detail has applied the challenge's time and
		// status.
		AppDriver.await(() -> leaderboard.getCount() > 0);
		// isShown also checks the parents, so a button inside a hidden layout counts as not
		// offered.
		String start = detail.findViewById(R.id.challenge_comment_tv_start_btn).isShown() ? "start" : "no start";
		TextView note = (TextView) detail.findViewById(R.id.tv_challenge_comment_challenge_leaderboard_pending);
		String noteText = note.isShown() ? note.getText().toString() : "";
		// Kept to tell a dialog opened by the button from one left over from earlier.
		Dialog before = ShadowDialog.getLatestDialog();
		detail.findViewById(R.id.iv_header_right_button).performClick();
		// Runs what the click posted, so a chooser or dialog exists before it is looked for.
		shadowOf(Looper.getMainLooper()).idle();
		String right = "?";
		// Consumes the started intent, so a later next on this screen does not see the chooser.
		Intent next = shadowOf(detail).getNextStartedActivity();
		if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
			right = "share";
		} else if (ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()) {
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			// Only the forfeit warning counts; any other dialog leaves the answer as ?.
			if (detail.getString(R.string.label_forfeit_challenge_warning).equals(shadowOf(dialog).getMessage().toString())) {
				right = "forfeit";
			}
			// Cancels, so probing the button never forfeits the challenge.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		return start + "; " + right + "; " + noteText;
	}

	/** Hands the result of the finished {@code from} to the activity that started it for a result. */
	private static void returnResult(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		// The intent that to last used for startActivityForResult; receiveResult matches the
		// result to that request.
		Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Taps a date field and picks the day {@code days} from today in its date dialog. */
	private static void pickDate(Activity screen, int field, int days) {
		final Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(field).performClick();
		AppDriver.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		final DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// For example, days = 2 on the 30th of a 31-day month gives the 1st of the next month, as
		// Calendar rolls the month over.
		day.add(Calendar.DAY_OF_MONTH, days);
		// Calendar's months are zero-based, as DatePickerDialog expects.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.await(() -> !dialog.isShowing());
	}

	/** Answers yes in the dialog on screen. */
	private static void clickYes() {
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.await(() -> !dialog.isShowing());
	}

	/**
	 * A start on yesterday that the backend still takes (it refuses one more than a day back). Just after
	 * midnight it waits, so the challenge can still finish yesterday.
	 */
	private static long yesterday() throws InterruptedException {
		while (System.currentTimeMillis() - day(0) < 60000) {
			Thread.sleep(1000);
		}
		// Now minus a day plus 30 s: at 09:15:00 it returns 09:15:30 yesterday, 30 s short of a
		// full day, so the backend still takes it if the request reaches it within 30 s.
		return System.currentTimeMillis() - 24L * 3600 * 1000 + 30000;
	}

	/** Midnight starting the day {@code days} from today. */
	private static long day(int days) {
		Calendar day = Calendar.getInstance();
		// Clears the time of day before moving by whole days, in the device's time zone; day(0) is
		// today's midnight and day(3) - 1 is the last millisecond of the day after tomorrow.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.add(Calendar.DAY_OF_MONTH, days);
		return day.getTimeInMillis();
	}
}
