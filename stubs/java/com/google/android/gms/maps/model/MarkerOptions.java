// Stand-in for Google Play services 4.x maps: where a marker goes and which image it shows.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	/**
	 * The plain map never drags markers, so this changes nothing.
	 */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	/**
	 * The plain map opens no info windows, so the title is not kept.
	 */
	public MarkerOptions title(String title) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}
}
