/*
 * Adds a rank, kept as a String, and a long distance to the inherited Data fields for one
 * leaderboard row; Gson fills both from "rank" and "distance".
 */
package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

public class ChallengeLeaderboardData extends Data {
	private static final long serialVersionUID = -6739477819645279993L;

	@SerializedName("rank")
	private String rank;
	@SerializedName("distance")
	private long distance;

	/**
	 * @return the rank
	 */
	public String getRank() {
		return rank;
	}

	/**
	 * @return the distance
	 */
	public long getDistance() {
		return distance;
	}
}
