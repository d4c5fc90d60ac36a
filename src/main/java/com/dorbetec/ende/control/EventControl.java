/*
 * Wraps the app's event endpoints as asynchronous Volley requests that report back through one
 * IRespControlListener. Each request method builds a URL from the server host read from shared
 * preferences in the constructor. It wraps that URL in a Gson or input-stream request whose
 * success and error callbacks forward to onCompleted or onError, and enqueues it on the
 * application request queue. A string constant identifies each request both as the queue tag and
 * as the key passed to the listener, so one listener can serve several calls. openQRScanner
 * instead launches a chooser and needs the Activity passed to the two-argument constructor.
 */
package com.dorbetec.ende.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.dorbetec.ende.model.response.EventDemographicResponse;
import com.dorbetec.ende.model.response.EventDetailResponse;
import com.dorbetec.ende.model.response.EventDiscountResponse;
import com.dorbetec.ende.model.response.EventListResponse;
import com.dorbetec.ende.model.response.EventResponse;
import com.dorbetec.ende.model.response.EventTimelineResponse;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.utils.network.ApplicationController;
import com.dorbetec.ende.utils.network.MyGsonRequest;
import com.dorbetec.ende.utils.network.MyInputStreamRequest;
import com.dorbetec.ende.utils.network.NetworkErrorHelper;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventControl {

	/**
	 * Only the two-argument constructor sets this, and openQRScanner dereferences it, so instances
	 * built with the one-argument constructor must not call that method.
	 */
	Activity mActivity;
	/**
	 * Request keys: each is handed to the listener with the result or error and also passed to
	 * addToRequestQueue; CHECK_EVENT_STATUS and REQUEST_EVENT_STATUS go to one URL and differ only
	 * in this key.
	 */
	public static final String REQUEST_EVENT_LIST = "REQUEST_EVENT_LIST";
	public static final String REQUEST_EVENT_BY_ID = "REQUEST_EVENT_BY_ID";
	public static final String REQUEST_JOIN_EVENT = "REQUEST_JOIN_EVENT";
	public static final String REQUEST_EVENT_TIMELINE = "REQUEST_EVENT_TIMELINE";
	public static final String REQUEST_EVENT_STATUS = "REQUEST_EVENT_STATUS";
	public static final String REQUEST_EVENT_DEMOGRAPHIC = "REQUEST_EVENT_DEMOGRAPHIC";
	public static final String REQUEST_EVENT_KML_FILE = "REQUEST_EVENT_KML_FILE";
	public static final String CHECK_EVENT_STATUS = "CHECK_EVENT_STATUS";

	// >>>>>>>>>>>>>>>>>>>>>>>>>>>> Urls <<<<<<<<<<<<<<<<<<
	
	private static String mHost;
	
	
	// <<<<<<<<<<<<<<<<<<<>< Listeners <<<<<<<<<<<<<<<<<<<<<
	private IRespControlListener iRespControlListener;

	public EventControl(IRespControlListener respControlListener) {
		iRespControlListener = respControlListener;

		// mHost is static, so every construction rereads the server preference and replaces the
		// host for all existing instances; URLs are built from it when each request method runs,
		// not here.
		mHost = DataSharedPreferencesProvider.getInstance().getServerPreference();
		
	}
	
	public EventControl(IRespControlListener respControlListener, Activity activity) {
		iRespControlListener = respControlListener;
		mActivity = activity;
		
		mHost = DataSharedPreferencesProvider.getInstance().getServerPreference();
		
	}

	// <<<<<<<<<<<<<<<<<<<<< Method Request <<<<<<<<<<<<<<<<<<
	public void getEventList() {

		// Yields host + "/events"; the null body means nothing is sent, and the JSON reply is
		// parsed into EventListResponse.
		String URL = mHost + "/events";

		MyGsonRequest<EventListResponse> request = new MyGsonRequest<EventListResponse>(Method.GET, URL,
				EventListResponse.class, null, new Listener<EventListResponse>() {
					@Override
					public void onResponse(EventListResponse event) {
						// onCompleted declares UnsupportedEncodingException; here it is only
						// printed, so the listener receives neither a result nor an error in that
						// case.
						try {
							iRespControlListener.onCompleted(event, REQUEST_EVENT_LIST);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// The Volley error is turned into a readable message using the application
						// context before being reported under the same key.
						iRespControlListener.onError(
								NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_EVENT_LIST);
					}
				});
		// Enqueuing starts the request and the callbacks arrive later, so callers must wait for
		// the listener rather than expect a result on return.
		ApplicationController.getInstance().addToRequestQueue(request, REQUEST_EVENT_LIST);
	}

	public void getEventById(long eventId) {
		// For eventId 7 this builds host + "/events/7".
		StringBuffer eventByID = new StringBuffer();
		eventByID.append(mHost);
		eventByID.append("/events/");
		eventByID.append(String.valueOf(eventId));

		String URL = eventByID.toString();

		MyGsonRequest<EventResponse> request = new MyGsonRequest<EventResponse>(Method.GET, URL, EventResponse.class, null,
				new Listener<EventResponse>() {
					@Override
					public void onResponse(EventResponse event) {
						try {
							iRespControlListener.onCompleted(event, REQUEST_EVENT_BY_ID);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						iRespControlListener.onError(
								NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_EVENT_BY_ID);
					}
				});
		ApplicationController.getInstance().addToRequestQueue(request, REQUEST_EVENT_BY_ID);
	}

	public void getEventUpComing() {

		// The upcoming list is parsed as a timeline response and reported under
		// REQUEST_EVENT_TIMELINE rather than the list key.
		String URL = mHost + "/events/upcoming";

		MyGsonRequest<EventTimelineResponse> request = new MyGsonRequest<EventTimelineResponse>(Method.GET, URL,
				EventTimelineResponse.class, null, new Listener<EventTimelineResponse>() {
					@Override
					public void onResponse(EventTimelineResponse eventsResponse) {
						try {
							iRespControlListener.onCompleted(eventsResponse, REQUEST_EVENT_TIMELINE);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						iRespControlListener.onError(
								NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_EVENT_TIMELINE);
					}
				});
		ApplicationController.getInstance().addToRequestQueue(request, REQUEST_EVENT_TIMELINE);
	}

	public void joinEvent(String eventId) {

		// eventId is concatenated as given, so "12" gives host + "/events/12/join".
		String URL = mHost + "/events/" + eventId + "/join";

		// Sent as a POST whose body is an empty JSON object "{}"; the reply is parsed as a
		// discount response.
		MyGsonRequest<EventDiscountResponse> request = new MyGsonRequest<EventDiscountResponse>(Method.POST, URL,
				EventDiscountResponse.class, new JSONObject().toString(), new Listener<EventDiscountResponse>() {
					@Override
					public void onResponse(EventDiscountResponse eventsDiscountResponse) {
						try {
							iRespControlListener.onCompleted(eventsDiscountResponse, REQUEST_JOIN_EVENT);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						iRespControlListener.onError(
								NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_JOIN_EVENT);
					}
				});
		ApplicationController.getInstance().addToRequestQueue(request, REQUEST_JOIN_EVENT);
	}

	public void checkEventStatusBeforeRun(String eventId) {
		// For eventId "5" the format yields host + "/events/5/status", the same endpoint as
		// getEventStatus, but the result is reported under CHECK_EVENT_STATUS.
		String URL = String.format(mHost + "/events/%s/status", eventId);

		MyGsonRequest<EventDetailResponse> request = new MyGsonRequest<EventDetailResponse>(Method.GET, URL,
				EventDetailResponse.class, null, new Listener<EventDetailResponse>() {
					@Override
					public void onResponse(EventDetailResponse event) {
						try {
							iRespControlListener.onCompleted(event, CHECK_EVENT_STATUS);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						iRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()),
								CHECK_EVENT_STATUS);
					}
				});
		ApplicationController.getInstance().addToRequestQueue(request, CHECK_EVENT_STATUS);
	}
	
	public void getEventDemographic(long eventId) {
		// Builds host + "/events/<id>/demographic"; id 3 gives "/events/3/demographic".
		StringBuffer eventDemographic = new StringBuffer();
		eventDemographic.append(mHost);
		eventDemographic.append("/events/");
		eventDemographic.append(String.valueOf(eventId));
		eventDemographic.append("/demographic");

		String URL = eventDemographic.toString();

		MyGsonRequest<EventDemographicResponse> request = new MyGsonRequest<EventDemographicResponse>(Method.GET, URL,
				EventDemographicResponse.class, null, new Listener<EventDemographicResponse>() {
					@Override
					public void onResponse(EventDemographicResponse event) {
						try {
							iRespControlListener.onCompleted(event, REQUEST_EVENT_DEMOGRAPHIC);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						iRespControlListener.onError(
								NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_EVENT_DEMOGRAPHIC);
					}
				});
		ApplicationController.getInstance().addToRequestQueue(request, REQUEST_EVENT_DEMOGRAPHIC);
	}

	public void getKML(String url) {
		// The caller's full URL is used without mHost, and the response reaches the listener as an
		// InputStream rather than a parsed model.
		MyInputStreamRequest<InputStream> request = new MyInputStreamRequest<InputStream>(Method.GET, url,
				InputStream.class, null, new Listener<InputStream>() {
					@Override
					public void onResponse(InputStream event) {
						try {
							iRespControlListener.onCompleted(event, REQUEST_EVENT_KML_FILE);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						iRespControlListener.onError(
								NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()), REQUEST_EVENT_KML_FILE);
					}
				});
		ApplicationController.getInstance().addToRequestQueue(request, REQUEST_EVENT_KML_FILE);
	}

	public void openQRScanner() {
		// The scanner intent goes into EXTRA_INITIAL_INTENTS, so the chooser lists it alongside
		// apps that can pick an image.
		List<Intent> cameraIntents = new ArrayList<Intent>();
		StringBuilder zxingBuilder = new StringBuilder("com.google.zxing.client.android.");
		zxingBuilder.append("SCAN");
		Intent intentQRScanner = new Intent(zxingBuilder.toString());
		// Restricts the scanner to QR codes.
		intentQRScanner.putExtra("SCAN_MODE", "QR_CODE_MODE");
		cameraIntents.add(intentQRScanner);
		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source :");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));
		// Request code 0 reaches the activity's onActivityResult for either choice; the scan
		// result or picked image arrives there, not through the listener.
		mActivity.startActivityForResult(chooserIntent, 0);
	}

	public void getEventStatus(String eventId) {
		// Same URL and response type as checkEventStatusBeforeRun; only the key
		// REQUEST_EVENT_STATUS differs, so a listener can handle the two cases separately.
		String URL = String.format(mHost + "/events/%s/status", eventId);

		MyGsonRequest<EventDetailResponse> request = new MyGsonRequest<EventDetailResponse>(Method.GET, URL,
				EventDetailResponse.class, null, new Listener<EventDetailResponse>() {
					@Override
					public void onResponse(EventDetailResponse event) {
						try {
							iRespControlListener.onCompleted(event, REQUEST_EVENT_STATUS);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						iRespControlListener.onError(NetworkErrorHelper.getMessage(volleyError, ApplicationController.getContexts()),
								REQUEST_EVENT_STATUS);
					}
				});
		ApplicationController.getInstance().addToRequestQueue(request, REQUEST_EVENT_STATUS);
	}
}
