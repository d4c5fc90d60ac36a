/*
 * Turns a Volley error into a user-facing message string taken from the app's resources.
 * getMessage first extracts raw text from the response body or from the cause, then classifies the
 * error as a timeout, a server or auth failure, a network failure, or anything else. Server errors
 * that are not auth failures go to handleServerError, which branches on HTTP status and, for 400,
 * 401 and 422, parses a body shaped like {"error":{"code":N}}. userFriendlyToast then maps that
 * numeric code to a localized string. Every method is static and keeps no state, so callers need
 * only a Context for resource lookup.
 */
package com.dorbetec.ende.utils.network;

import android.content.Context;
import android.content.res.Resources;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dorbetec.ende.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkErrorHelper {
    private final static String TAG = "VOLLEY ERROR";

    /**
     * Returns appropriate message which is to be displayed to the user
     * against the specified error object.
     *
     * @param error   error occur during http communication
     * @param context Application Context
     */
    public static String getMessage(Object error, Context context) {
        // errormsg collects raw text from the body or the cause, but only the network-problem
        // branch below reads it; every other branch ignores it.
        String errormsg="";
        if (error != null) {
            // error is declared Object but is cast to VolleyError here and below, so any non-null
            // argument must be a VolleyError or the cast throws ClassCastException.
            if (((VolleyError) error).networkResponse != null)
            { byte[] errorMessage=((VolleyError) error).networkResponse .data;
                // The body is decoded with the platform default charset, whereas handleServerError
                // decodes it as UTF-8.
                errormsg=new String(errorMessage, Charset.defaultCharset());
            } else if (((VolleyError) error).getCause() != null)
            {
                // With no response, the cause's message is used, falling back to the empty string
                // when the cause carries none.
                String string = "";
                Throwable t=((VolleyError) error).getCause();
                if (t!=null)
                {
                    if (t.getMessage()!= null)
                    {
                        string= ((VolleyError) error).getCause().getMessage();
                    }
                }
                errormsg=string;
            }
            // Order matters: a TimeoutError is answered first with the server-down text, then
            // server and auth errors, then network errors. Any other VolleyError subtype, such as
            // a parse failure, falls through to generic_error.
            if(error instanceof TimeoutError){
                return context.getResources().getString(R.string.generic_server_down);
            } else if(isServerProblem(error)){
                // An AuthFailureError returns the session-authentication message here, so
                // handleServerError only ever receives a ServerError.
                return (error instanceof AuthFailureError) ? context.getResources().getString(R.string.error_session_authentication_failed) :handleServerError(error, context);
            }
            else if(isNetworkProblem(error)){
                 // A network error whose extracted text equals "No authentication challenges
                 // found", ignoring case, is reported as an authentication failure. Any other
                 // network or no-connection error shows the no-internet message.
                 return errormsg.equalsIgnoreCase("No authentication challenges found") ?context.getResources().getString(R.string.error_session_authentication_failed) : context.getResources().getString(R.string.no_internet);

            }
        }
        // Reached for a null error and for errors matching none of the three classes above.
        return context.getResources().getString(R.string.generic_error);
    }

    /**
     * Determines whether the error is related to network
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Handles the server error, tries to determine whether to show a stock message or to
     * show a message retrieved from the server.
     */
    private static String handleServerError(Object err, Context context) {
        // The cast relies on getMessage passing only VolleyError instances.
        VolleyError error=(VolleyError) err;
        NetworkResponse response = error.networkResponse;

        String errorRes = "";

        // A ServerError without a networkResponse has no status to branch on, so it gets the
        // generic message.
        if (response != null) {
            // 404 and any status not listed, for example 500 or 503, show the server-down text.
            // 400, 401 and 422 try to read a server fault code from the body.
            switch (response.statusCode) {
                case 404:
                    return context.getResources().getString(R.string.generic_server_down);

                case 422:
                case 401:
                    JSONObject res = null;
                    int faultcode = -1;
                    // Expects a UTF-8 body like {"error":{"code":20100}}; a 422 carrying that body
                    // yields LOGIN_INVALID_EMAIL_PASSWORD_COMBINATION through userFriendlyToast.
                    try {
                        String json = new String(response.data, "UTF-8");
                        res = new JSONObject(json).getJSONObject("error");
                        faultcode = res.getInt("code");

                        // Code 20301 is answered with error_google_token instead of the
                        // LOGIN_INVALID_GOOGLE_TOKEN entry the lookup table holds for the same
                        // code.
                        return (faultcode == 20301) ? context.getResources().getString(R.string.error_google_token) : userFriendlyToast(context, faultcode);

                    } catch (Exception e) {
                        // A parse failure, such as a non-JSON body or a missing "error" object or
                        // "code" field, returns the ServerError's own message instead, which
                        // Throwable allows to be null.
                        errorRes = error.getMessage();
                        e.printStackTrace();
                    }

                    return errorRes;

                // 400 uses the same parse as 401 and 422. On failure, though, it breaks out of the
                // switch and ends at generic_error rather than returning the raw message.
                case 400:
                    try {
                        String json = new String(response.data, "UTF-8");
                        JSONObject res2 = new JSONObject(json).getJSONObject("error");
                        int faultcode2 = res2.getInt("code");

                        return (faultcode2 == 20301) ? context.getResources().getString(R.string.error_google_token) : userFriendlyToast(context, faultcode2);
                    } catch (JSONException e) {
                        // returned data is not JSONObject?
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Only reached after a caught parse failure, since the try block returns on
                    // success.
                    break;
                default:
                    return context.getResources().getString(R.string.generic_server_down);

            }
        } else {
            return context.getResources().getString(R.string.generic_error);
        }
        return context.getResources().getString(R.string.generic_error);
    }


    /**
     * Maps a server fault code to its localized string, one resource per listed code. 99999 and
     * any unlisted code yield UNKNOWN_ERROR, and every branch assigns toast, so the initial empty
     * string is never returned.
     */
    private static String userFriendlyToast(Context context, int error_code) {

        Resources res = context.getResources();
        String toast = "";
        switch (error_code) {
            case 10000:
                toast = res.getString(R.string.STORAGE_ERROR);
                break;
            case 10001:
                toast = res.getString(R.string.DATABASE_ERROR);
                break;
            case 10002:
                toast = res.getString(R.string.SEARCH_ENGINE_ERROR);
                break;
            case 10003:
                toast = res.getString(R.string.MAIL_SMTP_ERROR);
                break;
            case 10004:
                toast = res.getString(R.string.DATA_INTEGRITY_ERROR);
                break;
            case 10005:
                toast = res.getString(R.string.DATA_NOT_FOUND);
                break;
            case 20000:
                toast = res.getString(R.string.AUTH_INVALID_SESSION_ID);
                break;
            case 20001:
                toast = res.getString(R.string.AUTH_MISSING_SESSION_ID);
                break;
            case 20003:
                // 20003 reuses the session-authentication message that getMessage shows for an
                // AuthFailureError.
                toast = res.getString(R.string.error_session_authentication_failed);
                break;
            case 20004:
                toast = res.getString(R.string.AUTH_NEED_LOGOUT);
                break;
            case 20005:
                toast = res.getString(R.string.AUTH_NEED_VERIFIED);
                break;
            case 20099:
                toast = res.getString(R.string.AUTH_ACCOUNT_LOCKED);
                break;

            case 20100:
                toast = res.getString(R.string.LOGIN_INVALID_EMAIL_PASSWORD_COMBINATION);
                break;
            case 20101:
                toast = res.getString(R.string.LOGIN_INVALID_FACEBOOK_TOKEN);
                break;
            case 20102:
                toast = res.getString(R.string.LOGIN_INSUFFICIENT_FACEBOOK_PERMISSIONS);
                break;
            case 20103:
                toast = res.getString(R.string.LOGIN_FACEBOOK_UNVERIFIED);
                break;
            case 20110:
                toast = res.getString(R.string.RESEND_EMAIL_VERIFICATION_NOT_SBS_USER);
                break;
            case 20111:
                toast = res.getString(R.string.RESEND_EMAIL_VERIFICATION_ALREADY_VERIFIED);
                break;
            case 20120:
                toast = res.getString(R.string.FORGOTPASS_NOT_SBS_USER);
                break;
            case 20121:
                toast = res.getString(R.string.FORGOTPASS_EMAIL_NOT_VERIFIED);
                break;
            case 20122:
                toast = res.getString(R.string.FORGOTPASS_INVALID_FORGOT_PASSWORD_KEY);
                break;
            case 20123:
                toast = res.getString(R.string.FORGOTPASS_FORGOT_PASSWORD_KEY_EXPIRED);
                break;
            case 20130:
                toast = res.getString(R.string.EMAIL_VERIFICATION_REJECTED);
                break;
            case 20131:
                toast = res.getString(R.string.EMAIL_VERIFICATION_WRONG_KEY);
                break;
            case 20132:
                toast = res.getString(R.string.EMAIL_VERIFICATION_EXPIRED);
                break;

            case 20200:
                toast = res.getString(R.string.REGISTER_EMAIL_ALREADY_REGISTERED);
                break;
            case 20201:
                toast = res.getString(R.string.REGISTER_INSUFFICIENT_AGE);
                break;
            // handleServerError answers 20301 itself before calling this method, so this entry is
            // not used on that path.
            case 20301:
                toast = res.getString(R.string.LOGIN_INVALID_GOOGLE_TOKEN);
                break;
            case 20302:
                toast = res.getString(R.string.LOGIN_INSUFFICIENT_GOOGLE_PERMISSIONS);
                break;
            case 20303:
                toast = res.getString(R.string.LOGIN_GOOGLE_UNVERIFIED);
                break;
            case 20401:
                toast = res.getString(R.string.LOGIN_INVALID_TWITTER_TOKEN);
                break;
            case 30200:
                toast = res.getString(R.string.ACTIVITY_NOT_FOUND);
                break;
            case 30201:
                toast = res.getString(R.string.INVALID_FINISH_ACTIVITY);
                break;
            case 30202:
                toast = res.getString(R.string.EVENT_NOT_FOUND);
                break;
            case 30203:
                toast = res.getString(R.string.EVENT_ACTIVITY_NOT_FOUND);
                break;
            case 30204:
                toast = res.getString(R.string.EVENT_IS_NOT_FINISHED);
                break;
            case 30205:
                toast = res.getString(R.string.INVALID_DUPLICATE_START_EVENT_ACTIVITY);
                break;
            case 30206:
                toast = res.getString(R.string.INVALID_TIME_START_EVENT_ACTIVITY);
                break;
            case 30207:
                toast = res.getString(R.string.INVALID_START_EVENT_BEFORE_JOIN);
                break;
            case 30208:
                toast = res.getString(R.string.OFFICIAL_LEADERBOARD_NOT_AVAILABLE);
                break;
            case 30209:
                toast = res.getString(R.string.INVALID_BIRTH_DATE_FORMAT);
                break;
            case 30210:
                toast = res.getString(R.string.INVALID_BIRTH_DATE_TIME);
                break;
            case 30211:
                toast = res.getString(R.string.VALID_ACTIVITY_NOT_FOUND);
                break;
            case 30212:
                toast = res.getString(R.string.INVALID_FINISH_TAG_USERID);
                break;
            case 30213:
                toast = res.getString(R.string.ACTIVITY_TIMELINE_COMMENT_NOT_FOUND);
                break;
            // Example: a 400 response whose body carries code 30214 ends here and returns the
            // DUPLICATE_LIKE string.
            case 30214:
                toast = res.getString(R.string.DUPLICATE_LIKE);
                break;
            case 30215:
                toast = res.getString(R.string.ACTIVITY_TIMELINE_LIKE_NOT_FOUND);
                break;
            case 30216:
                toast = res.getString(R.string.ACTIVITY_TIMELINE_NOT_FOUND);
                break;
            case 30217:
                toast = res.getString(R.string.ACTIVITY_TIMELINE_COMMENT_CONTENT_LENGTH_EXCEEDED);
                break;
            case 30301:
                toast = res.getString(R.string.INVALID_ACTIVITY_TYPE);
                break;
            case 30308:
                toast = res.getString(R.string.INVALID_DUPLICATE_DELETE_ACTIVITY);
                break;
            case 30402:
                toast = res.getString(R.string.DUPLICATE_JOIN_EVENT);
                break;
            case 30403:
                toast = res.getString(R.string.EVENT_EXPIRE);
                break;
            case 40200:
                toast = res.getString(R.string.LEADERBOARD_NOT_FOUND);
                break;
            case 40201:
                toast = res.getString(R.string.INVALID_FILTER_TYPE);
                break;
            case 40202:
                toast = res.getString(R.string.AGE_RANGE_IS_NOT_FOUND);
                break;
            case 50200:
                toast = res.getString(R.string.USER_NOT_FOUND);
                break;
            case 50201:
                toast = res.getString(R.string.USER_ALREADY_FRIEND);
                break;
            case 50202:
                toast = res.getString(R.string.USER_HAS_REQUESTED_FRIEND);
                break;
            case 50203:
                toast = res.getString(R.string.FRIEND_REQUEST_NOT_FOUND);
                break;
            case 50204:
                toast = res.getString(R.string.CANNOT_ADD_YOURSELF);
                break;
            case 50205:
                toast = res.getString(R.string.GPLUS_SUGGESTION_NOT_SUPPORTED);
                break;
            case 50206:
                toast = res.getString(R.string.TWITTER_SUGGESTION_NOT_SUPPORTED);
                break;
            case 60200:
                toast = res.getString(R.string.CHALLENGE_NOT_FOUND);
                break;
            case 60201:
                toast = res.getString(R.string.USER_HAS_JOIN_CHALLENGE);
                break;
            case 60202:
                toast = res.getString(R.string.USER_HAS_FORFEIT_CHALLENGE);
                break;
            case 60203:
                toast = res.getString(R.string.USER_IS_NOT_OWNER_OR_PARTICIPANT_OF_CHALLENGE);
                break;
            case 60204:
                toast = res.getString(R.string.USER_NOT_JOIN_CHALLENGE);
                break;
            case 60205:
                toast = res.getString(R.string.CHALLENGE_NOT_START);
                break;
            case 60206:
                toast = res.getString(R.string.CHALLENGE_EXPIRED);
                break;
            case 60207:
                toast = res.getString(R.string.INVALID_CHALLENGE_START_AND_FINISH_DATE);
                break;
            case 60208:
                toast = res.getString(R.string.INVALID_CHALLENGE_START_DATE);
                break;
            case 60209:
                toast = res.getString(R.string.INVALID_CHALLENGE_GOAL_TYPE);
                break;
            case 60210:
                toast = res.getString(R.string.INVALID_CHALLENGE_ACTIVITY_TYPE);
                break;
            case 60211:
                toast = res.getString(R.string.USER_HAS_DECLINE_CHALLENGE);
                break;
            case 60212:
                toast = res.getString(R.string.CHALLENGE_COMMENT_CONTENT_LENGTH_EXCEEDED);
                break;
            case 60213:
                toast = res.getString(R.string.CHALLENGE_COMMENT_NOT_FOUND);
                break;
            case 60214:
                toast = res.getString(R.string.USER_IS_NOT_OWNER_OR_PARTICIPANT_OF_CHALLENGE_OR_IS_NOT_JOIN);
                break;
            case 99000:
                toast = res.getString(R.string.MISSING_FIELD);
                break;
            case 99001:
                toast = res.getString(R.string.INVALID_FIELD_VALUE);
                break;
            case 99002:
                toast = res.getString(R.string.INVALID_API_REQUEST);
                break;
            case 99999:
                toast = res.getString(R.string.UNKNOWN_ERROR);
                break;
            // Gives the same text as the explicit 99999 case above.
            default:
                toast = res.getString(R.string.UNKNOWN_ERROR);
                break;
        }
        return toast;
    }
}
