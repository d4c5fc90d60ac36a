package com.dorbetec.ende.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.dorbetec.ende.R;
import com.dorbetec.ende.model.DistanceDurationModel;
import com.dorbetec.ende.model.RunningData;
import com.dorbetec.ende.model.TrackData;
import com.dorbetec.ende.provider.RunningSharedProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only holder of location constants, shared run state and helpers for distance tracking and
 * the GPS settings prompt.
 */
public final class LocationUtils {

    // A fast ceiling of update intervals
    public static final int FAST_CEILING_IN_SECONDS = 10;
    // A fast interval ceiling
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS =
            LocationUtils.MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;
    // Constants for handling location results
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    public static final String APPTAG = "LocationSample";
    // Update frequency in seconds
    public static final int UPDATE_INTERVAL_IN_SECONDS = 10;
    // Update frequency in milliseconds
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS =
            LocationUtils.MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    /**
     * A single list shared by the whole process. Nothing here clears it.
     */
    public static final List<TrackData> myTrack = new ArrayList<TrackData>();
    public static final String KEY_UPDATES_REQUESTED = "com.dorbetec.ende.KEY_UPDATES_REQUESTED";
    public static final String KEY_IS_RUN = "com.dorbetec.ende.KEY_IS_RUN";
    public static final String KEY_PAUSE_RUN = "com.dorbetec.ende.KEY_PAUSE_RUN";
    public static final String KEY_FIRST_RUN = "com.dorbetec.ende.KEY_FIRST_RUN";
    /**
     * Used as the default "0.00" text, not as an actual empty string.
     */
    public static final String EMPTY_STRING = "0.00";
    public static final String SHARED_PREFERENCES = "com.dorbetec.ende.SHARED_PREFERENCES";
    public static final int MILLISECONDS_PER_SECOND = 1000;
    public static boolean gps_fix = false;

    /**
     * Adds the distance between the previous location and the new one to the workout distance,
     * ignoring jumps that are too small or too large.
     *
     * @param newLocation        New location to check against the previous one.
     * @param eventProgressLimit Distance in km above which no more distance is added
     * @return Total workout distance in km
     */
    public static String getDistance(Context context, Location newLocation, double eventProgressLimit) {
        if (newLocation != null) {
            //Wait for a previus location
            if (RunningData.locationA != null) {
                // Only latitude and longitude are copied into locationB, so the distance ignores
                // altitude and other fields of the new fix.
                RunningData.locationB = new Location(RunningData.myProvider);
                RunningData.locationB.setLongitude(newLocation.getLongitude());
                RunningData.locationB.setLatitude(newLocation.getLatitude());
                //Calculate distance between current and previous
                double distance = RunningData.locationA.distanceTo(RunningData.locationB);
                // The Location distance is in metres. For example, 250 m becomes 0.25 km.
                double distanceTmpKm = (distance / 1000);
                // The total is kept as a String in the provider. A value that does not parse as a
                // double throws NumberFormatException here.
                double distanceKM = Double.valueOf(RunningSharedProvider.getInstance().getWorkoutDistanceKm());
                //Only if they are within reasonable difference
                if (distance >= 1 && distance <= 500 && distanceKM <= eventProgressLimit) {
                    distanceKM += distanceTmpKm;

                    RunningSharedProvider.getInstance().setWorkoutDistanceKm("" + distanceKM);
                    TrackData.getInstance().addPoint(new LatLng(newLocation.getLatitude(), newLocation.getLongitude()));

                    //Queue mecanique
                    long durationEnd = RunningSharedProvider.getInstance().getDurationTimer()-RunningSharedProvider.getInstance().getDurationPost();
                    RunningSharedProvider.getInstance().setDurationPost(RunningSharedProvider.getInstance().getDurationTimer());

                    DistanceDurationModel distanceDurationModel = new DistanceDurationModel(distanceTmpKm, durationEnd);
                    LimitedQueue.getInstance().add(distanceDurationModel);
                }
            }
            // The new fix is the previous location for the next one.
            RunningData.locationA = newLocation;

        }

        // Returns the stored total even when no step was added, for example on the first fix, on a
        // null fix, or when the step was out of range.
        return RunningSharedProvider.getInstance().getWorkoutDistanceKm();
    }

    /**
     * Shows a dialog that offers to open the location settings or to dismiss it.
     */
    public static void showSettingsAlert(final Context context) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AppDialogBaseTheme);
        // Setting Dialog Title
        alertDialog.setTitle(R.string.description_gps_disabled_title);
        // Setting Dialog Message
        alertDialog.setMessage(R.string.description_gps_disabled);
        // Setting Positive Btn
        alertDialog.setPositiveButton(context.getResources().getString(R.string.location_settings),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings so the user can turn GPS on.
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                });
        // Setting Negative Btn
        alertDialog.setNegativeButton(context.getResources().getString(R.string.ignore),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // Showing Alert Message
        AlertDialog alert = alertDialog.create();
        alert.show();

        // The message view can only be looked up after show(), because the dialog builds its views
        // at that point.
        TextView mMessage = (TextView) alert.findViewById(android.R.id.message);
        mMessage.setTextSize(context.getResources().getDimension(R.dimen.font_message_dialog));
    }
}
