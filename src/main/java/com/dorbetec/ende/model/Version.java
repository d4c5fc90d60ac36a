package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

/**
 * The latest app version the server knows. forceUpdate asks the user to update before going on.
 */
public class Version {
	@SerializedName("versionCode")
	private int versionCode;
	@SerializedName("versionName")
	private String versionName;
	/**
	 * false when the key is absent, so such a reply never asks for an update. A missing
	 * versionCode reads as 0.
	 */
	@SerializedName("forceUpdate")
	private boolean forceUpdate;

	/**
	 * @return the versionCode
	 */
	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * @return the versionName
	 */
	public String getVersionName() {
		return versionName;
	}

	/**
	 * @return the forceUpdate
	 */
	public boolean isForceUpdate() {
		return forceUpdate;
	}
}
