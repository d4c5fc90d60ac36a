// Stand-in for Google Play services 4.x maps: a map that keeps the markers, polylines and camera
// it is given and draws them on a plain view (no tiles), in a Mercator projection.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleMap {
	private static final int BACKGROUND_COLOR = 0xffe9e5dc;
	private static final float DEFAULT_ZOOM = 2f;
	/** Zoom used when a box has no size, e.g. a route of one point. */
	private static final float MAX_ZOOM = 18f;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final UiSettings mUiSettings = new UiSettings();
	private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
	private final List<PolylineOptions> mPolylines = new ArrayList<PolylineOptions>();
	private CameraUpdate mCamera = CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), DEFAULT_ZOOM);
	private MapSurface mView;
	private boolean mLoaded;
	private OnMapLoadedCallback mLoadedCallback;
	private OnMapClickListener mClickListener;
	private OnCameraChangeListener mCameraChangeListener;

	GoogleMap() {
	}

	View createView(Context context) {
		mView = new MapSurface(context);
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
		redraw();
	}

	public void addPolyline(PolylineOptions options) {
		mPolylines.add(options);
		redraw();
	}

	/**
	 * The camera change listener hears of the move on the main thread.
	 */
	public void moveCamera(CameraUpdate update) {
		mCamera = update;
		redraw();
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

	private void redraw() {
		if (mView != null)
			mView.postInvalidate();
	}

	private static LatLng target(CameraUpdate update) {
		if (update.bounds == null)
			return update.target;
		double x = (mercatorX(update.bounds.southwest) + mercatorX(update.bounds.northeast)) / 2;
		double y = (mercatorY(update.bounds.southwest) + mercatorY(update.bounds.northeast)) / 2;
		return new LatLng(latitude(y), longitude(x));
	}

	// Mercator coordinates: the world is the square 0..1, x to the east and y to the south.

	private static double mercatorX(LatLng point) {
		return (point.longitude + 180) / 360;
	}

	private static double mercatorY(LatLng point) {
		double lat = Math.max(-85, Math.min(85, point.latitude));
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static double longitude(double x) {
		return x * 360 - 180;
	}

	private static double latitude(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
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

	/**
	 * The plain view of the map: background, polylines, then markers anchored at their bottom
	 * centre.
	 */
	private final class MapSurface extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Map<Integer, Drawable> mIcons = new HashMap<Integer, Drawable>();
		private final float mTileSize;
		// Projection of the last drawing: view centre shows (mCenterX, mCenterY) at mScale pixels
		// per world unit.
		private double mCenterX, mCenterY, mScale;

		MapSurface(Context context) {
			super(context);
			mTileSize = 256 * context.getResources().getDisplayMetrics().density;
		}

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
			if (event.getAction() == MotionEvent.ACTION_UP) {
				project();
				double x = mCenterX + (event.getX() - getWidth() / 2f) / mScale;
				double y = mCenterY + (event.getY() - getHeight() / 2f) / mScale;
				mClickListener.onMapClick(new LatLng(latitude(y), longitude(x)));
			}
			return true;
		}

		private void project() {
			CameraUpdate camera = mCamera;
			if (camera.bounds == null) {
				mCenterX = mercatorX(camera.target);
				mCenterY = mercatorY(camera.target);
				mScale = mTileSize * Math.pow(2, camera.zoom);
				return;
			}
			double west = mercatorX(camera.bounds.southwest);
			double east = mercatorX(camera.bounds.northeast);
			double north = mercatorY(camera.bounds.northeast);
			double south = mercatorY(camera.bounds.southwest);
			mCenterX = (west + east) / 2;
			mCenterY = (north + south) / 2;
			double maxScale = mTileSize * Math.pow(2, MAX_ZOOM);
			double width = Math.max(getWidth() - 2 * camera.padding, 1);
			double height = Math.max(getHeight() - 2 * camera.padding, 1);
			mScale = Math.min(maxScale, Math.min(width / Math.max(east - west, 1e-12),
					height / Math.max(south - north, 1e-12)));
		}

		private float screenX(LatLng point) {
			return (float) ((mercatorX(point) - mCenterX) * mScale + getWidth() / 2f);
		}

		private float screenY(LatLng point) {
			return (float) ((mercatorY(point) - mCenterY) * mScale + getHeight() / 2f);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(BACKGROUND_COLOR);
			project();
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			for (PolylineOptions line : mPolylines) {
				Path path = new Path();
				boolean first = true;
				for (LatLng point : line.getPoints()) {
					if (first)
						path.moveTo(screenX(point), screenY(point));
					else
						path.lineTo(screenX(point), screenY(point));
					first = false;
				}
				mPaint.setColor(line.getColor());
				mPaint.setStrokeWidth(line.getWidth());
				canvas.drawPath(path, mPaint);
			}
			mPaint.setStyle(Paint.Style.FILL);
			for (MarkerOptions marker : mMarkers) {
				if (marker.getPosition() == null)
					continue;
				float x = screenX(marker.getPosition());
				float y = screenY(marker.getPosition());
				Drawable icon = icon(marker.getIcon());
				if (icon != null) {
					int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (mTileSize / 8);
					int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (mTileSize / 8);
					icon.setBounds((int) x - w / 2, (int) y - h, (int) x - w / 2 + w, (int) y);
					icon.draw(canvas);
				} else {
					mPaint.setColor(0xffd0021b);
					canvas.drawCircle(x, y, mTileSize / 32, mPaint);
				}
			}
		}

		private Drawable icon(BitmapDescriptor descriptor) {
			if (descriptor == null)
				return null;
			Integer id = descriptor.getResourceId();
			if (!mIcons.containsKey(id))
				mIcons.put(id, getResources().getDrawable(id));
			return mIcons.get(id);
		}
	}
}
