// Stand-in for Facebook SDK 3.x: the states a Session goes through.
package com.facebook;

public enum SessionState {
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED
}
