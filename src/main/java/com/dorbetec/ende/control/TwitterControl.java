package com.dorbetec.ende.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorbetec.ende.provider.CredentialsSharedPreferencesProvider;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Handles Twitter sign-in (OAuth 1.0a, with Twitter's sign-in page shown in a WebView dialog),
 * server login with the token pair, disconnecting, and status posts. Like FacebookControl, it
 * logs in to the server only when no account is being linked for sharing.
 */
public class TwitterControl extends LoginControl {

	public static final String REQUEST_TWITTER_LOGIN = "REQUEST_TWITTER_LOGIN";
	private static final String TAG = TwitterControl.class.getSimpleName();
	/**
	 * The app's key pair signs every request, both token requests and status posts.
	 */
	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	/**
	 * Twitter sends the sign-in page here when the user has answered. The WebView catches this
	 * address and never loads it.
	 */
	private static final String CALLBACK_URL = "x-oauthflow-twitter://callback";
	private static final String URL_UPDATE_STATUS = "https://api.twitter.com/1.1/statuses/update.json";
	private static final String URL_UPDATE_STATUS_WITH_MEDIA = "https://api.twitter.com/1.1/statuses/update_with_media.json";
	private static final String NETWORK_ERROR = "Network error. Please check your connection and try again.";
	private OAuthService mService;
	private Activity mActivity;
	private IRespControlListener iRespControlListener;
	private ISocialSharingListener iSocialSharingListener;

	public TwitterControl(IRespControlListener respControlListener, Activity activity,
			ISocialSharingListener socialSharingListener) {
		super(respControlListener);
		mActivity = activity;
		iRespControlListener = respControlListener;
		iSocialSharingListener = socialSharingListener;

		// Twitter redirects the sign-in page to this callback, and the WebView watches for the
		// same CALLBACK_URL.
		mService = new ServiceBuilder().provider(TwitterApi.class)
				.apiKey(CONSUMER_KEY).apiSecret(CONSUMER_SECRET)
				.callback(CALLBACK_URL).build();
	}

	/**
	 * Gets a request token, shows Twitter's sign-in page, and on approval trades the verifier for
	 * the access token (see onAccessToken). Every network step runs off the main thread.
	 */
	public void startAuth() {
		new AsyncTask<Void, Void, Token>() {
			@Override
			protected Token doInBackground(Void... params) {
				try {
					return mService.getRequestToken();
				} catch (OAuthException | IllegalArgumentException e) {
					// IllegalArgumentException: the reply had an empty body
					Log.e(TAG, "Twitter request token failed: " + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(Token requestToken) {
				if (requestToken == null) {
					iRespControlListener.onError(NETWORK_ERROR, REQUEST_TWITTER_LOGIN);
				} else if (!mActivity.isFinishing()) {
					showAuthDialog(requestToken);
				}
			}
		}.execute();
	}

	private void showAuthDialog(final Token requestToken) {
		final Dialog dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(mActivity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every other address loads in the WebView as usual.
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				dialog.dismiss();
				// A refusal comes back with "denied" instead of a verifier.
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				if (verifier == null) {
					disconnectTwitter();
				} else {
					// The verifier is only valid together with the request token it was issued
					// for.
					getAccessToken(requestToken, verifier);
				}
				return true;
			}
		});
		// Closing the page with back counts as a refusal.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				disconnectTwitter();
			}
		});
		dialog.setContentView(webView);
		// The page is built from the request token, so the callback's verifier belongs to that
		// token.
		webView.loadUrl(mService.getAuthorizationUrl(requestToken));
		dialog.show();
		// Set after show(), so the dialog fills the screen.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void getAccessToken(final Token requestToken, final String verifier) {
		new AsyncTask<Void, Void, Token>() {
			@Override
			protected Token doInBackground(Void... params) {
				try {
					return mService.getAccessToken(requestToken, new Verifier(verifier));
				} catch (OAuthException | IllegalArgumentException e) {
					// IllegalArgumentException: the reply had an empty body
					Log.e(TAG, "Twitter access token failed: " + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(Token accessToken) {
				if (accessToken == null) {
					iRespControlListener.onError(NETWORK_ERROR, REQUEST_TWITTER_LOGIN);
				} else {
					onAccessToken(accessToken);
				}
			}
		}.execute();
	}

	/**
	 * The token pair is saved first. Server login happens when the connect flag is off and the
	 * session id is either null or "101"; otherwise the account is only being linked for sharing.
	 */
	private void onAccessToken(Token accessToken) {
		// Saved before the branch, so the pair is stored both for login and for sharing.
		CredentialsSharedPreferencesProvider.getInstance().setTwitterUserToken(accessToken.getToken());
		CredentialsSharedPreferencesProvider.getInstance().setTwitterTokenSecret(accessToken.getSecret());

		String sessionId = UserSharedPreferencesProvider.getInstance().getSessionId();
		if (!CredentialsSharedPreferencesProvider.getInstance().getConnectFlag()
				&& (sessionId == null || "101".equals(sessionId))) {
			// The pair is sent as one string, "token,secret", e.g. "abc,xyz".
			loginToServer(3, accessToken.getToken() + "," + accessToken.getSecret());
		} else {
			if (iSocialSharingListener != null) {
				iSocialSharingListener.onConnect("TWITTER");
			}
			// The connect flag is cleared, so the next sign-in logs in to the server unless the
			// flag is set again.
			CredentialsSharedPreferencesProvider.getInstance().setConnect(false);
		}
		Log.v(TAG, "Twitter access token received");
	}

	/**
	 * The Twitter session is dropped before the server logout is sent.
	 */
	public void logoutTwitter() {
		disconnectTwitter();
		logoutFromServer();
	}

	// disconnect from twitter
	public void disconnectTwitter() {
		// Also called when the user refuses or cancels, so the listener hears onDisconnect then as
		// well.
		if (iSocialSharingListener != null) {
			iSocialSharingListener.onDisconnect("TWITTER");
		}
		CredentialsSharedPreferencesProvider.getInstance().clearTwitterToken();
	}

	public void updateStatus(String message) {
		new PostStatusTask(message, null).execute();
	}

	/**
	 * A missing picture ends the post quietly, and nothing is sent.
	 */
	public void updateStatusWithMedia(String message, File picture) {
		new PostStatusTask(message, picture).execute();
	}

	/**
	 * Posts a status, with the picture when one is given, signed with the stored token pair. The
	 * reply is only logged.
	 */
	private class PostStatusTask extends AsyncTask<Void, Void, Void> {
		private String mMessage;
		private File mPicture;

		PostStatusTask(String message, File picture) {
			mMessage = message;
			mPicture = picture;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Token token = CredentialsSharedPreferencesProvider.getInstance().getTwitterToken();
			// With no stored token pair, nothing is sent and nothing is reported.
			if (token == null) {
				return null;
			}
			try {
				OAuthRequest request;
				if (mPicture == null) {
					request = new OAuthRequest(Verb.POST, URL_UPDATE_STATUS);
					// Body parameters are included in the OAuth signature.
					request.addBodyParameter("status", mMessage);
				} else {
					// Multipart parts are not part of the OAuth signature.
					MultipartEntity entity = new MultipartEntity();
					entity.addPart("status", new StringBody(mMessage, Charset.forName("UTF-8")));
					entity.addPart("media[]", new FileBody(mPicture));
					// OAuthRequest takes a byte payload, so the whole multipart body, picture
					// included, is built in memory first.
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					entity.writeTo(body);
					request = new OAuthRequest(Verb.POST, URL_UPDATE_STATUS_WITH_MEDIA);
					// This content type holds the multipart boundary, so it must come from the
					// same entity that wrote the body.
					request.addHeader("Content-Type", entity.getContentType().getValue());
					request.addPayload(body.toByteArray());
				}
				mService.signRequest(token, request);
				Response response = request.send();
				// Only the reply code is logged. An error reply from Twitter reaches no listener.
				Log.v(TAG, "Twitter status posted: " + response.getCode());
			} catch (IOException e) {
				// A missing or unreadable picture ends up here before anything is sent.
				Log.e(TAG, "Twitter picture not read: " + e.getMessage());
			} catch (OAuthException e) {
				Log.e(TAG, "Twitter status failed: " + e.getMessage());
			}
			return null;
		}
	}
}
