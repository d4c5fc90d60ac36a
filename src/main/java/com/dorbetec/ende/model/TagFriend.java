package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The friends tagged in a workout. The count is sent separately and is not derived from the
 * size of data.
 */
public class TagFriend {
	/**
	 * Read as sent, not counted from data, so show it rather than data's size.
	 */
	@SerializedName("count")
	private int count;
	@SerializedName("data")
	private List<FriendListModel> data;

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @return the data
	 */
	public List<FriendListModel> getData() {
		return data;
	}
}
