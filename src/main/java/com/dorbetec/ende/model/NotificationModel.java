/*
 * Holds one notification: a numeric id, a type string, a timestamp and a NotificationModelContent
 * payload, plus string constants naming status values and notification types. The instance fields
 * carry no SerializedName annotation, so Gson, as used by the other models here, would match them
 * by their field names.
 */
package com.dorbetec.ende.model;

public class NotificationModel {
	
	/**
	 * Status values are plain strings, so incoming text must be compared with equals rather than
	 * ==.
	 */
	public static final String STATUS_CREATED = "CREATED";
	public static final String STATUS_UPDATED = "UPDATED";
	public static final String STATUS_FORFEIT = "FORFEIT";
	public static final String STATUS_INVITED = "INVITED";
	public static final String STATUS_JOIN = "JOIN";
	
	//FRIEND_STATUS
	public static final String STATUS_FRIEND  = "FRIEND";
	public static final String STATUS_PENDING = "PENDING";
	/**
	 * The value has a space, "NOT FRIEND", not an underscore.
	 */
	public static final String STATUS_NOT_FRIEND = "NOT FRIEND";
	public static final String STATUS_DECLINE = "DECLINE";
		
	/**
	 * Several type values differ from their constant names, for example TYPE_FRIEND_ASKED is
	 * "ADD_FRIEND" and TYPE_CHALLENGE_ASKED is "CHALLENGE_INVITE", so match on the value, not the
	 * name.
	 */
	public static final String TYPE_FRIEND_ASKED = "ADD_FRIEND";
	public static final String TYPE_FRIEND_ACCEPTED = "APPROVE_FRIEND";
	public static final String TYPE_CHALLENGE_STARTED = "CHALLENGE_STARTED";
	public static final String TYPE_CHALLENGE_ACCEPTED = "CHALLENGE_ACCEPT";
	public static final String TYPE_CHALLENGE_ASKED = "CHALLENGE_INVITE";
	public static final String TYPE_LIKE = "LIKE_ACTIVITY";
	public static final String TYPE_COMMENT = "COMMENT_ACTIVITY";
	public static final String TYPE_TAG = "TAG_ACTIVITY";
	public static final String TYPE_EVENT_STARTED = "EVENT_STARTED";
	public static final String TYPE_EVENT_FINISHED = "EVENT_FINISHED";
	public static final String TYPE_BADGE_ACHIEVED = "BADGE_ACHIEVED";
	public static final String TYPE_CHALLENGE_COMMENT = "CHALLENGE_COMMENT";
	public static final String TYPE_EVENT_CREATED = "EVENT_CREATED";
	public static final String TYPE_NO_RECENT_ACTIVITY = "NO_RECENT_ACTIVITY";
	
	/**
	 * The id and timestamp have no setters here; they stay 0 unless a deserializer fills them.
	 */
	private long notificationId;
	private String notificationType;
	/**
	 * Getters return the payload as held, which is null until it is set or deserialized.
	 */
	private NotificationModelContent content;
	private long timestamp;

	/**
	 * @return the notificationId
	 */
	public long getNotificationId() {
		return notificationId;
	}

	/**
	 * @param notificationType
	 *            the notificationType to set
	 */
	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(NotificationModelContent content) {
		this.content = content;
	}

	/**
	 * @return the notificationType
	 */
	public String getNotificationType() {
		return notificationType;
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
	public NotificationModelContent getContent() {
		return content;
	}

}
