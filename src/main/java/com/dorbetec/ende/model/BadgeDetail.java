package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One badge as shown on the badge detail screen. For challenge and event badges goal is the place
 * won (1, 2, other = 3); for predefined badges it is the goal reached.
 */
public class BadgeDetail {
	@SerializedName("badgeImageUrl")
	private String badgeImageUrl;
	/**
	 * How many times the badge was won; 0 hides the count.
	 */
	@SerializedName("total")
	private int total;
	/**
	 * Decides how goal is read: a place for challenge and event badges, a reached goal for
	 * predefined ones.
	 */
	@SerializedName("type")
	private String type;
	/**
	 * A missing goal reads as 0.
	 */
	@SerializedName("goal")
	private int goal;
	/**
	 * The workouts that earned the badge.
	 */
	@SerializedName("activities")
	private List<SelfHistory> activities;

	/**
	 * @return the badgeImageUrl
	 */
	public String getBadgeImageUrl() {
		return badgeImageUrl;
	}

	/**
	 * @return the total
	 */
	public int getTotal() {
		return total;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the goal
	 */
	public int getGoal() {
		return goal;
	}

	/**
	 * @return the activities
	 */
	public List<SelfHistory> getActivities() {
		// Null rather than empty when the reply has no "activities" key.
		return activities;
	}
}
