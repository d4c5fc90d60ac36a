package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

/**
 * The accessors are named after the challenge id but read and write "challengeActivityId".
 */
public class StartChallenge {
	@SerializedName("challengeActivityId")
	private String challengeActivityId;

	/**
	 * @return the challengeId
	 */
	public String getChallengeId() {
		return challengeActivityId;
	}

	/**
	 * @param challengeActivityId
	 *            the challengeId to set
	 */
	public void setChallengeId(String challengeActivityId) {
		this.challengeActivityId = challengeActivityId;
	}

}
