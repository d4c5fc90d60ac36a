package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Serialized as the single JSON key "activityIdList".
 */
public class ActivityIdSyncModel {
	@SerializedName("activityIdList")
	private long[] activityID;
	/**
	 * @param activityId the activityID to set
	 */
	public void setActivityIdList(long[] activityId) {
		// Keeps a copy, so later changes to the caller's array do not reach this model. A null
		// argument throws NullPointerException.
		this.activityID = Arrays.copyOf(activityId, activityId.length);
	}

	/**
	 * @return the activityID
	 */
	public long[] getActivityIdList() {
		// Returns the stored array itself, not a copy.
		return activityID;
	}
	
}
