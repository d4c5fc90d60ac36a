package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

/**
 * Links an event activity to a message and a join code.
 */
public class EventDiscount {
	/**
	 * Defaults to 0 when absent from JSON.
	 */
	@SerializedName("eventActivityId")
	private long eventActivityId;
	@SerializedName("message")
	private String message;
	@SerializedName("joinCode")
	private String joinCode;

	/**
	 * @return the eventActivityId
	 */
	public long getEventActivityId() {
		return eventActivityId;
	}

	/**
	 * @param eventActivityId
	 *            the eventActivityId to set
	 */
	public void setEventActivityId(long eventActivityId) {
		this.eventActivityId = eventActivityId;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * @return the joinCode
	 */
	public String getJoinCode() {
		return joinCode;
	}

	/**
	 * @param joinCode
	 *            the joinCode to set
	 */
	public void setJoinCode(String joinCode) {
		this.joinCode = joinCode;
	}
	
}
