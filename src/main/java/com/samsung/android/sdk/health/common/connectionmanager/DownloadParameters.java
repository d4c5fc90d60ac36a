/*
 * Holds the settings and result of one download request as a plain mutable bean. The constructor
 * takes the identifiers, listener, URL, destination stream, tag and header names. The response and
 * header values start null and are filled in later through their setters. Getters hand back the
 * stored references themselves, so changes made to a returned map or list show up here too.
 */
package com.samsung.android.sdk.health.common.connectionmanager;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadParameters {
	
	/**
	 * Left package-private, like the next five fields, so code in this package can read them
	 * without going through the getters.
	 */
	long requestId;
	int privateId;
	IOnDownloadListener listener = null;
	String url = null;
	OutputStream outputStream = null;
	Object tag = null;
	private Object response = null;
	/**
	 * Maps each header name to all of its values, the same shape as the map handed to
	 * IOnDownloadListener.onDownload.
	 */
	private HashMap<String, String[]> headerValues = null;
	private ArrayList<String> headerNames = null;
	

	public DownloadParameters(long requestId, 
			int privateId,
			IOnDownloadListener listener,
			String url,  
			OutputStream outputStream, 
			Object tag, 
			ArrayList<String> headerNames			
			){
		
		this.requestId = requestId;
		this.privateId = privateId;
		this.listener = listener;
		this.url = url;
		this.outputStream = outputStream;
		this.tag = tag;
		this.headerNames = headerNames;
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
	public IOnDownloadListener getListener() {
		return listener;
	}
	public void setListener(IOnDownloadListener listener) {
		this.listener = listener;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String apiWithParams) {
		this.url = apiWithParams;
	}
	public OutputStream getOutputStream() {
		return outputStream;
	}
	public void setOutputStream(OutputStream outpurStream) {
		this.outputStream = outpurStream;
	}
	public Object getTag() {
		return tag;
	}
	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getResponse() {
		return response;
	}

	public void setResponse(Object response) {
		this.response = response;
	}

	public HashMap<String, String[]> getHeaderValues() {
		return headerValues;
	}

	public void setHeaderValues(HashMap<String, String[]> headerValues) {
		this.headerValues = headerValues;
	}

	public ArrayList<String> getHeaderNames() {
		return headerNames;
	}

	public void setHeaderNames(ArrayList<String> headerNames) {
		this.headerNames = headerNames;
	}


}
