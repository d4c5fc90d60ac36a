/*
 * Builds the JSON bodies for uploading a finished or failed run, event or challenge. Each public
 * builder reads the file at the given path with getBytesFromFile and Base64-encodes it as kmlFile.
 * It then sets one or two id fields of its own and calls putValues for the shared workout metrics,
 * which come from provider singletons and FinishRunContent statics. The result is stored in the
 * static jObj and returned, or null when the builder catches a failure.
 */
package com.dorbetec.ende.utils;

import android.util.Base64;
import android.util.Log;

import com.dorbetec.ende.model.FinishRunContent;
import com.dorbetec.ende.provider.EventSharedPreferencesProvider;
import com.dorbetec.ende.provider.RunningSharedProvider;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFinishRunning {

    //a json to hold data
    private static JSONObject jObj;
    private static final String TAG = UploadFinishRunning.class.getName();

    //const object name
    private static final String DISTANCE = "distance";
    private static final String DURATION = "duration";
    private static final String SPEED = "speed";
    private static final String KMLFILE = "kmlFile";
    private static final String PACE = "pace";
    private static final String ARCHIEVEDGOAL = "archievedGoal";
    private static final String GOALTYPE = "goalType";
    private static final String GOALTARGET = "goalTarget";
    private static final String STEPS = "steps";
    private static final String CALORIE = "calorie";
    private static final String LOCATION = "location";
    private static final String TAGS = "tags";

    /**
     * Keys the body by activityId. Only JSON and IO errors are caught, so a NumberFormatException
     * from putValues reaches the caller.
     */
    public static JSONObject uploadFinishNEvent(String fileNameToUpload) {

        try {
            File file = new File(fileNameToUpload);
            byte[] chunk = getBytesFromFile(file);
            String kmlFile = Base64.encodeToString(chunk, Base64.DEFAULT);
            // Each call replaces the shared static field; the caller keeps its own reference to
            // the returned object.
            jObj = new JSONObject();
            jObj.put("activityId", RunningSharedProvider.getInstance().getWorkoutActivityId());
            putValues(jObj, kmlFile);

        } catch (JSONException e) {
            e.printStackTrace();
            jObj = null;
        } catch (IOException e) {
            e.printStackTrace();
            jObj = null;
        }
        return jObj;
    }

    /**
     * Same as uploadFinishNEvent but keyed by eventActivityId, with the same two caught exception
     * types.
     */
    public static JSONObject uploadFinishEvent(String fileNameToUpload) {

        try {
            File file = new File(fileNameToUpload);
            byte[] chunk = getBytesFromFile(file);
            String kmlFile = Base64.encodeToString(chunk, Base64.DEFAULT);
            jObj = new JSONObject();
            jObj.put("eventActivityId", RunningSharedProvider.getInstance().getWorkoutActivityId());
            putValues(jObj, kmlFile);

        } catch (JSONException e) {
            e.printStackTrace();
            jObj = null;
        } catch (IOException e) {
            e.printStackTrace();
            jObj = null;
        }
        return jObj;
    }

    /**
     * Catches every Exception, so a bad number in putValues also yields null here.
     */
    public static JSONObject uploadFinishChallenge(String fileNameToUpload) {
        try {
            File file = new File(fileNameToUpload);
            byte[] chunk = getBytesFromFile(file);
            String kmlFile = Base64.encodeToString(chunk, Base64.DEFAULT);
            jObj = new JSONObject();
            jObj.put("challengeActivityId", RunningSharedProvider.getInstance().getChallengeActivityId());
            putValues(jObj, kmlFile);
        }catch (Exception e) {
            e.printStackTrace();
            jObj = null;
        }
        return jObj;
    }

    /**
     * Sends both challengeId and challengeActivityId; like the activity builders, it lets a
     * NumberFormatException propagate.
     */
    public static JSONObject uploadFailedFinishChallange(String fileNameToUpload){

        try {
            File file = new File(fileNameToUpload);
            byte[] chunk = getBytesFromFile(file);
            String kmlFile = Base64.encodeToString(chunk, Base64.DEFAULT);
            jObj = new JSONObject();
            jObj.put("challengeId", RunningSharedProvider.getInstance().getChallangeId());
            jObj.put("challengeActivityId", RunningSharedProvider.getInstance().getChallengeActivityId());
            putValues(jObj, kmlFile);

        } catch (JSONException e) {
            e.printStackTrace();
            jObj = null;
        } catch (IOException e) {
            e.printStackTrace();
            jObj = null;
        }
        return jObj;
    }


    /**
     * Adds eventId from the event provider alongside eventActivityId, and returns null on any
     * Exception.
     */
    public static JSONObject uploadFailedFinishEvent(String fileNameToUpload) {

        try {
            File file = new File(fileNameToUpload);
            byte[] chunk = getBytesFromFile(file);
            String kmlFile = Base64.encodeToString(chunk, Base64.DEFAULT);
            jObj = new JSONObject();
            jObj.put("eventId", EventSharedPreferencesProvider.getInstance().getEventId());
            jObj.put("eventActivityId", RunningSharedProvider.getInstance().getWorkoutActivityId());
            putValues(jObj, kmlFile);
        } catch (Exception e) {
            e.printStackTrace();
            jObj = null;
        }

        return jObj;
    }

    /**
     * Returns the whole file content, or throws IOException when reading fails or ends early.
     */
    public static byte[] getBytesFromFile(File file) throws IOException {
        long length = file.length();
        // You cannot create an array using a long type.
        // It needs to be an int type.
        // Before converting to an int type, check
        // to ensure that file is not larger than Integer.MAX_VALUE.
        if (length > Integer.MAX_VALUE) {
            Log.e("UploadUtility", "getBytesFromFile File is too large");
        }
        byte[] bytes = new byte[(int) length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;

        InputStream is = null;
        IOException exception = null;
        try {
            is = new FileInputStream(file);
            // A single read may return fewer bytes than asked, so the loop repeats until the array
            // is full or read reports end of stream with -1.
            while (offset < bytes.length
                    && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
        } catch (FileNotFoundException e) {
            // A missing file reports length 0, so the array is empty, nothing is read and an empty
            // array is returned.
            e.printStackTrace();
        } catch (IOException e) {
            // The error is held until the stream is closed in finally, then rethrown below.
            exception = e;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (NullPointerException nex){
                    nex.printStackTrace();
                }

            }
        }
        if (exception != null) {
            throw exception;
        }

        // Reached when the stream ended before length bytes arrived, for example if the file
        // shrank after length() was taken.
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file "
                    + file.getName());
        }
        return bytes;
    }

    /**
     * The jObj parameter shadows the static field. Distance and calorie strings are parsed as
     * doubles, and the tag string must be JSON array text or a JSONException is thrown.
     */
    private static void putValues(JSONObject jObj, String KmlFile) throws NumberFormatException, JSONException {
        jObj.put(DISTANCE, Double.valueOf(RunningSharedProvider.getInstance().getWorkoutDistanceKm()));

        jObj.put(DURATION, RunningSharedProvider.getInstance().getDurationTimer());
        jObj.put(SPEED, Float.parseFloat(FinishRunContent.avgSpeed));
        // avgPace must be an integer string: "330" parses, but "5.5" throws NumberFormatException.
        jObj.put(PACE, Long.parseLong(FinishRunContent.avgPace));
        jObj.put(KMLFILE, KmlFile);
        jObj.put(ARCHIEVEDGOAL, FinishRunContent.archievedGoal);
        jObj.put(GOALTYPE, UserSharedPreferencesProvider.getInstance().getUserGoalType());
        jObj.put(GOALTARGET, UserSharedPreferencesProvider.getInstance().getUserGoalValue());
        jObj.put(STEPS, RunningSharedProvider.getInstance().getWalkingStep());
        jObj.put(CALORIE, Double.valueOf(FinishRunContent.calorieBurn));
        jObj.put(LOCATION, RunningSharedProvider.getInstance().getLocation());
        // The tags are parsed from the string into a JSONArray, so they are sent as an array
        // rather than as a string.
        jObj.put(TAGS, new JSONArray(RunningSharedProvider.getInstance().getTag()));
    }
}
