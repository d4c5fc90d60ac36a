/*
 * Holds a list of event activity ids that Gson maps to the "eventActivityIdList" key.
 */
package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class EventActivityIdSyncModel {
	@SerializedName("eventActivityIdList")
	private long[] eventActivityID;
	/**
	 * @param eventActivityId the eventActivityID to set
	 */
	public void setEventActivityIdList(long[] eventActivityId) {
		// Stores a copy, so later changes to the caller's array don't reach this model; a null
		// argument throws NullPointerException at length.
		this.eventActivityID = Arrays.copyOf(eventActivityId, eventActivityId.length);
	}

	/**
	 * @return the eventActivityID
	 */
	public long[] getEventActivityIdList() {
		return eventActivityID;
	}
	
}
