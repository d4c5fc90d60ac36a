/*
 * Logs the user in through a Facebook SDK session, keeps the access token in shared credentials,
 * and hands it to the inherited server login. loginFacebook opens a session with read permissions.
 * Every later state change goes through the stored status callback to onSessionStateChange, which
 * stores the token, may request publish permission, and then either logs in to the server or
 * reports a social connection. A closed session clears the token and reports a disconnect, and
 * photo posts reuse the cached session.
 */
package com.dorbetec.ende.control;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookAuthorizationException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.dorbetec.ende.LoginActivity;
import com.dorbetec.ende.provider.CredentialsSharedPreferencesProvider;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookControl extends LoginControl implements Request.Callback {

	public static final String REQUEST_FACEBOOK_LOGIN = "REQUEST_FACEBOOK_LOGIN";
	private static final String TAG = FacebookControl.class.getSimpleName();
	private Session.StatusCallback mFacebookCallback;
	private Activity mActivity;
	private IRespControlListener iRespControlListener;
	/**
	 * True only when built from LoginActivity; it skips the publish-permission request, so login
	 * goes straight on to the server step.
	 */
	private boolean mFromLoginActivity = false;
	private ISocialSharingListener iSocialSharingListener;

	public FacebookControl(IRespControlListener respControlListener, Activity activity,
			ISocialSharingListener socialSharingListener) {
		super(respControlListener);
		mActivity = activity;
		if(activity instanceof LoginActivity){
			mFromLoginActivity = true;
		}
		iRespControlListener = respControlListener;
		iSocialSharingListener = socialSharingListener;

		// Kept in a field so getCallback returns the same instance that is registered on the open
		// request.
		mFacebookCallback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				onSessionStateChange(session, state, exception);
			}
		};
	}

	public void loginFacebook(Activity activity) {
		
		List<String> permission = new ArrayList<String>();
        permission.add("user_photos");
        permission.add("user_birthday");
        permission.add("email");
        permission.add("read_friendlists");
		
		// allowLoginUI is true, so the session is always made active and opened, showing login UI
		// when no token is cached.
		openActiveSession(activity, true, mFacebookCallback, permission );
	}

	private Session openActiveSession(Activity activity, boolean allowLoginUI, Session.StatusCallback callback,
			List<String> permissions) {
		Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback);
		// SSO_WITH_FALLBACK tries the installed Facebook app first and falls back to a web dialog.
		openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);

		Session session = (new Session.Builder(activity)).build();
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
			Session.setActiveSession(session);
			session.openForRead(openRequest);
		} else {
			// With no cached token and login UI disallowed, nothing is opened and null is
			// returned.
			session = null;
		}

		return session;
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		String token = null;
		// The error is reported, but processing continues, so the state checks below still run for
		// the same session.
		if (exception instanceof FacebookAuthorizationException) {
			iRespControlListener.onError("Network error. Please check your connection and try again.", REQUEST_FACEBOOK_LOGIN);
		}

		
		if (session.isClosed()) {
			// A closed session clears the stored token and notifies the sharing listener.
			disconnectFacebook();
		} else if (session.isOpened() || session.getState().equals(SessionState.OPENED_TOKEN_UPDATED)) {

			token = session.getAccessToken();
			
			CredentialsSharedPreferencesProvider.getInstance().setFacebookToken(token);

			// outside the login screen, ask for publish permission first
			if (!mFromLoginActivity && !session.getState().equals(SessionState.OPENED_TOKEN_UPDATED) && !session.isClosed()) {
				// Granting publish permission updates the token, so the callback runs again with
				// OPENED_TOKEN_UPDATED and then takes the else branch.
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, Arrays.asList("publish_actions"));
				session.requestNewPublishPermissions(newPermissionsRequest);
			} else {				
				// Server login runs only when the connect flag is false and the stored session id
				// is null or "101"; otherwise the sharing listener is told of the connection and
				// the flag is reset to false.
				if (!CredentialsSharedPreferencesProvider.getInstance().getConnectFlag() && 
						UserSharedPreferencesProvider.getInstance().getSessionId() == null) {
					loginToServer(1, token);
				} else if (!CredentialsSharedPreferencesProvider.getInstance().getConnectFlag() && 
						"101".equals(UserSharedPreferencesProvider.getInstance().getSessionId())){
					loginToServer(1, token);
				} else {
					if (iSocialSharingListener != null) {
						iSocialSharingListener.onConnect("FACEBOOK");
					}
					CredentialsSharedPreferencesProvider.getInstance().setConnect(false);
				}
			}
			Log.v(TAG, "Facebook session opened");
		}
	}

	@Override
	public void onCompleted(Response response) {

	}

	public void logoutFacebook() {
		disconnectFacebook();
		// The local session and token are cleared before the server logout.
		logoutFromServer();
	}

	// disconnect from facebook
	public void disconnectFacebook() {
		// The stored token is cleared and the listener notified even when no cached session
		// exists.
		if (Session.openActiveSessionFromCache(mActivity) != null) {
			Session.openActiveSessionFromCache(mActivity);
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		if (iSocialSharingListener != null) {
			iSocialSharingListener.onDisconnect("FACEBOOK");
		}
		CredentialsSharedPreferencesProvider.getInstance().clearFacebookToken();
	}

	public Session.StatusCallback getCallback() {
		return mFacebookCallback;
	}

	public void updateStatusWithMedia(String message, File picture) {

		try {
			// Uses the cached session from getSession; the message travels as the upload's
			// "message" parameter, and the request runs asynchronously with this object as its
			// callback.
			Request request = Request.newUploadPhotoRequest(getSession(), picture, this);
			Bundle params = request.getParameters();
			params.putString("message", message);
			request.setParameters(params);
			request.executeAsync();

		} catch (FileNotFoundException e) {
		}

	}

	public Session getSession() {
		// Returns null when no cached token can reopen a session.
		Session session = Session.openActiveSessionFromCache(mActivity);
		return session;
	}
}
