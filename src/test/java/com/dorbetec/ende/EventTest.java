/*
 * Drives the events screen under Robolectric through AppDriver. Each test signs in, opens events
 * from the home drawer and moves the pager to one of three pages. It then asserts the join
 * button's text, the dialogs, the started intents and the backend's view of the user's status. The
 * helpers at the end work either the screen (drawer, pager, dialogs, taps, share chooser) or the
 * backend directly through AppDriver.call. That lets a test put users, joins and finished rides in
 * place before the screen reads them. Waiting is done with AppDriver.await on a condition, not
 * with fixed pauses.
 */
package com.dorbetec.ende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dorbetec.ende.AppDriver.text;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.dorbetec.ende.fragment.FragmentEventRoute;
import com.dorbetec.ende.provider.EventSharedPreferencesProvider;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;

/**
 * Events, signed in, from the drawer, with the data file's events in start order: a walk that has finished, a
 * 5K run going on, a ride to come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowGpsStatusLocationManager.class)
public class EventTest {

	/**
	 * Indices into the events pager, which swipe hands to setCurrentItem.
	 */
	private static final int FINISHED_WALK = 0, RUNNING_5K = 1, UPCOMING_RIDE = 2;

	@Before
	public void setUp() {
		AppDriver.start();
	}

	/**
	 * The first page shows the event count and the walk's details, and swiping shows the 5K and
	 * the ride in turn. Swiping back to the walk must bring its Result button back, so the button
	 * follows the page shown, not the last page loaded.
	 */
	@Test
	public void pagerShowsEachEventAndTheButtonOfItsStatus() {
		EventActivity events = openEvents("event_browser");
		assertTrue(AppDriver.visibleTexts(events).containsAll(Arrays.asList("3 events", "Morning Walk 10,000 Steps",
				"Location: Old Town Square", "Steps: 10000 steps")));

		swipe(events, RUNNING_5K, "Join");
		assertTrue(AppDriver.visibleTexts(events).containsAll(Arrays.asList("City Park 5K", "Location: City Park", "Distance: 5 km")));
		String date = text(events, R.id.tv_event_default_date);
		// The date of an event spanning days puts the end on its own line, after a newline and "-
		// ".
		assertTrue("a month-long event shows both days: " + date, date.contains("\n- "));

		swipe(events, UPCOMING_RIDE, "Join");
		assertTrue(AppDriver.visibleTexts(events).containsAll(Arrays.asList("Riverside Ride", "Distance: 20 km")));
		swipe(events, FINISHED_WALK, "Result");
	}

	/**
	 * Waits for the latest dialog to close before reading the route description. It then checks
	 * that the map was laid out with a height, hands the route fragment's map to AppDriver.route
	 * and taps the map's centre to open MapActivity.
	 */
	@Test
	public void routeTabDrawsTheRouteAndATapOnTheMapOpensIt() {
		EventActivity events = openEvents("event_route");
		swipe(events, RUNNING_5K, "Join");
		events.findViewById(R.id.ll_activity_event_route).performClick();
		AppDriver.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AppDriver.visibleTexts(events).contains("A flat 5 km loop around the city park. The fastest finishers win."));

		View map = ((ViewGroup) events.findViewById(R.id.ll_event_route_gmap)).getChildAt(0);
		assertTrue("the map has room on the screen", map.getHeight() > 0);
		// The fragment is read by field name through reflection, so renaming mFragmentEventRoute
		// in EventActivity breaks this line at run time, not at compile time.
		FragmentEventRoute route = ReflectionHelpers.getField(events, "mFragmentEventRoute");
		AppDriver.route(route.getMapFragment().getMap());

		tap(map);
		assertTrue(!AppDriver.next(events, MapActivity.class).isFinishing());
	}

	/**
	 * Joining the running 5K shows its discount code. After OK the button turns to Start and the
	 * backend reports JOIN. Start then asks which workout, and OK launches a run for this event
	 * with its id and distance stored.
	 */
	@Test
	public void joiningShowsTheJoinCodeAndStartingOpensTheWorkoutForTheEvent() {
		EventActivity events = openEvents("event_runner");
		swipe(events, RUNNING_5K, "Join");
		events.findViewById(R.id.ll_activity_event_join).performClick();
		AlertDialog joined = awaitDialog("Join event");
		// The discount code ends in the signed-in user's id, so the expected text is built from
		// the stored user id, not fixed.
		assertEquals("You have joined and got a discount for City Park 5K. Your discount code: PARK5K-1-"
				+ UserSharedPreferencesProvider.getInstance().getUserId(), message(joined));
		click(joined, DialogInterface.BUTTON_POSITIVE);
		AppDriver.await(() -> "Start".equals(text(events, R.id.tv_activity_event_join)));
		// Event 1 is the 5K, so the backend's own status of the join is checked, not only the
		// button.
		assertEquals("JOIN", status(UserSharedPreferencesProvider.getInstance().getSessionId(), 1));

		events.findViewById(R.id.ll_activity_event_join).performClick();
		click(awaitDialog("Workout"), DialogInterface.BUTTON_POSITIVE);
		// peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity, for the
		// AppDriver.next call at the end.
		Intent started = shadowOf(events).peekNextStartedActivity();
		assertEquals("RUN", started.getStringExtra("WORKOUT"));
		assertEquals("MULTI_PLAYER", started.getStringExtra("RUNNING_EVENT"));
		// where the workout reads the event it starts and the distance it stops at
		assertEquals("1", EventSharedPreferencesProvider.getInstance().getEventId());
		// The distance is stored as the string "5", the kilometres of the 5K.
		assertEquals("5", EventSharedPreferencesProvider.getInstance().getDistance());
		assertTrue(!AppDriver.next(events, RunningActivity.class).isFinishing());
	}

	@Test
	public void closedEventShowsItsResultsAndTheDemographics() {
		// the owners move the ride to now, three riders and the user ride it, and the owners close it
		long now = System.currentTimeMillis();
		// setEventDates returns the ride's old start and end, which the finally block puts back.
		// That keeps the data file's ride upcoming for the other tests even when an assertion here
		// fails.
		long[] dates = AppDriver.backend().setEventDates(2, now - 3600000, now + 3600000);
		try {
			// Event 2 is the ride. Each call registers a rider with a gender and a birth date,
			// then records a one-hour ride of the given km.
			rideEvent(user("event_fast", "Male", "1992-03-01"), 40);
			rideEvent(user("event_her", "Female", "1995-07-09"), 35);
			rideEvent(user("event_slow", "Male", "1970-01-20"), 20);
			HomeActivity home = AppDriver.signIn("event_me");
			rideEvent(UserSharedPreferencesProvider.getInstance().getSessionId(), 30);
			// Moving the end one second into the past closes the ride after all four rides are
			// recorded, so its page shows Result.
			AppDriver.backend().setEventDates(2, now - 3600000, now - 1000);

			EventActivity events = openEvents(home);
			swipe(events, UPCOMING_RIDE, "Result");
			events.findViewById(R.id.ll_activity_event_join).performClick();
			// The leaderboard list exists only once the results view is inflated, so the null
			// check comes before the cast.
			AppDriver.await(() -> events.findViewById(R.id.lv_event_leaderboard_home) != null
					&& ((ListView) events.findViewById(R.id.lv_event_leaderboard_home)).getAdapter() != null);
			// the farthest first; the user's row reads "YOU"
			assertTrue(AppDriver.visibleTexts(events).toString(), Collections.indexOfSubList(AppDriver.visibleTexts(events),
					Arrays.asList("event_fast", "40.0", "km", "event_her", "35.0", "km", "YOU", "30.0", "km")) >= 0);
			ListView results = (ListView) events.findViewById(R.id.lv_event_leaderboard_home);
			// Selecting index 3 brings the fourth row into view, and idling the main looper runs
			// the layout that the selection posts.
			results.setSelection(3);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(Collections.indexOfSubList(AppDriver.visibleTexts(events), Arrays.asList("4", "event_slow", "20.0", "km")) >= 0);

			events.findViewById(R.id.iv_event_leaderboard_demographic).performClick();
			DemographicActivity demographic = AppDriver.next(events, DemographicActivity.class);
			AppDriver.await(() -> "Male".equals(text(demographic, R.id.text_gender)));
			// The user is male. Among the three male riders, with 40, 30 and 20 km, the user's 30
			// km ranks 2 of 3.
			assertEquals("2 of 3", text(demographic, R.id.rank_gender) + " of " + text(demographic, R.id.total_user_gender));
			assertEquals("Age 30-39", text(demographic, R.id.text_age));
			// The user is last of three in the age group shown.
			assertEquals("3 of 3", text(demographic, R.id.rank_age) + " of " + text(demographic, R.id.total_user_age));

			// left again before the ranks arrive
			events.findViewById(R.id.iv_event_leaderboard_demographic).performClick();
			// The screen is built straight from the started intent and destroyed at once, so its
			// requests end with no screen left. The await on settled then lets them finish inside
			// the test.
			ActivityController<DemographicActivity> left = Robolectric.buildActivity(DemographicActivity.class, shadowOf(events).getNextStartedActivity()).create().start();
			left.stop().destroy();
			AppDriver.await(AppDriver::settled);
		} finally {
			AppDriver.backend().setEventDates(2, dates[0], dates[1]);
		}
	}

	/**
	 * The info tab shares through a chooser titled "Share via". The route tab's share starts its
	 * own chooser, with another title, only once the picture is ready, hence the wait before
	 * reading it.
	 */
	@Test
	public void sharingSendsAPictureOfTheScreenWithTheEventsHashtag() {
		EventActivity events = openEvents("event_sharer");
		swipe(events, RUNNING_5K, "Join");
		events.findViewById(R.id.iv_share_btn).performClick();
		assertShared(events, "Share via", "#citypark5k");

		// on the route tab the map's snapshot is drawn into the picture, which its own chooser shares
		events.findViewById(R.id.ll_activity_event_route).performClick();
		AppDriver.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		events.findViewById(R.id.iv_share_btn).performClick();
		AppDriver.await(() -> shadowOf(events).peekNextStartedActivity() != null);
		assertShared(events, "Select application to Share: ", "#citypark5k");
	}

	@Test
	public void joinButtonFollowsTheUsersStatus() {
		// joined before the start: no workout until the event begins
		EventActivity events = openEvents("event_early");
		swipe(events, UPCOMING_RIDE, "Join");
		events.findViewById(R.id.ll_activity_event_join).performClick();
		click(awaitDialog("Join event"), DialogInterface.BUTTON_POSITIVE);
		AppDriver.await(() -> "Start".equals(text(events, R.id.tv_activity_event_join)));
		events.findViewById(R.id.ll_activity_event_join).performClick();
		// The ride still lies ahead, so Start only shows this toast and starts no activity.
		AppDriver.await(() -> "The event has not started yet.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(events).peekNextStartedActivity());

		// running (an event workout started, not finished): Start offers the workout again
		String session = UserSharedPreferencesProvider.getInstance().getSessionId();
		// Joining and starting event 1 straight on the backend puts the user in the RUNNING state
		// without going through the screen. The 5K page then shows Start.
		AppDriver.call(session, "POST", "/events/1/join", "{}");
		AppDriver.call(session, "POST", "/activities/event/1/start", "{}");
		swipe(events, RUNNING_5K, "Start");
		assertEquals("RUNNING", status(session, 1));
		events.findViewById(R.id.ll_activity_event_join).performClick();
		click(awaitDialog("Workout"), DialogInterface.BUTTON_POSITIVE);
		// getNextStartedActivity takes the intent off the queue.
		assertEquals("MULTI_PLAYER", shadowOf(events).getNextStartedActivity().getStringExtra("RUNNING_EVENT"));
	}

	// ---- the screens --------------------------------------------------------------------------

	private static EventActivity openEvents(String account) {
		// Signs in through AppDriver and opens events from the home screen it returns.
		return openEvents(AppDriver.signIn(account));
	}

	/** From the drawer; the first page is the finished walk. */
	private static EventActivity openEvents(HomeActivity home) {
		home.findViewById(R.id.ib_header_menu).performClick();
		home.findViewById(R.id.ll_drawer_menu_events).performClick();
		EventActivity events = AppDriver.next(home, EventActivity.class);
		// Waiting for Result, the finished walk's button, makes sure the first page has loaded
		// before any test swipes.
		AppDriver.await(() -> "Result".equals(text(events, R.id.tv_activity_event_join)));
		return events;
	}

	/** Swipes the pager to an event and waits for the button its status gives. */
	private static void swipe(EventActivity events, int page, String button) {
		// The pager field is read directly, which works because this test shares EventActivity's
		// package.
		events.mEventViewPager.setCurrentItem(page);
		AppDriver.await(() -> button.equals(text(events, R.id.tv_activity_event_join)));
	}

	private static AlertDialog awaitDialog(String title) {
		// Looks only at the latest dialog, and accepts it only while it shows with the given
		// title. An older dialog that is still showing is ignored.
		AppDriver.await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(AlertDialog dialog) {
		// android.R.id.message is the message view of the platform's AlertDialog.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs what the click posted to the main thread before the test
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(View view) {
		// A down and an up with the same time, at the view's centre and with no move between them,
		// form a single tap.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
	}

	/** The share chooser: a picture of the screen and the event's hashtag. */
	private static void assertShared(EventActivity events, String title, String hashtag) {
		// Takes the chooser off the queue, so each call checks the next share started.
		Intent chooser = shadowOf(events).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share text must end with a space and then the hashtag. The failure message is the
		// text itself.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + hashtag));
		Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream URI's path must name a file with content, the picture that was written.
		assertTrue(picture.toString(), new File(picture.getPath()).length() > 0);
	}

	// ---- the backend, as the app calls it ------------------------------------------------------

	/** A new user with a completed profile; its session. */
	private static String user(String account, String gender, String birthdate) {
		// Registers through the provider endpoint with a token built from the account name. It
		// then sets the gender and birth date that the demographic screen ranks by.
		String session = AppDriver.call(null, "POST", "/providers/facebook/register", "{\"token\":\"facebook-token:" + account + "\"}")
				.getAsJsonObject().get("sessionId").getAsString();
		AppDriver.call(session, "POST", "/users/self", "{\"gender\":\"" + gender + "\",\"birthdate\":\"" + birthdate + "\"}");
		return session;
	}

	/** Joins the ride and rides the given km in an hour. */
	private static void rideEvent(String session, int km) {
		AppDriver.call(session, "POST", "/events/2/join", "{}");
		String id = AppDriver.call(session, "POST", "/activities/event/2/start", "{}").getAsJsonObject().get("eventActivityId").getAsString();
		// The activity id from the start answer goes unquoted into the JSON. 3600000 ms is one
		// hour.
		AppDriver.call(session, "POST", "/activities/event/2/finish", "{\"eventActivityId\":" + id + ",\"distance\":" + km + ",\"duration\":3600000}");
	}

	private static String status(String session, int eventId) {
		// Reads userStatus, for example JOIN after joining or RUNNING after an event workout
		// starts.
		return AppDriver.call(session, "GET", "/events/" + eventId + "/status", null).getAsJsonObject().get("userStatus").getAsString();
	}
}
