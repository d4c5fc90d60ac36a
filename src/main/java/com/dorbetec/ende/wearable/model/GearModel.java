/*
 * Wraps a message for JSON exchange: a type string under the key trx, an arbitrary payload under
 * data, and an integer under respCode, all serialised with Gson. The string constants are values
 * for the type field, apart from INTENT_EXTRA_CLEAN_SESSION.
 */
package com.dorbetec.ende.wearable.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class GearModel {
    public static final String UNKNOWN = "unknown";

    public static final String START_TO_WORKOUT = "actStart";
    public static final String GPS_STATUS = "gpsStatus";

    public static final String USER_PROFILE = "usrProfile";

    public static final String TRACKING_MAP = "map";

    public static final String FINISH_WORKOUT = "actFinish";
    public static final String SUMMARY = "summary";
    public static final String CRASH_DATA = "crashData";

    public static final String SESSION = "session";
    public static final String SYNC = "lastAct";
    public static final String CHECK_INTERNET = "checkNetwork";
    public static final String HISTORY_LIST = "histList";

    public static final String START_GPS_SERVICE = "gpsStart";
    public static final String STOP_GPS_SERVICE = "gpsStop";
    public static final String PAUSE_GPS_SERVICE = "gpsPause";
    public static final String RESUME_GPS_SERVICE = "gpsResume";
    public static final String OPEN_GPS_SETTING = "gpsOpenSettings";

    public static final String GPS_STATE = "gpsState";

    public static final String OPEN_AUTH = "openAuth";

    public static final String INTENT_EXTRA_CLEAN_SESSION = "clean_session";

    @SerializedName("trx")
    private String type;

    /**
     * Declared as Object, so when Gson reads JSON into this class the payload arrives as generic
     * maps, lists, strings, numbers or booleans rather than as a model type.
     */
    private Object data;

    @SerializedName("respCode")
    private int responseCode;

    public GearModel() {

    }

    public GearModel(String type, Object data, int responseCode) {
        this.type = type;
        this.data = data;
        this.responseCode = responseCode;
    }

    /**
     * Leaves data null, which Gson's default settings omit, so the JSON carries only trx and
     * respCode.
     */
    public GearModel(String type, int responseCode) {
        this.type = type;
        this.data = null;
        this.responseCode = responseCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    /**
     * Serialises only the payload, not the envelope; a null payload gives the string null.
     */
    public String getJsonData() {
        Gson gson = new Gson();
        return gson.toJson(data);
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    @Override
    public String toString() {
        // Serialises the whole envelope with the annotated keys, and also writes the same JSON to
        // the log at error level.
        Gson gson = new Gson();
        Log.e("Gear Model to Send", gson.toJson(this) + "");
        return gson.toJson(this);
    }
}
