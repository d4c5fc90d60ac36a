package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

/**
 * Configuration entry holding a name and value pair.
 */
public class ConfigModel {
	@SerializedName("configId")
	private String configId;
	@SerializedName("configName")
	private String configName;
	/**
	 * The value is kept as a String whatever it holds; callers convert it.
	 */
	@SerializedName("configValue")
	private String configValue;
	/**
	 * Timestamp of the last change, as sent; defaults to 0 when absent.
	 */
	@SerializedName("lastUpdate")
	private long lastUpdate;

	/**
	 * @param configId
	 *            the configId to set
	 */
	public void setConfigId(String configId) {
		this.configId = configId;
	}
	/**
	 * @return the configId
	 */
	public String getConfigId() {
		return configId;
	}

	/**
	 * @return the configName
	 */
	public String getConfigName() {
		return configName;
	}

	/**
	 * @return the configValue
	 */
	public String getConfigValue() {
		return configValue;
	}

	/**
	 * @return the lastUpdate
	 */
	public long getLastUpdate() {
		return lastUpdate;
	}

	/**
	 * @param configName
	 *            the configName to set
	 */
	public void setConfigName(String configName) {
		this.configName = configName;
	}

	/**
	 * @param configValue
	 *            the configValue to set
	 */
	public void setConfigValue(String configValue) {
		this.configValue = configValue;
	}

	/**
	 * @param lastUpdate
	 *            the lastUpdate to set
	 */
	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
}
