package com.samsung.android.sdk.health.common.connectionmanager;

public class ConnectionManagerUtils {

	/**
	 * Full URL of a request. The port is always written out, since the schemes are registered with the
	 * port known at init time, which may differ from the one set later by setAddress.
	 */
	public static String makeUrl(String host, int port, boolean https, String uri) {
		return (https ? "https://" : "http://") + host + ":" + port + (uri.startsWith("/") ? "" : "/") + uri;
	}
}
