package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

/**
 * Distance covered in one month; month is "1" to "12" and distance a decimal String.
 */
public class Statistic {
	@SerializedName("year")
	private String year;
	/**
	 * "1" to "12", so subtract 1 before passing it to Calendar, whose months start at 0.
	 */
	@SerializedName("month")
	private String month;
	@SerializedName("distance")
	private String distance;

	/**
	 * @return the year
	 */
	public String getYear() {
		return year;
	}

	/**
	 * @return the month
	 */
	public String getMonth() {
		return month;
	}

	/**
	 * @return the distance
	 */
	public String getDistance() {
		return distance;
	}
}
