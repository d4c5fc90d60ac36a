package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

/**
 * What a login returns: the new session id and the logged-in user's details, under the same
 * keys as User. Weight and height are numeric Strings, birthDay is in ms (0 when not known).
 */
public class SessionData {
	/**
	 * Keys match User's; renaming one here breaks that match.
	 */
	@SerializedName("sessionId")
	private String sessionId;
	@SerializedName("userId")
	private String userId;
	@SerializedName("name")
	private String name;
	@SerializedName("picUrl")
	private String picUrl;
	@SerializedName("gender")
	private String gender;
	/**
	 * Weight and height are numeric Strings, e.g. "65.5"; parse before use, and expect null when
	 * absent.
	 */
	@SerializedName("weight")
	private String weight;
	@SerializedName("height")
	private String height;
	/**
	 * 0 means not known; check for it before turning the value into a date, or it reads as the
	 * start of the epoch.
	 */
	@SerializedName("birthDay")
	private long birthDay;
	@SerializedName("email")
	private String email;
	@SerializedName("phoneNumber")
	private String phoneNumber;

	/**
	 * @return the sessionId
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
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
	 * @return the gender
	 */
	public String getGender() {
		return gender;
	}

	/**
	 * @return the weight
	 */
	public String getWeight() {
		return weight;
	}

	/**
	 * @return the height
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * @return the birthDay
	 */
	public long getBirthDay() {
		return birthDay;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @return the phoneNumber
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}
}
