/*
 * Adds the challenge's comment thread, which Gson fills from the "comments" key, to the inherited
 * challenge fields.
 */
package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

public class ChallengeDetail extends Challenge {

	@SerializedName("comments")
	private Comments comments;

	/**
	 * @return the comments
	 */
	public Comments getComments() {
		return comments;
	}
}
