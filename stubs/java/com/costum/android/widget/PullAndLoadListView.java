// Stand-in for com.costum.android.widget.PullAndLoadListView (the app's quick-return variant): a
// PullToRefreshListView that also loads more at the last row like LoadMoreListView, lets the app
// put its own header above the refresh header, and measures all its rows to give the scroll
// offset the app's quick-return header follows.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class PullAndLoadListView extends PullToRefreshListView {
	private final LoadMoreFooter mFooter;
	private OnLoadMoreListener mListener;
	private boolean mScrollYIsComputed;
	/** Top of each row, counted from the top of the first row, as last measured. */
	private int[] mItemOffsetY = new int[0];
	private int mListHeight;

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooter = new LoadMoreFooter(context, new Runnable() {
			@Override
			public void run() {
				mListener.onLoadMore();
			}
		});
		addFooterView(mFooter.view, null, false);
		super.setOnScrollListener(mFooter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mFooter.setScrollListener(listener);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mListener = listener;
		mFooter.enabled = listener != null;
	}

	public void onLoadMoreComplete() {
		mFooter.complete();
	}

	/**
	 * How far (pixels) the refresh header must be pulled before a release refreshes.
	 */
	public void setDistanceFromTop(int distance) {
		mRefreshDistance = distance;
	}

	/**
	 * Takes the refresh header out, so that headers the app adds next come first.
	 */
	public void removeHeader() {
		removeHeaderView(mRefreshView);
	}

	/**
	 * Puts the refresh header back, after the headers added since removeHeader().
	 */
	public void initHeader() {
		removeHeaderView(mRefreshView);
		addHeaderView(mRefreshView, null, false);
	}

	/**
	 * Blank space (pixels) at the top of the refresh header, shown at rest too.
	 */
	public void setHeaderPadding(int padding) {
		mHeaderPadding = padding;
		setRefreshHeight(0);
	}

	/**
	 * Measures every row (headers and footers too) at the list's width.
	 */
	public void computeScrollY() {
		ListAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
		mItemOffsetY = new int[count];
		mListHeight = 0;
		for (int i = 0; i < count; i++) {
			View row = adapter.getView(i, null, this);
			ViewGroup.LayoutParams params = row.getLayoutParams();
			int heightSpec = params != null && params.height >= 0
					? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			row.measure(widthSpec, heightSpec);
			mItemOffsetY[i] = mListHeight;
			mListHeight += row.getMeasuredHeight() + getDividerHeight();
		}
		mScrollYIsComputed = true;
	}

	public boolean scrollYIsComputed() {
		return mScrollYIsComputed;
	}

	/**
	 * How far the list is scrolled from its top, by the last measuring.
	 */
	public int getComputedScrollY() {
		int position = getFirstVisiblePosition();
		if (getChildCount() == 0 || position >= mItemOffsetY.length)
			return 0;
		return mItemOffsetY[position] - getChildAt(0).getTop();
	}

	/**
	 * The height of all rows, by the last measuring.
	 */
	public int getListHeight() {
		return mListHeight;
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
