package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user's rank within one demographic group of an event. Type is "gender" (title "m" or "f")
 * or "age" (title is the age range text).
 */
public class EventDemographic {
	@SerializedName("type")
	private String type;
	@SerializedName("title")
	private String title;
	@SerializedName("totalUser")
	private int totalUser;
	/**
	 * Rank within the group named by type and title, e.g. 12 of totalUser 240 for gender "m".
	 * Missing numbers read as 0.
	 */
	@SerializedName("myRank")
	private int myRank;

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the totalUser
	 */
	public int getTotalUser() {
		return totalUser;
	}

	/**
	 * @return the myRank
	 */
	public int getMyRank() {
		return myRank;
	}
}
