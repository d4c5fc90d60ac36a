package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Totals of one workout type (RUN, WALK or CYCLE) for a user. Serializable, because it travels
 * inside the User of a UserResponse passed between screens. Distances are decimal Strings.
 */
public class UserWorkoutSummary implements Serializable {
	/**
	 * Keep this value: a different id makes Java reject copies serialized inside an older
	 * UserResponse. Every field is a String, int or long; keep new fields Serializable too.
	 */
	private static final long serialVersionUID = -1657012785404357839L;
	@SerializedName("type")
	private String type;
	/**
	 * distance and bestDistance are decimal Strings, e.g. "12.40".
	 */
	@SerializedName("distance")
	private String distance;
	@SerializedName("bestDistance")
	private String bestDistance;
	/**
	 * step is an int but bestStep a numeric String, so the two are read differently.
	 */
	@SerializedName("step")
	private int step;
	@SerializedName("bestStep")
	private String bestStep;
	@SerializedName("duration")
	private long duration;
	@SerializedName("pace")
	private long pace;
	@SerializedName("calorie")
	private long calorie;
	@SerializedName("frequency")
	private int frequency;

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the distance
	 */
	public String getDistance() {
		return distance;
	}

	/**
	 * @return the bestDistance
	 */
	public String getBestDistance() {
		return bestDistance;
	}

	/**
	 * @return the step
	 */
	public int getStep() {
		return step;
	}

	/**
	 * @return the bestStep
	 */
	public String getBestStep() {
		return bestStep;
	}

	/**
	 * @return the duration
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * @return the pace
	 */
	public long getPace() {
		return pace;
	}

	/**
	 * @return the calorie
	 */
	public long getCalorie() {
		return calorie;
	}

	/**
	 * @return the frequency
	 */
	public int getFrequency() {
		return frequency;
	}
}
