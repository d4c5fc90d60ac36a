package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

/**
 * A health-tips article. It is handed to the detail screen as Gson JSON, so it must survive a
 * round trip through Gson.
 */
public class Healthtips {
	@SerializedName("newsId")
	private long newsId;
	@SerializedName("newsTitle")
	private String newsTitle;
	@SerializedName("newsCategory")
	private String newsCategory;
	@SerializedName("content")
	private String content;
	/**
	 * The creation date as display text.
	 */
	@SerializedName("createdDated")
	private String createdDated;
	@SerializedName("createdBy")
	private String createdBy;
	@SerializedName("featuredThumbnail")
	private String featuredThumbnail;
	@SerializedName("featuredImage")
	private String featuredImage;

	/**
	 * @return the newsId
	 */
	public long getNewsId() {
		return newsId;
	}

	/**
	 * @return the newsTitle
	 */
	public String getNewsTitle() {
		return newsTitle;
	}

	/**
	 * @return the newsCategory
	 */
	public String getNewsCategory() {
		return newsCategory;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @return the createdDated
	 */
	public String getCreatedDated() {
		return createdDated;
	}

	/**
	 * @return the createdBy
	 */
	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * @return the featuredThumbnail
	 */
	public String getFeaturedThumbnail() {
		return featuredThumbnail;
	}

	/**
	 * @return the featuredImage
	 */
	public String getFeaturedImage() {
		return featuredImage;
	}
}
