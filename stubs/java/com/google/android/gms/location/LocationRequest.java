// Stand-in for Google Play services 4.x location: how often and how precisely to get fixes.
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private int mPriority;
	private long mInterval = 60 * 60 * 1000;
	private long mFastestInterval = mInterval / 6;

	public LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		mFastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		mPriority = priority;
		return this;
	}

	int getPriority() {
		return mPriority;
	}

	/** The shortest time between two fixes handed to the listener. */
	long getMinTime() {
		return Math.min(mInterval, mFastestInterval);
	}
}
