package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user as listed in the friend screens. status is the friendship with the current user:
 * "FRIEND", "PENDING", "WAITING APPROVAL" or "NOT FRIEND".
 */
public class FriendListModel {
	/**
	 * Three subclasses reuse these fields, so a change here also changes the pending, request and
	 * search lists.
	 */
	@SerializedName("userId")
	private long userId;
	@SerializedName("name")
	private String name;
	@SerializedName("picUrl")
	private String picUrl;
	/**
	 * Match the four values exactly; "WAITING APPROVAL" contains a space.
	 */
	@SerializedName("status")
	private String status;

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
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}
}
