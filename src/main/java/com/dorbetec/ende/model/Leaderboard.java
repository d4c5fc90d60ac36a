package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One leaderboard row. Serializable, because a row is passed whole to the rank card. A rank of 0
 * means the user has no rank yet. Goal type "DISTANCE" (or none) shows the distance, any other
 * goal type the duration in ms.
 */
public class Leaderboard implements Serializable {
	/**
	 * Keep this value: a different id makes Java reject rows serialized under the old one.
	 */
	private static final long serialVersionUID = 4719186372906217582L;
	@SerializedName("userId")
	private long userId;
	@SerializedName("name")
	private String name;
	@SerializedName("picUrl")
	private String picUrl;
	/**
	 * 0 means no rank yet, so test for 0 before showing a place.
	 */
	@SerializedName("rank")
	private int rank;
	/**
	 * Null or "DISTANCE" selects distance; any other value selects duration.
	 */
	@SerializedName("goalType")
	private String goalType;
	@SerializedName("distance")
	private String distance;
	/**
	 * In ms, e.g. 90000 is one and a half minutes; distance above is a numeric String instead.
	 */
	@SerializedName("duration")
	private long duration;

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
	 * @return the rank
	 */
	public int getRank() {
		return rank;
	}

	/**
	 * @return the goalType
	 */
	public String getGoalType() {
		return goalType;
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
	public long getDuration() {
		return duration;
	}
}
