package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The like count is sent separately and is not derived from the size of data.
 */
public class Likes {
	@SerializedName("count")
	private int count;

	/**
	 * Null when the "data" key is absent.
	 */
	@SerializedName("data")
	private List<LikeData> data;

	/**
	 * Defaults to false when the key is missing.
	 */
	@SerializedName("liked")
	private boolean liked;

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @param count
	 *            the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * @return the data
	 */
	public List<LikeData> getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(List<LikeData> data) {
		this.data = data;
	}

	/**
	 * @return the liked
	 */
	public boolean isLiked() {
		return liked;
	}

	/**
	 * @param liked
	 *            the liked to set
	 */
	public void setLiked(boolean liked) {
		this.liked = liked;
	}
}
