/*
 * Opens the device's default camera, feeds each preview frame to a ZBar scanner, and on the first
 * frame with a decoded symbol stops the preview and sends a friend request for the decoded text
 * through FriendListControl. It also renders the stored user id as a QR bitmap, so another device
 * can scan this user. The previewing and barcodeScanned flags are shared by the frame callback,
 * the autofocus loop and the rescan button. onPause releases the camera and onResume reopens it
 * and attaches a fresh preview whenever mCamera is null. When the request completes, the scanned
 * id goes back to the caller under USER_ID with RESULT_OK.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.dorbetec.ende.control.FriendListControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.CameraPreview;
import com.dorbetec.ende.utils.QRCodeEncoder;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScanQRCodeActivity extends Activity implements
		View.OnClickListener, IRespControlListener {
	private static final String TAG = ScanQRCodeActivity.class.getSimpleName();

	private Camera mCamera;
	ImageScanner mScanner;
	ImageView mMyQrCode;
	private Handler autoFocusHandler;
	TextView mScanText;
	LinearLayout mScanButton;
	public static final int SCAN_QR_CODE = 999;
	/**
	 * Extra key under which onCompleted returns the scanned id to the calling activity.
	 */
	public static final String USER_ID = "USER_ID";
	/**
	 * Set true once a frame has been decoded; the rescan button does nothing until this is true.
	 */
	private boolean barcodeScanned = false;
	/**
	 * Read by doAutoFocus; false stops the one-second autofocus loop once the preview is stopped
	 * or the camera is released.
	 */
	private boolean previewing = true;
	private UserSharedPreferencesProvider mPreference = UserSharedPreferencesProvider
			.getInstance();

	/**
	 * Text of the last decoded symbol, kept so onCompleted can report it after the asynchronous
	 * request returns.
	 */
	private String userId = null;
	private FriendListControl mFriendControl;

	static {
		// Runs once when the class is initialised, so the native library is present before
		// onCreate builds the ImageScanner.
		System.loadLibrary("iconv");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scan_qrcode);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		autoFocusHandler = new Handler();
		// Null when Camera.open throws, for example when another app holds the camera.
		mCamera = getCameraInstance();

		mFriendControl = new FriendListControl(this);
		
		/* Instance barcode scanner */
		mScanner = new ImageScanner();
		// Symbology 0 applies the setting to every symbology; a density of 3 makes ZBar sample
		// every third row and column, trading some accuracy for speed.
		mScanner.setConfig(0, Config.X_DENSITY, 3);
		mScanner.setConfig(0, Config.Y_DENSITY, 3);

		CameraPreview mPreview = new CameraPreview(this, mCamera, previewCb,
				autoFocusCB);

		FrameLayout preview = (FrameLayout) findViewById(R.id.fr_activity_scan_qrcode_camera_preview);
		preview.addView(mPreview);

		TextView Header = (TextView) findViewById(R.id.tv_add_friends_header);
		Header.setText(R.string.title_add_friends);

		ImageButton HeaderMenu = (ImageButton) findViewById(R.id.ib_add_friends_menu_back);
		HeaderMenu.setOnClickListener(this);

		ImageButton btnSearch = (ImageButton) findViewById(R.id.ib_add_friends_search);
		btnSearch.setVisibility(View.GONE);

		mScanText = (TextView) findViewById(R.id.tv_activity_scan_qrcode);
		mScanText.setVisibility(View.GONE);

		mScanButton = (LinearLayout) findViewById(R.id.ll_activity_scan_qrcode);
		// Restarts scanning after a result: the frame callback was cleared on success, so it is
		// re-attached, and previewing is set before autoFocus so the focus loop keeps running.
		mScanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (barcodeScanned) {
					barcodeScanned = false;
					mScanText.setText(getString(R.string.scanning));
					mCamera.setPreviewCallback(previewCb);
					mCamera.startPreview();
					previewing = true;
					mCamera.autoFocus(autoFocusCB);
				}
			}
		});

		mMyQrCode = (ImageView) findViewById(R.id.iv_activity_scan_qrcode);
		generateMyQrCode();
	}

	/**
	 * Encodes the stored user id with 500 passed as the bitmap dimension; if encoding throws
	 * WriterException the image view keeps whatever it showed before.
	 */
	private void generateMyQrCode() {
		String qrData = mPreference.getUserId();
		int qrCodeDimention = 500;
		QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qrData, null,
				"TEXT_TYPE", BarcodeFormat.QR_CODE.toString(),
				qrCodeDimention);
		try {
			Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
			mMyQrCode.setImageBitmap(bitmap);
		} catch (WriterException e) {

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Frees the camera for other apps; the null mCamera it leaves is what makes onResume open
		// it again.
		releaseCamera();
	}
	
	@Override
	public void onResume() {
		if (mCamera == null) {
			// If Camera.open fails this is null and setup waits for a later resume.
			mCamera = getCameraInstance();

			// A fresh camera starts in scanning state even if the last session ended on a result.
			barcodeScanned = false;
			if (mCamera == null) {
				// super.onResume must still be called on this early return, or Activity throws
				// SuperNotCalledException.
				super.onResume();
				return;
			}
			mScanText.setText("Scanning...");
			mCamera.setPreviewCallback(previewCb);
			mCamera.startPreview();
			previewing = true;
			mCamera.autoFocus(autoFocusCB);

			// Each reopen adds another preview view to the frame, bound to the new Camera object.
			CameraPreview mPreview = new CameraPreview(this, mCamera, previewCb,
					autoFocusCB);

			FrameLayout preview = (FrameLayout) findViewById(R.id.fr_activity_scan_qrcode_camera_preview);
			preview.addView(mPreview);
		}
		super.onResume();
	}

	/** A safe way to get an instance of the Camera object. */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	/**
	 * Posted one second after each focus completes; it re-focuses only while the preview runs and
	 * a camera is held.
	 */
	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (previewing && mCamera != null)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	/**
	 * Y800 tells ZBar to read the buffer as 8-bit grayscale, one byte per pixel, so a 640x480
	 * preview uses the first 307200 bytes of the frame.
	 */
	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {

			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();
			if (size != null) {
				Image barcode = new Image(size.width, size.height, "Y800");
				barcode.setData(data);

				int result = mScanner.scanImage(barcode);

				// A nonzero result means at least one symbol was found. The callback is cleared
				// and the preview stopped before reading results, so no later frame is scanned and
				// the focus loop ends.
				if (result != 0) {
					previewing = false;
					mCamera.setPreviewCallback(null);
					mCamera.stopPreview();
					SymbolSet syms = mScanner.getResults();
					// Each symbol overwrites the text and userId and sends its own request, so
					// with several symbols the last one's data is what onCompleted returns.
					for (Symbol sym : syms) {
						mScanText.setText(getString(R.string.barcode_result) + " " + sym.getData());
						barcodeScanned = true;
						userId = sym.getData();
						mFriendControl.requestFriend(userId);
					}
				}
			}
		}
	};

	/**
	 * Releases the camera
	 */
	private void releaseCamera() {
		// previewing is cleared first so a pending doAutoFocus does nothing; the callback is
		// detached before release so no frame arrives for a released camera.
		if (mCamera != null) {
			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		// Schedules the next focus one second later whether or not focusing succeeded; with
		// doAutoFocus this forms the loop.
		public void onAutoFocus(boolean success, Camera camera) {
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_add_friends_menu_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCompleted(Object obj, String tag) {
		Toast.makeText(this,getResources().getString(R.string.friend_request_sent),Toast.LENGTH_SHORT).show();
		AddFriendsActivity.analyticsAddFriend(userId, "QRCODE");
		Intent intent = new Intent();
		intent.putExtra(USER_ID, userId);
		setResult(RESULT_OK, intent);
		finish();
		return;
	}

	@Override
	public void onError(Object obj, String tag) {
		// Only shows a toast; the preview stays stopped with barcodeScanned true, so tapping the
		// scan area starts a new scan.
		Toast.makeText(this,getResources().getString(R.string.friend_request_failed),Toast.LENGTH_SHORT).show();
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
