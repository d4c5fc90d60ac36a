// Stand-in for Facebook SDK 3.x: a session of the local sign-in service. Opening signs in one local
// account ("user" unless a test sets another) with the token "facebook-token:<account name>", the
// form the replacement backend accepts. The token is cached in the app's preferences; callbacks
// run on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {
	private static final String PREFERENCES = "com.facebook.Session";
	private static final String KEY_TOKEN = "token";
	private static String sAccountName = "user";
	private static Session sActiveSession;

	private final SharedPreferences mCache;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private SessionState mState;
	private String mAccessToken;

	private Session(Context context) {
		mCache = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		mAccessToken = mCache.getString(KEY_TOKEN, null);
		mState = mAccessToken == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
	}

	/**
	 * For tests only: the name of the local account signed in from now on.
	 */
	public static void setAccountName(String accountName) {
		sAccountName = accountName;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	/**
	 * With a cached token, opens a new session on it, makes it the active one and returns it;
	 * otherwise returns null.
	 */
	public static Session openActiveSessionFromCache(Context context) {
		Session session = new Session(context);
		if (session.mAccessToken == null)
			return null;
		session.mState = SessionState.OPENED;
		setActiveSession(session);
		return session;
	}

	public SessionState getState() {
		return mState;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return mState == SessionState.CLOSED;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	/**
	 * Signs the local account in at once (no login screen) and reports OPENED.
	 */
	public void openForRead(OpenRequest request) {
		if (request.mCallback != null && !mCallbacks.contains(request.mCallback))
			mCallbacks.add(request.mCallback);
		mAccessToken = "facebook-token:" + sAccountName;
		mCache.edit().putString(KEY_TOKEN, mAccessToken).commit();
		changeState(SessionState.OPENED);
	}

	/**
	 * Granted at once; reports OPENED_TOKEN_UPDATED.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (!isOpened())
			throw new UnsupportedOperationException("the session is not open");
		changeState(SessionState.OPENED_TOKEN_UPDATED);
	}

	/**
	 * Closes the session, forgets the cached token and reports CLOSED.
	 */
	public void closeAndClearTokenInformation() {
		mAccessToken = null;
		mCache.edit().remove(KEY_TOKEN).commit();
		changeState(SessionState.CLOSED);
	}

	/**
	 * No sign-in screen is ever started, so no result belongs to the session.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void changeState(final SessionState state) {
		mState = state;
		for (final StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, state, null);
				}
			});
		}
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {
		private final Context mContext;

		public Builder(Context context) {
			mContext = context;
		}

		public Session build() {
			return new Session(mContext);
		}
	}

	public static class OpenRequest {
		private StatusCallback mCallback;

		public OpenRequest(Activity activity) {
		}

		/**
		 * Every permission asked for is granted, so none is kept.
		 */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}

	public static class NewPermissionsRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
		}
	}
}
