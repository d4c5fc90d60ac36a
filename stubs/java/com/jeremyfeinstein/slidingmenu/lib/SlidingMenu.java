// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): a small replacement that wraps
// the activity's content and keeps a menu view beside it. toggle() shows the menu by moving the
// content aside by the menu's width, or hides it again. There is no swiping or animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mMode = LEFT;
	private int mBehindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	private boolean mShowing;
	private OnOpenListener mOpenListener;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(mBehindWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(mAbove, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Takes the place of the activity's content view and holds that view above the menu. Call it
	 * after setContentView; a second menu attached the same way wraps the first one.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// The slide style is ignored; the content is always the part that moves.
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		if (content != null) {
			contentParent.removeView(content);
			mAbove.addView(content);
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		mBehind.removeAllViews();
		mBehind.addView(menu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * LEFT or RIGHT: the side the menu sits on.
	 */
	public void setMode(int mode) {
		mMode = mode;
		updateBehind();
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		updateBehind();
	}

	/**
	 * The menu opens only through toggle(), so the touch mode changes nothing.
	 */
	public void setTouchModeAbove(int touchMode) {
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void toggle() {
		toggle(true);
	}

	/**
	 * Shows the menu if it is hidden, else hides it. Nothing is animated; the open listener hears
	 * first, then the opened listener.
	 */
	public void toggle(boolean animate) {
		if (mShowing) {
			mShowing = false;
			mAbove.setTranslationX(0);
			mBehind.setVisibility(View.INVISIBLE);
			if (mClosedListener != null)
				mClosedListener.onClosed();
		} else {
			if (mOpenListener != null)
				mOpenListener.onOpen();
			mShowing = true;
			mBehind.setVisibility(View.VISIBLE);
			int width = mBehindWidth >= 0 ? mBehindWidth : getWidth();
			mAbove.setTranslationX(mMode == RIGHT ? -width : width);
			if (mOpenedListener != null)
				mOpenedListener.onOpened();
		}
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	private void updateBehind() {
		mBehind.setLayoutParams(new LayoutParams(mBehindWidth, ViewGroup.LayoutParams.MATCH_PARENT,
				mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT));
	}

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}
}
