package com.dorbetec.ende.model;

/**
 * One shape shared by all notification types; fields unused by a type stay null or 0.
 */
public class NotificationModelContent {

	private String name;
	private String status;
	/**
	 * Numeric fields default to 0 when absent, so 0 cannot be told apart from "not sent".
	 */
	private long userId;
	private String picUrl;
	private long challengeId;
	private String challengeName;
	private long startTime;
	private long finishTime;
	private String activityType;
	/**
	 * A nested object, null for types that do not send it.
	 */
	private NotificationModelContentObject object;
	private long timelineId;
	/**
	 * Text of the comment, distinct from the object field.
	 */
	private String content;
	private long commentId;
	private long createdUser;
	private String eventName;
	private long eventId;
	/**
	 * A raw long value as sent in the JSON.
	 */
	private long lastActivity;
	private long badgeId;
	private String badgeName;
	private String badgeImageUrl;
	private String thumbnailUrl;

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
	 * @return the timelineId
	 */
	public long getTimelineId() {
		return timelineId;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @return the commentId
	 */
	public long getCommentId() {
		return commentId;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @return the challengeId
	 */
	public long getChallengeId() {
		return challengeId;
	}

	/**
	 * @return the challengeName
	 */
	public String getChallengeName() {
		return challengeName;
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
	 * @return the activityType
	 */
	public String getActivityType() {
		return activityType;
	}

	/**
	 * @return the object
	 */
	public NotificationModelContentObject getObject() {
		return object;
	}
	
	/**
	 * @return the eventId
	 */
	public long getEventId() {
		return eventId;
	}
	
	/**
	 * @return the eventName
	 */
	public String getEventName() {
		return eventName;
	}
	
	/**
	 * @return the createdUser;
	 */
	public long getCreatedUser() {
		return createdUser;
	}
	
	/**
	 * @return the lastActivity;
	 */
	public long getLastActivity() {
		return lastActivity;
	}
	
	/**
	 * @return the badgeId;
	 */
	public long getBadgeId() {
		return badgeId;
	}
	
	/**
	 * @return the badgeName;
	 */
	public String getBadgeName() {
		return badgeName;
	}
	
	/**
	 * @return the badgeImageUrl;
	 */
	public String getBadgeImageUrl() {
		return badgeImageUrl;
	}
	
	/**
	 * @return the thumbnailUrl;
	 */
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
}
