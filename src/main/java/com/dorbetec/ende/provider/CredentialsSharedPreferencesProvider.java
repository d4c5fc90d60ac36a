/*
 * Holds social-media login state under separate preference keys: a connect flag, the Twitter user
 * token and secret, a Facebook token, and one connected flag per network. Setters and getters pair
 * on the same key. getTwitterToken joins the two Twitter strings into a Scribe Token, and the
 * clear methods reset tokens by saving null through the setters. The constructor is private, so
 * getInstance, which lazily builds one object on the application context, is the only way to get
 * an instance.
 */
package com.dorbetec.ende.provider;

import android.content.Context;

import com.dorbetec.ende.utils.network.ApplicationController;

import org.scribe.model.Token;

public class CredentialsSharedPreferencesProvider extends
		SharedPreferencesProvider {
	private static final String CONNECT_SOCIAL_MEDIA_FLAG = "connect_social_media_flag";
	private static final String TWITTER_USERTOKEN = "twitter_usertoken";
	private static final String TWITTER_TOKENSECRET="twitter_tokensecret";
	private static final String FACEBOOK_TOKEN = "facebook_token";
	
	private static final String CONNECTED_TO_TWITTER = "connected_to_twitter";
	private static final String CONNECTED_TO_FACEBOOK = "connected_to_facebook";
	private static CredentialsSharedPreferencesProvider mInstance;

	private CredentialsSharedPreferencesProvider(Context context) {
		super(context);
	}

	public static CredentialsSharedPreferencesProvider getInstance() {
		if (mInstance == null)
			mInstance = new CredentialsSharedPreferencesProvider(
					ApplicationController.getContexts());
		return mInstance;
	}

	public void setConnect(boolean justconnect) {
		savePreferences(CONNECT_SOCIAL_MEDIA_FLAG, justconnect);
	}

	public void setTwitterUserToken(String usertoken) {
		savePreferences(TWITTER_USERTOKEN, usertoken);
	}

	public void setTwitterTokenSecret(String tokensecret) {
		savePreferences(TWITTER_TOKENSECRET, tokensecret);
	}
	
	public void setFacebookToken(String facebookToken){
		savePreferences(FACEBOOK_TOKEN, facebookToken);
	}

	public boolean getConnectFlag() {
		return loadBooleanPreferences(CONNECT_SOCIAL_MEDIA_FLAG);
	}

	public Token getTwitterToken(){
		// Both parts must be non-null. If either is missing the method returns null rather than a
		// half-filled Token, so callers must check for null before using it.
		if(loadStringPreferences(TWITTER_USERTOKEN)!=null
				&&loadStringPreferences(TWITTER_TOKENSECRET)!=null){
			return new Token(loadStringPreferences(TWITTER_USERTOKEN), loadStringPreferences(TWITTER_TOKENSECRET));
		}else{
			return null;
		}
	}
	public void setTwitterConnected(boolean connected){
		savePreferences(CONNECTED_TO_TWITTER, connected);
	}

	public void setFacebookConnected(boolean connected){
		savePreferences(CONNECTED_TO_FACEBOOK, connected);
	}

	/**
	 * The connected flags are stored apart from the tokens, so clearTwitterToken leaves this flag
	 * unchanged until setTwitterConnected is called.
	 */
	public boolean isConnectedToTwitter(){
		return loadBooleanPreferences(CONNECTED_TO_TWITTER);
	}

	public boolean isConnectedToFacebook(){
		return loadBooleanPreferences(CONNECTED_TO_FACEBOOK);
	}

	public String getFacebookToken(){
		return loadStringPreferences(FACEBOOK_TOKEN);
	}

	/**
	 * Saves null for the secret and then for the user token; once either is null, getTwitterToken
	 * returns null.
	 */
	public void clearTwitterToken(){
		setTwitterTokenSecret(null);
		setTwitterUserToken(null);
	}

	/**
	 * Only the token is reset here; the Facebook connected flag keeps its value.
	 */
	public void clearFacebookToken(){
		setFacebookToken(null);
	}
}
