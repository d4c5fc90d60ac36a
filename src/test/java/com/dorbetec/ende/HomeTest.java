/*
 * Signs in test users through AppDriver and drives HomeActivity, and the screens it opens, under
 * Robolectric. Other users' friendships, workouts, comments, likes and challenges are made by
 * calling the backend directly with their sessions. Tests wait on asynchronous loads with
 * AppDriver.await. They read lists either from their laid-out children, which are the rows on
 * screen, or by building every adapter view afresh, which gives all rows whether scrolled to or
 * not. Started activities and services are read from Robolectric's queues, and each read consumes
 * what it returns, so checks of what was opened must follow their taps in order.
 */
package com.dorbetec.ende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dorbetec.ende.AppDriver.text;
import static com.dorbetec.ende.AppDriver.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dorbetec.ende.model.EventTimeline;
import com.dorbetec.ende.service.GcmIntentService;
import com.dorbetec.ende.wearable.ServiceProvider;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The home screen signed in: the friends' and public timeline with the totals above it, likes, an
 * item's detail with its comments, the notification drawer, push messages and the shared hashtag.
 * Other users' workouts, friendships and answers are made through the backend, as their own apps
 * would make them.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * One minute in milliseconds, used to place workouts and challenge dates relative to the
	 * current time.
	 */
	private static final long MINUTE = 60000;

	@Before
	public void setUp() {
		AppDriver.start();
	}

	@Test
	public void timelineSwitchesRefreshesAndLoadsOlderItemsBelowTheTotals() {
		// The friend's eleven workouts finish 1 to 11 minutes ago and mine an hour ago, so mine is
		// the oldest on the friends' timeline; the stranger is nobody's friend and appears only on
		// the public timeline.
		long now = System.currentTimeMillis();
		JsonObject friend = register("htfriend");
		JsonObject me = register("htme");
		befriend(friend, me);
		for (int i = 1; i <= 11; i++)
			workout(friend, "RUN", i, now - i * MINUTE, null);
		workout(me, "RUN", 4.5, now - 60 * MINUTE, null);
		workout(register("htstranger"), "CYCLE", 30, now, null);

		HomeActivity home = AppDriver.signIn("htme");
		final ListView list = (ListView) home.findViewById(R.id.timeline_list);
		// The first page holds ten of the twelve items on the friends' timeline.
		AppDriver.await(() -> rows(list).size() == 10);
		// Row 0 is the friend's newest, 1 km; workout gives 1 km a duration of 360000, shown as
		// 0:06:00.
		assertEquals("htfriend ran 1.00 km in 0:06:00", rows(list).get(0));
		// the totals come with home's own profile answer, which may follow the timeline's
		AppDriver.await(() -> "4.50".equals(text(home, R.id.total_distance)));
		assertEquals("1", text(home, R.id.text_total_run));

		// scrolled to the end, the next page holds the older items
		AppDriver.await(() -> {
			// Drags from 10 px above the bottom to 10 px below the top; the drag sits inside the
			// condition, so each recheck drags again until the second page brings the total to 12
			// rows.
			drag(list, list.getHeight() - 10, 10);
			return rows(list).size() == 12;
		});
		// Index 11 is the last row, my 4.5 km run: 4.5 × 360000 = 1620000, shown as 0:27:00.
		assertEquals("htme ran 4.50 km in 0:27:00", rows(list).get(11));

		home.findViewById(R.id.ll_summary_btn_public_timeline).performClick();
		AppDriver.await(() -> rows(list).get(0).startsWith("htstranger"));
		// 30 km gives a duration of 10800000, shown as 3:00:00.
		assertEquals("htstranger cycled 30.00 km in 3:00:00", rows(list).get(0));
		home.findViewById(R.id.ll_summary_btn_friend_timeline).performClick();
		// Switching back reloads the friends' timeline from its first page, so the count returns
		// to ten.
		AppDriver.await(() -> rows(list).size() == 10);
		assertEquals("htfriend ran 1.00 km in 0:06:00", rows(list).get(0));

		// pulled down, the list shows what was posted since
		workout(friend, "WALK", 2, System.currentTimeMillis(), null);
		// Moves the finger from 5 px under the top to 5 px above the bottom.
		drag(list, 5, list.getHeight() - 5);
		AppDriver.await(() -> rows(list).get(0).startsWith("htfriend walked"));
	}

	@Test
	public void totalsFollowTheProfileTheWatchServiceRefreshes() {
		JsonObject me = register("hwme");
		workout(me, "RUN", 3, System.currentTimeMillis() - 10 * MINUTE, null);
		final HomeActivity home = AppDriver.signIn("hwme");
		// The first total comes from the single 3 km run.
		AppDriver.await(() -> "3.00".equals(text(home, R.id.total_distance)));

		// the watch companion service the app started, run as Android runs it
		Robolectric.buildService(ServiceProvider.class, started(ServiceProvider.class)).create().startCommand(0, 1);
		// a workout from the watch reaches the backend, then the watch asks for the user's figures
		workout(me, "RUN", 2, System.currentTimeMillis(), null);
		// The broadcast carries a usrProfile request under GEAR_DATA, as the watch would send it;
		// the totals are then expected to show 3 + 2 = 5.00 km over 2 runs.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ServiceProvider.INTENT_FILTER_CODE_SFIT_GEAR).putExtra(ServiceProvider.GEAR_DATA, "{\"trx\":\"usrProfile\"}"));
		AppDriver.await(() -> "5.00".equals(text(home, R.id.total_distance)));
		assertEquals("2", text(home, R.id.text_total_run));
	}

	@Test
	public void likesAndUnlikesFromTheRowAndFromTheDetail() {
		JsonObject friend = register("hlfriend");
		befriend(friend, register("hlme"));
		workout(friend, "RUN", 5, System.currentTimeMillis(), null);

		HomeActivity home = AppDriver.signIn("hlme");
		final ListView list = (ListView) home.findViewById(R.id.timeline_list);
		// Rows load asynchronously, and shownRow is null until a timeline row is laid out.
		AppDriver.await(() -> shownRow(list) != null);
		final TextView likes = (TextView) shownRow(list).findViewById(R.id.row_list_tl_tv_like_counter);
		assertEquals("0", likes.getText().toString());
		// The counter changes at once, before the backend answers, and stays disabled until the
		// answer arrives.
		likes.performClick();
		assertEquals("1", likes.getText().toString());
		assertTrue(!likes.isEnabled());
		AppDriver.await(() -> likes.isEnabled());
		likes.performClick();
		assertEquals("0", likes.getText().toString());
		AppDriver.await(() -> likes.isEnabled());
		// A third tap leaves the item liked, so the detail screen opened next should show a count
		// of 1.
		likes.performClick();
		AppDriver.await(() -> likes.isEnabled());

		// The comment counter on the row opens the item's detail.
		shownRow(list).findViewById(R.id.row_list_tl_tv_comment_counter).performClick();
		CommentActivity detail = AppDriver.next(home, CommentActivity.class);
		final TextView detailLikes = (TextView) detail.findViewById(R.id.row_list_tl_tv_like_counter);
		// The detail loads the item on its own, so the count is waited for.
		AppDriver.await(() -> "1".equals(detailLikes.getText().toString()));
		final View likeButton = detail.findViewById(R.id.row_list_tl_iv_like_button);
		// In the detail the like control is a separate button; each tap toggles the count once the
		// previous answer has re-enabled it.
		likeButton.performClick();
		AppDriver.await(() -> "0".equals(detailLikes.getText().toString()) && likeButton.isEnabled());
		likeButton.performClick();
		AppDriver.await(() -> "1".equals(detailLikes.getText().toString()) && likeButton.isEnabled());
	}

	@Test
	public void aFailedLikeReenablesTheButtonAndKeepsTheCount() {
		JsonObject friend = register("hefriend");
		befriend(friend, register("heme"));
		// The activity id is kept so the friend can delete the workout through the backend.
		long activity = workout(friend, "RUN", 5, System.currentTimeMillis(), null);

		HomeActivity home = AppDriver.signIn("heme");
		final ListView list = (ListView) home.findViewById(R.id.timeline_list);
		AppDriver.await(() -> shownRow(list) != null);
		// the friend deletes the workout while it is on the screen
		call("DELETE", "/activities/" + activity, friend, null);
		final TextView likes = (TextView) shownRow(list).findViewById(R.id.row_list_tl_tv_like_counter);
		likes.performClick();
		AppDriver.await(() -> likes.isEnabled());
		// The row is looked up again after the answer, and its count must still read 0.
		assertEquals("0", ((TextView) shownRow(list).findViewById(R.id.row_list_tl_tv_like_counter)).getText().toString());
	}

	@Test
	public void detailTakesAndDeletesCommentsAndShowsTaggedFriends() {
		JsonObject friend = register("hdfriend");
		JsonObject tagged = register("hdtagged");
		JsonObject me = register("hdme");
		befriend(friend, me);
		befriend(friend, tagged);
		// Tags are a raw JSON array of user ids, the tagged user first and then me; the
		// tagged-friends screen is expected to keep that order.
		workout(friend, "CYCLE", 12, System.currentTimeMillis(), "[" + id(tagged) + "," + id(me) + "]");
		// The friend's timeline read from timestamp 0 has the new item first; its timelineId is
		// what comments are posted to.
		final long item = call("GET", "/activities/timeline?last_timestamp=0", friend, null).getAsJsonArray().get(0).getAsJsonObject().get("timelineId").getAsLong();
		call("POST", "/timeline/" + item + "/comments", tagged, "{\"content\":\"Nice pace\"}");

		HomeActivity home = AppDriver.signIn("hdme");
		final ListView list = (ListView) home.findViewById(R.id.timeline_list);
		AppDriver.await(() -> shownRow(list) != null);
		// the poster's picture opens the poster's profile
		shownRow(list).findViewById(R.id.image_leaderboard_user).performClick();
		// The poster's picture opens OtherProfileActivity with the poster's id in USER_ID.
		assertEquals(id(friend), AppDriver.next(home, OtherProfileActivity.class).getIntent().getLongExtra("USER_ID", 0));

		// a tap on the row (no second tap follows) opens its detail
		shownRow(list).findViewById(R.id.row_list_timeline_container).performClick();
		// Moves the main looper's clock on by 300 ms, so a tap held back to tell a single tap from
		// a double one is handled.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		CommentActivity detail = AppDriver.next(home, CommentActivity.class);
		final ListView comments = (ListView) detail.findViewById(R.id.lv_comment_list);
		AppDriver.await(() -> comment(comments, "Nice pace") != null);
		// The tagged user wrote this comment, so its delete control is hidden from me.
		assertEquals(View.GONE, comment(comments, "Nice pace").findViewById(R.id.tv_row_list_comment_delete).getVisibility());

		final EditText input = (EditText) detail.findViewById(R.id.et_comment_input_comment);
		input.setText("Great ride");
		detail.findViewById(R.id.ib_comment_send_comment_button).performClick();
		AppDriver.await(() -> comment(comments, "Great ride") != null);
		// Sending clears the input; both the counter and the backend then count two comments.
		assertEquals("", input.getText().toString());
		assertEquals("2", text(detail, R.id.row_list_tl_tv_comment_counter));
		assertEquals(2, commentCount(friend, item));

		comment(comments, "Great ride").findViewById(R.id.tv_row_list_comment_delete).performClick();
		// Deleting asks for confirmation, which the positive button of the latest dialog gives.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.await(() -> comment(comments, "Great ride") == null && comment(comments, "Nice pace") != null);
		assertEquals("1", text(detail, R.id.row_list_tl_tv_comment_counter));
		assertEquals(1, commentCount(friend, item));

		// The timeline info area of the detail opens the list of tagged friends.
		detail.findViewById(R.id.ll_comment_up_ll_timeline_info).performClick();
		Activity taggedFriends = AppDriver.next(detail, DetailTaggedFriendsActivity.class);
		assertEquals(Arrays.asList("hdtagged", "hdme"),
				texts((ListView) taggedFriends.findViewById(R.id.lv_detail_tag_friend_list), R.id.tv_row_list_detail_tagged_friend_name));
	}

	@Test
	public void notificationDrawerListsLoadsMoreAndOpensAndAnswersEachRow() throws InterruptedException {
		JsonObject me = register("hnme");
		JsonObject friend = register("hnfriend");
		befriend(friend, me);
		Thread.sleep(5); // the second page starts before the time of the last note shown: the two must differ
		workout(me, "RUN", 5, System.currentTimeMillis(), null);
		long item = call("GET", "/activities/timeline?last_timestamp=0", me, null).getAsJsonArray().get(0).getAsJsonObject().get("timelineId").getAsLong();
		call("POST", "/timeline/" + item + "/likes", friend, "{}");
		call("POST", "/timeline/" + item + "/comments", friend, "{\"content\":\"Strong finish\"}");
		JsonObject challenger = register("hnchallenger");
		// Two invitations from the same challenger let one be accepted and the other declined
		// below.
		challenge(challenger, "Hill week", me);
		challenge(challenger, "Night laps", me);
		call("POST", "/users/" + id(me) + "/friend_request", register("hnasker"), "{}");
		call("POST", "/users/" + id(me) + "/friend_request", register("hnother"), "{}");
		challenge(me, "River rally", friend);
		long rally = call("GET", "/challenges", friend, null).getAsJsonArray().get(0).getAsJsonObject().get("challengeId").getAsLong();
		call("POST", "/challenges/" + rally + "/accept", friend, "{}");
		call("POST", "/challenges/" + rally + "/comments", friend, "{\"content\":\"See you there\"}");
		call("POST", "/events/1/join", me, "{}");

		HomeActivity home = AppDriver.signIn("hnme");
		home.findViewById(R.id.ib_header_notification).performClick();
		final ListView list = (ListView) home.findViewById(R.id.ll_drawer_notification_list);
		// The first page shows ten notes.
		AppDriver.await(() -> notes(list).size() == 10);
		assertTrue(notes(list).get(0).startsWith("City Park 5K has started now"));
		// scrolled to the end, the next page holds the older notes
		AppDriver.await(() -> {
			drag(list, list.getHeight() - 10, 10);
			return notes(list).size() == 11;
		});
		// After the second page, index 10 holds the eleventh and oldest note, about the friendship
		// made first.
		assertTrue(notes(list).get(10).startsWith("hnfriend is now your friend"));

		// each row opens what it tells of
		note(list, "hnfriend liked your run").performClick();
		// opened consumes the next started activity, so each click is checked before the next one.
		assertEquals(String.valueOf(item), opened(home, CommentActivity.class).getStringExtra("TIMELINE_ID"));
		note(list, "hnfriend commented on your run").performClick();
		assertEquals(String.valueOf(item), opened(home, CommentActivity.class).getStringExtra("TIMELINE_ID"));
		// An accepted challenge opens the challenge screen on its leaderboard; a challenge comment
		// opens it on its comments.
		note(list, "hnfriend accepted the challenge").performClick();
		Intent leaderboard = opened(home, ChallengeCommentActivity.class);
		assertEquals(String.valueOf(rally), leaderboard.getStringExtra("TIMELINE_ID"));
		assertTrue(leaderboard.getBooleanExtra("leaderboard", false));
		note(list, "hnfriend commented on challenge").performClick();
		assertTrue(opened(home, ChallengeCommentActivity.class).getBooleanExtra("comment", false));
		note(list, "City Park 5K has started").performClick();
		opened(home, EventActivity.class);
		note(list, "Congratulations!").performClick();
		// The congratulations note opens the badges of the signed-in user.
		assertEquals(id(me), opened(home, BadgeActivity.class).getLongExtra("USER_ID", 0));

		// requests are answered from their rows
		note(list, "hnasker wants").findViewById(R.id.iv_notification_add_friend_accept_button).performClick();
		// An answered request's row then tells its outcome; an empty part matches any row.
		AppDriver.await(() -> shows(list, "hnasker is now your friend", ""));
		note(list, "hnother wants").findViewById(R.id.iv_notification_add_friend_decline_button).performClick();
		AppDriver.await(() -> shows(list, "declined hnother's friend request", ""));
		note(list, "hnchallenger invited you to join Hill week").findViewById(R.id.iv_notification_challenge_accept_button).performClick();
		// A challenge answer shows its outcome and the challenge's name in one row, which notes
		// joins with " | ".
		AppDriver.await(() -> shows(list, "Accepted hnchallenger", "Hill week"));
		note(list, "hnchallenger invited you to join Night laps").findViewById(R.id.iv_notification_challenge_decline_button).performClick();
		AppDriver.await(() -> shows(list, "Declined hnchallenger", "Night laps"));

		// the banner of events to come opens the event
		assertEquals(View.VISIBLE, home.findViewById(R.id.rr_event_noti).getVisibility());
		home.findViewById(R.id.ll_activity_notification_event_join).performClick();
		// The banner's join control opens EventActivity with the event as a serializable extra.
		EventTimeline event = (EventTimeline) opened(home, EventActivity.class).getSerializableExtra("EVENT");
		assertEquals("Riverside Ride", event.getEventName());
	}

	@Test
	public void pushPostsANotificationWhoseTapOpensTheNotificationsOrTheEvent() {
		// Only a signed-in session is needed, as push messages are handed in directly.
		AppDriver.signIn("hpme");

		Notification liked = push("{\"notificationType\":\"LIKE_ACTIVITY\",\"actor\":{\"name\":\"Rina\"},\"object\":{\"title\":\"Morning run\"}}");
		assertEquals("Ende", Shadows.shadowOf(liked).getContentTitle());
		assertEquals("Rina liked your activity", Shadows.shadowOf(liked).getContentText());
		// The notification's PendingIntent is read back as the Intent it wraps and started as
		// HomeActivity, which opens with the notification drawer shown.
		Intent tap = Shadows.shadowOf(liked.contentIntent).getSavedIntent();
		HomeActivity home = AppDriver.show(HomeActivity.class, tap);
		final ListView list = (ListView) home.findViewById(R.id.ll_drawer_notification_list);
		assertTrue(list.isShown());
		// This user has no notes, so the drawer ends up in its empty state.
		AppDriver.await(() -> home.findViewById(R.id.ll_drawer_notification_no_notification).isShown());

		Notification started = push("{\"notificationType\":\"EVENT_STARTED\",\"actor\":{\"name\":\"Ende\"},\"object\":{\"title\":\"City Park 5K\"}}");
		assertEquals("City Park 5K has started now", Shadows.shadowOf(started).getContentText());
		tap = Shadows.shadowOf(started.contentIntent).getSavedIntent();
		// An event-started push opens EventActivity instead of the home screen.
		assertEquals(EventActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void myActivitySharesAScreenshotEndingWithTheConfiguredHashtag() {
		HomeActivity.globalHashtag = ""; // as a new process starts
		String hashtag = null;
		// Configs are read without a session; the value of the HASHTAGS entry is what the shared
		// text must end with.
		for (JsonElement config : call("GET", "/configs", null, null).getAsJsonArray())
			if (config.getAsJsonObject().get("configName").getAsString().equals("HASHTAGS"))
				hashtag = config.getAsJsonObject().get("configValue").getAsString();

		HomeActivity home = AppDriver.signIn("hsme");
		home.findViewById(R.id.ib_header_menu).performClick();
		home.findViewById(R.id.ll_drawer_menu_my_activity).performClick();
		Activity myActivity = AppDriver.next(home, MyUserActivity.class);
		myActivity.findViewById(R.id.iv_header_right_button).performClick();
		// A null class expects a chooser; its EXTRA_INTENT is the SEND intent with the text and
		// the screenshot.
		Intent share = opened(myActivity, null).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" #" + hashtag));
		File screenshot = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(screenshot + " not written", screenshot.length() > 0);
	}

	// ---- the screen ------------------------------------------------------------------------

	/** The texts of the timeline's rows, as the list shows them, from the top. */
	private static List<String> rows(ListView list) {
		// Views without the activity text are left out, so only timeline rows are returned.
		return texts(list, R.id.row_list_tl_tv_activity);
	}

	/** The text of the view {@code id} in each row of the list, as the list shows it when scrolled to it. */
	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// Each adapter position is built afresh with no convertView, so rows scrolled off screen
		// are included; rows lacking the view are skipped, so the result can be shorter than the
		// adapter count.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
			if (text != null)
				texts.add(text.getText().toString());
		}
		return texts;
	}

	/** The first timeline row on the screen. */
	private static View shownRow(ListView list) {
		// Only laid-out children are searched; the first holding a like counter is taken as a
		// timeline row and others are skipped.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.row_list_tl_tv_like_counter) != null)
				return list.getChildAt(i);
		return null;
	}

	/** The notification row whose first text starts so, as the list shows it when scrolled to it. */
	private static View note(ListView list, String start) {
		// Each row's texts are gathered depth first, and only the first non-empty one is matched
		// by prefix; null comes back when nothing matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			List<String> texts = new ArrayList<String>();
			collect(row, texts);
			if (!texts.isEmpty() && texts.get(0).startsWith(start))
				return row;
		}
		return null;
	}

	/** The screen {@code from} asked to start, of the expected class (null: a chooser of other apps). */
	private static Intent opened(Activity from, Class<? extends Activity> expected) {
		// getNextStartedActivity removes the intent from the queue, so two calls see two different
		// starts; an empty queue fails the assertion.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertTrue("no screen opened", intent != null);
		// With no class given, the intent must be a chooser, and its component is not checked.
		if (expected == null)
			assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
		else
			assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The texts of the notification rows. */
	private static List<String> notes(ListView list) {
		// Rows with no text are dropped; the others become their texts joined by " | ", e.g.
		// "Accepted x" and "Hill week" give "Accepted x | Hill week".
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			List<String> t = new ArrayList<String>();
			collect(row, t);
			if (!t.isEmpty())
				texts.add(String.join(" | ", t));
		}
		return texts;
	}

	/** Whether a notification row starts so and tells of {@code part} too. */
	private static boolean shows(ListView list, String start, String part) {
		// With an empty part only the start is tested, since every string contains the empty
		// string.
		for (String note : notes(list))
			if (note.startsWith(start) && note.contains(part))
				return true;
		return false;
	}

	/**
	 * Adds non-empty TextView texts in pre-order, each parent before its children and children in
	 * index order; an EditText counts too, being a TextView.
	 */
	private static void collect(View v, List<String> out) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The comment row with this text, as the list shows it when scrolled to it. */
	private static View comment(ListView list, String content) {
		// Rows without the content view are skipped, and the text must match exactly.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(R.id.tv_row_list_comment_content);
			if (text != null && text.getText().toString().equals(content))
				return row;
		}
		return null;
	}

	/** A finger moved over the view from one height to another. */
	private static void drag(View view, float fromY, float toY) {
		// Twenty moves 10 ms apart split the path evenly, e.g. from 990 to 10 each step moves up
		// 49 px; the finger lifts at toY after 300 ms, then the main looper is idled so posted
		// scrolling work runs.
		long down = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 20; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, toY, 0));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Delivers a message as the push service does, runs the service the receiver started as Android runs it,
	 * and returns the notification it posted.
	 */
	private static Notification push(String content) {
		Application app = RuntimeEnvironment.getApplication();
		// The message goes under "content" with the push receive action; idling lets the receiver
		// run and start the service.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("content", content));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Earlier notifications are cancelled so that the wait below can only be met by the one
		// this message posts, since every push uses NOTIFICATION_ID.
		manager.cancelAll();
		// The service is built from the intent the receiver started it with and given one start
		// command.
		Robolectric.buildService(GcmIntentService.class, started(GcmIntentService.class)).create().startCommand(0, 1);
		AppDriver.await(() -> Shadows.shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID) != null);
		return Shadows.shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
	}

	/** The last request to start a service of this class. */
	private static Intent started(Class<? extends Service> type) {
		Intent found = null;
		// getNextStartedService consumes the queue: every request is drained and the last matching
		// one kept, so later calls see none of these.
		for (Intent intent; (intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
			if (intent.getComponent().getClassName().equals(type.getName()))
				found = intent;
		assertTrue("no " + type.getSimpleName() + " started", found != null);
		return found;
	}

	// ---- others' apps, through the backend ---------------------------------------------------

	private static void befriend(JsonObject from, JsonObject to) {
		// The request goes from one user to the other, and the receiver approves it on the
		// sender's friendship path.
		call("POST", "/users/" + id(to) + "/friend_request", from, "{}");
		call("POST", "/users/" + id(from) + "/friendship", to, "{\"action\":\"APPROVE\"}");
	}

	/** A finished workout; its timeline item is timed at its finish. Returns the activity id. */
	private static long workout(JsonObject user, String type, double km, long finishTime, String tags) {
		// Starting returns the activityId that finishing needs.
		long activity = call("POST", "/activities/start", user, "{\"type\":\"" + type + "\"}").getAsJsonObject().get("activityId").getAsLong();
		// Duration is km × 360000 and steps km × 1300, both truncated: 4.5 km gives 1620000 and
		// 5850. Tags, when given, are inserted as raw JSON.
		call("POST", "/activities/finish", user, "{\"activityId\":" + activity + ",\"distance\":" + km + ",\"duration\":"
				+ (long) (km * 360000) + ",\"steps\":" + (long) (km * 1300) + ",\"finishTime\":" + finishTime
				+ (tags == null ? "" : ",\"tags\":" + tags) + "}");
		return activity;
	}

	private static int commentCount(JsonObject user, long item) {
		// Reads the count under content.comments of the item as this user sees it.
		return call("GET", "/timeline/" + item, user, null).getAsJsonObject().getAsJsonObject("content").getAsJsonObject("comments").get("count").getAsInt();
	}

	/** A challenge of a week from now on, its owner inviting one user. */
	private static void challenge(JsonObject owner, String name, JsonObject invited) {
		long now = System.currentTimeMillis();
		// The finish is 7 × 24 × 60 minutes, 604800000 ms, after the start, with a distance goal
		// of 10 for runs.
		call("POST", "/challenges", owner, "{\"name\":\"" + name + "\",\"activityType\":\"RUN\",\"goalType\":\"DISTANCE\",\"goalTarget\":10,\"startDate\":"
				+ now + ",\"finishDate\":" + (now + 7 * 24 * 60 * MINUTE) + ",\"invitedFriends\":[" + id(invited) + "]}");
	}

	private static long id(JsonObject user) {
		return user.get("userId").getAsLong();
	}

	/** A request as the user's app sends it; the "data" of the answer. */
	private static JsonElement call(String method, String path, JsonObject user, String body) {
		// A null user sends no session; otherwise the sessionId from the user's register answer
		// goes with the request.
		return AppDriver.call(user == null ? null : user.get("sessionId").getAsString(), method, path, body);
	}
}
