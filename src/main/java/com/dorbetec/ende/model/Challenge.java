package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

/**
 * Read-only challenge summary; every field is filled from JSON and has no setter.
 */
public class Challenge {
	@SerializedName("challengeId")
	private String challengeId;
	/**
	 * The JSON key is "challengeName", though the field and getter read "challengedName".
	 */
	@SerializedName("challengeName")
	private String challengedName;
	@SerializedName("activityType")
	private String activityType;
	@SerializedName("goalType")
	private String goalType;
	/**
	 * A float, so the target may be fractional.
	 */
	@SerializedName("goalTarget")
	private float goalTarget;
	@SerializedName("startTime")
	private long startTime;
	@SerializedName("finishTime")
	private long finishTime;
	@SerializedName("userRank")
	private int userRank;
	@SerializedName("status")
	private String status;
	/**
	 * The comment count arrives as a String, not a number.
	 */
	@SerializedName("commentCount")
	private String commentCount;
	/**
	 * A nested object read from the "participants" key.
	 */
	@SerializedName("participants")
	private ChallengeParticipants participants;
	@SerializedName("ownerId")
	private String ownerId;
	@SerializedName("ownerName")
	private String ownerName;
	@SerializedName("ownerPicUrl")
	private String ownerPicUrl;
	/**
	 * @return the challengeId
	 */
	public String getChallengeId() {
		return challengeId;
	}
	/**
	 * @return the challengedName
	 */
	public String getChallengedName() {
		return challengedName;
	}
	/**
	 * @return the activityType
	 */
	public String getActivityType() {
		return activityType;
	}
	/**
	 * @return the goalType
	 */
	public String getGoalType() {
		return goalType;
	}
	/**
	 * @return the goalTarget
	 */
	public float getGoalTarget() {
		return goalTarget;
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
	 * @return the userRank
	 */
	public int getUserRank() {
		return userRank;
	}
	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}
	
	/**
	 * @return the commentCount
	 */
	public String getCommentCount() {
		return commentCount;
	}
	/**
	 * @return the participants
	 */
	public ChallengeParticipants getParticipants() {
		return participants;
	}
	/**
	 * @return the ownerId
	 */
	public String getOwnerId() {
		return ownerId;
	}
	/**
	 * @return the ownerName
	 */
	public String getOwnerName() {
		return ownerName;
	}
	/**
	 * @return the ownerPicUrl
	 */
	public String getOwnerPicUrl() {
		return ownerPicUrl;
	}
}
