// Stand-in for Google Play services 4.x maps, a renderer that is not rebuilt here: a map that
// keeps the markers, polylines and camera it is given and shows a plain view of one colour.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	private static final int BACKGROUND_COLOR = 0xffe9e5dc;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final UiSettings mUiSettings = new UiSettings();
	private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
	private final List<PolylineOptions> mPolylines = new ArrayList<PolylineOptions>();
	private CameraUpdate mCamera = CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 2f);
	private View mView;
	private boolean mLoaded;
	private OnMapLoadedCallback mLoadedCallback;
	private OnMapClickListener mClickListener;
	private OnCameraChangeListener mCameraChangeListener;

	GoogleMap() {
	}

	/**
	 * The plain view: it tells the loaded callback when it first has a size, and a tap on it
	 * gives the click listener the camera's target.
	 */
	View createView(Context context) {
		mView = new View(context) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				if (w > 0 && h > 0 && !mLoaded) {
					mLoaded = true;
					postLoaded();
				}
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (mClickListener == null)
					return false;
				if (event.getAction() == MotionEvent.ACTION_UP)
					mClickListener.onMapClick(target(mCamera));
				return true;
			}
		};
		mView.setBackgroundColor(BACKGROUND_COLOR);
		return mView;
	}

	void releaseView() {
		mView = null;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/**
	 * The callback runs once, on the main thread, after the view first has a size; at once if it
	 * already has.
	 */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mLoadedCallback = callback;
		if (mLoaded)
			postLoaded();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}

	public void addMarker(MarkerOptions options) {
		mMarkers.add(options);
	}

	public void addPolyline(PolylineOptions options) {
		mPolylines.add(options);
	}

	/**
	 * The camera change listener hears of the move on the main thread.
	 */
	public void moveCamera(CameraUpdate update) {
		mCamera = update;
		final OnCameraChangeListener listener = mCameraChangeListener;
		if (listener != null) {
			final CameraPosition position = new CameraPosition.Builder().target(target(update)).build();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onCameraChange(position);
				}
			});
		}
	}

	/**
	 * Hands the callback, on the main thread, a bitmap of the map view as it is drawn now.
	 */
	public void snapshot(final SnapshotReadyCallback callback) {
		int width = mView == null ? 0 : mView.getWidth();
		int height = mView == null ? 0 : mView.getHeight();
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1),
				Bitmap.Config.ARGB_8888);
		if (mView != null)
			mView.draw(new Canvas(bitmap));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSnapshotReady(bitmap);
			}
		});
	}

	private void postLoaded() {
		final OnMapLoadedCallback callback = mLoadedCallback;
		if (callback == null)
			return;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapLoaded();
			}
		});
	}

	private static LatLng target(CameraUpdate update) {
		return update.bounds == null ? update.target : update.bounds.getCenter();
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}
}
