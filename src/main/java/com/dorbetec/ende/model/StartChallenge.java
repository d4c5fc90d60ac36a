/*
 * Carries a single challenge activity id, kept as a String and mapped by Gson to the
 * "challengeActivityId" key both when reading and when writing.
 */
package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

public class StartChallenge {
	@SerializedName("challengeActivityId")
	private String challengeActivityId;

	/**
	 * @return the challengeActivityId
	 */
	public String getChallengeActivityId() {
		return challengeActivityId;
	}

	/**
	 * @param challengeActivityId
	 *            the challengeActivityId to set
	 */
	public void setChallengeActivityId(String challengeActivityId) {
		this.challengeActivityId = challengeActivityId;
	}

}
