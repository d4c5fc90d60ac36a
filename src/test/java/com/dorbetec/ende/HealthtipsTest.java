/*
 * Drives the health tips screens under Robolectric as a user would: it opens them from the home
 * drawer, picks a category, reads and shares one tip, and goes back. A second test opens the
 * detail screen straight from an intent carrying a single tip as JSON. The helpers work on the
 * ListView's laid-out children, so they only see rows that are on screen. asksForMore wraps the
 * listener the screen set on a LoadMoreListView, so a drag past the end can be observed while the
 * screen still gets the call.
 */
package com.dorbetec.ende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dorbetec.ende.AppDriver.text;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.costum.android.widget.LoadMoreListView;

/** Health tips from the drawer: the categories, the tips of one, a tip read and shared. */
@RunWith(RobolectricTestRunner.class)
public class HealthtipsTest {

	@Before
	public void setUp() {
		AppDriver.start();
	}

	@Test
	public void readsATipOfACategoryAndSharesIt() {
		HomeActivity home = AppDriver.signIn("tips_reader");
		home.findViewById(R.id.ib_header_menu).performClick();
		home.findViewById(R.id.ll_drawer_menu_health_tips).performClick();
		final HealthtipsActivity tips = AppDriver.next(home, HealthtipsActivity.class);
		// Categories arrive asynchronously, so the test waits for one name before checking the
		// rest of the screen.
		AppDriver.await(() -> AppDriver.visibleTexts(tips).contains("Nutrition"));
		assertTrue(AppDriver.visibleTexts(tips).contains("Tips to run further and safer."));

		ListView categories = (ListView) tips.findViewById(R.id.lv_activity_health_tips_provider);
		tap(categories, "Running");
		// The tips list is a second ListView in the same activity, and picking a category brings
		// it up.
		final ListView list = (ListView) tips.findViewById(R.id.lv_activity_health_tips);
		AppDriver.await(() -> list.isShown() && AppDriver.visibleTexts(tips).contains("Warm up before you run"));
		List<String> shown = AppDriver.visibleTexts(tips);
		assertTrue(shown.contains("Running"));
		assertTrue(shown.contains("Build distance slowly"));
		// A tip title from another category must be absent, so the list holds only the chosen
		// category's tips.
		assertFalse(shown.contains("Drink before you are thirsty"));
		// Scrolled to the end, the list asks for more; there is none, and its spinner stops.
		assertTrue(asksForMore(list));
		assertFalse(spinning(list));

		// tap searches only laid-out rows, so this tip must be on screen; the detail screen is the
		// next activity started from the tips screen.
		tap(list, "Warm up before you run");
		HealthtipsDetailActivity detail = AppDriver.next(tips, HealthtipsDetailActivity.class);
		assertEquals("Warm up before you run", text(detail, R.id.tv_activity_health_tips_detail_title));
		assertEquals("2025-03-02", text(detail, R.id.tv_activity_health_tips_detail_date));
		assertTrue(text(detail, R.id.tv_activity_health_tips_detail_content).startsWith("Five minutes of brisk walking"));
		final ImageView picture = (ImageView) detail.findViewById(R.id.iv_activity_health_tips_detail);
		// The drawable present before loading is kept so that the change can be detected by
		// identity.
		final Drawable placeholder = picture.getDrawable();
		// Volley hands pictures over after a short delay on the main looper's clock.
		AppDriver.await(() -> {
			// Each check moves the main looper's clock on by 100 ms, so delayed posts can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return picture.getDrawable() != placeholder;
		});
		// The width is read from the decoded bitmap, which also requires the drawable to be a
		// BitmapDrawable, or the cast fails.
		assertEquals(96, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		detail.findViewById(R.id.iv_healthtips_detail_share).performClick();
		// The share button starts a chooser whose EXTRA_INTENT carries the SEND intent; the file
		// named by its stream must exist with content.
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

		// Back on the detail screen finishes it; back on the tips screen returns to the category
		// list inside the same activity and restores the title, without finishing the activity.
		detail.findViewById(R.id.ib_healthtips_detail_menu_back).performClick();
		assertTrue(detail.isFinishing());
		tips.findViewById(R.id.ib_healthtips_menu_back).performClick();
		assertTrue(categories.isShown());
		assertEquals("Health Tips", text(tips, R.id.tv_healthtips_title_));
		assertFalse(tips.isFinishing());
		// The category list shares the tips list's load-more listener: its spinner stops too.
		assertTrue(asksForMore(categories));
		assertFalse(spinning(categories));
	}

	@Test
	public void aTipWithAThumbnailButNoPictureOpensAndShowsItsTitle() {
		// the tip as the list hands it to the detail screen, whose backend sent a thumbnail but no picture
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthtipsDetailActivity.class);
		intent.putExtra("DETAIL", "{\"newsId\":4,\"newsTitle\":\"Stretch after you run\",\"newsCategory\":\"Running\","
				+ "\"content\":\"Hold each stretch for thirty seconds.\",\"createdDated\":\"2025-06-01\","
				+ "\"featuredThumbnail\":\"http://127.0.0.1/v2/images/news-4-thumb.png\"}");
		HealthtipsDetailActivity detail = AppDriver.show(HealthtipsDetailActivity.class, intent);
		assertEquals("Stretch after you run", text(detail, R.id.tv_activity_health_tips_detail_title));
		assertEquals("2025-06-01", text(detail, R.id.tv_activity_health_tips_detail_date));
	}

	/** Taps the row that shows the text. */
	private static void tap(ListView list, String text) {
		// Only laid-out children are searched, so i counts visible rows; adding
		// getFirstVisiblePosition turns it into an adapter position, e.g. child 2 with first
		// visible 4 is position 6. Rows without the title view, such as the load-more footer, are
		// skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.tv_row_list_healthtips_title) != null
					&& text.equals(((TextView) row.findViewById(R.id.tv_row_list_healthtips_title)).getText().toString())) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		// No visible row had exactly that title.
		throw new AssertionError("no row " + text);
	}

	/** A finger dragged up the list, as to see past its last row. */
	private static void drag(ListView list) {
		// Starts at the list's centre and moves up 20 px every 10 ms for five steps, then lifts
		// 100 px above the start at 60 ms; an upward drag scrolls the list toward its end.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - 20 * i, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 100, 0));
		// The condition is already met, so AppDriver.await returns without waiting on anything.
		AppDriver.await(() -> true);
	}

	/** Drags the list past its end: whether it asked the listener the screen gave it for more rows. */
	private static boolean asksForMore(ListView list) {
		// The listener is read from LoadMoreListView's private mListener field; the list must be a
		// LoadMoreListView, or the cast below fails.
		final LoadMoreListView.OnLoadMoreListener screen = ReflectionHelpers.getField(list, "mListener");
		final boolean[] asked = new boolean[1];
		((LoadMoreListView) list).setOnLoadMoreListener(() -> {
			asked[0] = true;
			screen.onLoadMore();
		});
		drag(list);
		return asked[0];
	}

	/** Whether the list's load-more footer shows its spinner. */
	private static boolean spinning(ListView list) {
		// The footer is taken to be a laid-out ViewGroup whose first child is a ProgressBar;
		// isShown also needs every ancestor to be visible. If no such child is laid out, the
		// helper fails.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof ProgressBar) {
				return ((ViewGroup) child).getChildAt(0).isShown();
			}
		}
		throw new AssertionError("no footer");
	}
}
