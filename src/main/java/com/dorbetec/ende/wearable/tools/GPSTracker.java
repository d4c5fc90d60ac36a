/*
 * Wraps the LocationManager's GPS provider. startUsingGPS creates a Gps snapshot and registers
 * this instance for location updates and satellite status events; the resulting callbacks update
 * that snapshot and push it, along with connection-state codes, to a single GPSTrackerListener. A
 * fix is stored in currentLocation only while not paused and only when isBetterLocation prefers
 * it, and pauseUsingGPS and resumeUsingGPS just flip a flag. isGPSEnabled is shared state: the
 * provider and status callbacks write it, and it is read when grading signal quality from
 * accuracy. stopUsingGPS unregisters everything, drops the listener and returns to the paused
 * state.
 */
package com.dorbetec.ende.wearable.tools;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.SystemClock;

import com.dorbetec.ende.wearable.model.response.Gps;

import java.util.Iterator;

public class GPSTracker implements LocationListener, GpsStatus.Listener {

    /**
     * Status codes written into the Gps snapshot. The first three reuse LocationProvider's values
     * 1, 0 and 2, so PAUSE = 3 does not collide with them; PAUSE marks fixes that arrive while
     * paused.
     */
    public static final int TEMPORARILY_UNAVAILABLE = LocationProvider.TEMPORARILY_UNAVAILABLE;
    public static final int OUT_OF_SERVICE = LocationProvider.OUT_OF_SERVICE;
    public static final int AVAILABLE = LocationProvider.AVAILABLE;
    public static final int PAUSE = 3;

    /**
     * The only two values ever passed to GPSTrackerListener.onGPSStatusChange.
     */
    public static final int CONNECTED = 2000;
    public static final int WAIT_CONNECTION = 2001;

    /**
     * Signal grades derived from fix accuracy in meters: at most 10 is HIGH, at most 30 MEDIUM, at
     * most 100 LOW.
     */
    public static final int GPS_LEVEL_HIGH = 1003;
    public static final int GPS_LEVEL_MEDIUM = 1002;
    public static final int GPS_LEVEL_LOW = 1001;
    public static final int GPS_LEVEL_LOST = 1000;
    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1; // 1 meters
    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 5 * 1; // 5 seconds
    /**
     * Window used by isBetterLocation to call a fix significantly newer or older, 120000 ms.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    // Declaring a Location Manager
    private LocationManager locationManager;
    // flag for GPS Status
    boolean isGPSEnabled = false;

    /**
     * Starts true, so fixes are reported with status PAUSE and not stored until resumeUsingGPS is
     * called.
     */
    boolean isPause = true;

    /**
     * Best fix accepted so far; isBetterLocation compares against it and getGPSLevel grades it.
     */
    private Location currentLocation; // Location
    double latitude = -6.2181306; // Latitude
    double longitude = 106.8935564; // Longitude

    private GPSTrackerListener trackerListener;

    /**
     * A single mutable snapshot, created by startUsingGPS, that each location callback updates and
     * hands to the listener. The callbacks dereference it, so startUsingGPS, not getLocation
     * alone, has to run before updates arrive.
     */
    private Gps currentGps;

    // Time of the last waiting event
    long lastOnWaiting;
    // Time of the last connected event
    long lastOnConnected;
    /**
     * Latest satellite status, refreshed on each GPS_EVENT_SATELLITE_STATUS event.
     */
    private GpsStatus mStatus;


    // The context
    private final Context mContext;

    public GPSTracker(Context context) {
        // Only looks up the LocationManager; nothing is registered until getLocation runs.
        this.mContext = context;
        locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Function to get the user's current location
     *
     * @return the last known GPS location, or null
     */
    public Location getLocation() {
        try {
            // Clearing the cached fix first means the result is the provider's last known
            // location, or null when the provider is disabled or a call fails.
            currentLocation = null;
            if (canGetLocation() && currentLocation == null) {

                System.out.println("############## get GPS");
                // Registers this instance for both satellite status events and GPS updates, with a
                // 5000 ms minimum interval and a 1 m minimum distance.
                locationManager.addGpsStatusListener(this);
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                if (locationManager != null) {
                    System.out.println("############## get last known");
                    // getLastKnownLocation returns null when the provider has no cached fix.
                    currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }

        } catch (Exception e) {
            // Any exception, for example a SecurityException when location permission is not
            // granted, is printed, and the method falls through to return currentLocation.
            e.printStackTrace();
        }

        return currentLocation;
    }

    public Location startUsingGPS() {
        // A fresh snapshot replaces any earlier one before registering, so values from a previous
        // session are not carried into it.
        currentGps = new Gps();
        getLocation();
        return currentLocation;
    }

    /**
     * Stop using GPS listener Calling this function will stop using GPS in your
     * app
     */
    public void stopUsingGPS() {
        if (locationManager != null) {
            // Unregisters both callbacks that getLocation registered.
            locationManager.removeUpdates(this);
            locationManager.removeGpsStatusListener(this);
        }
        // Because the listener is dropped and isPause is reset, a restarted session needs
        // setTrackerListener again to receive anything and resumeUsingGPS again before fixes are
        // stored.
        trackerListener = null;
        isGPSEnabled = false;
        isPause = true;
        currentLocation = null;
    }

    /**
     * Function untuk memberhentikan pengambilan data lokasi
     */
    public void pauseUsingGPS() {
        // Only the flag changes: updates keep arriving and are reported with status PAUSE.
        isPause = true;
    }

    /**
     * Function untuk mengaktifkan pengambilan data lokasi
     */
    public void resumeUsingGPS() {
        // Later fixes are once again filtered by isBetterLocation and stored.
        isPause = false;
    }

    /**
     * Function to check GPS enabled
     *
     * @return boolean
     */
    public boolean canGetLocation() {
        // Queries the provider on each call and caches the answer in isGPSEnabled, which
        // getGPSLevel and onLocationChanged also read; the provider callbacks below overwrite it
        // as the provider state changes.
        this.isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        return this.isGPSEnabled;
    }

    public int getGPSLevel() {
        // Grades the stored fix, not the latest reading. For example, an accuracy of 25 m gives
        // GPS_LEVEL_MEDIUM and 150 m stays GPS_LEVEL_LOST; a missing fix, a fix without accuracy
        // or a disabled provider also gives LOST.
        int gpsLevel = GPS_LEVEL_LOST;
        if (currentLocation != null && currentLocation.hasAccuracy() && isGPSEnabled) {
            float accuracy = currentLocation.getAccuracy();
            if (accuracy <= 10) {
                gpsLevel = GPS_LEVEL_HIGH;
            } else if (accuracy <= 30) {
                gpsLevel = GPS_LEVEL_MEDIUM;
            } else if (accuracy <= 100) {
                gpsLevel = GPS_LEVEL_LOW;
            }
        }
        return gpsLevel;

    }

    public void setTrackerListener(GPSTrackerListener trackerListener) {
        this.trackerListener = trackerListener;
    }

    public GPSTrackerListener getTrackerListener() {
        return trackerListener;
    }

    @Override
    public void onLocationChanged(Location location) {
        // While paused, only the status is set; currentLocation and the snapshot's coordinates
        // stay as they were.
        if (isPause) {
            currentGps.setGpsStatus(PAUSE);
        } else if (isBetterLocation(location, currentLocation)) {
            currentLocation = location;
            currentGps.setGpsStatus(AVAILABLE);
            currentGps.setLatitude(currentLocation.getLatitude());
            currentGps.setLongitude(currentLocation.getLongitude());
            currentGps.setSpeed(currentLocation.getSpeed());
        }
        // The level is graded from this reading even when it was paused or rejected, so it can
        // differ from getGPSLevel. An accuracy above 100 m leaves the previous level in place,
        // while a missing accuracy or a disabled provider sets LOST.
        if (location.hasAccuracy() && isGPSEnabled) {
            float accuracy = location.getAccuracy();
            if (accuracy <= 10) {
                currentGps.setGpsLevel(GPS_LEVEL_HIGH);
            } else if (accuracy <= 30) {
                currentGps.setGpsLevel(GPS_LEVEL_MEDIUM);
            } else if (accuracy <= 100) {
                currentGps.setGpsLevel(GPS_LEVEL_LOW);
            }
        } else {
            currentGps.setGpsLevel(GPS_LEVEL_LOST);
        }
        // The listener is notified on every update, including paused and rejected ones.
        if (trackerListener != null) {
            trackerListener.onGPSDataUpdate(currentGps);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Only GPS provider changes are handled. OUT_OF_SERVICE clears isGPSEnabled without
        // notifying the listener, unlike the other two cases.
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            switch (status) {
                case TEMPORARILY_UNAVAILABLE:
                    isGPSEnabled = false;
                    if (trackerListener != null) {
                        trackerListener.onGPSStatusChange(WAIT_CONNECTION);
                    }
                    break;
                case OUT_OF_SERVICE:
                    isGPSEnabled = false;
                    break;
                case AVAILABLE:
                    isGPSEnabled = true;
                    if (trackerListener != null) {
                        trackerListener.onGPSStatusChange(CONNECTED);
                    }
                    break;
            }
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // STARTED and FIRST_FIX report state directly and stamp the times used by the 3-second
        // debounce; satellite status events go through that debounce.
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                if (trackerListener != null) {
                    trackerListener.onGPSStatusChange(WAIT_CONNECTION);
                }
                System.out.println("TAG - GPS searching: ");
                lastOnWaiting = SystemClock.elapsedRealtime();
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                System.out.println("TAG - GPS Stopped");
                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                if (trackerListener != null) {
                    trackerListener.onGPSStatusChange(CONNECTED);
                }
                lastOnConnected = SystemClock.elapsedRealtime();
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                // Passing null makes getGpsStatus allocate a new GpsStatus each time instead of
                // refilling an existing one.
                mStatus = locationManager.getGpsStatus(null);
                if (mStatus != null) {
                    Iterable<GpsSatellite> satellites = mStatus
                            .getSatellites();
                    Iterator<GpsSatellite> sat = satellites
                            .iterator();
                    // Checks every satellite, then reports one status per event: CONNECTED if any
                    // satellite is used in the fix, otherwise WAIT_CONNECTION.
                    boolean anyUsedInFix = false;
                    while (sat.hasNext()) {
                        GpsSatellite satellite = sat.next();
                        if (satellite.usedInFix()) {
                            anyUsedInFix = true;
                        }
                    }
                    if (anyUsedInFix) {
                        listenGPSOnConnected();
                    } else {
                        listenGPSONwaiting();
                    }
                }
                break;
        }
    }

    private void emulateGPS() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isGPSEnabled) {
                    if (!isPause) {
                        currentGps.setGpsStatus(AVAILABLE);
                        currentGps.setLatitude(latitude);
                        currentGps.setLongitude(longitude);
                        currentGps.setSpeed(13.42);
                        longitude += 0.00005;
                    } else {
                        currentGps.setGpsStatus(PAUSE);
                    }
                    currentGps.setGpsLevel(GPS_LEVEL_MEDIUM);
                    trackerListener.onGPSDataUpdate(currentGps);
                    try {
                        Thread.sleep(750);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    private void listenGPSOnConnected() {
        // Stamps the connected time, then reports CONNECTED only if more than 3000 ms have passed
        // since the last waiting event. For example, with waiting at 10.0 s, a used-satellite
        // event at 12.0 s stays silent, one at 13.5 s reports CONNECTED, and each later qualifying
        // event reports it again.
        lastOnConnected = SystemClock.elapsedRealtime();
        if ((SystemClock.elapsedRealtime() - lastOnWaiting) > 3000) {
            if (trackerListener != null) {
                trackerListener.onGPSStatusChange(CONNECTED);
            }
        }
    }

    private void listenGPSONwaiting() {
        // Mirror of listenGPSOnConnected: WAIT_CONNECTION is reported only when the last connected
        // event is more than 3000 ms old, so one status event without a used satellite right after
        // a fix does not flip the state.
        lastOnWaiting = SystemClock.elapsedRealtime();
        if ((SystemClock.elapsedRealtime() - lastOnConnected) > 3000) {
            if (trackerListener != null) {
                trackerListener.onGPSStatusChange(WAIT_CONNECTION);
            }
        }
    }


    @Override
    public void onProviderEnabled(String provider) {
        // Keeps isGPSEnabled in step with the GPS provider being switched on; other providers are
        // ignored.
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            isGPSEnabled = true;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Clears isGPSEnabled when the GPS provider is switched off, which makes later readings
        // grade as GPS_LEVEL_LOST.
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            isGPSEnabled = false;
        }
    }

    /**
     * Determines whether one Location reading is better than the current
     * Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare
     *                            the new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean isBetterLocation = false;
        if (currentBestLocation == null) {
            // A new location is always better than no location
            isBetterLocation = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // getTime gives fix timestamps in milliseconds, so a delta of 150000 counts as
            // significantly newer and -150000 as significantly older.
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location, use
            // the new location
            // because the user has likely moved
            if (isSignificantlyNewer) {
                isBetterLocation = true;
                // If the new location is more than two minutes older, it must be
                // worse
            } else if (isSignificantlyOlder) {
                isBetterLocation = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
                        .getAccuracy());
                // The float difference is truncated to int, so a gap under 1 m counts as equal
                // accuracy; for example, 12.6 m against 12.0 m gives 0.
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Determine location quality using a combination of timeliness and
                // accuracy
                if (isMoreAccurate) {
                    isBetterLocation = true;
                } else if (isNewer && !isLessAccurate) {
                    isBetterLocation = true;
                } else if (isNewer && !isSignificantlyLessAccurate) {
                    // Worked example: the current fix is 20 m and a new fix comes 10 s later at
                    // 150 m, giving a delta of 130, which is less accurate but not by more than
                    // 200, so it is accepted. At 250 m the delta of 230 rejects it unless the fix
                    // is over two minutes newer.
                    isBetterLocation = true;
                }
            }
        }
        return isBetterLocation;
    }
}
