// Stand-in for Google Play services 4.x maps: a marker image, kept as a drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	public int getResourceId() {
		return mResourceId;
	}
}
