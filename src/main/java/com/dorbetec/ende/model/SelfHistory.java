package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One finished workout in the user's history. Most figures arrive as Strings holding numbers:
 * speed, distance, calorie and steps as decimals, duration in ms. Times are in ms.
 */
public class SelfHistory {
	/**
	 * RunningHistory reuses every field, so a change here also changes other users' histories.
	 */
	@SerializedName("activityId")
	private String activityId;
	/**
	 * A String here, while Data carries userId as a long.
	 */
	@SerializedName("userId")
	private String userId;
	@SerializedName("type")
	private String type;
	@SerializedName("distance")
	private String distance;
	/**
	 * A numeric String in ms, unlike pace, which is a long; e.g. "1800000" is 30 minutes. Parse
	 * before arithmetic.
	 */
	@SerializedName("duration")
	private String duration;
	@SerializedName("speed")
	private String speed;
	@SerializedName("pace")
	private long pace;
	@SerializedName("calorie")
	private String calorie;
	@SerializedName("steps")
	private String steps;
	/**
	 * startTime and finishTime are ms since the epoch; a missing one reads as 0.
	 */
	@SerializedName("startTime")
	private long startTime;
	@SerializedName("finishTime")
	private long finishTime;
	@SerializedName("location")
	private String location;
	/**
	 * Absolute URL of the workout's KML track.
	 */
	@SerializedName("kmlPath")
	private String kmlPath;
	@SerializedName("sourceType")
	private String sourceType;
	/**
	 * "0" marks a workout recorded by this app, the only kind that may be deleted.
	 */
	@SerializedName("sourceId")
	private String sourceId;
	@SerializedName("sourceName")
	private String sourceName;
	/**
	 * Null rather than empty when the reply has no "badges" key.
	 */
	@SerializedName("badges")
	private List<Badges> badges;

	/**
	 * @return the activityId
	 */
	public String getActivityId() {
		return activityId;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the distance
	 */
	public String getDistance() {
		return distance;
	}

	/**
	 * @return the duration
	 */
	public String getDuration() {
		return duration;
	}

	/**
	 * @return the speed
	 */
	public String getSpeed() {
		return speed;
	}

	/**
	 * @return the pace
	 */
	public long getPace() {
		return pace;
	}

	/**
	 * @return the calorie
	 */
	public String getCalorie() {
		return calorie;
	}

	/**
	 * @return the steps
	 */
	public String getSteps() {
		return steps;
	}

	/**
	 * @return the startTime
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * @return the finishTime
	 */
	public long getFinishTime() {
		return finishTime;
	}

	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @return the kmlPath
	 */
	public String getKmlPath() {
		return kmlPath;
	}

	/**
	 * @return the sourceType
	 */
	public String getSourceType() {
		return sourceType;
	}

	/**
	 * @return the sourceId
	 */
	public String getSourceId() {
		return sourceId;
	}

	/**
	 * @return the sourceName
	 */
	public String getSourceName() {
		return sourceName;
	}

	/**
	 * @return the badges
	 */
	public List<Badges> getBadges() {
		return badges;
	}
}
