package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base of the list entries that belong to one user (likes, comments, challenge leaderboard rows).
 */
public class Data implements Serializable {
	/**
	 * Keep this value: a different id makes Java reject previously serialized entries of this type
	 * and its subclasses.
	 */
	private static final long serialVersionUID = 2541640370311574406L;

	/**
	 * The total arrives as a String holding a number, e.g. "3.50".
	 */
	@SerializedName("total")
	private String total;
	/**
	 * A long here, while SessionData and SelfHistory carry userId as a String.
	 */
	@SerializedName("userId")
	private long userId;
	@SerializedName("name")
	private String name;
	@SerializedName("picUrl")
	private String picUrl;

	/**
	 * @return the total
	 */
	public String getTotal() {
		return total;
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
}
