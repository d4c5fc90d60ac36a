package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An event as listed and shown on the event screens. Serializable, because it is passed whole
 * between screens under the key "EVENT". Dates are in ms; ids and distance are numeric Strings,
 * and distance holds steps for a WALK event.
 */
public class EventTimeline implements Serializable {
	/**
	 * Keep this value: a different id makes Java reject copies serialized under the old one. Every
	 * field is a String or long, so the whole object serializes; a new field must be Serializable
	 * too.
	 */
	private static final long serialVersionUID = -3302914419580393427L;
	/**
	 * A String holding a number; parse it before numeric use.
	 */
	@SerializedName("eventId")
	private String eventId;
	@SerializedName("eventName")
	private String eventName;
	@SerializedName("activityType")
	private String activityType;
	@SerializedName("hashTag")
	private String hashTag;
	/**
	 * Both dates are ms since the epoch; a missing one reads as 0.
	 */
	@SerializedName("startDate")
	private long startDate;
	@SerializedName("finishDate")
	private long finishDate;
	/**
	 * Read as steps when activityType is WALK, otherwise as distance; parse the String before
	 * arithmetic.
	 */
	@SerializedName("distance")
	private String distance;
	@SerializedName("description")
	private String description;
	@SerializedName("location")
	private String location;
	@SerializedName("posterUrl")
	private String posterUrl;
	@SerializedName("landscapePosterUrl")
	private String landscapePosterUrl;
	@SerializedName("thumbnailUrl")
	private String thumbnailUrl;
	@SerializedName("qrCode")
	private String qrCode;
	/**
	 * Absolute URL of the route's KML file.
	 */
	@SerializedName("mapUrl")
	private String mapUrl;
	/**
	 * Only sent in reply to starting the event workout.
	 */
	@SerializedName("eventActivityId")
	private String eventActivityId;

	/**
	 * @return the eventId
	 */
	public String getEventId() {
		return eventId;
	}

	/**
	 * @return the eventName
	 */
	public String getEventName() {
		return eventName;
	}

	/**
	 * @return the activityType
	 */
	public String getActivityType() {
		return activityType;
	}

	/**
	 * @return the hashTag
	 */
	public String getHashTag() {
		return hashTag;
	}

	/**
	 * @return the startDate
	 */
	public long getStartDate() {
		return startDate;
	}

	/**
	 * @return the finishDate
	 */
	public long getFinishDate() {
		return finishDate;
	}

	/**
	 * @return the distance
	 */
	public String getDistance() {
		return distance;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @return the posterUrl
	 */
	public String getPosterUrl() {
		return posterUrl;
	}

	/**
	 * @return the landscapePosterUrl
	 */
	public String getLandscapePosterUrl() {
		return landscapePosterUrl;
	}

	/**
	 * @return the thumbnailUrl
	 */
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	/**
	 * @return the qrCode
	 */
	public String getQrCode() {
		return qrCode;
	}

	/**
	 * @return the mapUrl
	 */
	public String getMapUrl() {
		return mapUrl;
	}

	/**
	 * @return the eventActivityId
	 */
	public String getEventActivityId() {
		return eventActivityId;
	}
}
