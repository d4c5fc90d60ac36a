package com.dorbetec.ende.utils;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera preview and hands its frames to the given callback, refocusing through the
 * given autofocus callback. The owner opens and releases the camera; this view only starts and
 * stops the preview with its surface.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = CameraPreview.class.getSimpleName();

	private SurfaceHolder mHolder;
	/**
	 * Null when no camera could be opened; every surface callback checks this first.
	 */
	private Camera mCamera;
	private Camera.PreviewCallback mPreviewCallback;
	private Camera.AutoFocusCallback mAutoFocusCallback;

	public CameraPreview(Context context, Camera camera,
			Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb) {
		super(context);
		mCamera = camera;
		mPreviewCallback = previewCb;
		mAutoFocusCallback = autoFocusCb;

		mHolder = getHolder();
		mHolder.addCallback(this);
		// Needed before Android 3.0 for a camera preview surface.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// No camera (none on the device, or it is in use): the view stays empty.
		if (mCamera == null) {
			return;
		}
		try {
			// A failure is only logged; surfaceChanged sets the preview display again and retries.
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Log.d(TAG, "Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// A null surface means there is nothing to draw the preview on yet.
		if (mCamera == null || mHolder.getSurface() == null) {
			return;
		}

		// The preview is restarted so it picks up the new surface size.
		try {
			// The preview must be stopped while the orientation and preview display change.
			mCamera.stopPreview();
		} catch (Exception e) {
			// The preview was not running.
		}

		try {
			// The scanning screen is fixed to portrait, while camera sensors are landscape.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mHolder);
			// The frame callback is set again on every restart, so frames keep coming after each
			// size change.
			mCamera.setPreviewCallback(mPreviewCallback);
			mCamera.startPreview();
			// autoFocus is valid only while the preview runs, so it has to follow startPreview.
			mCamera.autoFocus(mAutoFocusCallback);
		} catch (Exception e) {
			// Also reached when the camera has no autofocus, after the preview has started.
			Log.d(TAG, "Error starting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The activity stops the preview and releases the camera in onPause.
	}
}
