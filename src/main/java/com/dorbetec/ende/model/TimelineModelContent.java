package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

/**
 * The workout shown by a timeline entry: the fields it shares with a notification's workout
 * object, plus the city, the step count and the likes and comments on it.
 */
public class TimelineModelContent extends NotificationModelContentObject {
	@SerializedName("city")
	private String city;
	/**
	 * A missing "step" reads as 0.
	 */
	@SerializedName("step")
	private int step;
	/**
	 * likes and comments are null when their keys are absent; check before reading their counts.
	 */
	@SerializedName("likes")
	private Likes likes;
	@SerializedName("comments")
	private Comments comments;

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @return the step
	 */
	public int getStep() {
		return step;
	}

	/**
	 * @return the likes
	 */
	public Likes getLikes() {
		return likes;
	}

	/**
	 * @return the comments
	 */
	public Comments getComments() {
		return comments;
	}
}
