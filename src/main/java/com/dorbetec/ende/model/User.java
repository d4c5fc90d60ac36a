/*
 * Gson-mapped, Serializable user profile holding identity, contact, body measures, activity stats,
 * privacy and a list of workout summaries. Most measures arrive as strings. getWeight and
 * getHeight return only the part before the first dot, while every other getter returns the stored
 * value unchanged, so setting then getting weight or height can lose digits.
 */
package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {
	/**
	 * Fixes the serialized form's version; changing it makes earlier serialized users fail to
	 * load.
	 */
	private static final long serialVersionUID = -7096377123716276803L;
	@SerializedName("userId")
	private String userId;
	@SerializedName("name")
	private String name;
	/**
	 * The JSON key is "picUrl" while the field and accessors say pictUrl; only the annotation
	 * links them.
	 */
	@SerializedName("picUrl")
	private String pictUrl;
	/**
	 * Age, weight, height, totalFriends, distance and bestDistance are kept as strings, so numeric
	 * use needs parsing, while pace and duration are longs.
	 */
	@SerializedName("age")
	private String age;
	@SerializedName("gender")
	private String gender;
	@SerializedName("weight")
	private String weight;
	@SerializedName("height")
	private String height;
	@SerializedName("totalFriends")
	private String totalFriends;
	@SerializedName("email")
	private String email;
	@SerializedName("frequency")
	private String frequency;
	@SerializedName("pace")
	private long pace;
	@SerializedName("duration")
	private long duration;
	@SerializedName("distance")
	private String distance;
	@SerializedName("status")
	private String status;
	@SerializedName("birthDay")
	private long birthDay;
	@SerializedName("bestDistance")
	private String bestDistance;
	@SerializedName("privacy")
	private String privacy;
	/**
	 * Gson leaves this null when the key is absent, and the getter returns it as held.
	 */
	@SerializedName("workoutSummary")
	private List<UserWorkoutSummary> workoutSummary;
	@SerializedName("phoneNumber")
	private String phoneNumber;

	/**
	 * Leaves every field null or 0; Gson or the setters fill them.
	 */
	public User() {

	}

	/**
	 * Sets the fourteen listed fields; birthDay, bestDistance, privacy, workoutSummary and
	 * phoneNumber keep their defaults.
	 */
	public User(String userId, String name, String pictUrl, String age,
			String gender, String weight, String height, String totalFriends,
			String email, String frequency, long pace, long duration,
			String distance, String status) {
		this.userId = userId;
		this.name = name;
		this.pictUrl = pictUrl;
		this.age = age;
		this.gender = gender;
		this.weight = weight;
		this.height = height;
		this.totalFriends = totalFriends;
		this.email = email;
		this.frequency = frequency;
		this.pace = pace;
		this.duration = duration;
		this.distance = distance;
		this.status = status;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPictUrl() {
		return pictUrl;
	}

	public void setPictUrl(String pictUrl) {
		this.pictUrl = pictUrl;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * Copies characters until the first '.', with no rounding: "72.5" gives "72", "80" stays "80",
	 * and ".5" gives an empty string. A null weight throws NullPointerException at length().
	 */
	public String getWeight() {
		StringBuilder myBuilder = new StringBuilder();
		for (int i = 0; i < weight.length(); i++) {
			if (weight.charAt(i) != '.') {

				myBuilder.append(weight.charAt(i));
			} else
				break;
		}
		return myBuilder.toString();
	}

	/**
	 * Stores the full string, decimals included; only getWeight strips them, so setting "72.5"
	 * then calling getWeight returns "72".
	 */
	public void setWeight(String weight) {
		this.weight = weight;
	}

	/**
	 * Same truncation as getWeight: "175.9" gives "175", and a null height throws
	 * NullPointerException.
	 */
	public String getHeight() {
		StringBuilder myBuilder = new StringBuilder();
		for (int i = 0; i < height.length(); i++) {
			if (height.charAt(i) != '.') {
				myBuilder.append(height.charAt(i));
			} else
				break;
		}
		return myBuilder.toString();
	}

	
	public String getBestDistance() {
		return bestDistance;
	}

	/**
	 * Stores the full string; getHeight drops everything from the first dot when reading it back.
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	public String getTotalFriends() {
		return totalFriends;
	}

	public void setTotalFriends(String totalFriends) {
		this.totalFriends = totalFriends;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public long getPace() {
		return pace;
	}

	public void setPace(long pace) {
		this.pace = pace;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the birthDay
	 */
	public long getBirthDay() {
		return birthDay;
	}

	/**
	 * @param birthDay
	 *            the birthDay to set
	 */
	public void setBirthDay(long birthDay) {
		this.birthDay = birthDay;
	}

	/**
	 * @param bestDistance
	 *            the bestDistance to set
	 */
	public void setBestDistance(String bestDistance) {
		this.bestDistance = bestDistance;
	}

	/**
	 * @return the privacy
	 */
	public String getPrivacy() {
		return privacy;
	}

	/**
	 * @param privacy
	 *            the privacy to set
	 */
	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}

	/**
	 * @return the workoutSummary
	 */
	public List<UserWorkoutSummary> getWorkoutSummary() {
		// Returns the held list itself, so a caller's edits change this user's summaries.
		return workoutSummary;
	}

	/**
	 * @param workoutSummary
	 *            the workoutSummary to set
	 */
	public void setWorkoutSummary(List<UserWorkoutSummary> workoutSummary) {
		this.workoutSummary = workoutSummary;
	}

	/**
	 * @return the phoneNumber
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * @param phoneNumber the phoneNumber to set
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
