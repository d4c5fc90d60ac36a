// Stand-in for Google Play services 4.x plus: the local sign-in service. It signs in one local
// account ("user" unless a test sets another) and always connects, reporting on the main thread.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient {
	private static String sAccountName = "user";

	private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mConnected;

	private PlusClient(GooglePlayServicesClient.ConnectionCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	/**
	 * For tests only: the name of the local account signed in from now on.
	 */
	public static void setAccountName(String accountName) {
		sAccountName = accountName;
	}

	public void connect() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mConnected = true;
				mCallbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public String getAccountName() {
		return sAccountName;
	}

	/**
	 * Signs out and disconnects; the listener hears of it on the main thread.
	 */
	public void revokeAccessAndDisconnect(final OnAccessRevokedListener listener) {
		mConnected = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onAccessRevoked(new ConnectionResult(ConnectionResult.SUCCESS, null));
			}
		});
	}

	public interface OnAccessRevokedListener {
		void onAccessRevoked(ConnectionResult status);
	}

	public static class Builder {
		private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
			// The failure listener is dropped, since connect here never fails; Play services
			// reports failures to it.
			mCallbacks = callbacks;
		}

		public PlusClient build() {
			return new PlusClient(mCallbacks);
		}
	}
}
