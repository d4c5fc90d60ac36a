// Stand-in for Facebook SDK 3.x: how a sign-in is shown. The local sign-in service shows nothing.
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
