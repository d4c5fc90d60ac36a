package com.dorbetec.ende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dorbetec.ende.provider.UserSharedPreferencesProvider;

/**
 * The leaderboard from the drawer, over workouts that other users posted as the app does. Their distances are
 * far above what other tests post, so they lead the boards the whole test run shares.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

	@Before
	public void setUp() {
		AppDriver.start();
	}

	@Test
	public void boardRanksWorkoutsByTypeAndFilterPinsTheUsersRowAndOpensProfiles() {
		for (int i = 0; i < 12; i++) {
			// Runs of 900 km down to 889 km. Even i are Male, so runners 0, 2 and 4 lead the Male
			// board.
			workout(user("board_runner" + i, i % 2 == 0 ? "Male" : "Female"), "RUN", 900 - i, 3600000L);
		}
		// The walking board is the one shown when the screen opens, so its leader is checked
		// before any type is picked.
		workout(user("board_walker", "Female"), "WALK", 950, 3600000L);
		HomeActivity home = AppDriver.signIn("board_me");
		// 894.5 km falls between runner5 (895) and runner6 (894). That makes the user seventh
		// overall, and fourth behind runners 0, 2 and 4 under the Male filter.
		workout(UserSharedPreferencesProvider.getInstance().getSessionId(), "RUN", 894.5, 3600000L);

		LeaderboardV2Activity board = openLeaderboard(home);
		AppDriver.await(() -> AppDriver.visibleTexts(board).contains("board_walker"));
		assertShows(board, "board_walker", "950.0", "km");

		board.findViewById(R.id.rl_activity_leaderboard_btn_running).performClick();
		AppDriver.await(() -> AppDriver.visibleTexts(board).contains("board_runner0"));
		assertShows(board, "board_runner0", "900.0", "km", "board_runner1", "899.0", "km", "board_runner2", "898.0", "km",
				"4", "board_runner3", "897.0", "km");
		// the user's row, 7th, is below the rows on screen: it is pinned under the list, and above it once scrolled past
		assertPinned(board, R.id.row_leaderboard_bottom, "7");
		ListView list = (ListView) board.findViewById(R.id.lv_activity_leaderboard);
		// Scrolling to the last row passes the user's row. Idling the main looper lets layout and
		// scroll callbacks run before the next check.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertPinned(board, R.id.row_activity_leaderboard_top, "7");

		// the Male filter: the user's row is on screen, nothing is pinned
		((Spinner) board.findViewById(R.id.spinner_leaderboard_filter)).setSelection(2, false);
		// Runner0 directly before runner2 only holds on the filtered board, where runner1 no
		// longer sits between them. This waits for that answer.
		AppDriver.await(() -> Collections.indexOfSubList(AppDriver.visibleTexts(board), Arrays.asList("board_runner0", "900.0", "km", "board_runner2")) >= 0);
		assertShows(board, "board_runner0", "900.0", "km", "board_runner2", "898.0", "km", "board_runner4", "896.0", "km",
				"4", "YOU", "894.5", "km");
		assertTrue(!board.findViewById(R.id.row_leaderboard_bottom).isShown() && !board.findViewById(R.id.row_activity_leaderboard_top).isShown());

		// Row 1 of the Male board is runner2, whose profile must open.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Activity profile = AppDriver.next(board, OtherProfileActivity.class);
		AppDriver.await(() -> AppDriver.visibleTexts(profile).contains("board_runner2"));
	}

	@Test
	public void topThreeRanksShowMedalsAndNoRankShowsADash() {
		for (int i = 0; i < 6; i++) {
			// Six rides of 800 km down to 795 km: three medal ranks, a text rank, and rows below
			// them.
			workout(user("ranks_rider" + i, "Male"), "CYCLE", 800 - i, 3600000L);
		}
		LeaderboardV2Activity board = openLeaderboard(AppDriver.signIn("ranks_me"));
		board.findViewById(R.id.rl_activity_leaderboard_btn_cycling).performClick();
		ListView list = (ListView) board.findViewById(R.id.lv_activity_leaderboard);
		AppDriver.await(() -> AppDriver.visibleTexts(board).contains("ranks_rider0"));
		// Ranks 1 to 3 show a picture with the number hidden. Rank 4 shows its number instead.
		assertRank(list.getChildAt(0), R.drawable.rank_1_listdetail_ic, null);
		assertRank(list.getChildAt(1), R.drawable.rank_2_listdetail_ic, null);
		assertRank(list.getChildAt(2), R.drawable.rank_3_listdetail_ic, null);
		assertRank(list.getChildAt(3), 0, "4");
		// the user has no ride: rank 0, pinned with a dash, and a dash in the list's last row
		assertRank(board.findViewById(R.id.row_leaderboard_bottom), 0, "-");
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// At the end of the list the user's own row is on screen, so nothing is pinned below it.
		assertRank(list.getChildAt(list.getChildCount() - 1), 0, "-");
		assertTrue(!board.findViewById(R.id.row_leaderboard_bottom).isShown());
	}

	/**
	 * From the drawer. The screen asks for the walking board twice as it starts (its own request and the filter
	 * spinner's first selection); both answers are let in before a person picks anything.
	 */
	private static LeaderboardV2Activity openLeaderboard(HomeActivity home) {
		home.findViewById(R.id.ib_header_menu).performClick();
		home.findViewById(R.id.ll_drawer_menu_leaderboard).performClick();
		LeaderboardV2Activity board = AppDriver.next(home, LeaderboardV2Activity.class);
		// Waits out both walking answers, so a late one can't replace a board picked afterwards.
		AppDriver.await(AppDriver::settled);
		return board;
	}

	private static void assertShows(Activity screen, String... texts) {
		List<String> shown = AppDriver.visibleTexts(screen);
		// The texts must appear next to each other, in this order. The whole shown list is the
		// failure message.
		assertTrue(shown.toString(), Collections.indexOfSubList(shown, Arrays.asList(texts)) >= 0);
	}

	/** The user's row pinned at {@code row}, the other place empty. */
	private static void assertPinned(Activity board, int row, String rank) {
		View pinned = board.findViewById(row);
		assertTrue(pinned.isShown());
		// The other pinned place must be hidden.
		assertTrue(!board.findViewById(row == R.id.row_leaderboard_bottom ? R.id.row_activity_leaderboard_top : R.id.row_leaderboard_bottom).isShown());
		assertEquals(rank, ((TextView) pinned.findViewById(R.id.row_list_leaderboard_tv_rank_text)).getText().toString());
		assertEquals("YOU", ((TextView) pinned.findViewById(R.id.row_list_leaderboard_tv_name)).getText().toString());
		assertEquals("894.5", ((TextView) pinned.findViewById(R.id.row_list_leaderboard_tv_hour)).getText().toString());
	}

	/** A row's rank: a medal picture, or a text. */
	private static void assertRank(View row, int medal, String text) {
		ImageView picture = (ImageView) row.findViewById(R.id.row_list_leaderboard_iv_leaderboard_rank);
		TextView number = (TextView) row.findViewById(R.id.row_list_leaderboard_tv_rank_text);
		if (text == null) {
			assertTrue(picture.isShown() && !number.isShown());
			// The medal is compared by the resource id its drawable was created from. It is
			// ignored when a text is expected.
			assertEquals(medal, shadowOf(picture.getDrawable()).getCreatedFromResId());
		} else {
			assertTrue(!picture.isShown() && number.isShown());
			assertEquals(text, number.getText().toString());
		}
	}

	private static String user(String account, String gender) {
		// The account is registered from its token, and the answer carries the new session. The
		// account name is what the board shows.
		String session = AppDriver.call(null, "POST", "/providers/facebook/register", "{\"token\":\"facebook-token:" + account + "\"}")
				.getAsJsonObject().get("sessionId").getAsString();
		AppDriver.call(session, "POST", "/users/self", "{\"gender\":\"" + gender + "\"}");
		return session;
	}

	private static void workout(String session, String type, double km, long ms) {
		String id = AppDriver.call(session, "POST", "/activities/start", "{\"type\":\"" + type + "\"}").getAsJsonObject().get("activityId").getAsString();
		// Distance is in km and duration in ms. 3600000 ms is one hour.
		AppDriver.call(session, "POST", "/activities/finish", "{\"activityId\":" + id + ",\"distance\":" + km + ",\"duration\":" + ms + "}");
	}
}
