package com.dorbetec.ende.model;

/**
 * The "notificationProviderPK" block of a registered notification. Nothing of it is read on the
 * phone.
 */
public class NotificationProvider {
}
