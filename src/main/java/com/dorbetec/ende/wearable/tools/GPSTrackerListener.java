/*
 * Callbacks through which GPSTracker hands over Gps snapshots and CONNECTED or WAIT_CONNECTION
 * codes.
 */
package com.dorbetec.ende.wearable.tools;

import com.dorbetec.ende.wearable.model.response.Gps;

public interface GPSTrackerListener {

    void onGPSDataUpdate(Gps gpsData);

    void onGPSStatusChange(int status);
}
