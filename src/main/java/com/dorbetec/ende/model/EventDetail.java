/*
 * Holds one event's id, a running flag and a status string, filled by Gson; it implements
 * Serializable, so the whole object can be written out through java.io.
 */
package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EventDetail implements Serializable {

	/**
	 * Fixes the serialized form's version; changing it makes previously serialized instances fail
	 * to load.
	 */
	private static final long serialVersionUID = 1248659911391641471L;
	@SerializedName("eventId")
	private String eventId;
	@SerializedName("runningEnable")
	private boolean runningEnable;
	@SerializedName("userStatus")
	private String userStatus;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String mEventId) {
		eventId = mEventId;
	}

	/**
	 * @param mRunningEnable the runningEnable to set
	 */
	public void setRunningEnable(boolean mRunningEnable) {
		runningEnable = mRunningEnable;
	}

	/**
	 * @return the runningEnable
	 */
	public boolean getRunningEnable() {
		return runningEnable;
	}

	/**
	 * @param mUserStatus the userStatus to set
	 */
	public void setUserStatus(String mUserStatus) {
		userStatus = mUserStatus;
	}

	/**
	 * @return the userStatus
	 */
	public String getUserStatus() {
		return userStatus;
	}
}
