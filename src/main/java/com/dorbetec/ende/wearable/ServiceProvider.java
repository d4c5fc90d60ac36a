/*
 * Background service that carries traffic between the wearable link and ServiceControl. A receiver
 * registered in onCreate for the gear action reacts to connection-lost, acknowledgement or data
 * extras. Acknowledgements are echoed straight back, and data is parsed with Gson into a GearModel
 * for processGearRequest. Replies go out as broadcasts on the app action carrying a GEAR_DATA
 * string.
 */
package com.dorbetec.ende.wearable;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dorbetec.ende.wearable.model.GearModel;

public class ServiceProvider extends Service {

    public static final String TAG = ServiceProvider.class.getName();
    public static final String GEAR_DATA = "GEAR_DATA";
    public static final String GEAR_ACKNOWLEDMENT = "GEAR_ACKNOWLEDMENT";
    public static final String GEAR_CONNECTION_LOST = "GEAR_CONNECTION_LOST";
    /**
     * Action the receiver listens on; replies use INTENT_FILTER_CODE_SFIT instead.
     */
    public static final String INTENT_FILTER_CODE_SFIT_GEAR = "com.dorbetec.ende.gear";
    public static final String INTENT_FILTER_CODE_SFIT = "com.dorbetec.ende";

    public static Gson gson;
    /**
     * Static and assigned in onCreate; the receiver reads it when each broadcast arrives.
     */
    public static ServiceControl control;
    private BroadcastReceiver sFitGearReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras are checked in a fixed order, so an intent carrying several of them is
            // handled only for the first match.
            if (intent != null && intent.hasExtra(GEAR_CONNECTION_LOST)) {
                control.onConnectionLost();
            } else if (intent != null && intent.hasExtra(GEAR_ACKNOWLEDMENT)) {
                // A missing acknowledgement value defaults to -1; the id is returned under the
                // same extra key.
                long id = intent.getLongExtra(GEAR_ACKNOWLEDMENT, -1);
                sendAcknowledgementToSFitGear(id);
            } else if (intent != null && intent.hasExtra(GEAR_DATA)) {
                String data = intent.getStringExtra(GEAR_DATA);
                if (!TextUtils.isEmpty(data)) {
                    Log.e(TAG, "Receive data from Sft Gear: " + data);
                    // The catch covers processGearRequest as well as parsing, so any exception
                    // from either is logged and the request is dropped without a reply.
                    try {
                        GearModel requestModel = gson.fromJson(data, GearModel.class);
                        Log.e("Sft Gear data parse : ", gson.toJson(requestModel));
                        control.processGearRequest(requestModel);
                    } catch (Exception e) {
                        Log.e("Gson Exception", "Parser Error " + e.getMessage());
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(sFitGearReceiver, new IntentFilter(ServiceProvider.INTENT_FILTER_CODE_SFIT_GEAR));
        control = new ServiceControl(this);
        gson = new Gson();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(sFitGearReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; this service is reached only through
        // broadcasts.
        return null;
    }

    public void sendBroadcastToSFitGear(String is) {
        Intent i = new Intent(INTENT_FILTER_CODE_SFIT);
        i.putExtra(GEAR_DATA, is);
        sendBroadcast(i);
    }

    public void sendAcknowledgementToSFitGear(long id) {
        Intent i = new Intent(INTENT_FILTER_CODE_SFIT);
        i.putExtra(GEAR_ACKNOWLEDMENT, id);
        sendBroadcast(i);
    }

}
