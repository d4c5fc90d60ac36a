/*
 * Gson model of one health category: id, name, image, description and last update time. The JSON
 * keys and fields say category, while several accessors say provider, so getProviderId and
 * setProviderId read and write categoryId.
 */
package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

public class HealthProvider{
	@SerializedName("categoryId")
	private long categoryId;
	@SerializedName("categoryName")
	private String categoryName;
	@SerializedName("categoryImage")
	private String categoryImage;
	@SerializedName("categoryDescription")
	private String categoryDescription;
	@SerializedName("lastUpdate")
	private long lastUpdate;

	/**
	 * No-argument constructor; every field starts as null or 0 until set or deserialized.
	 */
	public HealthProvider(){
	}
	public long getProviderId() {
		return categoryId;
	}

	public void setProviderId(long providerId) {
		this.categoryId = providerId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setProviderName(String providerName) {
		this.categoryName = providerName;
	}

	/**
	 * Returns the raw long from "lastUpdate" unchanged.
	 */
	public long getLastUpdate() {
		return lastUpdate;
	}
	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public String getProviderDescription() {
		return categoryDescription;
	}
	public void setProviderDescription(String providerDescription) {
		this.categoryDescription = providerDescription;
	}

	/**
	 * The image has no setter here, so it is filled only by deserialization.
	 */
	public String getCategoryImage(){
		return categoryImage;
	}
}
