/*
 * Issues the health-tips server calls under <host>/news: the full list, a list for one category,
 * one item, like, unlike and the category list. Each method builds its path from the host
 * preference and queues a Gson-parsed Volley request through ApplicationController. It then
 * reports to the IRespControlListener through onCompleted or onError, tagged with one of the
 * request constants. An UnsupportedEncodingException thrown by onCompleted is printed and dropped.
 * The host is loaded by the constructor into a static field.
 */
package com.dorbetec.ende.control;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.HealthProvider;
import com.dorbetec.ende.model.Healthtips;
import com.dorbetec.ende.model.response.BasicResponse;
import com.dorbetec.ende.model.response.HealthtipsResponse;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.utils.network.ApplicationController;
import com.dorbetec.ende.utils.network.MyGsonRequest;
import com.dorbetec.ende.utils.network.NetworkErrorHelper;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

public class HealthtipsControl {

    /**
     * Both getNewsList overloads report under REQUEST_HEALTHTIPS, so the listener cannot tell a
     * full list from a category list by tag alone.
     */
    public static final String REQUEST_HEALTHTIPS = "REQUEST_HEALTHTIPS";
    public static final String REQUEST_HEALTHTIPS_DETAIL = "REQUEST_HEALTHTIPS_DETAIL";
    public static final String REQUEST_HEALTHTIPS_PROVIDER = "REQUEST_HEALTHTIPS_PROVIDER";
    /**
     * Like and unlike share the /news/<id>/likes path and differ only in HTTP method and tag.
     */
    public static final String POST_HEALTHTIPS_LIKE = "POST_HEALTHTIPS_LIKE";
    public static final String DELETE_HEALTHTIPS_LIKE = "DELETE_HEALTHTIPS_LIKE";

    /**
     * Receives every result and error of this instance.
     */
    private IRespControlListener iRespControlListener;
    /**
     * Static, so every new instance rereads the server preference and replaces the host for all
     * instances at once.
     */
    private static String mHost;

    public HealthtipsControl(IRespControlListener iResp) {
        iRespControlListener = iResp;
        mHost = DataSharedPreferencesProvider.getInstance().getServerPreference();
    }

    /**
     * GETs <host>/news/ (with the trailing slash) and parses the reply as HealthtipsResponse.
     */
    public void getNewsList() {
        String url = mHost + "/news/";
        MyGsonRequest<HealthtipsResponse> myReq = new MyGsonRequest<>(Request.Method.GET,
                url, HealthtipsResponse.class, new JSONObject().toString(),
                new Response.Listener<HealthtipsResponse>() {

                    @Override
                    public void onResponse(HealthtipsResponse response) {
                        // Printing and swallowing keeps the exception inside the Volley callback,
                        // so the listener gets no onError for it.
                        try {
                            iRespControlListener.onCompleted(response, REQUEST_HEALTHTIPS);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // NetworkErrorHelper turns the Volley error into a message using the
                        // application context, and it is reported under the same tag as the
                        // success path.
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(error, ApplicationController.getContexts()), REQUEST_HEALTHTIPS);
                    }
                });
        // Start request connection
        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_HEALTHTIPS);
    }

    /**
     * Same as getNewsList() but limited to one category, for example id 7 gives
     * <host>/news/categories/7. The reply uses the same response type and tag.
     */
    public void getNewsList(long id) {
        String url = mHost + "/news/categories/" + id;
        MyGsonRequest<HealthtipsResponse> myReq = new MyGsonRequest<>(Request.Method.GET,
                url, HealthtipsResponse.class, new JSONObject().toString(),
                new Response.Listener<HealthtipsResponse>() {

                    @Override
                    public void onResponse(HealthtipsResponse response) {
                        try {
                            iRespControlListener.onCompleted(response, REQUEST_HEALTHTIPS);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(error, ApplicationController.getContexts()), REQUEST_HEALTHTIPS);
                    }
                });
        // Start request connection
        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_HEALTHTIPS);
    }

    /**
     * Reads one tip, for example id "12" gives <host>/news/12. The reply is parsed directly into a
     * Healthtips model rather than a wrapper response and reported as REQUEST_HEALTHTIPS_DETAIL.
     */
    public void getNewsDetail(String id) {
        String url = mHost + String.format("/news/%s", id);
        MyGsonRequest<Healthtips> myReq = new MyGsonRequest<>(Request.Method.GET,
                url, Healthtips.class, new JSONObject().toString(),
                new Response.Listener<Healthtips>() {

                    @Override
                    public void onResponse(Healthtips response) {
                        try {
                            iRespControlListener.onCompleted(response, REQUEST_HEALTHTIPS_DETAIL);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(error, ApplicationController.getContexts()), REQUEST_HEALTHTIPS_DETAIL);
                    }
                });

        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_HEALTHTIPS_DETAIL);
    }

    /**
     * Marks a tip as liked with POST <host>/news/<id>/likes and a "{}" body. The reply is read
     * only as BasicResponse and tagged POST_HEALTHTIPS_LIKE.
     */
    public void likeNews(String id) {
        String url = mHost + String.format("/news/%s/likes", id);
        MyGsonRequest<BasicResponse> myReq = new MyGsonRequest<>(Request.Method.POST,
                url, BasicResponse.class, new JSONObject().toString(),
                new Response.Listener<BasicResponse>() {

                    @Override
                    public void onResponse(BasicResponse response) {
                        try {
                            iRespControlListener.onCompleted(response, POST_HEALTHTIPS_LIKE);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(error, ApplicationController.getContexts()), POST_HEALTHTIPS_LIKE);
                    }
                });

        ApplicationController.getInstance().addToRequestQueue(myReq, POST_HEALTHTIPS_LIKE);
    }

    /**
     * Removes the like with a DELETE on the same path. The "{}" body is still handed to
     * MyGsonRequest, and the result is tagged DELETE_HEALTHTIPS_LIKE.
     */
    public void unlikeNews(String id) {
        String url = mHost + String.format("/news/%s/likes", id);
        MyGsonRequest<BasicResponse> myReq = new MyGsonRequest<>(Request.Method.DELETE,
                url, BasicResponse.class, new JSONObject().toString(),
                new Response.Listener<BasicResponse>() {

                    @Override
                    public void onResponse(BasicResponse response) {
                        try {
                            iRespControlListener.onCompleted(response, DELETE_HEALTHTIPS_LIKE);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(error,
                                ApplicationController.getContexts()), DELETE_HEALTHTIPS_LIKE);
                    }
                });

        ApplicationController.getInstance().addToRequestQueue(myReq, DELETE_HEALTHTIPS_LIKE);
    }

    /**
     * Lists the categories from <host>/news/categories and reads the reply into the nested
     * HealthProviderResponse, tagged REQUEST_HEALTHTIPS_PROVIDER.
     */
    public void getHealthProvider() {
        String url = mHost + "/news/categories";
        MyGsonRequest<HealthProviderResponse> myReq = new MyGsonRequest<>(Request.Method.GET,
                url, HealthProviderResponse.class, new JSONObject().toString(),
                new Response.Listener<HealthProviderResponse>() {

                    @Override
                    public void onResponse(HealthProviderResponse response) {
                        try {
                            iRespControlListener.onCompleted(response, REQUEST_HEALTHTIPS_PROVIDER);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_HEALTHTIPS_PROVIDER);

                    }
                });
        // Start request connection
        ApplicationController.getInstance().addToRequestQueue(myReq, REQUEST_HEALTHTIPS_PROVIDER);
    }


    /**
     * Wrapper for the category reply: Gson fills data from the JSON "data" array of HealthProvider
     * items. If that key is absent, data stays null, so callers of getData must handle null.
     */
    public class HealthProviderResponse {

        @SerializedName("data")
        private List<HealthProvider> data;

        public List<HealthProvider> getData() {
            return data;
        }


    }

}
