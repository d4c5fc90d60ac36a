package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "participants" block of a challenge; only the number of participants is read.
 */
public class ChallengeParticipants {
	/**
	 * A missing "count" reads as 0.
	 */
	@SerializedName("count")
	private int count;

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}
}
