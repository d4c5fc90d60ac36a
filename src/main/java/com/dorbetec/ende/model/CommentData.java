package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

/**
 * One comment; the writer's id, name and picture come from Data. The timestamp is in ms.
 */
public class CommentData extends Data {
	private static final long serialVersionUID = 3190318211390957364L;

	/**
	 * Identifies the comment itself; the writer's id is userId from Data.
	 */
	@SerializedName("commentId")
	private long commentId;
	@SerializedName("content")
	private String content;
	@SerializedName("timestamp")
	private long timestamp;

	/**
	 * @return the commentId
	 */
	public long getCommentId() {
		return commentId;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}
}
