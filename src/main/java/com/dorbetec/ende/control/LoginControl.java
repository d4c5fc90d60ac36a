/*
 * Sends the social-login registration, logout and version requests to the server whose base URL
 * comes from DataSharedPreferencesProvider, and reports each result to one IRespControlListener
 * tagged with one of the three REQUEST_ constants. Each call builds a Volley request and queues it
 * on ApplicationController under that tag. Its callbacks pass either the parsed body to
 * onCompleted or a NetworkErrorHelper message to onError. loginToServer also shows a
 * non-cancelable progress dialog that the login callbacks dismiss. mHost is static, so
 * constructing any LoginControl or calling reloadHost changes the host that every instance uses.
 */
package com.dorbetec.ende.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorbetec.ende.model.response.RegisterResponse;
import com.dorbetec.ende.model.response.VersionResponse;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;
import com.dorbetec.ende.utils.network.MyGsonRequest;
import com.dorbetec.ende.utils.network.MyJsonRequest;
import com.dorbetec.ende.utils.network.NetworkErrorHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginControl {
    /**
     * Each tag is used both as the Volley queue tag and as the request id handed to the listener,
     * so one listener can tell the replies apart.
     */
    public static final String REQUEST_GET_VERSION = "REQUEST_GET_VERSION";
    public static final String REQUEST_LOGIN_ACCESS = "REQUEST_LOGIN_ACCESS";
    public static final String REQUEST_LOGOUT_CONFIRMATION = "REQUEST_LOGOUT_CONFIRMATION";
    /**
     * Static, so it is shared by all instances and overwritten by every constructor call and by
     * reloadHost.
     */
    private static String mHost;
    /**
     * Set by loginToServer and read back in the success callback to work out which provider the
     * reply belongs to.
     */
    private String mUrlLogin;
    private ProgressDialog progressDialog;
    private IRespControlListener mRespControlListener;

    public LoginControl(IRespControlListener mRespControlListener) {
        mHost = DataSharedPreferencesProvider.getInstance().getServerPreference();
        this.mRespControlListener = mRespControlListener;
    }

    /**
     * Later requests use the reread host. A login already in flight then no longer matches its URL
     * in the success callback, so its login access is not set.
     */
    public void reloadHost() {
        mHost = DataSharedPreferencesProvider.getInstance().getServerPreference();
    }

    /**
     * The provider numbers follow the URL branches below: 1 is Facebook, 2 is Google+ and 3 is
     * Twitter. The method gathers device details into the JSON body, picks the endpoint, queues
     * the request and then shows a progress dialog on the listener's activity.
     */
    public void loginToServer(int provider, String token) {
        Context context = ApplicationController.getContexts();
        final Display display = Utils.getScreenDisplay(context);
        Point size = new Point();
        // Fills size with the display width and height in pixels; for example x=1080 and y=1920
        // give width "1080" and height "1920".
        display.getSize(size);
        String mcc = String.valueOf(Utils.getMcc(context));
        String mnc = String.valueOf(Utils.getMnc(context));
        String width = String.valueOf(size.x);
        String height = String.valueOf(size.y);
        String appVersion = Utils.getAppVersion(context);
        String osVersion = Utils.getOsVersion();
        String deviceModel = Utils.getDeviceName();
        String imei = Utils.getImei(context);

        Map<String, String> params = new HashMap();
        setParams(params, width, height, appVersion, osVersion, deviceModel, mcc, mnc, imei);

        // Twitter sends "token,tokenSecret"; Facebook and Google+ send a single token
        if (provider == 3 && token != null) {
            // The token must contain a comma. "abc,xyz" gives token "abc" and tokenSecret "xyz";
            // without a comma, accessToken[1] throws ArrayIndexOutOfBoundsException.
            String[] accessToken = token.split(",");
            params.put("token", accessToken[0]);
            params.put("tokenSecret", accessToken[1]);
        } else if (provider == 1 || provider == 2) {
            params.put("token", token);
        }

        JSONObject jsonObject = new JSONObject(params);
        // For a provider other than 1, 2 or 3, mUrlLogin keeps the value it had from the previous
        // call.
        if (provider == 1) {
            mUrlLogin = mHost + "/providers/facebook/register";
        } else if (provider == 2) {
            mUrlLogin = mHost + "/providers/googleplus/register";
        } else if (provider == 3) {
            mUrlLogin = mHost + "/providers/twitter/register";
        }
        // The request is queued before the dialog exists. Volley's default delivery posts
        // callbacks to the main thread, so when this method runs there the callbacks only run
        // after it returns and find progressDialog already set.
        createLoginRequest(jsonObject.toString());
        progressDialog = new ProgressDialog(mRespControlListener.getActivity());
        progressDialog.setMessage("Authenticating to server...");
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        progressDialog.setCancelable(false);
    }

    /**
     * Sends the JSON body as a POST to mUrlLogin, parses the reply into RegisterResponse and
     * queues the request under REQUEST_LOGIN_ACCESS.
     */
    private void createLoginRequest(String jsonObject) {
        MyGsonRequest<RegisterResponse> request = new MyGsonRequest<RegisterResponse>(Request.Method.POST,
                mUrlLogin,
                RegisterResponse.class,
                jsonObject,
                new Response.Listener<RegisterResponse>() {
                    @Override
                    public void onResponse(RegisterResponse registerResponse) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        // Recovers the provider number by comparing the URL against the current
                        // mHost and stores it in the response, so the listener knows which login
                        // produced it. A URL that matches none of the three leaves the login
                        // access unset.
                        if (mUrlLogin.equals(mHost+"/providers/facebook/register")) {
                        	registerResponse.setLoginAccess(1);
						} else if (mUrlLogin.equals(mHost+"/providers/googleplus/register")) {
							registerResponse.setLoginAccess(2);
						} else if (mUrlLogin.equals(mHost+"/providers/twitter/register")) {
							registerResponse.setLoginAccess(3);
						}
                        try {
                            mRespControlListener.onCompleted(registerResponse, REQUEST_LOGIN_ACCESS);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Unlike the success path, this dismisses the dialog without first checking
                // isShowing.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                mRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_LOGIN_ACCESS);
            }
        });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_LOGIN_ACCESS);
    }

    /**
     * Puts the device details into the request parameters.
     */

    private void setParams(Map<String, String> params, String width, String height, String appVersion, String osVersion,
                           String deviceModel, String mcc, String mnc, String imei) {
        params.put("width", width);
        params.put("height", height);
        params.put("appVersionCode", appVersion);
        params.put("osVersion", osVersion);
        params.put("deviceModel", deviceModel);
        params.put("mcc", mcc);
        params.put("mnc", mnc);
        params.put("imei", imei);
    }

    /**
     * Posts the fixed body {"logout":""} to /auth/logout and hands the raw JSON reply to the
     * listener as REQUEST_LOGOUT_CONFIRMATION; no progress dialog is shown.
     */
    public void logoutFromServer() {
        Map<String, String> params = new HashMap();
        params.put("logout", "");
        JSONObject jsonObject = new JSONObject(params);
        MyJsonRequest request = new MyJsonRequest(Request.Method.POST, mHost + "/auth/logout", jsonObject,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        try {
                            mRespControlListener.onCompleted(obj, REQUEST_LOGOUT_CONFIRMATION);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRespControlListener.onError(NetworkErrorHelper.getMessage(error, ApplicationController.getContexts()), REQUEST_LOGOUT_CONFIRMATION);
            }
        });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_LOGOUT_CONFIRMATION);
    }

    /**
     * Sends a GET to /version with no body, parses the reply into VersionResponse and reports it
     * under REQUEST_GET_VERSION.
     */
    public void getVersion() {
        MyGsonRequest<VersionResponse> request = new MyGsonRequest<VersionResponse>(Request.Method.GET, mHost + "/version", VersionResponse.class, null,
                new com.android.volley.Response.Listener<VersionResponse>() {
                    @Override
                    public void onResponse(VersionResponse version) {
                        try {
                            mRespControlListener.onCompleted(version, REQUEST_GET_VERSION);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_GET_VERSION);
            }
        });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_VERSION);
    }
}
