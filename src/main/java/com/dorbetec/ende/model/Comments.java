package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The comment count is sent separately and is not derived from the size of data.
 */
public class Comments {
	/**
	 * Read as sent, not counted from data, so the two can disagree.
	 */
	@SerializedName("count")
	private int count;

	@SerializedName("data")
	private List<CommentData> data;

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @return the data
	 */
	public List<CommentData> getData() {
		return data;
	}
}
