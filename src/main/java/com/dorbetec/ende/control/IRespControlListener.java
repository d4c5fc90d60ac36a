/*
 * Callback contract for the control classes, in which results and errors arrive tagged with a
 * request-type string; onCompleted may throw.
 */
package com.dorbetec.ende.control;

import android.app.Activity;

import java.io.UnsupportedEncodingException;

public interface IRespControlListener {

	public Activity getActivity();
	public void onError(Object obj, String requestType);
	public void onCompleted(Object obj, String requestType) throws UnsupportedEncodingException;

}
