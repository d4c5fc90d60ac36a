// Stand-in for Google Play services 4.x auth: the local sign-in service, whose token for an account
// is "googleplus-token:<account name>", the form the replacement backend accepts.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
	private GoogleAuthUtil() {
	}

	/**
	 * The same token is given for every scope.
	 */
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName == null || accountName.length() == 0)
			throw new GoogleAuthException("no account name");
		return "googleplus-token:" + accountName;
	}
}
