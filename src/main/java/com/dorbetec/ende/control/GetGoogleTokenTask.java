/*
 * Fetches a Google OAuth token for the PlusClient's account on a background thread and hands it to
 * the listener on the UI thread. The result is null whenever GoogleAuthUtil.getToken fails for any
 * reason.
 */
package com.dorbetec.ende.control;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.plus.PlusClient;

import java.io.IOException;

public class GetGoogleTokenTask extends AsyncTask<Void, Void, String> {

	private OnGetGoogleTokenListener mListener;
	private Context mContext;
	private PlusClient mGooglePlusClient;
	private static final String SCOPE = "oauth2:server:client_id:YOUR_CLIENT_ID.apps.googleusercontent.com:api_scope:https://www.googleapis.com/auth/plus.login";
	private static final String SCHEMAS = "http://schemas.google.com/AddActivity http://schemas.google.com/BuyActivity";

	public GetGoogleTokenTask(OnGetGoogleTokenListener listener,
			Context context, PlusClient googlePlusClient) {
		this.mListener = listener;
		this.mContext = context;
		this.mGooglePlusClient = googlePlusClient;
	}

	@Override
	protected String doInBackground(Void... params) {
		Bundle appActivities = new Bundle();
		appActivities.putString("request_visible_actions", SCHEMAS);
		String mToken = null;
		try {
			mToken = GoogleAuthUtil.getToken(mContext,
					this.mGooglePlusClient.getAccountName(), SCOPE);
		} catch (UserRecoverableAuthException userRecoverableException) {
			// Runs on the background thread. onPostExecute still follows with a null token, so in
			// this case the listener receives both onGoogleTokenFailed and onGoogleTokenResult.
			mListener.onGoogleTokenFailed(userRecoverableException);
		} catch (IOException | GoogleAuthException e) {
			// token stays null on other failures
		}
		return mToken;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Runs on the UI thread after doInBackground; a null result means no token was obtained.
		mListener.onGoogleTokenResult(result);
	}

	public interface OnGetGoogleTokenListener {
		void onGoogleTokenResult(String token);

		void onGoogleTokenFailed(Exception e);
	}

}
