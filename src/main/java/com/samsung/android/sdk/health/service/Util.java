/*
 * Static helpers for the service package. They select a non-production server and re-initialise
 * HttpConnector for it, toggle logging, and build JSON request bodies from JsonData trees. They
 * also convert between calendars and fixed-format strings, format exceptions, and translate
 * time-zone offsets between millisecond strings and GMT notation. The server helpers write static
 * fields of HttpConnector and ShealthServiceManager that other code reads.
 */
package com.samsung.android.sdk.health.service;

import com.samsung.android.sdk.health.common.connectionmanager.NetException;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    /**
     * Both patterns go through SimpleDateFormat, which uses the device's default time zone and
     * locale; DEFAULT yields 17 digits down to milliseconds.
     */
    public static final String DATE_TYPE_DEFAULT = "yyyyMMddHHmmssSSS";
    public static final String DATE_TYPE_YMD = "yyyyMMdd";

    public static void setSamsungAccountLogin(boolean bLogin) {
        ShealthServiceManager.isSamsungAccountLogin = bLogin;
    }

    public enum EndpointAddress {
        // DEV
        DEV1,
        // STG
        STG1,
        STG2,
    }

    /**
     * Marks ShealthServiceManager as non-production, stores the matching value in both shared
     * fields, then re-initialises. The assignment must come first because initialize(true) reads
     * HttpConnector.endpointAddress. A null argument selects STG2, and a NetException is printed,
     * not rethrown.
     */
    public static void setEndpointAddress(EndpointAddress server) {
        ShealthServiceManager.isPRD = false;
        if ((server == EndpointAddress.DEV1)) {
            HttpConnector.endpointAddress = HttpConnector.EndpointAddress.DEV1;
            ShealthServiceManager.endpointAddress = HttpConnector.EndpointAddress.DEV1;
        } else if ((server == EndpointAddress.STG1)) {
            HttpConnector.endpointAddress = HttpConnector.EndpointAddress.STG1;
            ShealthServiceManager.endpointAddress = HttpConnector.EndpointAddress.STG1;
        } else {
            HttpConnector.endpointAddress = HttpConnector.EndpointAddress.STG2;
            ShealthServiceManager.endpointAddress = HttpConnector.EndpointAddress.STG2;
        }

        try {
            HttpConnector.initialize(true);
        } catch (NetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any production value stored in HttpConnector is reported as STG2, since this enum has no
     * production members.
     */
    public static EndpointAddress getEndpointAddress() {
        return HttpConnector.endpointAddress == HttpConnector.EndpointAddress.DEV1 ? EndpointAddress.DEV1
                : HttpConnector.endpointAddress == HttpConnector.EndpointAddress.STG1 ? EndpointAddress.STG1
                        : EndpointAddress.STG2;
    }

    public static void showLog(boolean showlog) {
        Log.showLog = showlog;
    }

    /**
     * Builds one JSON object. bodyType 0 puts paramValue's string form, so Integer 5 under id
     * becomes "id":"5", and bodyType 1 puts the array that combineJson builds from subBody; other
     * types are skipped. A null list returns an empty string, and a repeated paramName keeps the
     * last value because JSONObject.put replaces.
     */
    public static String makeJsonBody(List<JsonData> arrayBody) throws JSONException, NullPointerException {
        String postParam = "";
        if (arrayBody != null) {
            JSONObject obj = new JSONObject();
            for (int i = 0; i < arrayBody.size(); i++) {
                JsonData bodyData = arrayBody.get(i);
                switch (bodyData.bodyType) {
                case 0: {
                    // A null or empty-string value aborts the whole body with NullPointerException
                    // instead of sending an empty field.
                    if (bodyData.paramValue == null || "".equals(bodyData.paramValue)) {
                        throw new NullPointerException();
                    }
                    obj.put(bodyData.paramName, String.valueOf(bodyData.paramValue));
                }
                    break;
                case 1: {
                    JSONArray arrayobj = combineJson(bodyData.subBody);
                    obj.put(bodyData.paramName, arrayobj);
                }
                    break;
                }
            }
            postParam = obj.toString();
        }
        return postParam;
    }

    /**
     * Each inner list becomes one object in the returned array, recursing for bodyType 1 nodes
     * under the same empty-value rule; a null arrayBody throws in the loop.
     */
    public static JSONArray combineJson(ArrayList<ArrayList<JsonData>> arrayBody)
            throws JSONException, NullPointerException {
        JSONArray arrayobj = new JSONArray();

        for (ArrayList<JsonData> adobj : arrayBody) {
            JSONObject obj = new JSONObject();
            for (JsonData dobj : adobj) {
                if (dobj.bodyType == 0) {
                    if (dobj.paramValue == null || "".equals(dobj.paramValue)) {
                        throw new NullPointerException();
                    }
                    obj.put(dobj.paramName, String.valueOf(dobj.paramValue));
                } else if (dobj.bodyType == 1) {
                    obj.put(dobj.paramName, combineJson(dobj.subBody));
                }
            }
            arrayobj.put(obj);
        }

        return arrayobj;
    }

    /*
     * System Time
     */

    public static String getyyyyMMddHHmmssSSS(long date) {
        // With a fresh formatter on each call, no SimpleDateFormat instance, which is not
        // thread-safe, is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_TYPE_DEFAULT);
        String outString = formatter.format(new Timestamp(date));

        return outString;
    }

    /**
     * Inverse of getyyyyMMddHHmmssSSS in the same default zone; input that does not fit the
     * pattern throws ParseException.
     */
    public static long getSystemTimeMillis(String date) throws ParseException {
        SimpleDateFormat sdFormat = new SimpleDateFormat(DATE_TYPE_DEFAULT);
        Date tempDate = sdFormat.parse(date);

        return tempDate == null ? 0 : tempDate.getTime();
    }

    public static GregorianCalendar convertStringDateToGregorianCalendar(String stringDate) throws ParseException {
        return convertStringDateToGregorianCalendar(stringDate, DATE_TYPE_DEFAULT);
    }

    /**
     * A null string returns null without parsing, and a null pattern falls back to
     * DATE_TYPE_DEFAULT.
     */
    public static GregorianCalendar convertStringDateToGregorianCalendar(String stringDate, String dateFormat)
            throws ParseException {
        GregorianCalendar calendar = null;
        if (stringDate != null) {
            if (dateFormat == null) {
                dateFormat = DATE_TYPE_DEFAULT;
            }
            DateFormat format = new SimpleDateFormat(dateFormat);

            Date date = format.parse(stringDate);
            calendar = new GregorianCalendar();
            calendar.setTime(date);
        }
        return calendar;
    }

    public static String convertGregorianCalendarToString(GregorianCalendar date) {
        return convertGregorianCalendarToString(date, DATE_TYPE_YMD);
    }

    /**
     * A null calendar returns null, and a null pattern falls back to the eight-digit
     * DATE_TYPE_YMD.
     */
    public static String convertGregorianCalendarToString(GregorianCalendar date, String dateFormat) {
        String strdate = null;
        if (date != null) {
            if (dateFormat == null) {
                dateFormat = DATE_TYPE_YMD;
            }
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            strdate = sdf.format(date.getTime());
        }
        return strdate;
    }

    /**
     * Writes the message, then one line per stack frame ending in its index, so the top frame ends
     * in " ==> 0"; a null message prints as "null".
     */
    public static String convertErrString(Exception e) {
        StringBuffer sb = new StringBuffer();
        sb.append(e.getMessage()).append("\n");
        StackTraceElement[] st = e.getStackTrace();

        int i = 0;
        for (StackTraceElement element : st) {
            sb.append(element.toString()).append(" ==> " + String.valueOf(i) + "\n");
            i++;
        }

        return sb.toString();
    }

    public static boolean isNull(Object obj) {
        return (obj == null) ? true : false;
    }

    /**
     * Reads the server value as a millisecond offset and renders GMT±H:MM, with non-integer or
     * null input counting as 0 (GMT+0:00). For 19800000, hours is 5 and minutes 330−300=30, giving
     * GMT+5:30. For −12600000, toHours truncates to −3 and minutes is |−210+180| = 30, giving
     * GMT-3:30, since the sign comes from hours.
     */
    public static String convertTimeZoneToLocal(String serverTimeZone) {
        Integer rawTimeZone;
        try {
            rawTimeZone = Integer.valueOf(serverTimeZone);
        } catch (Exception e) {
            rawTimeZone = 0;
        }

        long hours = TimeUnit.MILLISECONDS.toHours(rawTimeZone);
        long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(rawTimeZone) - TimeUnit.HOURS.toMinutes(hours));

        StringBuilder localTimeZone = new StringBuilder();
        localTimeZone.append("GMT");
        if (hours >= 0)
            localTimeZone.append("+");
        localTimeZone.append(hours).append(":").append(String.format("%02d", minutes));

        return localTimeZone.toString();
    }

    /**
     * Turns a zone ID such as "GMT+5:30" (spaces removed) into its raw offset in milliseconds as a
     * string, here 19800000, without daylight saving. An ID TimeZone does not know resolves to GMT
     * and gives 0, and null or blank input is returned unchanged.
     */
    public static String convertTimeZoneToServer(String localTimeZone) {
        String serverTimeZone = localTimeZone;
        if (localTimeZone != null) {
            String s = localTimeZone.trim().replace(" ", "");
            if (!s.isEmpty()) {
                serverTimeZone = String.valueOf(TimeZone.getTimeZone(s).getRawOffset());
            }
        }

        return serverTimeZone;
    }
}
