/*
 * Bridges a companion wearable and the phone app's backend controls. JSON requests decoded by
 * ServiceProvider arrive in processGearRequest, which either answers at once from shared
 * preferences, GPS or device state, or starts a call on WorkoutActivityControl, UserControl,
 * ImageControl or CrashAnalyticUtils. Those report back through onCompleted and onError, which map
 * each result tag to the reply type the watch expects. Replies leave through sendData as
 * broadcasts on the provider. GPS updates reach the watch once gpsStart registers this object as
 * the tracker's listener, and profile loads also rewrite the user preferences from the running
 * totals kept in the total* fields.
 */
package com.dorbetec.ende.wearable;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.dorbetec.ende.HomeActivity;
import com.dorbetec.ende.R;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.KmlParseControl;
import com.dorbetec.ende.control.UserControl;
import com.dorbetec.ende.control.WorkoutActivityControl;
import com.dorbetec.ende.model.User;
import com.dorbetec.ende.model.UserWorkoutSummary;
import com.dorbetec.ende.model.kml.Placemark;
import com.dorbetec.ende.model.response.UserResponse;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.KmlParser;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.wearable.model.ErrorCode;
import com.dorbetec.ende.wearable.model.GearModel;
import com.dorbetec.ende.wearable.model.request.KmlMapRequest;
import com.dorbetec.ende.wearable.model.request.MapRequest;
import com.dorbetec.ende.wearable.model.request.UserActivity;
import com.dorbetec.ende.wearable.model.request.UserActivityType;
import com.dorbetec.ende.wearable.model.response.Gps;
import com.dorbetec.ende.wearable.model.response.HistoryListRequest;
import com.dorbetec.ende.wearable.model.response.Network;
import com.dorbetec.ende.wearable.model.response.Profile;
import com.dorbetec.ende.wearable.model.response.Session;
import com.dorbetec.ende.wearable.model.response.Sync;
import com.dorbetec.ende.wearable.tools.GPSTracker;
import com.dorbetec.ende.wearable.tools.GPSTrackerListener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class ServiceControl implements IRespControlListener, GPSTrackerListener {

    /**
     * Owning service: supplies the Context for intents, network and battery checks, and carries
     * every outgoing broadcast; sendData drops replies while it is null.
     */
    private ServiceProvider provider;
    private WorkoutActivityControl workoutControl;
    private UserControl userControl;
    public ImageControl imageControl;
    private GPSTracker gpsTracker;
    private UserSharedPreferencesProvider userPref;
    /**
     * Running totals filled by calculateTotalSummary; onCompleted zeroes them before each profile
     * load so that sums from earlier loads do not add in.
     */
    private float totalDistance = 0;
    private int totalStep = 0;
    private long totalDuration = 0;
    /**
     * Holds the sum of paces while calculateTotalSummary loops, and the average once it finishes.
     */
    private long totalAvgPace = 0;
    private long totalCalorie = 0;
    private int totalFrequency = 0;

    public ServiceControl(ServiceProvider provider) {
        this.provider = provider;
        // Shared instance obtained with this object as its listener, so workout results come back
        // through onCompleted and onError.
        this.workoutControl = WorkoutActivityControl.getInstance(this);
        this.userControl = new UserControl(this);
        this.imageControl = new ImageControl(this);
        // Built on the service context; its listener is attached only when the watch sends
        // gpsStart.
        this.gpsTracker = new GPSTracker(this.provider);
        userPref = UserSharedPreferencesProvider.getInstance();
    }

    /**
     * Counts as signed in only when both the stored session id and user id are non-null and
     * non-empty.
     */
    private boolean isAuthenticated() {
        String sessionId = UserSharedPreferencesProvider.getInstance().getSessionId();
        String userId = UserSharedPreferencesProvider.getInstance().getUserId();
        return !TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(userId);
    }

    /**
     * Dispatches on the request's type string. openAuth and checkNetwork are matched ignoring case
     * and work without sign-in; the other types need isAuthenticated, and most of them are matched
     * case-sensitively. Some branches reply at once, while others only start a control call whose
     * reply is sent later from onCompleted or onError.
     */
    public void processGearRequest(GearModel requestModel) {

        Gson gson = new Gson();
        GearModel responseModel = new GearModel();

        // Opens the sign-in screen on the phone, clearing any existing task, and acknowledges the
        // watch; when the user is already signed in nothing happens and no reply is sent.
        if (requestModel.getType().equalsIgnoreCase("openAuth")) {
            if (!isAuthenticated()) {
                Intent intent = new Intent(provider.getBaseContext(), HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("clean_session", true);
                provider.startActivity(intent);
                sendData("openAuth", null, 0);
            }
        } else if (requestModel.getType().equalsIgnoreCase("checkNetwork")) {
            // Both paths reply with type checkNetwork, differing only in the haveNetwork flag.
            Network network = new Network();
            if (Utils.isNetworkAvailable(provider)) {
                network.setHaveNetwork(true);
                sendData("checkNetwork", network, 0);
            } else {
                network.setHaveNetwork(false);
                sendData("checkNetwork", network, 0);
            }
        } else if (isAuthenticated()) {
            responseModel.setResponseCode(0);
            if (requestModel.getType().equals("summary")) {
                UserActivity userActivity = gson.fromJson(requestModel.getJsonData(), UserActivity.class);
                Log.e("Summary data to send", userActivity.toString());
                // A payload that carries an id is sent as JSON including that id, otherwise
                // without it; the flag is passed on so the control knows which form it received.
                if (userActivity.isIdExist()) {
                    workoutControl.requestFinishActivityByJson(userActivity.getJsonWithId(), userActivity.isIdExist());
                } else {
                    workoutControl.requestFinishActivityByJson(userActivity.getJsonWithoutId(), userActivity.isIdExist());
                }
            } else if (requestModel.getType().equals("lastAct")) {
                sendSync();
            } else if (requestModel.getType().equals("usrProfile")) {
                userControl.getMyProfile();
            } else if (requestModel.getType().equals("histList")) {
                // A malformed history payload is only logged, and the watch gets no reply for it.
                try {
                    HistoryListRequest historyListRequest = gson.fromJson(requestModel.getJsonData(), HistoryListRequest.class);
                    userControl.getSelfRunningHistory(historyListRequest.getPage());
                } catch (Exception e) {
                    Log.e("Error", "data is not valid");
                }
            } else if (requestModel.getType().equals("actStart")) {
                UserActivityType activityType = gson.fromJson(requestModel.getJsonData(), UserActivityType.class);
                workoutControl.requestStartActivity(activityType.getType());
            } else if (requestModel.getType().equals("actFinish")) {
                sendData("actFinish", null, 0);
            } else if (requestModel.getType().equals("gpsPause")) {
                gpsTracker.pauseUsingGPS();
                sendData("gpsPause", null, 0);
            } else if (requestModel.getType().equals("gpsResume")) {
                gpsTracker.resumeUsingGPS();
                sendData("gpsResume", null, 0);
            } else if (requestModel.getType().equals("gpsStart")) {
                // Battery level goes into every gpsStart reply, whether or not a location fix is
                // possible.
                double batterylevel = Utils.getBatteryLevel(provider);
                Gps gps = new Gps();
                gps.setBatteryLevel(batterylevel);
                // When location cannot be obtained, tracking is not started and the reply reports
                // out of service with the lost signal level.
                if (gpsTracker.canGetLocation() == false) {
                    gps.setGpsStatus(GPSTracker.OUT_OF_SERVICE);
                    gps.setGpsLevel(GPSTracker.GPS_LEVEL_LOST);
                } else {
                    gpsTracker.startUsingGPS();
                    gps.setGpsStatus(GPSTracker.AVAILABLE);
                    // Registering the listener after starting tracking routes later fixes and
                    // state changes to onGPSDataUpdate and onGPSStatusChange.
                    gpsTracker.setTrackerListener(this);
                    int gpsLevel = gpsTracker.getGPSLevel();
                    gps.setGpsLevel(gpsLevel);
                }
                sendData("gpsStart", gps, 0);
            } else if (requestModel.getType().equals("gpsStop")) {
                Gps gps = new Gps();
                gpsTracker.stopUsingGPS();
                gps.setGpsStatus(GPSTracker.OUT_OF_SERVICE);
                sendData("gpsStop", gps, 0);
            } else if (requestModel.getType().equals("map")) {
                MapRequest mapRequest = gson.fromJson(requestModel.getJsonData(), MapRequest.class);
                // WORKOUT maps already have a static map URL; any other type must first fetch a
                // KML file, which returns through the REQUEST_KML_FILE tag.
                if (mapRequest.getType().equalsIgnoreCase("WORKOUT")) {
                    imageControl.getStaticMapBase64(mapRequest.getUrl());
                } else {
                    // A KML path containing the text "null" anywhere is skipped, and no map reply
                    // is sent.
                    if (!mapRequest.getKmlPath().contains("null")) {
                        imageControl.getKmlFile(mapRequest.getWidth(), mapRequest.getHeight(), mapRequest.getKmlPath());
                    }
                }

            } else if (requestModel.getType().equalsIgnoreCase("session")) {
                Session session = Session.getSession();
                // An invalid session gets an authentication error instead of session data.
                if (session.isValid()) {
                    sendData("session", session, 0);
                } else {
                    sendData("session", null, ErrorCode.AUTHENTICATION_ERROR);
                }

            } else if (requestModel.getType().equalsIgnoreCase("gpsOpenSettings")) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // service context rather than an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                provider.startActivity(intent);
                sendData("gpsOpenSettings", null, 0);
            } else if (requestModel.getType().equals("gpsStop")) {
                Gps gps = new Gps();
                gpsTracker.stopUsingGPS();
                gps.setGpsStatus(GPSTracker.OUT_OF_SERVICE);
                sendData("gpsStop", gps, 0);
            } else if (requestModel.getType().equals("gpsPause")) {
                gpsTracker.pauseUsingGPS();
                sendData("gpsPause", null, 0);
            } else if (requestModel.getType().equals("gpsResume")) {
                gpsTracker.resumeUsingGPS();
                sendData("gpsResume", null, 0);
            } else if (requestModel.getType().equals("crashData")) {
                // The watch is acknowledged before the crash data is posted, so the reply does not
                // wait on the upload.
                sendData("crashData", null, 0);
                // Removes every backslash, then drops the first and last characters; for example
                // the payload "{\"k\":1}" with surrounding quotes becomes {"k":1}.
                String data = requestModel.getJsonData().replace("\\", "");
                data = data.substring(1, data.length() - 1);
                // The upload reports back under the CRASH_ANALYTIC tag; onError sends no reply for
                // it and hands a String error to saveOffline.
                CrashAnalyticUtils.postCrashData("CRASH_ANALYTIC", data, this);
            }
        } else {
            sendData(requestModel.getType(), null, ErrorCode.AUTHENTICATION_ERROR);
        }
    }

    public void sendAcknowledment() {

    }

    /**
     * Answers lastAct from preferences alone; a missing distance string is sent as 0.
     */
    private void sendSync() {
        Sync sync = new Sync();
        String distance = UserSharedPreferencesProvider.getInstance().getUserTotalDistance();
        sync.setDistance(distance == null ? 0 : Double.parseDouble(distance));
        sync.setCalorie(UserSharedPreferencesProvider.getInstance().getUserTotalCalorie());
        sendData("lastAct", sync, 0);
    }

    /**
     * Reads back the preferences that the REQUEST_GET_MY_PROFILE handler has just written, so it
     * runs only after that update; null height, weight or distance become 0.
     */
    private void sendProfile() {
        Profile profile = new Profile();
        profile.setGender(UserSharedPreferencesProvider.getInstance().getUserGender());
        profile.setDob(UserSharedPreferencesProvider.getInstance().getUserBirthday());
        String height = UserSharedPreferencesProvider.getInstance().getUserHeight();
        profile.setHeight(height == null ? 0 : Long.parseLong(height));
        String weight = UserSharedPreferencesProvider.getInstance().getUserWeight();
        profile.setWeight(weight == null ? 0 : Long.parseLong(weight));
        String distance = UserSharedPreferencesProvider.getInstance().getUserTotalDistance();
        profile.setDistance(distance == null ? 0 : Double.parseDouble(distance));
        profile.setCalorie(UserSharedPreferencesProvider.getInstance().getUserTotalCalorie());
        sendData("usrProfile", profile, 0);
    }

    private void sendActivity() {

    }

    /**
     * Wraps type, payload and code in a new GearModel and broadcasts its string form to the watch.
     */
    private void sendData(String type, Object data, int responseCode) {
        GearModel responseModel = new GearModel(type, data, responseCode);
        if (provider != null) {
            provider.sendBroadcastToSFitGear(responseModel.toString());
        }
    }

    /**
     * Reuses a GearModel that already holds payload and code, overwriting only its type before
     * broadcasting.
     */
    private void sendData(String type, GearModel responseModel) {
        responseModel.setType(type);
        if (provider != null) {
            provider.sendBroadcastToSFitGear(responseModel.toString());
        }
    }

    /**
     * The result object is serialized to JSON first so that, for several tags, Gson can map it
     * back into a GearModel whose fields match the response's field names.
     */
    @Override
    public void onCompleted(Object obj, String tag) throws UnsupportedEncodingException {
        Gson gson = new Gson();
        String data = gson.toJson(obj);
        Log.e("Ende", "Success | tag : " + tag + " | object : " + gson.toJson(obj));
        Log.i("Ende", "Response: " + data);

        if (tag.equalsIgnoreCase("REQUEST_FINISH_ACTIVITY")) {
            // The round trip through JSON turns the control's response object into the reply
            // shape, which is then retyped as summary.
            GearModel responseModel = gson.fromJson(data, GearModel.class);
            sendData("summary", responseModel);
        } else if (tag.equalsIgnoreCase("REQUEST_GET_SELF_USER_HISTORY")) {
            GearModel responseModel = gson.fromJson(data, GearModel.class);
            sendData("histList", responseModel);
        } else if (tag.equalsIgnoreCase("REQUEST_START_ACTIVITY")) {
            GearModel responseModel = gson.fromJson(data, GearModel.class);
            sendData("actStart", responseModel);
        } else if (tag.equalsIgnoreCase("REQUEST_STATIC_IMAGE")) {
            Log.e("Static Map", "data : " + obj);
            // The static map result itself becomes the reply payload with code 0.
            GearModel responseModel = new GearModel("map", obj, 0);
            sendData("map", responseModel);
        } else if (tag.equalsIgnoreCase("REQUEST_KML_FILE")) {
            KmlMapRequest click = (KmlMapRequest) obj;
            KmlParser kmlParser = new KmlParser();
            KmlParseControl kmlParseControl = new KmlParseControl(null);

            // The KML text is read as UTF-8 bytes, which is why this method declares
            // UnsupportedEncodingException.
            InputStream istream = new ByteArrayInputStream(click.getKml().getBytes("UTF-8"));
            try {
                List<Placemark> placeMark = kmlParser.parse(istream);
                List<LatLng> listOfLatLng = kmlParseControl.getCoordinates(placeMark);
                String url = imageControl.generateUrl(click.getWidth(), click.getHeight(), listOfLatLng);
                System.out.println("==== URL MAP=== " + url);
                // Nothing is sent here: the static map request reports back under
                // REQUEST_STATIC_IMAGE, which then sends the map reply.
                imageControl.getStaticMapBase64(url);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while parsing, collecting coordinates or building the URL is
                // answered with a KML file error under type map.
                GearModel responseModel = new GearModel("map", ErrorCode.KML_FILE_ERROR);
                sendData("map", responseModel);
            }
        } else if (tag.equalsIgnoreCase("REQUEST_GET_MY_PROFILE")) {
            UserResponse userResp = (UserResponse) obj;
            User user = userResp.getUser();
            // The totals are fields and calculateTotalSummary only adds to them, so without this
            // reset each profile load would stack on the last.
            totalDistance = 0;
            totalStep = 0;
            totalDuration = 0;
            totalAvgPace = 0;
            totalCalorie = 0;
            totalFrequency = 0;
            userPref.setUsername(user.getName());
            userPref.setUserPictUrl(user.getPictUrl());
            userPref.setUserAge(Utils.getAge(user.getBirthDay()));
            userPref.setUserBirthday(user.getBirthDay());
            userPref.setUserEmail(user.getEmail());

            userPref.setUserFriends(user.getTotalFriends() == null ? "0" : user.getTotalFriends());

            // Only "M", in any case, maps to Male; any other value, including null, is stored as
            // Female.
            userPref.setUserGender("M".equalsIgnoreCase(user.getGender()) ? "Male" : "Female");
            userPref.setUserHeight(user.getHeight() == null ? "0" : user.getHeight());
            userPref.setUserWeight(user.getWeight() == null ? "0" : user.getWeight());
            // Distance, duration and pace set from the user record here are overwritten below by
            // the totals computed from the workout summaries.
            userPref.setUserTotalDistance(user.getDistance());
            userPref.setTotalDuration(user.getDuration());
            userPref.setTotalPace(user.getPace());
            userPref.setUserphone(user.getPhoneNumber());
            userPref.setUserBestDistance(user.getBestDistance());
            // Fills the total* fields and the per-type best values, which the next lines write to
            // preferences.
            calculateTotalSummary(user.getWorkoutSummary());
            userPref.setTotalFrequency(String.valueOf(totalFrequency));
            userPref.setUserTotalDistance(Utils.stringToDecimal(String.valueOf(totalDistance)));
            userPref.setUserTotalStep(String.valueOf(totalStep));
            userPref.setTotalDuration(totalDuration);
            userPref.setTotalPace(totalAvgPace);
            userPref.setUserTotalCalorie(totalCalorie);

            //send updated user info
            sendProfile();
            // After sendProfile has pushed the refreshed preferences to the watch, this local
            // broadcast tells in-process receivers that the profile changed.
            Intent profileIntent = new Intent("com.dorbetec.ende.profile");
            LocalBroadcastManager.getInstance(provider).sendBroadcast(profileIntent);
        }
    }

    @Override
    public void onError(Object obj, String tag) {
        // Falls back to UNKNOWN_ERROR; AUTHENTICATION_ERROR is chosen only when obj is a String
        // equal, ignoring case, to the app's session-authentication-failed message.
        int errorCode = ErrorCode.UNKNOWN_ERROR;
        if (obj instanceof String) {
            String message = (String) obj;
            if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase(provider.getResources().getString(R.string.error_session_authentication_failed)))
                errorCode = ErrorCode.AUTHENTICATION_ERROR;
        }

        if (tag.equalsIgnoreCase("REQUEST_FINISH_ACTIVITY")) {
            GearModel responseModel = new GearModel("summary", errorCode);
            sendData("summary", responseModel);
        } else if (tag.equalsIgnoreCase("REQUEST_GET_SELF_USER_HISTORY")) {
            GearModel responseModel = new GearModel("histList", errorCode);
            sendData("histList", responseModel);
        } else if (tag.equalsIgnoreCase("REQUEST_START_ACTIVITY")) {
            GearModel responseModel = new GearModel("actStart", errorCode);
            sendData("actStart", responseModel);
        } else if (tag.equalsIgnoreCase("REQUEST_STATIC_IMAGE")) {
            GearModel responseModel = new GearModel("map", errorCode);
            sendData("map", responseModel);
        } else if (tag.equalsIgnoreCase("REQUEST_KML_FILE")) {
            GearModel responseModel = new GearModel("map", errorCode);
            sendData("map", responseModel);
        } else if (tag.equalsIgnoreCase("REQUEST_GET_MY_PROFILE")) {
            // Profile failures always report UNKNOWN_ERROR, even when the message matched the
            // authentication error above.
            sendData("usrProfile", null, ErrorCode.UNKNOWN_ERROR);
        } else if (tag.equalsIgnoreCase("CRASH_ANALYTIC")) {
            if (obj instanceof String) {
                CrashAnalyticUtils.saveOffline(provider, (String) obj);
            }
        }
        Log.e("Ende", "Error | tag : " + tag + " | object : " + obj);
    }

    /**
     * Per workout type it stores the best value (distance for RUN and CYCLE, steps for WALK), then
     * adds every summary, of any type, into the totals.
     */
    private void calculateTotalSummary(List<UserWorkoutSummary> userTotalSummarries) {
        for (UserWorkoutSummary userWorkoutSummary : userTotalSummarries) {
            if ("RUN".equals(userWorkoutSummary.getType())) {
                userPref.setUserBestRun(userWorkoutSummary.getBestDistance());
            } else if ("CYCLE".equals(userWorkoutSummary.getType())) {
                userPref.setUserBestCycling(userWorkoutSummary.getBestDistance());
            } else if ("WALK".equals(userWorkoutSummary.getType())) {
                userPref.setUserBestWalking(userWorkoutSummary.getBestStep());
            }

            // Distance arrives as a string and is parsed with Float.valueOf before being summed.
            this.totalDistance = this.totalDistance + Float.valueOf(userWorkoutSummary.getDistance());
            this.totalStep = this.totalStep + userWorkoutSummary.getStep();
            this.totalDuration = this.totalDuration + userWorkoutSummary.getDuration();
            this.totalAvgPace = this.totalAvgPace + userWorkoutSummary.getPace();
            this.totalCalorie = this.totalCalorie + userWorkoutSummary.getCalorie();
            this.totalFrequency = this.totalFrequency + userWorkoutSummary.getFrequency();
        }

        // Averages the summed pace over the number of summaries, e.g. 300 and 360 give 660 / 2 =
        // 330. For an empty list the float division yields NaN, and the cast to long turns it into
        // 0.
        totalAvgPace = (long) ((float) this.totalAvgPace / userTotalSummarries.size());

    }

    @Override
    public Activity getActivity() {
        return null;
    }

    @Override
    public void onGPSDataUpdate(Gps gps) {
        sendData("gpsStatus", gps, 0);
    }

    @Override
    public void onGPSStatusChange(int status) {
        Gps gps = new Gps();
        gps.setGpsState(status);
        sendData("gpsState", gps, 0);
        System.out.println("GPS state :" + status);
    }

    public void onConnectionLost() {
        // When the watch link drops, tracking stops so that GPS does not keep running with no
        // receiver.
        gpsTracker.stopUsingGPS();
    }
}
