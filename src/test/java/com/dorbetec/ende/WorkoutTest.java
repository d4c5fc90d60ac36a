/*
 * Records workouts end to end from events the test itself feeds in. GPS fixes go in through the
 * shadow LocationManager at latitudes of whole or fractional route steps, accelerometer swings go
 * in through the shadow SensorManager, and time passes only by advancing the main looper. The test
 * also plays Android's part: it builds the RunningActivity controller from the intent a screen
 * started, and creates, commands and destroys LocationTrackService as services() finds start and
 * stop requests. The tests share position, the running and service controllers, and a static fix
 * clock that outlives a single test. Each run goes start, play, walk/fix/untilTarget, stop,
 * summaryOf. The test then checks the screens' figures, the backend through AppDriver calls, and
 * the rows kept in the content provider.
 */
package com.dorbetec.ende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.service.LocationTrackService;
import com.dorbetec.ende.utils.AppConstant;

/**
 * Workouts: recorded from the device's GPS fixes (and accelerometer, for steps), summarised, uploaded or kept
 * for a later sync, tagged, shown on a map and shared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpsStatusLocationManager.class)
public class WorkoutTest {

	/** Degrees of latitude in 99.99 m along the route (a meridian through 0,0): slightly less than 100 m, so rounded figures stay clear of their edges. */
	private static final double STEP;
	static {
		// Measures the length of 0.001° of latitude at the equator, about 110.6 m, and scales it
		// to 99.99 m. That gives a STEP of about 0.000904°.
		float[] metres = new float[1];
		Location.distanceBetween(0, 0, 0.001, 0, metres);
		STEP = 0.001 * 99.99 / metres[0];
	}

	/** The wall clock of the fixes: it runs with the looper's clock and never goes back within the JVM. */
	private static long wallStart, lastFix;

	/**
	 * The application context and its location and sensor services, read once per test instance.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	/**
	 * The proxy port the device uses to reach the backend; unreachable(false) restores it.
	 */
	private final int port = Integer.getInteger("http.proxyPort");
	/**
	 * The tracking service's controller while Android would have it running, and null otherwise;
	 * only services() sets it.
	 */
	private ServiceController<LocationTrackService> service;
	/**
	 * The controller of the current running screen, set by running() and driven through pause,
	 * stop and destroy by summaryOf and the recreate test.
	 */
	private ActivityController<RunningActivity> running;
	/** Where the person is, in route steps from the start. */
	private double position;

	@Before
	public void setUp() {
		AppDriver.start();
		// GPS is enabled so the running screen and the tracking service get fixes; an
		// accelerometer is added so steps can be counted.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	@Test
	public void freeWorkoutsAreTimedMeasuredSummarisedUploadedAndListed() throws IOException {
		HomeActivity home = AppDriver.signIn("Free Walker");
		int[] buttons = {R.id.iv_startworkout_running_btn, R.id.iv_startworkout_walking_btn, R.id.iv_startworkout_cycling_btn};
		// MET x 70 kg x 2 min: running 13.3, walking 3.5, cycling 7.5
		String[] calories = {"31.03", "8.17", "17.5"};
		// The loop never resets position, so the second route starts 3 steps north and the third 6
		// steps north, and the three KML tracks differ.
		for (int i = 0; i < 3; i++) {
			boolean walking = buttons[i] == R.id.iv_startworkout_walking_btn;
			RunningActivity run = startFromHome(home, buttons[i]);
			press(run, R.id.ib_activity_running_play);
			// Two walks put fixes at steps 0 and 1 and take 80 s. The 60 s pause that follows is
			// not counted, so the clock shows 00:01:20.
			walk(1, walking);
			walk(1, walking);
			press(run, R.id.ib_activity_running_pause);
			idle(60);
			assertTrue(AppDriver.visibleTexts(run).contains("00:01:20"));
			press(run, R.id.ib_activity_running_play);
			walk(1, walking);
			// walk fixes only at its start, so one more fix is needed to record the end of the
			// last piece, at step 3.
			fix(position);

			List<String> shown = AppDriver.visibleTexts(run);
			// 3 × 99.99 m = 299.97 m in 120 s: "0.3" km, 8.999 km/h shown as "9.0", and 400.04 s
			// per km shown as "06:40". Calories are MET × 70 × 2 / 60, for example 13.3 × 70 / 30
			// = 31.03.
			for (String figure : Arrays.asList("00:02:00", "0.3", "9.0", "06:40", calories[i]))
				assertTrue(figure + " in " + shown, shown.contains(figure));
			// The step count is shown for the walking workout only.
			assertEquals(shown.toString(), walking, shown.contains("116"));
			press(run, R.id.ib_activity_running_stop);
			SummaryActivity summary = summaryOf(run);
			// Gives the summary a second on the looper before its texts and map are read.
			idle(1);
			shown = AppDriver.visibleTexts(summary);
			for (String figure : Arrays.asList("00:02:00", "0.3", "9.0", "06:40", calories[i]))
				assertTrue(figure + " in " + shown, shown.contains(figure));
			assertEquals(shown.toString(), walking, shown.contains("116"));
			AppDriver.route(AppDriver.map(summary, R.id.fg_run_summary_map));

			summary.findViewById(R.id.bt_run_summary_ok).performClick();
			// OK uploads the workout and closes the summary; waiting for the close means the
			// upload has finished.
			AppDriver.await(summary::isFinishing);
		}

		// each upload carried the track of its own route (three points where the person moved)
		Set<String> tracks = new HashSet<String>();
		String session = UserSharedPreferencesProvider.getInstance().getSessionId();
		for (JsonElement workout : AppDriver.call(session, "GET", "/activities/self", null).getAsJsonArray()) {
			String track;
			// The "\A" delimiter makes next() return the whole KML body in one piece.
			try (Scanner kml = new Scanner(AppDriver.request(null, "GET", "/kml/" + workout.getAsJsonObject().get("activityId").getAsString() + ".kml", null).getInputStream(), "UTF-8")) {
				track = kml.useDelimiter("\\A").next();
			}
			// Splitting gives one more piece than there are matches, so length - 1 counts the
			// occurrences; three are expected per track.
			assertEquals(track, 3, track.split(",0.000000").length - 1);
			tracks.add(track);
		}
		// Three different tracks means each upload carried its own route and none repeated
		// another's.
		assertEquals(3, tracks.size());

		Activity history = menu(home, R.id.ll_drawer_menu_my_activity);
		// Waits until the list has loaded, then counts one 00:02:00 entry per workout.
		AppDriver.await(() -> AppDriver.visibleTexts(history).size() > 10);
		assertEquals(3, count(AppDriver.visibleTexts(history), "00:02:00"));
		// a past workout's summary draws the route from the uploaded KML
		ListView past = (ListView) history.findViewById(R.id.lv_user_history);
		// Clicking the first row opens that workout's stored summary.
		past.performItemClick(past.getChildAt(0), 0, 0);
		SummaryActivity pastSummary = (SummaryActivity) AppDriver.awaitNext(history);
		idle(1);
		AppDriver.route(AppDriver.map(pastSummary, R.id.fg_run_summary_map));
		pastSummary.findViewById(R.id.ib_run_summary_menu_back).performClick();
		assertTrue(pastSummary.isFinishing());
		// A new launch opens home, whose timeline should list one entry per workout type.
		HomeActivity again = (HomeActivity) AppDriver.launch();
		AppDriver.await(() -> timeline(again).containsAll(Arrays.asList("Free Walker ran 0.30 km in 0:02:00",
				"Free Walker walked 116 steps (0.30 km) in 0:02:00", "Free Walker cycled 0.30 km in 0:02:00")));
	}

	@Test
	public void eventAndChallengeWorkoutsStopAtTheirTargetAndFinishThroughTheirOwnEndpoints() {
		HomeActivity home = AppDriver.signIn("Target Runner");
		String session = UserSharedPreferencesProvider.getInstance().getSessionId();
		// A 1 km challenge for the challenge part of this test.
		createChallenge(session, 1);

		RunningActivity run = startEvent(home);
		press(run, R.id.ib_activity_running_play);
		// 4.5 steps per 40 s is about 450 m per piece. The event stops by itself at the fix after
		// 12 pieces, 54 steps = 5.3995 km, shown as "5.4".
		SummaryActivity summary = untilTarget(run, 4.5);
		assertTrue(AppDriver.visibleTexts(summary).contains("5.4"));
		summary.findViewById(R.id.bt_run_summary_ok).performClick();
		AppDriver.await(summary::isFinishing);
		// The event's own endpoint marks the person FINISH.
		assertEquals("FINISH", AppDriver.call(session, "GET", "/events/1/status", null).getAsJsonObject().get("userStatus").getAsString());

		run = startChallenge(home);
		press(run, R.id.ib_activity_running_play);
		// At 3 steps per piece the 1 km challenge is first reached at step 12, 1.1999 km, shown as
		// "1.2" and as "1.20" on the challenge screen.
		summary = untilTarget(run, 3);
		assertTrue(AppDriver.visibleTexts(summary).contains("1.2"));
		summary.findViewById(R.id.bt_run_summary_ok).performClick();
		AppDriver.await(summary::isFinishing);
		Activity challenge = challenge(home);
		AppDriver.await(() -> AppDriver.visibleTexts(challenge).contains("1.20"));
	}

	@Test
	public void taggedFriendsGoWithTheUploadAndShowOnTheTimeline() {
		// Registers a second user straight on the backend and keeps both its userId and its
		// sessionId.
		JsonObject friend = AppDriver.call(null, "POST", "/providers/facebook/register", "{\"token\":\"facebook-token:Zoe Tagged\"}").getAsJsonObject();
		HomeActivity home = AppDriver.signIn("Tagging Runner");
		String me = UserSharedPreferencesProvider.getInstance().getSessionId();
		// Each side sends a request to the other, which is the expected way to make them friends.
		AppDriver.call(me, "POST", "/users/" + friend.get("userId").getAsString() + "/friend_request", "{}");
		AppDriver.call(friend.get("sessionId").getAsString(), "POST", "/users/" + UserSharedPreferencesProvider.getInstance().getUserId() + "/friend_request", "{}");

		SummaryActivity summary = shortRun(home);
		summary.findViewById(R.id.ll_run_summary_tag_action).performClick();
		TagFriendActivity tag = AppDriver.next(summary, TagFriendActivity.class);
		ListView friends = (ListView) tag.findViewById(R.id.lv_activity_tag_friend_list);
		AppDriver.await(() -> friends.getChildCount() > 0);
		tag.findViewById(R.id.ib_tag_friends_search).performClick();
		((EditText) tag.findViewById(R.id.et_tag_friends_input_search)).setText("zo");
		idle(0);
		assertEquals(Arrays.asList("Zoe Tagged"), rows(tag, R.id.lv_activity_tag_friend_list));
		// Ticks the only row left, then Done returns to the summary.
		friends.getChildAt(0).findViewById(R.id.iv_row_list_tag_friend_check).performClick();
		tag.findViewById(R.id.btn_activity_tag_friend_done).performClick();
		assertTrue(tag.isFinishing());

		summary.findViewById(R.id.bt_run_summary_ok).performClick();
		AppDriver.await(summary::isFinishing);
		HomeActivity again = (HomeActivity) AppDriver.launch();
		// The timeline entry counts the tagged friend.
		AppDriver.await(() -> timeline(again).contains("Tagging Runner ran 0.30 km in 0:02:00 with 1 friend"));
	}

	@Test
	public void workoutsWhoseUploadFailedAreKeptAndSyncedOnTheNextHomeStart() throws IOException {
		HomeActivity home = AppDriver.signIn("Offline Runner");
		String session = UserSharedPreferencesProvider.getInstance().getSessionId();
		// A 0.5 km challenge is reached at step 6 (0.6 km) after two 40 s pieces, which gives the
		// 00:01:20 below.
		createChallenge(session, 0.5);

		declineRetry(shortRun(home), "Your workout could not be sent. Do you want to try again? Choose No to send it later.");
		RunningActivity run = startEvent(home);
		press(run, R.id.ib_activity_running_play);
		// The event takes 12 pieces of 40 s, which gives the 00:08:00 below.
		declineRetry(untilTarget(run, 4.5), "Your event workout could not be sent. Do you want to try again? Choose No to send it later.");
		run = startChallenge(home);
		press(run, R.id.ib_activity_running_play);
		declineRetry(untilTarget(run, 3), "Your workout could not be sent. Do you want to try again? Choose No to send it later.");
		// Each declined retry left one row in its own table.
		assertEquals(Arrays.asList(1, 1, 1), stored());

		AppDriver.launch();
		// The next home start sends the three kept workouts and empties every table.
		AppDriver.await(() -> stored().equals(Arrays.asList(0, 0, 0)));
		Activity history = menu(home, R.id.ll_drawer_menu_my_activity);
		AppDriver.await(() -> AppDriver.visibleTexts(history).containsAll(Arrays.asList("00:02:00", "00:08:00", "00:01:20")));
		// The event and the challenge are also finished on the backend from the kept rows.
		assertEquals("FINISH", AppDriver.call(session, "GET", "/events/1/status", null).getAsJsonObject().get("userStatus").getAsString());
		Activity challenge = challenge(home);
		AppDriver.await(() -> AppDriver.visibleTexts(challenge).contains("0.60"));
	}

	@Test
	public void theSummaryOpensTheFullRouteMapAndSharesItsPicture() {
		SummaryActivity summary = shortRun(AppDriver.signIn("Map Sharer"));
		View map = summary.getFragmentManager().findFragmentById(R.id.fg_run_summary_map).getView();
		// A tap, down then up at the same point, on the summary's map opens the full map screen.
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 20, 0));
		MapActivity full = AppDriver.next(summary, MapActivity.class);
		idle(1);
		AppDriver.route(AppDriver.map(full, R.id.fragment_activity_map_googlemap));

		// the picture of the summary with its map is taken a moment after the map has shown the route
		Intent[] chooser = new Intent[1];
		// Share is tapped again each second until the file it points to exists, because the
		// picture is taken only after the map has drawn.
		AppDriver.await(() -> {
			idle(1);
			summary.findViewById(R.id.iv_run_summary_other_share_icon).performClick();
			chooser[0] = shadowOf(summary).getNextStartedActivity();
			// The chooser wraps the send intent, and the picture's path is in that intent's stream
			// extra.
			return new File(((Uri) chooser[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile();
		});
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File picture = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The picture is written to the directory of the app's screenshot path and is not empty.
		assertEquals(new File(AppConstant.FILE.SCREEN_SHOT_PATH).getParentFile(), picture.getParentFile());
		assertTrue(picture.length() > 0);
	}

	@Test
	public void figuresComeFromTheAcceptedFixesAndWorseFixesAreIgnored() {
		RunningActivity run = startFromHome(AppDriver.signIn("Rule Runner"), R.id.iv_startworkout_running_btn);
		press(run, R.id.ib_activity_running_play);
		// Fixes at steps 0 and 3, 60 s apart: 299.97 m.
		fix(0);
		idle(60);
		fix(3);
		idle(30);
		// newer but 300 m off and 245 m less accurate; then one from more than two minutes ago
		fix(3, 0.0027, 250);
		// Dated 180000 ms before the latest fix; it must be ignored, not counted as a move.
		fix(3, 0.0027, 5, lastFix - 180000);
		idle(30);
		// The last accepted piece is steps 3 to 7, 399.96 m in 60 s. In total that is 699.93 m in
		// 120 s: 20.998 km/h shown as "21.0", and 171.4 s per km shown as "02:51".
		fix(7);

		// 300 m + 400 m in 120 s; speed and pace from the last two pieces (all of them here)
		List<String> shown = AppDriver.visibleTexts(run);
		for (String figure : Arrays.asList("00:02:00", "0.7", "21.0", "02:51", "31.03"))
			assertTrue(figure + " in " + shown, shown.contains(figure));
		press(run, R.id.ib_activity_running_stop);
	}

	@Test
	public void aFailedUploadIsRetriedOnRequestAndARunWhoseStartFailedIsNotFiledUnderTheLastOne() throws IOException {
		HomeActivity home = AppDriver.signIn("Retry Runner");
		SummaryActivity summary = shortRun(home);
		unreachable(true);
		try {
			summary.findViewById(R.id.bt_run_summary_ok).performClick();
			// With the backend unreachable, OK brings up the retry dialog.
			AlertDialog retry = awaitAlert(null);
			retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Yes, while still unreachable, fails again; awaitAlert(retry) waits for the new
			// dialog, not the old one.
			idle(0);
			retry = awaitAlert(retry);
			unreachable(false);
			// Now reachable, Yes sends the workout and the summary closes.
			retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppDriver.await(summary::isFinishing);
		} finally {
			unreachable(false);
		}
		// A workout that was sent in the end leaves nothing kept.
		assertEquals(Arrays.asList(0, 0, 0), stored());

		// the start request of the next run fails: there is nothing to finish it under
		unreachable(true);
		try {
			RunningActivity run = startFromHome(home, R.id.iv_startworkout_running_btn);
			Toast before = ShadowToast.getLatestToast();
			press(run, R.id.ib_activity_running_play);
			// The failed start request shows a toast; the test waits for a toast other than the
			// one before.
			AppDriver.await(() -> ShadowToast.getLatestToast() != before);
			walk(1, false);
			press(run, R.id.ib_activity_running_stop);
			SummaryActivity second = summaryOf(run);
			unreachable(false);
			second.findViewById(R.id.bt_run_summary_ok).performClick();
			// No on the dialog closes the second summary.
			awaitAlert(null).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle(0);
			assertTrue(second.isFinishing());
		} finally {
			unreachable(false);
		}
		assertEquals(Arrays.asList(0, 0, 0), stored());
		Activity history = menu(home, R.id.ll_drawer_menu_my_activity);
		AppDriver.await(() -> AppDriver.visibleTexts(history).contains("00:02:00"));
		// The second run, 00:00:40 long, is neither in the history nor kept, so it was not filed
		// under the first run.
		assertFalse(AppDriver.visibleTexts(history).contains("00:00:40"));
	}

	@Test
	public void aRunGoesOnWhileItsScreenIsRecreatedAndStopsWhenReopenedFromItsNotification() {
		HomeActivity home = AppDriver.signIn("Steady Runner");
		RunningActivity run = startFromHome(home, R.id.iv_startworkout_running_btn);
		press(run, R.id.ib_activity_running_play);
		walk(1, false);
		// the screen's own GPS listener is there only while it is shown
		int listeners = shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size();
		for (int i = 0; i < 2; i++)
			running.pause().resume();
		assertEquals(listeners, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());

		// a configuration change re-creates the screen: the tracking goes on
		running.recreate();
		services();
		run = running.get();
		walk(1, false);
		walk(1, false);
		fix(position);
		press(run, R.id.ib_activity_running_stop);
		// Steps 0 to 3 across the recreate: "0.3" km.
		assertTrue(AppDriver.visibleTexts(summaryOf(run)).contains("0.3"));

		// Android closes the screen of a run in the background; the notification opens a new one without the run's extras
		run = startFromHome(home, R.id.iv_startworkout_running_btn);
		press(run, R.id.ib_activity_running_play);
		walk(1, false);
		// The first notification posted, the run's ongoing one; its content intent is what Android
		// would open.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// The screen is destroyed as Android would do in the background, while the service keeps
		// tracking.
		running.pause().stop().destroy();
		services();
		// The new screen gets the notification's intent, which lacks the run's extras, and stop
		// must still end the run.
		running = Robolectric.buildActivity(RunningActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
		press(running.get(), R.id.ib_activity_running_stop);
		summaryOf(running.get());
	}

	@Test
	public void aChallengeRunStoppedEarlyAsksFirstAndClosingTheQuestionKeepsItGoing() {
		HomeActivity home = AppDriver.signIn("Early Stopper");
		createChallenge(UserSharedPreferencesProvider.getInstance().getSessionId(), 1);
		RunningActivity run = startChallenge(home);
		press(run, R.id.ib_activity_running_play);
		walk(1, false);
		press(run, R.id.ib_activity_running_stop);
		// Stopping a challenge before its target asks first.
		AlertDialog question = awaitAlert(null);
		// Back closes the question without an answer, and the run goes on.
		question.onBackPressed();
		idle(0);
		services();
		walk(1, false);
		fix(position);
		// Steps 0 to 2, 199.98 m: "0.2" km.
		assertTrue(AppDriver.visibleTexts(run).toString(), AppDriver.visibleTexts(run).contains("0.2"));
		press(run, R.id.ib_activity_running_stop);
		// The question comes again as a new dialog; Yes stops the run and opens the summary.
		awaitAlert(question).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		summaryOf(run);
	}

	/** Slides the home screen's start control to its end and picks the workout type. */
	private RunningActivity startFromHome(HomeActivity home, int button) {
		// The drag runs from x = 1 to the slider's width in eighths of it, all at the same event
		// time, and then lifts at the end.
		View slider = home.findViewById(R.id.startworkout);
		long t = SystemClock.uptimeMillis();
		float y = slider.getHeight() / 2f;
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
		for (int x = 1; x <= slider.getWidth(); x += slider.getWidth() / 8)
			slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
		// The type buttons show only after the slide has reached its end.
		assertTrue(home.findViewById(button).isShown());
		home.findViewById(button).performClick();
		return running(home);
	}

	/** A run of 300 m in two minutes from the home screen, stopped: its summary. */
	private SummaryActivity shortRun(HomeActivity home) {
		// Three walks and a last fix: steps 0 to 3 in 120 s.
		RunningActivity run = startFromHome(home, R.id.iv_startworkout_running_btn);
		press(run, R.id.ib_activity_running_play);
		walk(1, false);
		walk(1, false);
		walk(1, false);
		fix(position);
		press(run, R.id.ib_activity_running_stop);
		return summaryOf(run);
	}

	/** Drawer, events, the running event (City Park 5K in stubs/backend/data.json): join, then start. */
	private RunningActivity startEvent(HomeActivity home) {
		Activity event = menu(home, R.id.ll_drawer_menu_events);
		ViewPager pager = (ViewPager) event.findViewById(R.id.vp_activity_event);
		// Waits until the pager has an adapter and its pages have texts.
		AppDriver.await(() -> pager.getAdapter() != null && AppDriver.visibleTexts(event).size() > 3);
		// Pages through until the event's name shows; the assertion stops at the page count so a
		// missing event fails instead of looping forever.
		for (int i = 0; !AppDriver.visibleTexts(event).contains("City Park 5K"); i++) {
			assertTrue(AppDriver.visibleTexts(event).toString(), i < pager.getAdapter().getCount());
			pager.setCurrentItem(i);
			idle(1);
		}
		// the join button shows the event's workout once the event's status for the person is known
		ImageView join = (ImageView) event.findViewById(R.id.iv_activity_event_join);
		// Waits until the join button shows the run drawable, which appears once the person's
		// event status is known.
		AppDriver.await(() -> shadowOf(join.getDrawable()).getCreatedFromResId() == R.drawable.btn_join_event_run);
		event.findViewById(R.id.ll_activity_event_join).performClick();
		AlertDialog joined = awaitAlert(null);
		// The first tap joins, and once the button reads Start the second tap starts the event's
		// workout.
		joined.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.await(() -> AppDriver.visibleTexts(event).contains("Start"));
		event.findViewById(R.id.ll_activity_event_join).performClick();
		awaitAlert(joined).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		return running(event);
	}

	/** Drawer, challenges, the first one. */
	private Activity challenge(HomeActivity home) {
		Activity challenges = menu(home, R.id.ll_drawer_menu_challenge);
		// Waits for the list to load, then opens its first row.
		AppDriver.await(() -> challenges.findViewById(R.id.ll_row_list_challenge_container) != null);
		challenges.findViewById(R.id.ll_row_list_challenge_container).performClick();
		return AppDriver.next(challenges);
	}

	/** The first challenge's start badge. */
	private RunningActivity startChallenge(HomeActivity home) {
		Activity challenge = challenge(home);
		// The start badge shows only once the challenge has loaded.
		AppDriver.await(() -> challenge.findViewById(R.id.row_list_challenge_iv_icon_badge).isShown());
		challenge.findViewById(R.id.row_list_challenge_iv_icon_badge).performClick();
		return running(challenge);
	}

	/** A running challenge of the given kilometres, made by the signed-in user, as the backend's other clients can. */
	private void createChallenge(String session, double km) {
		// startDate is 60000 ms ago and finishDate 86400000 ms (one day) ahead, so the challenge
		// is open now. km goes in as a double, for example 0.5.
		long now = System.currentTimeMillis();
		AppDriver.call(session, "POST", "/challenges", "{\"name\":\"Lunch dash\",\"activityType\":\"RUN\",\"goalType\":\"DISTANCE\",\"goalTarget\":"
				+ km + ",\"startDate\":" + (now - 60000) + ",\"finishDate\":" + (now + 86400000) + "}");
	}

	/** OK with the backend unreachable: the retry dialog, answered "No". */
	private void declineRetry(SummaryActivity summary, String message) throws IOException {
		// The backend is down only for the OK and is restored in finally, so a failing assertion
		// does not leave later calls unreachable.
		unreachable(true);
		try {
			summary.findViewById(R.id.bt_run_summary_ok).performClick();
			AlertDialog retry = awaitAlert(null);
			assertEquals(message, shadowOf(retry).getMessage().toString());
			// No keeps the workout for a later sync and closes the summary.
			retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle(0);
			assertTrue(summary.isFinishing());
		} finally {
			unreachable(false);
		}
	}

	/** The device reaches the backend through the JVM's proxy setting; a port where nothing listens makes it unreachable. */
	private void unreachable(boolean down) throws IOException {
		int to = port;
		if (down)
			try (ServerSocket socket = new ServerSocket(0)) {
				to = socket.getLocalPort();
			}
		System.setProperty("http.proxyPort", String.valueOf(to));
	}

	/** Rows kept for a later sync: plain, event and challenge workouts. */
	private List<Integer> stored() {
		List<Integer> counts = new ArrayList<Integer>();
		// One count per table, in the order plain, event, challenge; each cursor is closed after
		// counting.
		for (Uri table : new Uri[] {AppConstant.FINISH_RUN_URI, AppConstant.FINISH_RUN_EVENT_URI, AppConstant.FINISH_RUN_CHALLANGE_URI}) {
			Cursor c = app.getContentResolver().query(table, null, null, null, null);
			counts.add(c.getCount());
			c.close();
		}
		return counts;
	}

	/** Takes a fix, then moves {@code steps} route steps north in 40 s; a walker takes 40 steps meanwhile. */
	private void walk(double steps, boolean walking) {
		// Fixes at the start place. The walker's 40 steps are spread over two 20 s halves.
		// position moves only at the end, so the next fix marks the new place.
		fix(position);
		for (int i = 0; i < 2; i++) {
			if (walking)
				steps(20);
			idle(20);
		}
		position += steps;
	}

	/** The running screen that {@code from} started, shown as AppDriver shows screens. */
	private RunningActivity running(Activity from) {
		// Robolectric only records started activities, so the running screen is built here from
		// the intent the screen started and kept in running.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(RunningActivity.class.getName(), intent.getComponent().getClassName());
		running = Robolectric.buildActivity(RunningActivity.class, intent).setup();
		return running.get();
	}

	/** The summary that the running screen opened as it finished; Android stops and destroys the finished screen. */
	private SummaryActivity summaryOf(RunningActivity run) {
		assertTrue(run.isFinishing());
		// Drives the finished screen through pause, stop and destroy, then services() handles any
		// stop request for the tracking service.
		running.pause().stop().destroy();
		services();
		return AppDriver.next(run, SummaryActivity.class);
	}

	/** Runs north, {@code steps} route steps in 40 s, until the workout stops by itself: its summary. */
	private SummaryActivity untilTarget(RunningActivity run, double steps) {
		// At most 20 pieces; the check follows each fix, because a fix is what can reach the
		// target.
		for (int i = 0; i < 20; i++) {
			fix(position);
			if (run.isFinishing())
				return summaryOf(run);
			idle(40);
			position += steps;
		}
		throw new AssertionError("the workout did not stop by itself: " + AppDriver.visibleTexts(run));
	}

	private void fix(double steps) {
		fix(steps, 0, 5);
	}

	private void fix(double steps, double east, float accuracy) {
		// The clock is anchored again when it has never been set, or when wallStart plus the
		// looper clock would not pass the last fix, as when another test starts. For example, with
		// lastFix = 1,000,000 and an elapsed time of 5,000, wallStart becomes max(now, 1,001,000)
		// - 5,000.
		if (wallStart == 0 || wallStart + SystemClock.elapsedRealtime() <= lastFix)
			wallStart = Math.max(System.currentTimeMillis(), lastFix + 1000) - SystemClock.elapsedRealtime();
		fix(steps, east, accuracy, wallStart + SystemClock.elapsedRealtime());
	}

	/** A GPS fix; the running screen hears of it, and the system stops the tracking service if it is told to. */
	private void fix(double steps, double east, float accuracy, long time) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(steps * STEP);
		fix.setLongitude(east);
		fix.setAccuracy(accuracy);
		fix.setTime(time);
		// The fix's age follows the looper's clock, which idle() advances.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// max keeps lastFix from moving back when a fix is deliberately dated in the past.
		lastFix = Math.max(lastFix, time);
		shadowOf(locations).simulateLocation(fix);
		idle(0);
		// A fix can make the screen stop or command the tracking service, so services() follows.
		services();
	}

	/** Accelerometer readings of {@code n} swings between 2 and 20 m/s². */
	private void steps(int n) {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// 2n readings alternate 20 and 2 on the z axis, one swing per pair, all stamped with the
		// current looper time.
		for (int i = 0; i < 2 * n; i++)
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] {0, 0, i % 2 == 0 ? 20 : 2}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		idle(0);
	}

	private void press(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle(0);
		// Play, pause and stop start or stop the tracking service, so services() follows each
		// press.
		services();
	}

	/** Plays Android's part for the tracking service that the running screen starts and stops. */
	private void services() {
		ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
		// Stop requests are handled before start requests. A stop destroys the current service,
		// and a start creates one only if none exists, then delivers startCommand for every
		// intent.
		for (Intent intent; (intent = system.getNextStoppedService()) != null; )
			if (intent.getComponent().getClassName().equals(LocationTrackService.class.getName()) && service != null) {
				service.destroy();
				service = null;
			}
		for (Intent intent; (intent = system.getNextStartedService()) != null; )
			if (intent.getComponent().getClassName().equals(LocationTrackService.class.getName())) {
				if (service == null)
					service = Robolectric.buildService(LocationTrackService.class, intent).create();
				service.withIntent(intent).startCommand(0, 1);
			}
		idle(0);
	}

	private void idle(int seconds) {
		// Advances the main looper's clock by that many seconds and runs what becomes due; 0 runs
		// only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Opens the drawer and one of its screens. */
	private Activity menu(HomeActivity home, int item) {
		home.findViewById(R.id.ib_header_menu).performClick();
		home.findViewById(item).performClick();
		// next returns the screen the drawer item started, whatever its class.
		return AppDriver.next(home);
	}

	private AlertDialog awaitAlert(Dialog previous) {
		AppDriver.await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// ProgressDialog extends AlertDialog and is excluded. previous is skipped so the wait
			// ends only on a new dialog; null accepts any.
			return d != previous && d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The home screen's timeline a moment later: the screen refreshes it by itself. */
	private List<String> timeline(HomeActivity home) {
		// One second on the looper lets home refresh the list before it is read.
		idle(1);
		return rows(home, R.id.timeline_list);
	}

	/** The texts of every row of a list, as a person scrolling through it reads them. */
	private static List<String> rows(Activity activity, int list) {
		ListView view = (ListView) activity.findViewById(list);
		ListAdapter adapter = view.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The adapter builds every row, not just the visible children, so rows scrolled out of
			// view count too; hidden rows are skipped.
			View row = adapter.getView(i, null, view);
			if (row != null && row.getVisibility() == View.VISIBLE)
				rows.addAll(texts(row));
		}
		return rows;
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Depth first: a TextView's non-empty text, then its children's, so buttons' labels count
		// as well.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	private static int count(List<String> texts, String text) {
		// Counts exact matches only.
		int n = 0;
		for (String t : texts)
			if (t.equals(text))
				n++;
		return n;
	}
}
