/*
 * Runs a started background service that tracks a workout: it keeps a running timer, counts steps
 * from the accelerometer and listens for location fixes, broadcasting results locally. onCreate
 * sets up the location manager, one shared broadcast intent and the step detector. onStartCommand
 * reads limits from the start intent, resumes the timer from the stored elapsed time, registers
 * the accelerometer and asks for a fix. Timer ticks go out every second on a separate timer
 * intent. Steps, GPS quality, distance, speed, pace and calories are put on one static intent that
 * is re-sent after each step or fix, so its extras persist between broadcasts. Elapsed time, steps
 * and running averages are written to RunningSharedProvider so a later start continues from them,
 * and onDestroy stops the timer, location updates and sensors.
 */
package com.dorbetec.ende.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dorbetec.ende.model.DistanceDurationModel;
import com.dorbetec.ende.model.FinishRunContent;
import com.dorbetec.ende.model.RunningData;
import com.dorbetec.ende.provider.RunningSharedProvider;
import com.dorbetec.ende.utils.LimitedQueue;
import com.dorbetec.ende.utils.LocationUtils;
import com.dorbetec.ende.utils.NonKitkatStepDetector;
import com.dorbetec.ende.utils.StepDetectorInterface;
import com.dorbetec.ende.utils.Utils;

import java.util.Timer;

public class LocationTrackService extends Service implements
        SensorEventListener, LocationListener {


    private static final String TAG = LocationTrackService.class.getSimpleName();
    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1;

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 5;
    /**
     * Public and static, so the best fix survives service restarts and is visible to other
     * classes; onLocationChanged replaces it only when isBetterLocation accepts the new fix.
     */
    public static Location currentBestLocation;
    /**
     * One intent, created in onCreate and reused for every data broadcast; extras put on it stay
     * until overwritten or removed, so each broadcast carries the latest value of every field set
     * so far.
     */
    private static Intent intent;
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    public static final String BROADCAST_INTENT = "com.dorbetec.ende.broadcast";
    public static final String BROADCAST_TIMER = "com.dorbetec.ende.timer";
    public static final String MAX_DISTANCE_EVENT = "maxdistance";
    public static final String CHANGE_GPS = "changegps";
    public static final String CHANGE_DISTANCE_TEXT = "changedistance";
    public static final String STATUS_GPS = "statusgps";
    public static final String RUNNING_TYPE = "runningtype";
    public static final String RUNNING_DURATION = "timerrunning";
    public static final String UPDATE_SPEED = "updatespeed";
    public static final String UPDATE_PACE = "updatepace";
    public static final String UPDATE_CAL_VALUE = "updatecalorie";
    public static final String UPDATE_STEPS = "updatesteps";
    public static final String MAX_STEPS_EVENT = "maxsteps";
    protected LocationManager locationManager;
    // flag for GPS status
    boolean isGPSEnabled = false;
    // flag for network status
    boolean isNetworkEnabled = false;
    // flag for location availability
    boolean canGetLocation = false;
    Location location; // location
    double latitude; // latitude
    double longitude; // longitude
    PendingIntent mPi;
    /**
     * Carries only the formatted elapsed time, sent by updateTimerThread once a second.
     */
    private static Intent intentTimer = new Intent(BROADCAST_TIMER);
    /**
     * Default upper limit handed to LocationUtils.getDistance; onStartCommand replaces it only
     * with a non-zero value from the start intent.
     */
    private double maxDistance = 9999999;
    private LocalBroadcastManager broadcast;
    /**
     * Timer state: timeInMilliseconds is the time since the current start, timeSwapBuff the time
     * banked from earlier starts, and updatedTime their sum. For example, 60000 ms banked plus
     * 5000 ms since this start gives updatedTime 65000.
     */
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    private String typeRun;
    private SensorManager mSensorManager;
    private StepDetectorInterface mStepDetector;
    private int mSteps = 0;
    private int maxSteps = 999999;
    private SensorEventListener mSensorEventListener;
    /**
     * Steps stored by an earlier run, added to the detector's count so the total keeps growing
     * across restarts.
     */
    private int mOffset;
    /**
     * Counts of all accelerometer readings and of readings with magnitude above 10.1; the old
     * copies let a rejected reading be undone.
     */
    private int iAccelReadings;
    private int iAccelSignificantReadings;
    private int oldAccelReadings;
    private int oldAccelSignificantReadings;
    private SensorEventListener mNonKitkatSensorEventListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
// do nothing
        }

        @Override
        public void onSensorChanged(final SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }
            /* Here we filter the case that the accelerometer is laying flat and there is only tiny
            movement - this way, fake step counts when the device is on a table or still (only
            hand-wiggling) can be reduced */

            // remember old accel statistics
            oldAccelReadings = iAccelReadings;
            oldAccelSignificantReadings = iAccelSignificantReadings;

            // analyse new reading
            iAccelReadings++;
            double x = event.values[0];
            double y = event.values[1];
            double z = event.values[2];
            // Magnitude of the acceleration vector; a device at rest reads about gravity, 9.8
            // m/s², which stays below the 10.1 threshold.
            double totalAccel = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));
            if (Math.abs(totalAccel) > 10.1) {
                iAccelSignificantReadings++;
            }
            // Example: after 3 readings with 1 significant the ratio is 0.33, so the detector is
            // consulted; a further quiet reading gives 1/4 = 0.25, falls to the else branch and is
            // rolled back to 1/3.
            double ratioSignificantSamples = iAccelSignificantReadings * 1.0 / iAccelReadings;

            // steps detected when it's not laying flat?
            if (ratioSignificantSamples > 0.3) {
                final Sensor sensor = event.sensor;
                int newStep = mOffset + mStepDetector.getStep(sensor, event);
                if (newStep > mSteps) {
                    // Steps are recorded while the count is at or below maxSteps; each new step
                    // also calls getLocation, saves the total to the provider and broadcasts it.
                    if (mSteps <= maxSteps) {
                        getLocation();
                        mSteps = newStep;
                        RunningSharedProvider.getInstance().setWalkingStep(mSteps);
                        intent.putExtra(UPDATE_STEPS, mSteps + "");
                        sendResult();
                    }
                }
            } else {
// restore old accel statistics
                iAccelReadings = oldAccelReadings;
                iAccelSignificantReadings = oldAccelSignificantReadings;
            }
        }
    };

    private Handler mHandler = new Handler();

    /**
     * Requests updates and reads the last known fix only when GPS is flagged enabled and nothing
     * is cached yet; after the first non-null fix every call returns the cached location without
     * asking again. Any exception is swallowed and the cached value, possibly null, is returned.
     */
    public Location getLocation() {
        try {
            if (isGPSEnabled) {
                if (location == null) {
                    locationManager.requestLocationUpdates(
                            RunningData.myProvider, MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(RunningData.myProvider);
                        if (location != null) {
                            // The fix's latitude and longitude are copied into a new Location
                            // tagged with the current provider.
                            RunningData.locationA = new Location(RunningData.myProvider);
                            RunningData.locationA.setLatitude(location.getLatitude());
                            RunningData.locationA.setLongitude(location.getLongitude());
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
        return location;
    }

    public boolean canGetGPS() {
        return isGPSEnabled;
    }

    /**
     * Stop using GPS listener Calling this function will stop using GPS in your
     * app
     */
    public void stopUsingRun() {
        timeSwapBuff += timeInMilliseconds;
        RunningSharedProvider.getInstance().setTimeSwapBuff(timeSwapBuff);
        mHandler.removeCallbacks(updateTimerThread);
        if (locationManager != null) {
            locationManager.removeUpdates(LocationTrackService.this);
            locationManager = null;
        }
    }

    /**
     * Function to get latitude
     */
    public double getLatitude() {
        // Keeps the last value when no fix is cached, so before any fix this returns 0.
        if (this.location != null) {
            latitude = location.getLatitude();
        }

        // return latitude
        return latitude;
    }

    /**
     * Function to get longitude
     */
    public double getLongitude() {
        if (this.location != null) {
            longitude = location.getLongitude();
        }

        // return longitude
        return longitude;
    }

    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Stays null when the new fix is not better, and that null is what goes out as the
        // distance text below.
        String bestLocation = null;
        if (isBetterLocation(loc, currentBestLocation)) {
            currentBestLocation = loc;
            bestLocation = LocationUtils.getDistance(getBaseContext(), loc, maxDistance);
        }
        // Accuracy buckets: up to 10 m is 1, up to 30 m is 2, up to 100 m is 3. A fix with no
        // accuracy, or with GPS flagged off, is 4. Above 100 m nothing is set, so the previous
        // status extras are re-sent.
        if (loc.hasAccuracy() && isGPSEnabled) {
            float currentAccuracy = loc.getAccuracy();
            if (currentAccuracy <= 10.0F) {
                intent.putExtra(CHANGE_GPS, 1);
                intent.putExtra(STATUS_GPS, "GPS status Good");
            } else if (currentAccuracy <= 30.0F) {
                intent.putExtra(CHANGE_GPS, 2);
                intent.putExtra(STATUS_GPS, "GPS status Medium");
            } else if (currentAccuracy <= 100.0F) {
                intent.putExtra(CHANGE_GPS, 3);
                intent.putExtra(STATUS_GPS, "GPS status Low");
            }
        } else {
            intent.putExtra(CHANGE_GPS, 4);
            intent.putExtra(STATUS_GPS, "GPS status Off");
        }
        Utils.appendLog("LimitedQueue.getInstance().size() " + LimitedQueue.getInstance().size()
                + "  ");
        // Workout figures are computed only when the queue holds exactly two entries; otherwise
        // the speed, pace, distance and calorie extras are removed so stale values are not
        // re-sent.
        if (LimitedQueue.getInstance().size() == 2) {
            intent.putExtra(CHANGE_DISTANCE_TEXT, bestLocation);
            calculateWorkoutData();
        } else {
            intent.removeExtra(UPDATE_PACE);
            intent.removeExtra(UPDATE_SPEED);
            intent.removeExtra(CHANGE_DISTANCE_TEXT);
            intent.removeExtra(UPDATE_CAL_VALUE);
        }
        sendResult();
    }

    /**
     * Sums distance and duration over the queued DistanceDurationModel entries and derives speed,
     * pace and calories. Each result is written both to the broadcast intent and to
     * RunningSharedProvider, and speed and pace also to FinishRunContent.
     */
    private void calculateWorkoutData() {
        Utils.appendLog("Calculate Workout ------");
        double distance = 0;
        long duration = 0;
        for (int i = 0; i < LimitedQueue.getInstance().size(); i++) {
            distance += ((DistanceDurationModel) LimitedQueue.getInstance().get(i)).getDistance();
            duration += ((DistanceDurationModel) LimitedQueue.getInstance().get(i)).getDuration();
        }
        // Skips everything when the distance rounds to 0 at two decimals or the summed duration is
        // zero, which also avoids dividing by zero.
        if (Utils.roundDecimal(distance, 2) != 0 && duration != 0) {
            // Milliseconds to hours, so avgSpeed is distance units per hour: 1800000 ms is 0.5 h,
            // and a distance of 3 gives 6.
            double speed = duration / 3600000D;// hours
            double avgSpeed = distance / speed;
            if (Double.isInfinite(avgSpeed) == false && Double.isNaN(avgSpeed) == false) {
                double tempSpeed = avgSpeed;
                // The provider keeps a running sum of speeds, not an average; each accepted fix
                // adds its speed.
                tempSpeed += RunningSharedProvider.getInstance().getAVGWorkoutSpeed();
                RunningSharedProvider.getInstance().setAVGWorkoutSpeed((float) tempSpeed);
                Utils.appendLog("Total Speed: " + tempSpeed);
                avgSpeed = Utils.roundDecimal(avgSpeed, 2);
                String stravgSpeed = avgSpeed + "";
                FinishRunContent.avgSpeed = stravgSpeed + "";
                intent.putExtra(UPDATE_SPEED, stravgSpeed);
                RunningSharedProvider.getInstance().setWorkoutSpeed(stravgSpeed);
            }

            // Milliseconds per distance unit: 1800000 ms over a distance of 3 is 600000 ms, which
            // getHourTimer then formats.
            double avgPace = (int) duration / distance;
            Utils.appendLog("----------------------------");
            if (Double.isInfinite(avgPace) == false && Double.isNaN(avgPace) == false) {

                String strAvgPace = Utils.getHourTimer((long) avgPace);
                long longAvgPace = (long) avgPace;
                Utils.appendLog("Pace: " + strAvgPace);
                long tempAVGPace = longAvgPace;
                // A pace sum and a count are kept together so the mean can be found as total over
                // count, as in the log line below.
                int numbers = RunningSharedProvider.getInstance().getAVGWorkoutPaceCount();
                numbers += 1;
                tempAVGPace += RunningSharedProvider.getInstance().getAVGWorkoutPace();
                RunningSharedProvider.getInstance().setAVGWorkoutPace(tempAVGPace);
                RunningSharedProvider.getInstance().setAVGWorkoutPaceCount(numbers);
                Utils.appendLog("Total Pace: " + Utils.getHourTimer(tempAVGPace));
                Utils.appendLog("Count Pace: " + numbers);
                Utils.appendLog("Avg Pace: " + Utils.getHourTimer(tempAVGPace / numbers));
                Utils.appendLog("Duration: " + duration);
                Utils.appendLog("Distance: " + distance);
                FinishRunContent.runnSpace = (long) avgPace;
                intent.putExtra(UPDATE_PACE, strAvgPace);
                RunningSharedProvider.getInstance().setWorkoutPace((long) avgPace);
            }

            // Calories grow with total elapsed time (updatedTime, timer-based) rather than with
            // the queued duration, scaled by the per-millisecond rate for the stored workout type.
            double calories = Utils.getCaloriesBurnedPerMilis(
                    RunningSharedProvider.getInstance().getWorkoutType()) * updatedTime / 1000000D;
            calories = Utils.roundDecimal(calories, 2);
            Utils.appendLog("calories: " + calories);
            intent.putExtra(UPDATE_CAL_VALUE, calories + "");
            RunningSharedProvider.getInstance().setCalorie(calories + "");
        }
    }

    @Override
    public void onProviderDisabled(String proName) {
        // Only the GPS provider affects the flag; getLocation asks for fixes only while it is
        // true.
        if (proName.equals(LocationManager.GPS_PROVIDER)) {
            isGPSEnabled = false;
        }
    }

    @Override
    public void onProviderEnabled(String proName) {
        if (proName.equals(LocationManager.GPS_PROVIDER)) {
            isGPSEnabled = true;
        }
    }

    @Override
    public void onStatusChanged(String proName, int status, Bundle extras) {
        if (proName.equals(LocationManager.GPS_PROVIDER)) {
            // Out of service and temporarily unavailable both clear the flag; available sets it
            // again, and other codes leave it unchanged.
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    isGPSEnabled = false;
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    isGPSEnabled = false;
                    break;
                case LocationProvider.AVAILABLE:
                    isGPSEnabled = true;
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent bindIntent) {
        // Returning null means the service only runs when started and cannot be bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // A sticky restart can deliver a null intent, so all extras are read only when the intent
        // and its bundle exist.
        if (startIntent != null && startIntent.getExtras() != null) {
            // A missing double extra reads as 0, so a zero or absent limit keeps the current
            // maxDistance.
            if (startIntent.getExtras().getDouble(MAX_DISTANCE_EVENT) != 0) {
                maxDistance = startIntent.getExtras().getDouble(MAX_DISTANCE_EVENT);
            }
            if (startIntent.hasExtra(MAX_STEPS_EVENT) && startIntent.getExtras().getDouble(MAX_STEPS_EVENT) != 0) {
                // The step limit arrives as a double and is truncated to int.
                maxSteps = (int) startIntent.getExtras().getDouble(MAX_STEPS_EVENT);
            }
            typeRun = startIntent.getExtras().getString(RUNNING_TYPE);
            if (startIntent.hasExtra(UPDATE_PACE)) {
                startIntent.removeExtra(UPDATE_PACE);
            }
            if (startIntent.hasExtra(UPDATE_SPEED)) {
                startIntent.removeExtra(UPDATE_SPEED);
            }
            if (startIntent.hasExtra(UPDATE_CAL_VALUE)) {
                startIntent.removeExtra(UPDATE_CAL_VALUE);
            }
        }
        // The step detector must be started before accelerometer readings reach it via
        // startAccelerometer below.
        mStepDetector.startSensorStepDetector();
        mHandler.removeCallbacks(updateTimerThread);
        // If a timer was already running, its time is banked before the start time is reset, so a
        // repeated start does not lose elapsed time.
        if (timeInMilliseconds > 0) {
            timeSwapBuff += timeInMilliseconds;
            RunningSharedProvider.getInstance().setTimeSwapBuff(timeSwapBuff);
            timeInMilliseconds = 0L;
        }
        RunningSharedProvider.getInstance().setStartTimer(SystemClock.uptimeMillis());
        // Reloaded from the provider, which holds the banked value just saved or one kept from an
        // earlier run.
        timeSwapBuff = RunningSharedProvider.getInstance().getTimeSwapBuff();
        mHandler.postDelayed(updateTimerThread, 0);
        startAccelerometer();
        // Fixes are asked for at once as well, so a workout without detected steps (cycling) is
        // tracked too.
        getLocation();
        // Steps stored in the provider become the offset, so new detector counts add to them.
        mOffset = RunningSharedProvider.getInstance().getWalkingStep();
        // START_STICKY asks the system to recreate the service after it is killed, which is why
        // startIntent may be null above.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        intent = new Intent(BROADCAST_INTENT);
        locationManager = (LocationManager) getBaseContext().getSystemService(LOCATION_SERVICE);
        // When GPS is enabled it becomes the provider used by getLocation. Otherwise updates are
        // requested straight from the GPS provider, so onProviderEnabled can later set the flag; a
        // missing permission is ignored.
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGPSEnabled) {
            RunningData.myProvider = LocationManager.GPS_PROVIDER;
        } else {
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            } catch (SecurityException ex) {

            }
        }
        broadcast = LocalBroadcastManager.getInstance(this);
        this.mSteps = 0;
        this.mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        // The only listener assigned here is the accelerometer filter above, so every sensor event
        // in this service goes through it.
        mStepDetector = new NonKitkatStepDetector();
        mSensorEventListener = mNonKitkatSensorEventListener;
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Stops the timer and banks its time first, then releases the accelerometer and the step
        // detector.
        stopUsingRun();
        stopAccelerometer();
        mStepDetector.stopSensorStepDetector();
        super.onDestroy();
    }

    public void sendResult() {
        broadcast.sendBroadcast(intent);
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {

        try {
// continue on the KitKat implementation, business as usual
            mSensorEventListener.onAccuracyChanged(sensor, accuracy);
        } catch (Exception e) {
// if the KitKat Implementation fails, try again with NonKitKat impl
            mSensorEventListener = mNonKitkatSensorEventListener;
        }

    }

    @Override
    public void onSensorChanged(final SensorEvent event) {

        try {
// continue on the KitKat implementation, business as usual
            mSensorEventListener.onSensorChanged(event);
        } catch (Exception e) {
// if the KitKat Implementation fails, try again with NonKitKat impl
            mSensorEventListener = mNonKitkatSensorEventListener;
        }
    }

    private void startAccelerometer() {
        this.iAccelReadings = 0;
        this.iAccelSignificantReadings = 0;
        this.oldAccelReadings = 0;
        this.oldAccelSignificantReadings = 0;
        Sensor mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The service itself is the registered listener and passes each event to
        // mSensorEventListener; the reading counters are zeroed first so each start judges
        // movement afresh.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);
    }

    private void stopAccelerometer() {
        mSensorManager.unregisterListener(this);
    }

    public static void Debug(String msg) {
        // Logs under a fixed tag rather than TAG.
        Log.d("LocationTrackingService", msg);
    }

    private Runnable updateTimerThread = new Runnable() {

        public void run() {
            // Elapsed time since the start stored in the provider, plus the banked time, gives the
            // total shown to the user.
            timeInMilliseconds = SystemClock.uptimeMillis()
                    - RunningSharedProvider.getInstance().getStartTimer();
            updatedTime = timeSwapBuff + timeInMilliseconds;
            RunningSharedProvider.getInstance().setDurationTimer(updatedTime);
            intentTimer.putExtra(RUNNING_DURATION, Utils.getStringTimer(updatedTime));
            // Re-posts itself every second on the main looper until removeCallbacks in
            // stopUsingRun.
            mHandler.postDelayed(this, 1000);
            broadcast.sendBroadcast(intentTimer);
        }

    };
    Timer timer = new Timer();

    /**
     * Determines whether one Location reading is better than the current
     * Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the
     *                            new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        // Decides by age first, then accuracy. A fix more than two minutes newer always wins and
        // one more than two minutes older always loses. Within that window a more accurate fix
        // wins, and a newer one wins unless it is over 200 m less accurate.
        boolean bRet = false;

        if (currentBestLocation == null) {
// A new location is always better than no location
            bRet = true;
        } else {

// Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

// If it's been more than two minutes since the current location, use
// the new location
// because the user has likely moved
            if (isSignificantlyNewer) {
                bRet = true;
// If the new location is more than two minutes older, it must be
// worse
            } else if (isSignificantlyOlder) {
                bRet = false;
            } else {

// Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
                        .getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

// Determine location quality using a combination of timeliness
// and accuracy
                if (isMoreAccurate) {
                    bRet = true;
                } else if (isNewer && !isLessAccurate) {
                    bRet = true;
                } else if (isNewer && !isSignificantlyLessAccurate) {
                    bRet = true;
                }
            }
        }
        return bRet;
    }
}
