package com.dorbetec.ende.model;

/**
 * Fields match the JSON keys by name because there are no annotations.
 */
public class NotificationModelContentObject {

	private float distance;
	private long duration;
	private String location;
	private String type;
	/**
	 * A nested tag object, null when absent.
	 */
	private TagFriend tags;
	private String activityType;
	private long userId;
	private String name;
	private String picUrl;
	private long activityId;
	private long startTime;
	/**
	 * sourceType, sourceId and sourceName are read together to describe where the activity came
	 * from.
	 */
	private String sourceType;
	private long sourceId;
	private String sourceName;
	private long finishTime;
	/**
	 * Pace is a whole number (long), while speed is a float.
	 */
	private long pace;
	private float speed;
	/**
	 * Path to the route file, as sent.
	 */
	private String kmlPath;
	private float calorie;

	/**
	 * @return the distance
	 */
	public float getDistance() {
		return distance;
	}

	/**
	 * @return the duration
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the tags
	 */
	public TagFriend getTags() {
		return tags;
	}

	/**
	 * @return the activityType
	 */
	public String getActivityType() {
		return activityType;
	}

	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the picUrl
	 */
	public String getPicUrl() {
		return picUrl;
	}

	/**
	 * @return the activityId
	 */
	public long getActivityId() {
		return activityId;
	}

	/**
	 * @return the startTime
	 */
	public long getStartTime() {
		return startTime;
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
	public long getSourceId() {
		return sourceId;
	}

	/**
	 * @return the sourceName
	 */
	public String getSourceName() {
		return sourceName;
	}

	/**
	 * @return the finishTime
	 */
	public long getFinishTime() {
		return finishTime;
	}

	/**
	 * @return the pace
	 */
	public long getPace() {
		return pace;
	}

	/**
	 * @return the speed
	 */
	public float getSpeed() {
		return speed;
	}

	/**
	 * @return the kmlPath
	 */
	public String getKmlPath() {
		return kmlPath;
	}
	/**
	 * @return the calorie
	 */
	public float getCalorie() {
		return calorie;
	}
}
