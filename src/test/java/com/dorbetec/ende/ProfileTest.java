/*
 * Tests the profile, friends, badge and My Activity screens against users and workouts put on the
 * backend beforehand through AppDriver.call. Most tests register accounts and record workouts
 * along ROUTE with workout(), then sign in and open a screen from the home drawer. Each then waits
 * with AppDriver.await for what the answers put on screen. Helpers drive either the screens
 * (drawer, search, badge grid, edit, scroll) or the backend (register, call, workout). Recorder
 * captures what the statistics chart draws, and Rgb565Canvas stands in for the canvas shadow in
 * the badges test. Several tests cut the network or end the session to check the stored data and
 * the error messages.
 */
package com.dorbetec.ende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dorbetec.ende.AppDriver.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.costum.android.widget.LoadMoreListView;
import com.dorbetec.ende.model.SelfHistory;
import com.dorbetec.ende.model.TrackData;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.KmlCreator;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Own and other users' profiles, the workout history and statistics of My Activity, and badges. The users and
 * their finished workouts are put on the backend replacement first, as the app sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Three points that workout() uploads as each workout's KML track. The history test expects
	 * TrackData and the map's polyline to hold exactly these points, in this order.
	 */
	private static final List<LatLng> ROUTE = Arrays.asList(new LatLng(-6.9000, 107.6000),
			new LatLng(-6.9050, 107.6080), new LatLng(-6.9120, 107.6150));

	@Before
	public void setUp() {
		AppDriver.start();
	}

	/**
	 * The two workouts give a total of 6.2 + 2.5 = 8.70 km, a best run of 6.20 km, a best walk of
	 * 3200 steps and one badge. The weight opens at 70, and after 72.5 is saved it shows 72.
	 */
	@Test
	public void ownProfileShowsTotalsAndBadgesAndAnEditOfIt() throws Exception {
		// register returns the answer's JSON. Its sessionId authorises the workouts posted for
		// this account before the app signs in.
		String session = register("petra").getString("sessionId");
		workout(session, "RUN", 6.2, 31, 0);
		workout(session, "WALK", 2.5, 25, 3200);
		HomeActivity home = AppDriver.signIn("petra");

		final UserProfileActivity profile = fromDrawer(home, R.id.ll_drawer_menu_profile, UserProfileActivity.class);
		AppDriver.await(() -> text(profile, R.id.tv_total_badges).length() > 0);
		assertEquals("petra", text(profile, R.id.tv_activity_user_profile_username));
		assertEquals("70", text(profile, R.id.ct_activity_user_profile_weight));
		assertEquals("8.70", text(profile, R.id.tv_user_summary_distance_value));
		assertEquals("6.20", text(profile, R.id.tv_user_summary_best_run_value));
		assertEquals("3200", text(profile, R.id.tv_user_summary_best_walking_value));
		assertEquals("1", text(profile, R.id.tv_total_badges));
		assertEquals(1, ((LinearLayout) profile.findViewById(R.id.ll_user_badges)).getChildCount());

		saveEdit(profile, "72.5");
		AppDriver.await(() -> "72".equals(text(profile, R.id.ct_activity_user_profile_weight)));
	}

	/**
	 * Three users are named Kent. Rosa is public with a profile and a walk, Sigi is private and
	 * asks to be quinn's friend, and Tomas also asks. openResult checks the name at each row, so
	 * this row order is asserted too.
	 */
	@Test
	public void otherProfilesShowPublicOrPrivateDetailsAndTheFriendshipAction() throws Exception {
		// quinn's user id, the target of the friend requests sent below.
		long me = register("quinn").getLong("userId");
		String rosa = register("Rosa Kent").getString("sessionId");
		call("POST", "/users/self", rosa, new JSONObject().put("gender", "F").put("weight", "58").put("height", "165"));
		workout(rosa, "WALK", 4.0, 48, 5200);
		String sigi = register("Sigi Kent").getString("sessionId");
		call("POST", "/users/self/privacy", sigi, new JSONObject().put("enable", "true"));
		call("POST", "/users/" + me + "/friend_request", sigi, new JSONObject());
		String tomas = register("Tomas Kent").getString("sessionId");
		call("POST", "/users/" + me + "/friend_request", tomas, new JSONObject());
		// The search for "Kent" runs as quinn, so each result shows its friendship state toward
		// quinn.
		AddFriendsActivity search = searchUsers(AppDriver.signIn("quinn"), "Kent");

		// public, not a friend: details and the add button; adding sends the request
		final OtherProfileActivity rosaProfile = openResult(search, 0, "Rosa Kent");
		assertEquals("58", text(rosaProfile, R.id.ct_activity_other_user_profile_weight));
		assertEquals("4.00", text(rosaProfile, R.id.tv_user_summary_distance_value));
		assertEquals("5200", text(rosaProfile, R.id.tv_user_summary_best_walking_value));
		assertShown(rosaProfile, R.id.ib_other_user_profile_add_friend);
		rosaProfile.findViewById(R.id.ib_other_user_profile_add_friend).performClick();
		// Sending the request replaces the add button with the request-sent label.
		AppDriver.await(() -> shown(rosaProfile, R.id.tv_other_user_profile_request_sent));
		assertFalse(shown(rosaProfile, R.id.ib_other_user_profile_add_friend));

		// private, asking to be a friend: no details until accepted
		final OtherProfileActivity sigiProfile = openResult(search, 1, "Sigi Kent");
		assertShown(sigiProfile, R.id.ll_activity_other_user_profile_private_info);
		assertFalse(shown(sigiProfile, R.id.ll_activity_other_user_profile_info));
		// Accepting a private user's request reveals the details hidden until now.
		sigiProfile.findViewById(R.id.ib_other_user_profile_friend_request_accept).performClick();
		AppDriver.await(() -> shown(sigiProfile, R.id.tv_other_user_profile_friends_with));
		assertShown(sigiProfile, R.id.ll_activity_other_user_profile_info);

		// a request turned down: back to not friends
		final OtherProfileActivity tomasProfile = openResult(search, 2, "Tomas Kent");
		// Cancel on a pending request turns it down and brings the add button back.
		tomasProfile.findViewById(R.id.ib_other_user_profile_friend_request_cancel).performClick();
		AppDriver.await(() -> shown(tomasProfile, R.id.ib_other_user_profile_add_friend));
		assertFalse(shown(tomasProfile, R.id.ib_other_user_profile_friend_request_accept));
	}

	/**
	 * Eleven workouts, a RUN on even i and a WALK on odd i, of 1 + i/10 km each, run from 1.1 to
	 * 2.1 km. Together they make 11 + 66/10 = 17.60 km. The history shows ten rows a page, so the
	 * eleventh comes only when the end is scrolled into view.
	 */
	@Test
	public void historyPagesOpensAWorkoutWithItsRouteAndDeletesOne() throws Exception {
		String session = register("ulla").getString("sessionId");
		for (int i = 1; i <= 11; i++) {
			workout(session, i % 2 == 0 ? "RUN" : "WALK", 1 + i / 10.0, 10 + i, 1000 + i);
		}
		HomeActivity home = AppDriver.signIn("ulla");
		AppDriver.await(AppDriver::settled); // home's answers, whose totals the history shows
		final MyUserActivity my = fromDrawer(home, R.id.ll_drawer_menu_my_activity, MyUserActivity.class);
		final AbsListView list = (AbsListView) my.findViewById(R.id.lv_user_history);
		// rows() counts the wrapped adapter, without the load-more footer. settled waits until no
		// request is still open before the total is read.
		AppDriver.await(() -> rows(list).getCount() == 10 && AppDriver.settled());
		// tv_history_unit shows the total of all eleven workouts, 17.60, not just the ten rows
		// shown.
		assertEquals("17.60", text(my, R.id.tv_history_unit));

		// the last row shown asks for the next page, which is added below the first
		scrollToEnd(list);
		AppDriver.await(() -> rows(list).getCount() == 11);
		// Each id must appear once, so the second page is appended and is not a repeat of page 0.
		List<Object> ids = new ArrayList<Object>();
		for (int i = 0; i < 11; i++) {
			String id = ((SelfHistory) rows(list).getItem(i)).getActivityId();
			assertFalse(id + " twice", ids.contains(id));
			ids.add(id);
		}

		// the first row on screen
		int row = list.getFirstVisiblePosition();
		// The distance text of the first visible row, read before the click, is what the summary
		// must show.
		String distance = ((TextView) list.getChildAt(0).findViewById(R.id.tv_row_list_history_distance)).getText().toString();
		list.performItemClick(list.getChildAt(0), row, list.getItemIdAtPosition(row));
		// awaitNext returns whatever screen the click started, so the type is asserted separately.
		Activity summary = AppDriver.awaitNext(my);
		assertTrue(summary instanceof SummaryActivity);
		assertEquals(Double.valueOf(distance), Double.valueOf(text(summary, R.id.tv_run_summary_distance)));
		assertShown(summary, R.id.iv_share_btn);
		assertFalse(shown(summary, R.id.bt_run_summary_ok));
		// TrackData ends up holding ROUTE, the track that workout() uploaded.
		assertEquals(ROUTE, TrackData.getInstance().getPointArray());
		final GoogleMap map = AppDriver.map(summary, R.id.fg_run_summary_map);
		// mPolylines is read by reflection from the map object, and the wait ends once any
		// polyline is there.
		AppDriver.await(() -> !ReflectionHelpers.<List<?>>getField(map, "mPolylines").isEmpty());
		assertEquals(ROUTE, AppDriver.route(map));
		summary.onBackPressed();

		// The long-click listener is called directly, and the positive button of the dialog it
		// shows deletes the workout.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), row, list.getItemIdAtPosition(row));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.await(() -> rows(list).getCount() == 10);
		assertEquals(my.getString(R.string.label_delete_history_success), ShadowToast.getTextOfLatestToast());
		// Ten workouts remain on the backend across the two pages, so the delete reached it.
		assertEquals(10, ((JSONArray) call("GET", "/activities/self?page=0", session, null)).length()
				+ ((JSONArray) call("GET", "/activities/self?page=1", session, null)).length());
	}

	/**
	 * This month holds the run and the walk, 6.2 + 2.5 = 8.7 km. A 3.1 km watch workout goes to
	 * day 10 of January, or of February when the test runs in January, so it stays within this
	 * year.
	 */
	@Test
	public void statisticsChartShowsTheDistanceOfEachMonth() throws Exception {
		String session = register("vera").getString("sessionId");
		workout(session, "RUN", 6.2, 31, 0);
		workout(session, "WALK", 2.5, 25, 3200);
		// one recorded on the watch in another month of this year
		Calendar other = Calendar.getInstance();
		other.set(Calendar.MONTH, other.get(Calendar.MONTH) == Calendar.JANUARY ? Calendar.FEBRUARY : Calendar.JANUARY);
		other.set(Calendar.DAY_OF_MONTH, 10);
		call("POST", "/activities/v2", session, new JSONObject().put("activityType", "RUN").put("distance", 3.1)
				.put("duration", 1200000).put("finishTime", other.getTimeInMillis()).put("steps", 0));
		HomeActivity home = AppDriver.signIn("vera");
		MyUserActivity my = fromDrawer(home, R.id.ll_drawer_menu_my_activity, MyUserActivity.class);
		((ViewPager) my.findViewById(R.id.pager_activity_my_user)).setCurrentItem(1);

		final LinearLayout chart = (LinearLayout) my.findViewById(R.id.ll_statistic_chart);
		// The chart is a single child view. It must have a width before it is drawn, or nothing
		// has been laid out yet.
		AppDriver.await(() -> chart.getChildCount() == 1 && chart.getChildAt(0).getWidth() > 0);
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), text(my, R.id.tv_statistic_year));
		Recorder drawn = draw(chart.getChildAt(0));
		// The texts include both monthly totals and month labels, and containsAll ignores their
		// order.
		assertTrue(drawn.texts.toString(), drawn.texts.containsAll(Arrays.asList("8.7", "3.1", "Jan", "Jun", "Dec")));
		// the best month in its own colour
		assertEquals(Arrays.asList(my.getResources().getColor(R.color.normal_stat), my.getResources().getColor(R.color.high_stat)),
				drawn.rects);

		// left again before the statistics arrive
		home.findViewById(R.id.ib_header_menu).performClick();
		// Opens My Activity again from a controller built on the started intent and moves it to
		// the statistics page. It then destroys it at once, before the answers arrive. settled
		// waits until the pending requests end with the screen gone.
		home.findViewById(R.id.ll_drawer_menu_my_activity).performClick();
		ActivityController<MyUserActivity> left = Robolectric.buildActivity(MyUserActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		((ViewPager) left.get().findViewById(R.id.pager_activity_my_user)).setCurrentItem(1);
		left.pause().stop().destroy();
		AppDriver.await(AppDriver::settled);
	}

	/**
	 * wanda's 10.5 km run shows two badges, with "RUN 10 km" in cell 1. Xenia's 5.5 km run shows
	 * one, "RUN 5 km" in cell 0.
	 */
	@Test
	@Config(shadows = Rgb565Canvas.class)
	public void badgesOfOneselfAndOfAnotherOpenTheirDetailAndShare() throws Exception {
		String session = register("wanda").getString("sessionId");
		workout(session, "RUN", 10.5, 62, 0);
		workout(register("Xenia Lee").getString("sessionId"), "RUN", 5.5, 33, 0);
		HomeActivity home = AppDriver.signIn("wanda");

		final UserProfileActivity profile = fromDrawer(home, R.id.ll_drawer_menu_profile, UserProfileActivity.class);
		AppDriver.await(() -> "2".equals(text(profile, R.id.tv_total_badges)));
		profile.findViewById(R.id.ll_row_user_badges).performClick();
		BadgeActivity own = AppDriver.next(profile, BadgeActivity.class);
		// Opening the badge waits for its detail message to load. The detail then reports the goal
		// and how often it was reached, here once.
		BadgeDetailActivity detail = openBadge(own, 1, "RUN 10 km");
		assertEquals("You reached a goal of 10.", text(detail, R.id.tv_badge_detail_message));
		assertEquals("x1", text(detail, R.id.tv_badge_detail_count));
		// The header's right button shares one's own badges, and the chooser's inner intent must
		// carry a stream to a file with content. On another user's badges that button is hidden.
		own.findViewById(R.id.iv_header_right_button).performClick();
		Intent share = shadowOf(own).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

		final OtherProfileActivity xenia = openResult(searchUsers(home, "Lee"), 0, "Xenia Lee");
		AppDriver.await(() -> "1".equals(text(xenia, R.id.tv_total_badges)));
		xenia.findViewById(R.id.ll_row_user_badges).performClick();
		BadgeActivity theirs = AppDriver.next(xenia, BadgeActivity.class);
		assertFalse(shown(theirs, R.id.iv_header_right_button));
		detail = openBadge(theirs, 0, "RUN 5 km");
		// Here the message names the other user, where one's own badge says "You".
		assertEquals("Xenia Lee reached a goal of 5.", text(detail, R.id.tv_badge_detail_message));
	}

	/**
	 * Home's answers are stored first, then the session is logged out on the backend. The profile
	 * fails to load but still shows the stored name and email. My Activity shows a single
	 * expired-session dialog, whose OK leads to login.
	 */
	@Test
	public void ownScreensWithAnEndedSessionShowWhatIsStoredOrAskToSignInOnce() throws Exception {
		HomeActivity home = AppDriver.signIn("zora");
		AppDriver.await(AppDriver::settled); // home's answers, which store what these screens show, come before the session ends
		call("POST", "/auth/logout", UserSharedPreferencesProvider.getInstance().getSessionId(), null);

		UserProfileActivity profile = fromDrawer(home, R.id.ll_drawer_menu_profile, UserProfileActivity.class);
		AppDriver.await(() -> ShadowToast.showedToast(profile.getString(R.string.failed_to_retrieve_data)));
		// Both the name and the email come from what home's answers stored.
		assertEquals("zora", text(profile, R.id.tv_activity_user_profile_username));
		assertEquals("zora@mail.example", text(profile, R.id.tv_activity_user_profile_email));

		// history and statistics fail together: one dialog, whose OK leads to the login screen
		final MyUserActivity my = fromDrawer(home, R.id.ll_drawer_menu_my_activity, MyUserActivity.class);
		final String expired = my.getString(R.string.utils_session_expired);
		AppDriver.await(() -> dialogsSaying(expired) == 1);
		// Waits one more second of wall time, so a late second dialog would have had time to show.
		// The count must still be one.
		final long settled = System.currentTimeMillis() + 1000;
		AppDriver.await(() -> System.currentTimeMillis() > settled);
		assertEquals(1, dialogsSaying(expired));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.await(my::isFinishing);
		Intent login = shadowOf(my).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login intent carries clean_session set to true.
		assertTrue(login.getBooleanExtra("clean_session", false));
	}

	/**
	 * Sets up a personal walk and a finished workout of event 1. The event workout can't be
	 * deleted from the history. The walk, deleted on the backend after the list loaded, still
	 * opens a summary, but without a route.
	 */
	@Test
	public void historyKeepsEventWorkoutsAndOpensOneWhoseRouteIsGone() throws Exception {
		String session = register("astrid").getString("sessionId");
		// workout returns the activity id, which the DELETE below uses.
		long personal = workout(session, "WALK", 3.3, 40, 4100);
		call("POST", "/events/1/join", session, new JSONObject());
		long event = ((JSONObject) call("POST", "/activities/event/1/start", session, new JSONObject())).getLong("eventActivityId");
		call("POST", "/activities/event/1/finish", session, new JSONObject().put("eventActivityId", event).put("distance", 5.1)
				.put("duration", 1800000).put("speed", 10.2).put("pace", 352941).put("steps", 0).put("calorie", 300.0));
		HomeActivity home = AppDriver.signIn("astrid");
		final MyUserActivity my = fromDrawer(home, R.id.ll_drawer_menu_my_activity, MyUserActivity.class);
		final AbsListView list = (AbsListView) my.findViewById(R.id.lv_user_history);
		// Waits for both rows in the adapter and for the list to have laid out more than two child
		// views before touching them.
		AppDriver.await(() -> rows(list).getCount() == 2 && list.getChildCount() > 2);
		// The list's order of the two workouts is not fixed here, so the event's row is found by
		// comparing row 0's id with the event activity id.
		int eventRow = String.valueOf(event).equals(((SelfHistory) rows(list).getItem(0)).getActivityId()) ? 0 : 1;

		// a workout of an event can't be deleted here
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(eventRow), eventRow, 0);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(my.getString(R.string.label_cant_delete), shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// deleted elsewhere after the list came: the summary opens without a route, not the one shown before
		call("DELETE", "/activities/" + personal, session, null);
		// TrackData is seeded with ROUTE first, so an empty point list afterwards shows the
		// summary cleared it instead of keeping the old track.
		TrackData.getInstance().setPointArray(new ArrayList<LatLng>(ROUTE));
		// 1 - eventRow picks the other row, the personal walk, whose 3.3 km still shows from the
		// list.
		list.performItemClick(list.getChildAt(1 - eventRow), 1 - eventRow, 0);
		Activity summary = AppDriver.awaitNext(my);
		assertEquals("3.3", text(summary, R.id.tv_run_summary_distance));
		assertTrue(TrackData.getInstance().getPointArray().isEmpty());
		assertEquals(my.getString(R.string.error_map_not_available), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * bea has a 5.2 km run and so one badge, plus a pending friend request to bettina. Both go
	 * stale behind the open screens, and each action then shows the backend's error.
	 */
	@Test
	public void staleFriendRequestAndBadgeShowTheBackendsError() throws Exception {
		JSONObject me = register("bettina");
		String bea = register("Bea Moss").getString("sessionId");
		workout(bea, "RUN", 5.2, 30, 0);
		call("POST", "/users/" + me.getLong("userId") + "/friend_request", bea, new JSONObject());
		HomeActivity home = AppDriver.signIn("bettina");

		final OtherProfileActivity profile = openResult(searchUsers(home, "Moss"), 0, "Bea Moss");
		// Waits for the badge count before opening the grid, so the grid has a badge to show.
		AppDriver.await(() -> "1".equals(text(profile, R.id.tv_total_badges)));
		profile.findViewById(R.id.ll_row_user_badges).performClick();
		final BadgeActivity badges = AppDriver.next(profile, BadgeActivity.class);
		final GridView cells = (GridView) badges.findViewById(R.id.gv_badges);
		AppDriver.await(() -> cells.getChildCount() == 1);

		// answered from another device meanwhile
		long beaId = ((JSONObject) call("GET", "/users/self", bea, null)).getLong("userId");
		call("POST", "/users/" + beaId + "/friendship", me.getString("sessionId"), new JSONObject().put("action", "APPROVE"));
		profile.findViewById(R.id.ib_other_user_profile_friend_request_accept).performClick();
		AppDriver.await(() -> ShadowToast.showedToast(profile.getString(R.string.FRIEND_REQUEST_NOT_FOUND)));

		// her only workout removed: the badge is gone
		for (Object workout : jsonList((JSONArray) call("GET", "/activities/self?page=0", bea, null))) {
			call("DELETE", "/activities/" + ((JSONObject) workout).getLong("activityId"), bea, null);
		}
		cells.performItemClick(cells.getChildAt(0), 0, cells.getItemIdAtPosition(0));
		final BadgeDetailActivity detail = AppDriver.next(badges, BadgeDetailActivity.class);
		// The detail then shows DATA_NOT_FOUND and keeps its root view hidden.
		AppDriver.await(() -> ShadowToast.showedToast(detail.getString(R.string.DATA_NOT_FOUND)));
		assertFalse(shown(detail, R.id.ll_badge_detail_root));
	}

	/**
	 * With no active network, the profile opens with an empty name. Putting the saved NetworkInfo
	 * back and saving an edit with the same weight, 70, reloads the profile, and the name appears.
	 */
	@Test
	public void ownProfileOpenedOfflineShowsTheNameAfterAnEditBackOnline() throws Exception {
		HomeActivity home = AppDriver.signIn("vera");
		AppDriver.await(AppDriver::settled);
		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// A null active network is how the shadow reports no connection. The original info is kept
		// so it can be put back.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		final UserProfileActivity profile = fromDrawer(home, R.id.ll_drawer_menu_profile, UserProfileActivity.class);
		// Nothing is filled in while offline, so the name view stays empty.
		assertEquals("", text(profile, R.id.tv_activity_user_profile_username));

		shadowOf(connectivity).setActiveNetworkInfo(online);
		saveEdit(profile, "70");
		AppDriver.await(() -> "vera".equals(text(profile, R.id.tv_activity_user_profile_username)));
	}

	/**
	 * Eleven runs leave one workout past the first ten. Opened offline, the list has no rows.
	 * Calling the list's load-more listener once back online must fill exactly one row.
	 */
	@Test
	public void historyOpenedOfflineShowsMoreWorkoutsWhenAskedBackOnline() throws Exception {
		String session = register("vilma").getString("sessionId");
		for (int i = 1; i <= 11; i++) {
			workout(session, "RUN", 1 + i / 10.0, 10 + i, 0);
		}
		HomeActivity home = AppDriver.signIn("vilma");
		AppDriver.await(AppDriver::settled);
		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		final MyUserActivity my = fromDrawer(home, R.id.ll_drawer_menu_my_activity, MyUserActivity.class);
		final AbsListView list = (AbsListView) my.findViewById(R.id.lv_user_history);
		assertEquals(0, rows(list).getCount());

		// back online, the empty list asks its screen for more, as it does when its end is scrolled into view
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// mListener is read from LoadMoreListView by reflection and called in place of the scroll
		// that would trigger it.
		ReflectionHelpers.<LoadMoreListView.OnLoadMoreListener>getField(list, "mListener").onLoadMore();
		AppDriver.await(() -> rows(list).getCount() == 1 && AppDriver.settled());
	}

	/** Edit from the profile screen: the weight, 70 when it opens, set to the text; saved; the result handed back. */
	private static void saveEdit(UserProfileActivity profile, String weight) {
		// peek keeps the request intent, which receiveResult needs to hand the edit screen's
		// result code and data back to the profile.
		profile.findViewById(R.id.ib_user_profile_edit).performClick();
		Intent request = shadowOf(profile).peekNextStartedActivityForResult().intent;
		final EditUserProfileActivity edit = AppDriver.next(profile, EditUserProfileActivity.class);
		// Waits until the edit screen shows 70, the weight it loads, before replacing it.
		AppDriver.await(() -> "70".equals(text(edit, R.id.et_edit_user_profile_weight)));
		((EditText) edit.findViewById(R.id.et_edit_user_profile_weight)).setText(weight);
		edit.findViewById(R.id.btn_edit_user_profile_save).performClick();
		AppDriver.await(edit::isFinishing);
		// The result is delivered by hand from the finished edit screen's result code and intent.
		shadowOf(profile).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	/** Drawer, Friends, add friends, and a search by name. */
	private static AddFriendsActivity searchUsers(HomeActivity home, String name) {
		// The search icon opens the input, and the editor's search action submits the name.
		FriendsActivity friends = fromDrawer(home, R.id.ll_drawer_menu_friend, FriendsActivity.class);
		friends.findViewById(R.id.ib_friend_add).performClick();
		final AddFriendsActivity search = AppDriver.next(friends, AddFriendsActivity.class);
		search.findViewById(R.id.ib_add_friends_search).performClick();
		EditText box = (EditText) search.findViewById(R.id.et_add_friends_input_search);
		box.setText(name);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The wait ends once the results list has more than one child view.
		AppDriver.await(() -> ((AbsListView) search.findViewById(R.id.lv_search_friends)).getChildCount() > 1);
		return search;
	}

	/** Taps a row of the search results: that user's profile, once loaded. */
	private static OtherProfileActivity openResult(AddFriendsActivity search, int row, final String name) {
		AbsListView results = (AbsListView) search.findViewById(R.id.lv_search_friends);
		// The click goes to the row's container view, whose own listener opens the profile.
		results.getChildAt(row).findViewById(R.id.ll_row_list_friend_search_result_container).performClick();
		final OtherProfileActivity profile = AppDriver.next(search, OtherProfileActivity.class);
		// The wait on the name both waits for loading and checks that the row opened the right
		// user.
		AppDriver.await(() -> name.equals(text(profile, R.id.tv_activity_other_user_profile_username)));
		return profile;
	}

	/** Taps a cell of the badge grid once it shows the badge: its detail screen, once loaded. */
	private static BadgeDetailActivity openBadge(final BadgeActivity grid, final int cell, String name) {
		final GridView cells = (GridView) grid.findViewById(R.id.gv_badges);
		// Waits until the grid has laid out at least cell + 1 children.
		AppDriver.await(() -> cells.getChildCount() > cell);
		assertEquals(name, ((TextView) cells.getChildAt(cell).findViewById(R.id.tv_grid_item_badge_name)).getText().toString());
		cells.performItemClick(cells.getChildAt(cell), cell, cells.getItemIdAtPosition(cell));
		final BadgeDetailActivity detail = AppDriver.next(grid, BadgeDetailActivity.class);
		// A non-empty message means the detail's answer has arrived.
		AppDriver.await(() -> text(detail, R.id.tv_badge_detail_message).length() > 0);
		return detail;
	}

	private static JSONObject register(String account) throws Exception {
		// The token is a fixed prefix plus the account name. The answer holds sessionId and
		// userId.
		return (JSONObject) call("POST", "/providers/facebook/register", null, new JSONObject().put("token", "facebook-token:" + account));
	}

	/** A finished workout along ROUTE, started and finished with the fields the app sends. */
	private static long workout(String session, String type, double km, int minutes, int steps) throws Exception {
		long id = ((JSONObject) call("POST", "/activities/start", session, new JSONObject().put("type", type))).getLong("activityId");
		// For 6.2 km in 31 minutes, ms is 1,860,000. speed is then 6.2 * 3,600,000 / 1,860,000 =
		// 12.0 km/h, and pace is 1,860,000 / 6.2 = 300,000 ms per km.
		long ms = minutes * 60000L;
		// ROUTE is written as KML, turned into UTF-8 bytes and then into Base64 with DEFAULT
		// flags, which wrap the output in lines.
		String kml = Base64.encodeToString(new KmlCreator().writeKML(ROUTE).getBytes("UTF-8"), Base64.DEFAULT);
		call("POST", "/activities/finish", session, new JSONObject().put("activityId", id).put("distance", km)
				.put("duration", ms).put("speed", km * 3600000 / ms).put("pace", (long) (ms / km)).put("kmlFile", kml)
				.put("archievedGoal", false).put("goalType", "").put("goalTarget", "").put("steps", steps)
				.put("calorie", 50.0 * km).put("location", "Bandung").put("tags", new JSONArray()));
		// Returns the id from the start answer, for tests that delete the workout later.
		return id;
	}

	/** A request as the app sends it; the "data" of the answer, a JSONObject or a JSONArray. */
	private static Object call(String method, String path, String session, JSONObject body) throws Exception {
		// The answer is turned into a string and parsed. nextValue yields a JSONObject for an
		// object and a JSONArray for an array, and callers cast to whichever they expect.
		return new JSONTokener(String.valueOf(AppDriver.call(session, method, path, body == null ? null : body.toString()))).nextValue();
	}

	private static <T extends Activity> T fromDrawer(HomeActivity home, int item, Class<T> screen) {
		// The menu button opens the drawer before the item is clicked. AppDriver.next then returns
		// the screen it started.
		home.findViewById(R.id.ib_header_menu).performClick();
		home.findViewById(item).performClick();
		return AppDriver.next(home, screen);
	}

	private static List<Object> jsonList(JSONArray array) throws Exception {
		// Android's JSONArray is not Iterable, so its elements are copied into a list for the
		// for-each loop.
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.get(i));
		}
		return list;
	}

	private static int dialogsSaying(String message) {
		int count = 0;
		// Counts every shown AlertDialog with exactly this message, not just the latest, so a
		// duplicate is caught.
		for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				count++;
			}
		}
		return count;
	}

	/** The rows of a list that has a load-more footer. */
	private static Adapter rows(AbsListView list) {
		// The list wraps its adapter in a HeaderViewListAdapter for the footer. The wrapped
		// adapter's count leaves the footer out.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** A finger drags the list up until its last row shows. */
	private static void scrollToEnd(AbsListView list) {
		long time = SystemClock.uptimeMillis();
		// Starts 10 px above the bottom and moves up a tenth of the height every 10 ms for 20
		// steps, lifting two heights up. For a 600 px list that is 60 px a step and 1200 px in
		// all.
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y - i * list.getHeight() / 10f, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, x, y - 2 * list.getHeight(), 0));
	}

	/** What a view draws: its texts and the colours of its rectangles. */
	private static Recorder draw(View view) {
		Recorder canvas = new Recorder();
		// The view draws onto the Recorder, which records texts and rectangle colours, while its
		// other calls go to Canvas.
		view.draw(canvas);
		return canvas;
	}

	/**
	 * Robolectric's legacy graphics, the only ones it has on Linux Arm, can't draw a bitmap that was scaled in
	 * RGB_565, the config Volley decodes pictures with (a device can): such a bitmap is drawn from an ARGB_8888 copy.
	 */
	@Implements(Canvas.class)
	public static class Rgb565Canvas extends ShadowLegacyCanvas {

		@Implementation
		@Override
		protected void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			// Each overload converts the bitmap first and then draws with the legacy shadow as
			// before.
			super.drawBitmap(argb(bitmap), left, top, paint);
		}

		@Implementation
		@Override
		protected void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
			super.drawBitmap(argb(bitmap), src, dst, paint);
		}

		@Implementation
		@Override
		protected void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
			super.drawBitmap(argb(bitmap), src, dst, paint);
		}

		@Implementation
		@Override
		protected void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
			super.drawBitmap(argb(bitmap), matrix, paint);
		}

		private static Bitmap argb(Bitmap bitmap) {
			// A bitmap of any other config is passed on as it is, without a copy.
			if (bitmap.getConfig() != Bitmap.Config.RGB_565) {
				return bitmap;
			}
			// Copies every pixel as an ARGB int into a new bitmap of the same size. A 4 x 3
			// bitmap, for example, gives 12 ints with a stride of 4.
			int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			return Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		}
	}

	/**
	 * A canvas whose drawRect and drawText only record, without drawing: each rectangle's paint
	 * colour in order, and each text.
	 */
	private static final class Recorder extends Canvas {
		final List<String> texts = new ArrayList<String>();
		final List<Integer> rects = new ArrayList<Integer>();

		@Override
		public void drawRect(float left, float top, float right, float bottom, Paint paint) {
			// Keeps the colour in drawing order, which the chart test compares as a list.
			rects.add(paint.getColor());
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}
	}

	private static boolean shown(Activity activity, int id) {
		// Only VISIBLE counts, and INVISIBLE and GONE both give false.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void assertShown(Activity activity, int id) {
		// The failure message names the view by its resource entry name.
		assertTrue(activity.getResources().getResourceEntryName(id) + " hidden", shown(activity, id));
	}
}
