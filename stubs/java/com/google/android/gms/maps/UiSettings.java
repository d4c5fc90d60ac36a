// Stand-in for Google Play services 4.x maps: the map's controls. The plain map view has no
// gestures, compass, zoom or location buttons, so each setting is accepted and changes nothing.
package com.google.android.gms.maps;

public final class UiSettings {
	UiSettings() {
	}

	public void setAllGesturesEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
	}
}
