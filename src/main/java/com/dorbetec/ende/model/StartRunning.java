package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

/**
 * The reply to starting a workout; the activity id arrives as a String holding a number.
 */
public class StartRunning {
	/**
	 * A numeric String, e.g. "42"; parse before numeric use.
	 */
	@SerializedName("activityId")
	private String activityId;

	/**
	 * @return the activityId
	 */
	public String getActivityId() {
		return activityId;
	}
}
