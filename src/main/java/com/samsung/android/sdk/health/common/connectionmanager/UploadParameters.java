/*
 * Holds one upload request: identifiers, listener, URL, local file path, tag, optional part names
 * and headers. The upload task writes its outcome into Response.
 */
package com.samsung.android.sdk.health.common.connectionmanager;

import java.util.HashMap;

public class UploadParameters
{
	long RequestId;
	int PrivateId;
	IOnUploadListener Listener = null;
	String Url = null;
	String completeFilePath = null;
	Object Tag = null;
	/**
	 * Typed as Object; the upload task stores a NetException here and casts it when reporting.
	 */
	private Object Response ;
	/**
	 * Each header name maps to every value to send under it.
	 */
	private HashMap<String,String[]> setHeadervalues = null;
	/**
	 * Name sent for the file part; null keeps FileBody's default.
	 */
	String fileName = null;
	/**
	 * Form field name of the file part; null means "file".
	 */
	String entityName = null;

	public UploadParameters(long RequestId, int PrivateId, IOnUploadListener Listener, String Url, String completeFilePath, Object Tag)
	{
		this.RequestId = RequestId;
		this.PrivateId = PrivateId;
		this.Listener = Listener;
		this.Url = Url;
		this.completeFilePath = completeFilePath;
		this.Tag = Tag;
	}
	
	/**
	 * Filename is the local path stored in completeFilePath, while fileName is the name sent to
	 * the server.
	 */
	public UploadParameters(long RequestId, int PrivateId, IOnUploadListener Listener, String Url, String Filename, Object Tag,String fileName,String entityName,HashMap<String,String[]> setHeadervalues)
	{
		this(RequestId, PrivateId, Listener, Url, Filename, Tag);
		this.setHeadervalues = setHeadervalues;
		this.fileName = fileName;
		this.entityName = entityName;
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public HashMap<String, String[]> getSetHeadervalues() {
		return setHeadervalues;
	}

	public void setSetHeadervalues(HashMap<String, String[]> setHeadervalues) {
		this.setHeadervalues = setHeadervalues;
	}

	public Object getResponse() {
		return Response;
	}

	public void setResponse(Object response) {
		Response = response;
	}

	public String getCompleteFilePath() {
		return completeFilePath;
	}

	public void setCompleteFilePath(String Filename) {
		this.completeFilePath = Filename;
	}

	public long getRequestId() {
		return RequestId;
	}

	public void setRequestId(long requestId) {
		RequestId = requestId;
	}

	public int getPrivateId() {
		return PrivateId;
	}

	public void setPrivateId(int PrivateId) {
		this.PrivateId = PrivateId;
	}

	public IOnUploadListener getListener() {
		return Listener;
	}

	public void setListener(IOnUploadListener Listener) {
		this.Listener = Listener;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String Url) {
		this.Url = Url;
	}

	public Object getTag() {
		return Tag;
	}

	public void setTag(Object Tag) {
		this.Tag = Tag;
	}
}
