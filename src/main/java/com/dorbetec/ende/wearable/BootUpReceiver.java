/*
 * Starts ServiceProvider as a service whenever this receiver gets a broadcast, using the receiving
 * context; the intent's action is not checked.
 */
package com.dorbetec.ende.wearable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent myIntent = new Intent(context, ServiceProvider.class);
        context.startService(myIntent);
    }
}
