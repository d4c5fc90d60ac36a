/*
 * Pairs a notification id with a NotificationProvider, which Gson reads from "notificationId" and
 * "notificationProviderPK".
 */
package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

public class Notification {
	@SerializedName("notificationId")
	private String notificationId;
	@SerializedName("notificationProviderPK")
	private NotificationProvider profider;

	public NotificationProvider getProfider() {
		return profider;
	}

	public void setProfider(NotificationProvider profider) {
		this.profider = profider;
	}

	public String getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

}
