// Stand-in for Facebook SDK 3.x: sign-in failed. The local sign-in service never fails.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
}
