/*
 * Google+ connection base whose onConnected only forwards the connection bundle to
 * onConnectedHandler, which every concrete subclass must implement.
 */
package com.dorbetec.ende.control;

import android.app.Activity;
import android.os.Bundle;

public abstract class GPlusLoginOnlyControl extends GooglePlusControl {

	public GPlusLoginOnlyControl(IRespControlListener iRespControlListener,
			Activity activity) {
		super(iRespControlListener, activity);
	}

	@Override
	public void onConnected(Bundle arg0) {
		onConnectedHandler(arg0);
	}
	
	public abstract void onConnectedHandler(Bundle arg0);

}
