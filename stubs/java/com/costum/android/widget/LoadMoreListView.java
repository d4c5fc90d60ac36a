// Stand-in for com.costum.android.widget.LoadMoreListView: a ListView that asks its listener for
// more rows when the user scrolls to the last row, with a spinner in the footer until
// onLoadMoreComplete().
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class LoadMoreListView extends ListView {
	private final LoadMoreFooter mFooter;
	private OnLoadMoreListener mListener;

	/**
	 * Only the (Context, AttributeSet) constructor exists in this stub. The library's
	 * LoadMoreListView also has (Context) and (Context, AttributeSet, int) constructors.
	 */
	public LoadMoreListView(Context context, AttributeSet attrs) {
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

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
