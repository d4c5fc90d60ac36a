package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the home timeline. timelineType is "START" or "FINISH"; an entry without
 * content is dropped by the timeline. timeAgo is not sent by the server: the timeline fills it
 * in from timestamp (ms).
 */
public class TimelineModel {
	@SerializedName("timelineId")
	private long timelineId;
	@SerializedName("timelineType")
	private String timelineType;
	@SerializedName("timestamp")
	private long timestamp;
	/**
	 * Null content drops the entry from the timeline, so check it before use.
	 */
	@SerializedName("content")
	private TimelineModelContent content;
	/**
	 * Not in the reply, so it stays null until the timeline fills it in from timestamp.
	 */
	@SerializedName("timeAgo")
	private String timeAgo;

	/**
	 * @return the timelineId
	 */
	public long getTimelineId() {
		return timelineId;
	}

	/**
	 * @return the timelineType
	 */
	public String getTimelineType() {
		return timelineType;
	}

	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @return the content
	 */
	public TimelineModelContent getContent() {
		return content;
	}

	/**
	 * @return the timeAgo
	 */
	public String getTimeAgo() {
		return timeAgo;
	}

	/**
	 * @param timeAgo
	 *            the timeAgo to set
	 */
	public void setTimeAgo(String timeAgo) {
		this.timeAgo = timeAgo;
	}
}
