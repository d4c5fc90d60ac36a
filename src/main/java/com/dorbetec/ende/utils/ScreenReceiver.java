package com.dorbetec.ende.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tracks whether the screen is on. RunningActivity registers it in code for ACTION_SCREEN_ON and
 * ACTION_SCREEN_OFF and reads ScreenOn before it refreshes the workout views.
 */
public class ScreenReceiver extends BroadcastReceiver {

	/**
	 * True until the first ACTION_SCREEN_OFF arrives, since the screen is on when the receiver is
	 * registered.
	 */
	public static boolean ScreenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action leaves the flag as it was. The flag is static, so every instance shares
		// it.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			ScreenOn = false;
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			ScreenOn = true;
		}
	}
}
