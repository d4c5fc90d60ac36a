// Part of the stand-in for com.costum.android.widget (pull-to-refresh / load-more lists): the
// load-more footer shared by LoadMoreListView and PullAndLoadListView. It asks for more when the
// user scrolls the last row into view, and shows a spinner until the load completes.
package com.costum.android.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

final class LoadMoreFooter implements AbsListView.OnScrollListener {
	final FrameLayout view;
	private final ProgressBar mProgress;
	private final int mPadding;
	private final Runnable mLoadMore;
	private AbsListView.OnScrollListener mScrollListener;
	private int mScrollState = SCROLL_STATE_IDLE;
	private boolean mLastRowShown;
	private boolean mLoading;
	boolean enabled;

	/**
	 * loadMore runs each time more rows are wanted, while enabled.
	 */
	LoadMoreFooter(Context context, Runnable loadMore) {
		mLoadMore = loadMore;
		view = new FrameLayout(context);
		mPadding = (int) (8 * context.getResources().getDisplayMetrics().density);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		view.addView(mProgress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		showLoading(false);
	}

	/**
	 * The list's own scroll listener, which hears every scroll after the footer.
	 */
	void setScrollListener(AbsListView.OnScrollListener listener) {
		mScrollListener = listener;
	}

	void complete() {
		showLoading(false);
	}

	private void showLoading(boolean loading) {
		mLoading = loading;
		// Idle, the footer row has no height.
		mProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		view.setPadding(0, loading ? mPadding : 0, 0, loading ? mPadding : 0);
	}

	private void loadIfWanted() {
		// Only a scroll by the user asks for more, so a short list is not loaded on every layout.
		if (enabled && !mLoading && mLastRowShown && mScrollState != SCROLL_STATE_IDLE) {
			showLoading(true);
			mLoadMore.run();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView list, int scrollState) {
		mScrollState = scrollState;
		loadIfWanted();
		if (mScrollListener != null)
			mScrollListener.onScrollStateChanged(list, scrollState);
	}

	@Override
	public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mLastRowShown = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		loadIfWanted();
		if (mScrollListener != null)
			mScrollListener.onScroll(list, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
