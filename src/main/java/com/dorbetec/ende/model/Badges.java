package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

/**
 * Badge entry read from JSON keys such as "badgeId", "goal", "total" and "badgeName".
 */
public class Badges {
	@SerializedName("badgeId")
	private long id;
	@SerializedName("goal")
	private int goal;
	/**
	 * The total arrives as a String, not a number, so callers parse it themselves.
	 */
	@SerializedName("total")
	private String badgeAmount;
	@SerializedName("badgeImageUrl")
	private String imageUrl;
	@SerializedName("type")
	private String type;
	@SerializedName("activityType")
	private String activityType;
	@SerializedName("badgeName")
	private String name;
	

	/**
	 * Returns the value of the JSON key "badgeImageUrl".
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String mImageUrl) {
		this.imageUrl = mImageUrl;
	}

	/**
	 * @return the badgeAmount
	 */
	public String getBadgeAmount() {
		return badgeAmount;
	}

	/**
	 * @param mBadgeAmount
	 *            the badgeAmount to set
	 */
	public void setBadgeAmount(String mBadgeAmount) {
		this.badgeAmount = mBadgeAmount;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the activityType
	 */
	public String getActivityType() {
		return activityType;
	}

	/**
	 * @param mActivityType
	 *            the activityType to set
	 */
	public void setActivityType(String mActivityType) {
		this.activityType = mActivityType;
	}
	
	/**
	 * @return the badge name
	 */
	public String getName() {
		// Only a getter exists for the name; it is filled from "badgeName".
		return name;
	}
	/**
	 * @return the goal
	 */
	public int getGoal() {
		// Only a getter exists for the goal; it is filled from JSON, and defaults to 0 when
		// absent.
		return goal;
	}
}
