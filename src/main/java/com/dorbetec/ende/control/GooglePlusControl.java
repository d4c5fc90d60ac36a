package com.dorbetec.ende.control;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;

/**
 * Handles Google+ sign-in, server login with the account's token, and revoking access. The host
 * activity passes its onStart, onStop and onActivityResult here. Sign-in resolutions come back to
 * the host with request code 1, which HomeActivity also treats as a Google+ sign-in.
 */
public class GooglePlusControl extends LoginControl implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		GetGoogleTokenTask.OnGetGoogleTokenListener {

	public static final String REQUEST_GOOGLE_LOGIN = "REQUEST_GOOGLE_LOGIN";
	private static final String TAG = GooglePlusControl.class.getSimpleName();
	/**
	 * onActivityResult ignores every other request code, including the 0 used for the error
	 * dialog.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 1;
	private Activity mActivity;
	private IRespControlListener iRespControlListener;
	private PlusClient mPlusClient;
	private ConnectionResult mConnectionResult;
	// The user asked to sign in; cleared when the token is requested.
	private boolean mSignInClicked = false;
	// A resolution or consent screen is showing, so its result is awaited.
	private boolean mIntentInProgress = false;
	// Access is to be revoked as soon as the client connects.
	private boolean mRevokeOnConnect = false;

	public GooglePlusControl(IRespControlListener respControlListener, Activity activity) {
		super(respControlListener);
		mActivity = activity;
		iRespControlListener = respControlListener;
		// This object gets both the connection and the failure callbacks.
		mPlusClient = new PlusClient.Builder(activity, this, this).build();
	}

	public void onStart() {
		// Connecting at start lets an account that was already signed in reach onConnected, but
		// the token is fetched only after a sign-in click.
		mPlusClient.connect();
	}

	public void onStop() {
		if (mPlusClient.isConnected()) {
			mPlusClient.disconnect();
		}
	}

	/**
	 * Connects first when needed; the token is fetched once the client is connected, and then
	 * sent to the server with loginToServer(2, token).
	 */
	public void signInWithGplus() {
		mSignInClicked = true;
		// Connected: fetch the token now. A stored failure: resolve it. Neither: connect, and
		// onConnected or onConnectionFailed continues.
		if (mPlusClient.isConnected()) {
			getToken();
		} else if (mConnectionResult != null) {
			resolveSignInError();
		} else {
			mPlusClient.connect();
		}
	}

	private void resolveSignInError() {
		// With no resolution, the click is dropped and only Play Services' error dialog is shown.
		if (mConnectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				mConnectionResult.startResolutionForResult(mActivity, REQUEST_CODE_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				// The intent was cancelled before it was sent; try to connect again.
				mIntentInProgress = false;
				mConnectionResult = null;
				mPlusClient.connect();
			}
		} else {
			mSignInClicked = false;
			GooglePlayServicesUtil.getErrorDialog(mConnectionResult.getErrorCode(), mActivity, 0).show();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SIGN_IN) {
			return;
		}
		// Back from a sign-in resolution or from the consent screen of GoogleAuthUtil.
		mSignInClicked = (resultCode == Activity.RESULT_OK);
		mIntentInProgress = false;
		mConnectionResult = null;
		// After an OK result, the reconnect reaches onConnected and fetches the token. After a
		// cancel, the click is cleared, so a failed connect only stores its result.
		if (!mPlusClient.isConnected()) {
			mPlusClient.connect();
		} else if (mSignInClicked) {
			getToken();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		mConnectionResult = null;
		// A pending revoke runs instead of a sign-in.
		if (mRevokeOnConnect) {
			mRevokeOnConnect = false;
			revokeGplusAccess();
		} else if (mSignInClicked) {
			getToken();
		}
	}

	@Override
	public void onDisconnected() {
		Log.v(TAG, "Google+ disconnected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Not signed in: nothing to revoke.
		mRevokeOnConnect = false;
		// Failures during a resolution or consent screen are ignored, so a second screen never
		// starts over the first.
		if (!mIntentInProgress) {
			mConnectionResult = result;
			if (mSignInClicked) {
				resolveSignInError();
			}
		}
	}

	private void getToken() {
		// Cleared before the task starts, so a later onConnected does not fetch a second token.
		mSignInClicked = false;
		new GetGoogleTokenTask(this, mActivity, mPlusClient).execute();
	}

	@Override
	public void onGoogleTokenResult(String token) {
		if (token != null) {
			loginToServer(2, token);
		} else if (!mIntentInProgress) {
			iRespControlListener.onError("Network error. Please check your connection and try again.", REQUEST_GOOGLE_LOGIN);
		}
	}

	/**
	 * Called on the token task's background thread. The consent screen is shown from the UI
	 * thread and its result comes back through onActivityResult, which asks for the token again.
	 */
	@Override
	public void onGoogleTokenFailed(Exception e) {
		// Other exceptions get no handling here.
		if (e instanceof UserRecoverableAuthException) {
			// Set before the screen is posted, so this counts as in progress.
			mIntentInProgress = true;
			final Intent consent = ((UserRecoverableAuthException) e).getIntent();
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mActivity.startActivityForResult(consent, REQUEST_CODE_SIGN_IN);
				}
			});
		}
	}

	/**
	 * Revokes the app's access and signs the account out. A client that is not connected yet
	 * is connected first, and the revoke follows in onConnected.
	 */
	public void revokeGplusAccess() {
		if (mPlusClient.isConnected()) {
			mPlusClient.revokeAccessAndDisconnect(new PlusClient.OnAccessRevokedListener() {
				@Override
				public void onAccessRevoked(ConnectionResult status) {
					Log.v(TAG, "Google+ access revoked");
				}
			});
		} else {
			// onConnected sees this flag and revokes. A failed connect clears it.
			mRevokeOnConnect = true;
			mPlusClient.connect();
		}
	}
}
