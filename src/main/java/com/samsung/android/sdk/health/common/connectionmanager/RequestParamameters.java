/*
 * Carries everything one request needs (ids, requester, listener, URL, method, body, tag and extra
 * headers) and also holds the result: the request task writes its outcome through setResponse and
 * returns this same object. The constructors chain from the widest down to the eight-argument one,
 * which sets the core fields. The wider ones then add the one-shot demo flag and the header map.
 */
package com.samsung.android.sdk.health.common.connectionmanager;

import java.util.HashMap;

import org.apache.http.HttpEntity;

public class RequestParamameters {
	private long requestId;
	private int privateId;
	private Object requester;
	private IOnResponseListener responsehandler;
	private String url;
	private MethodType methodType;
	private HttpEntity httpEntity;
	private Object tag;
	private Object response;
	private boolean isOneTimeDemoMode;
	/**
	 * Maps a header name to its values. PostAsyncTask sends each value as a separate header, and
	 * sends a null array as one header with a null value. The map stays null unless the
	 * ten-argument constructor or the setter supplies it.
	 */
	private HashMap<String,String[]> setHeadervalues = null;
	
	public HashMap<String, String[]> getSetHeadervalues() {
        return setHeadervalues;
    }

    public void setSetHeadervalues(HashMap<String, String[]> setHeadervalues) {
        this.setHeadervalues = setHeadervalues;
    }

    public RequestParamameters(long requestId, int privateId, Object requester, 
                               IOnResponseListener responsehandler, 
                               String url, MethodType methodType, HttpEntity httpEntity, 
								Object tag,	
								boolean isOneTimeDemoMode) {
		this(requestId, privateId, requester, responsehandler, url, methodType, httpEntity, tag);
		this.isOneTimeDemoMode = isOneTimeDemoMode;
	}
	public RequestParamameters(long requestId, int privateId, Object requester, 
	        IOnResponseListener responsehandler, 
	        String Url, MethodType methodType, HttpEntity httpEntity, 
	        Object tag,	
	        boolean isOneTimeDemoMode
	        ,HashMap<String,String[]> setHeadervalues) {
        this(requestId, privateId, requester, responsehandler, Url, methodType, httpEntity, tag, isOneTimeDemoMode);
        this.setHeadervalues = setHeadervalues;
    }


	/**
	 * Leaves isOneTimeDemoMode false and both the header map and response null.
	 */
	public RequestParamameters(long requestId, int privateId, Object requester, 
								IOnResponseListener responsehandler, 
								String url, MethodType methodType, HttpEntity httpEntity, 
								Object tag) {
		super();
		this.requestId = requestId;
		this.privateId = privateId;
		this.requester = requester;
		this.responsehandler = responsehandler;
		this.url = url;
		this.methodType = methodType;
		this.httpEntity = httpEntity;
		this.tag = tag;
	}


	public long getRequestId() {
		return requestId;
	}


	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}


	public int getPrivateId() {
		return privateId;
	}


	public void setPrivateId(int privateId) {
		this.privateId = privateId;
	}


	public Object getRequester() {
		return requester;
	}


	public void setRequester(Object requester) {
		this.requester = requester;
	}


	public IOnResponseListener getResponsehandler() {
		return responsehandler;
	}


	public void setResponsehandler(IOnResponseListener responsehandler) {
		this.responsehandler = responsehandler;
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	public MethodType getMethodType() {
		return methodType;
	}


	public void setMethodType(MethodType methodType) {
		this.methodType = methodType;
	}


	/**
	 * There is no setter, so the body is fixed at construction.
	 */
	public HttpEntity getHttpEntity() {
		return httpEntity;
	}	


	public Object getTag() {
		return tag;
	}
	

	/**
	 * Read-and-clear: the first call returns the stored flag and resets it. For example, an object
	 * built with true gives true on the first call and false on every later call.
	 */
	public boolean isOneTimeDemoMode()
	{
		boolean retValue = isOneTimeDemoMode;
		isOneTimeDemoMode = false;
		return retValue;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}


	public Object getResponse() {
		return response;
	}

	/**
	 * Holds a String body, a NetException or, in demo mode, a bare Object, depending on what the
	 * task produced.
	 */
	public void setResponse(Object response) {
		this.response = response;
	}	
	
}
