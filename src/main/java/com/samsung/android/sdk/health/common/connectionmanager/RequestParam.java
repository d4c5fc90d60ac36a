package com.samsung.android.sdk.health.common.connectionmanager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Key/value parameters of a request: form fields of a login, or the query string of other requests.
 */
public class RequestParam {
	/**
	 * Parallel lists that addParam keeps the same length. Duplicate keys are kept, and each is
	 * written out in turn.
	 */
	private ArrayList<String> keys = new ArrayList<String>();
	private ArrayList<String> values = new ArrayList<String>();

	/**
	 * Adds a parameter; parameters keep the order they were added in.
	 */
	public void addParam(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int index) {
		return keys.get(index);
	}

	public String getValue(int index) {
		return values.get(index);
	}

	/**
	 * Appends the parameters to the uri as a URL-encoded query string; a null or empty param leaves the uri as it is.
	 */
	public static String makeApiWithParam(String uri, RequestParam param) {
		if (param == null || param.size() == 0) {
			return uri;
		}
		StringBuilder api = new StringBuilder(uri);
		// A uri that already has a query string is extended with '&'. For example, "/a?x=1" plus
		// b=2 gives "/a?x=1&b=2".
		char separator = uri.indexOf('?') < 0 ? '?' : '&';
		try {
			for (int i = 0; i < param.size(); i++) {
				// Keys and values are form-encoded, so "my run" becomes "my+run". A null key or
				// value throws.
				api.append(separator).append(URLEncoder.encode(param.getKey(i), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue(i), "UTF-8"));
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is reached only if the platform is
			// broken.
			throw new IllegalStateException(e);
		}
		return api.toString();
	}
}
