/*
 * Wraps the server's user endpoints: reading and updating the own profile, looking users up by id
 * or search text, listing and deleting running history, statistics, the privacy setting and
 * badges. Each public method builds a URL from the host saved in server preferences, wraps it in a
 * MyGsonRequest that parses the reply into a response class, and queues it on the shared
 * ApplicationController queue. Nothing is returned to the caller. Results arrive later through the
 * IRespControlListener given to the constructor: onCompleted with the parsed object, or onError
 * with a message from NetworkErrorHelper. Both are labelled with one of the REQUEST_ constants, so
 * a single listener can tell the calls apart.
 */
package com.dorbetec.ende.control;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorbetec.ende.model.response.BadgeDetailResponse;
import com.dorbetec.ende.model.response.BadgeResponse;
import com.dorbetec.ende.model.response.BasicResponse;
import com.dorbetec.ende.model.response.RunningHistoryResponse;
import com.dorbetec.ende.model.response.SelfHistoryResponse;
import com.dorbetec.ende.model.response.StatisticResponse;
import com.dorbetec.ende.model.response.UserListResponse;
import com.dorbetec.ende.model.response.UserResponse;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.utils.network.ApplicationController;
import com.dorbetec.ende.utils.network.MyGsonRequest;
import com.dorbetec.ende.utils.network.NetworkErrorHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance keeps no per-request state beyond the listener, so several calls may be in flight at
 * once and their replies can arrive in any order. The request constant handed back is the only
 * link between a reply and the call that caused it.
 */
public class UserControl {
    private static final String TAG = UserControl.class.getSimpleName();
    /**
     * Each constant below belongs to exactly one method of this class, which uses it as the queue
     * tag and as the label on both of its callbacks. A listener compares against these values to
     * dispatch replies.
     */
    public static final String REQUEST_GET_MY_PROFILE = "REQUEST_GET_MY_PROFILE";
    public static final String REQUEST_GET_SEARCH_RESULT_PROFILE = "REQUEST_GET_SEARCH_RESULT_PROFILE";
    public static final String REQUEST_GET_PROFILE_BY_ID = "REQUEST_GET_PROFILE_BY_ID";
    public static final String REQUEST_UPDATE_MY_PROFILE = "REQUEST_UPDATE_MY_PROFILE";
    public static final String REQUEST_GET_USER_HISTORY = "REQUEST_GET_USER_HISTORY";
    public static final String REQUEST_DELETE_USER_HISTORY = "REQUEST_DELETE_USER_HISTORY";
    public static final String REQUEST_GET_USER_STATISTIC = "REQUEST_GET_USER_STATISTIC";
    public static final String REQUEST_TYPE_MY_PROFILE = "REQUEST_TYPE_MY_PROFILE";
    public static final String REQUEST_GET_SELF_USER_BADGE = "REQUEST_GET_SELF_USER_BADGE";
    public static final String REQUEST_GET_OTHER_USER_BADGE = "REQUEST_GET_OTHER_USER_BADGE";
    public static final String REQUEST_GET_SELF_USER_BADGE_DETAIL = "REQUEST_GET_SELF_USER_BADGE_DETAIL";
    public static final String REQUEST_GET_OTHER_USER_BADGE_DETAIL = "REQUEST_GET_OTHER_USER_BADGE_DETAIL";
	public static final String REQUEST_GET_SELF_USER_HISTORY = "REQUEST_GET_SELF_USER_HISTORY";
    
    /**
     * Receives every reply and error of this instance. It is never null-checked, so a null
     * listener makes the callbacks throw once a reply arrives.
     */
    private IRespControlListener respListener;
    /**
     * Static, so all instances share it and each constructor overwrites it with the current server
     * preference. A request uses whatever value is here when its method runs, so an older instance
     * sends to the host read by the newest one.
     */
    private static String mHost;


    public UserControl(IRespControlListener respListener) {
        Log.v(TAG, TAG + " Started");
        this.respListener = respListener;
        mHost = DataSharedPreferencesProvider.getInstance().getServerPreference();
    }

    /**
     * NOTE: get user profile data
     */
    public void getMyProfile() {
        // The t parameter carries the current time in milliseconds, so each call gets a distinct
        // URL, for example host + "/users/self?t=123456". A reply stored under an earlier URL
        // therefore never matches.
        MyGsonRequest<UserResponse> request = new MyGsonRequest<>(Request.Method.GET,
                mHost + "/users/self?t="  + System.currentTimeMillis(), UserResponse.class,
                (String) null,
                new Response.Listener<UserResponse>() {
                    @Override
                    public void onResponse(UserResponse user) {
                        // onCompleted declares UnsupportedEncodingException. If it throws, the
                        // trace is printed and onError is not called, so the caller gets no
                        // further callback for this request.
                        try {
                            respListener.onCompleted(user, REQUEST_GET_MY_PROFILE);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // NetworkErrorHelper turns the VolleyError into a message using the
                        // application context. Only that message, not the error object, reaches
                        // the listener.
                        respListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_GET_MY_PROFILE);
                    }
                }
        );
        // With caching off, Volley neither stores this reply nor serves it from its cache, so
        // together with the t parameter each profile read goes to the server.
        request.setShouldCache(false);
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_MY_PROFILE);
    }

    /**
     * Sends all eight fields in one JSON object under fixed keys. The parameter pict goes out
     * under the key "picture".
     */
    public void updateMyProfile(String name, String email, String weight, String height, String pict,
                                String gender, String birthdate, String phoneNumber) {
        // HashMap order is unspecified, so keys may appear in the sent JSON in a different order
        // from the puts below. JSON objects carry no order anyway.
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("email", email);
        map.put("weight", weight);
        map.put("height", height);
        map.put("picture", pict);
        map.put("gender", gender);
        map.put("birthdate", birthdate);
        map.put("phoneNumber", phoneNumber);
        // Posts to the same path that getMyProfile reads, but without the t parameter. The reply
        // is a BasicResponse, not the updated profile, so fresh profile data needs a separate
        // getMyProfile call.
        MyGsonRequest<BasicResponse> request = new MyGsonRequest<>(Request.Method.POST, mHost + "/users/self",
                BasicResponse.class,
                new JSONObject(map).toString(),
                new Response.Listener<BasicResponse>() {
                    @Override
                    public void onResponse(BasicResponse data) {
                        try {
                            respListener.onCompleted(data, REQUEST_UPDATE_MY_PROFILE);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                respListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_UPDATE_MY_PROFILE);
            }
        });

        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_UPDATE_MY_PROFILE);
    }

    /**
     * userId is appended as given, so "42" yields host + "/users/42". Unlike getMyProfile there is
     * no t parameter and the cache flag is left at its default. The reply uses the same
     * UserResponse type but its own tag, so the listener can tell it from the own profile.
     */
    public void getUserProfileById(String userId) {
        MyGsonRequest<UserResponse> request = new MyGsonRequest<>(Request.Method.GET,
                mHost + "/users/" + userId, UserResponse.class,
                (String) null,
                new Response.Listener<UserResponse>() {
                    @Override
                    public void onResponse(UserResponse user) {
                        try {
                            respListener.onCompleted(user, REQUEST_GET_PROFILE_BY_ID);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        respListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_GET_PROFILE_BY_ID);
                    }
                });

        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_PROFILE_BY_ID);
    }

    /**
     * Uri.encode percent-encodes the keyword, so "run club" becomes "run%20club" and "&" becomes
     * "%26". This keeps the text inside the single q parameter. An empty keyword yields a bare
     * "q=".
     */
    public void getSearchResultProfile(String keyword) {
        MyGsonRequest<UserListResponse> request = new MyGsonRequest<>(Request.Method.GET,
                mHost + "/users/search?q=" + Uri.encode(keyword), UserListResponse.class,
                (String) null,
                new Response.Listener<UserListResponse>() {
                    @Override
                    public void onResponse(UserListResponse user) {
                        try {
                            respListener.onCompleted(user, REQUEST_GET_SEARCH_RESULT_PROFILE);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        respListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_GET_SEARCH_RESULT_PROFILE);
                    }
                });

        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_SEARCH_RESULT_PROFILE);
    }

    /**
     * page is written in decimal, so userId "7" with page 2 gives host + "/activities/7?page=2".
     * Replies are typed RunningHistoryResponse and tagged REQUEST_GET_USER_HISTORY.
     * getSelfRunningHistory uses a different type and tag.
     */
    public void getUserRunningHistory(String userId, int page) {
        String urlParam = mHost + "/activities/" + userId + "?page=" + page;

        MyGsonRequest<RunningHistoryResponse> request = new MyGsonRequest<>(Request.Method.GET,
                urlParam, RunningHistoryResponse.class,
                (String) null,
                new Response.Listener<RunningHistoryResponse>() {
                    @Override
                    public void onResponse(RunningHistoryResponse history) {
                        try {
                            respListener.onCompleted(history, REQUEST_GET_USER_HISTORY);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        respListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_GET_USER_HISTORY);
                    }
                });

        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_USER_HISTORY);
    }

    /**
     * Uses the same /activities/ prefix as getUserRunningHistory but with DELETE and an activity
     * id in place of a user id. For example, "42" sends DELETE host/activities/42. The reply is
     * only a BasicResponse.
     */
    public void deleteUserRunningHistory(String activityId) {
        StringBuffer urlParam = new StringBuffer();
        urlParam.append(mHost);
        urlParam.append("/activities/");
        urlParam.append(activityId);
        MyGsonRequest<BasicResponse> request = new MyGsonRequest<>(Request.Method.DELETE,
                urlParam.toString(), BasicResponse.class,
                (String) null,
                new Response.Listener<BasicResponse>() {
                    @Override
                    public void onResponse(BasicResponse history) {
                        try {
                            respListener.onCompleted(history, REQUEST_DELETE_USER_HISTORY);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        respListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_DELETE_USER_HISTORY);
                    }
                });

        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_DELETE_USER_HISTORY);
    }

    /**
     * The path carries no user id or parameters, so every call requests the same URL.
     */
    public void getUserStatistic() {
        MyGsonRequest<StatisticResponse> request = new MyGsonRequest<>(Request.Method.GET,
                mHost + "/activities/statistic", StatisticResponse.class,
                (String) null,
                new Response.Listener<StatisticResponse>() {
                    @Override
                    public void onResponse(StatisticResponse statistic) {
                        try {
                            respListener.onCompleted(statistic, REQUEST_GET_USER_STATISTIC);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        respListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_GET_USER_STATISTIC);
                    }
                });

        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_USER_STATISTIC);
    }

    /**
     * The value of type is sent as {"enable": type} to /users/self/privacy, and the reply is a
     * BasicResponse.
     */
    public void updateTypeProfile(String type) {
        JSONObject jObj = new JSONObject();
        // JSONObject.put declares JSONException, but a String value under a fixed key does not
        // raise it. A null type removes the key, leaving the body "{}".
        try{
            jObj.put("enable",type);
        }catch (JSONException e){
            //ignore
        }
        MyGsonRequest<BasicResponse> request = new MyGsonRequest<>(Request.Method.POST, mHost + "/users/self/privacy",
                BasicResponse.class,
                jObj.toString(),
                new Response.Listener<BasicResponse>() {
                    @Override
                    public void onResponse(BasicResponse response) {
                        try {
                            respListener.onCompleted(response, REQUEST_TYPE_MY_PROFILE);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                respListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_TYPE_MY_PROFILE);
            }
        });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_TYPE_MY_PROFILE);
    }
    
    /**
     * Like getMyProfile, this uses a time parameter plus setShouldCache(false) below, so each call
     * uses a distinct, uncached URL. The body passed is an empty JSON object even though the
     * method is GET.
     */
    public void getSelfUserBadge() {
        MyGsonRequest<BadgeResponse> request = new MyGsonRequest<>(Request.Method.GET,
                mHost + "/users/self/badges/?" + "t=" + System.currentTimeMillis(), BadgeResponse.class,
                new JSONObject().toString(),
                new Response.Listener<BadgeResponse>() {
                    @Override
                    public void onResponse(BadgeResponse response) {
                        try {
                            respListener.onCompleted(response, REQUEST_GET_SELF_USER_BADGE);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        respListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_GET_SELF_USER_BADGE);
                    }
                });
        request.setShouldCache(false);
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_SELF_USER_BADGE);
    }

    /**
     * The ID is a user id, so "5" gives host + "/users/5/badges". Unlike getSelfUserBadge there is
     * no time parameter or cache flag.
     */
    public void getOtherUserBadge(String ID) {
        MyGsonRequest<BadgeResponse> request = new MyGsonRequest<>(Request.Method.GET,
                mHost + "/users/" + ID + "/badges", BadgeResponse.class,
                new JSONObject().toString(),
                new Response.Listener<BadgeResponse>() {
                    @Override
                    public void onResponse(BadgeResponse response) {
                        try {
                            respListener.onCompleted(response, REQUEST_GET_OTHER_USER_BADGE);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        respListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_GET_OTHER_USER_BADGE);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_OTHER_USER_BADGE);
    }

    /**
     * ID here is a badge id placed after /users/self/badges/, so "3" gives host +
     * "/users/self/badges/3".
     */
    public void getSelfUserBadgeDetail(String ID) {
        MyGsonRequest<BadgeDetailResponse> request = new MyGsonRequest<>(Request.Method.GET,
                mHost + "/users/self/badges/" + ID, BadgeDetailResponse.class,
                new JSONObject().toString(),
                new Response.Listener<BadgeDetailResponse>() {
                    @Override
                    public void onResponse(BadgeDetailResponse response) {
                        try {
                            respListener.onCompleted(response, REQUEST_GET_SELF_USER_BADGE_DETAIL);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        respListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_GET_SELF_USER_BADGE_DETAIL);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_SELF_USER_BADGE_DETAIL);
    }

    /**
     * The parameters take the badge first and the user second, while the URL puts the user first.
     * badgeID "3" with userId "7" gives host + "/users/7/badges/3".
     */
    public void getOtherUserBadgeDetail(String badgeID, String userId) {
        MyGsonRequest<BadgeDetailResponse> request = new MyGsonRequest<>(Request.Method.GET,
                mHost + "/users/" + userId + "/badges/" + badgeID, BadgeDetailResponse.class,
                new JSONObject().toString(),
                new Response.Listener<BadgeDetailResponse>() {
                    @Override
                    public void onResponse(BadgeDetailResponse response) {
                        try {
                            respListener.onCompleted(response, REQUEST_GET_OTHER_USER_BADGE_DETAIL);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        respListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_GET_OTHER_USER_BADGE_DETAIL);
                    }
                });
        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_OTHER_USER_BADGE_DETAIL);
    }
	
	/**
	 * Uses the same paging form as getUserRunningHistory but on /activities/self, so page 1 gives
	 * host + "/activities/self?page=1". Replies are typed SelfHistoryResponse and tagged
	 * REQUEST_GET_SELF_USER_HISTORY.
	 */
	public void getSelfRunningHistory(int page) {
        String urlParam = mHost + "/activities/self?page=" + page;

        MyGsonRequest<SelfHistoryResponse> request = new MyGsonRequest<>(Request.Method.GET,
                urlParam, SelfHistoryResponse.class,
                (String) null,
                new Response.Listener<SelfHistoryResponse>() {
                    @Override
                    public void onResponse(SelfHistoryResponse history) {
                        try {
                            respListener.onCompleted(history, REQUEST_GET_SELF_USER_HISTORY);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        respListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_GET_SELF_USER_HISTORY);
                    }
                });

        ApplicationController.getInstance().addToRequestQueue(request, REQUEST_GET_SELF_USER_HISTORY);
    }
}
