// Stand-in for Google Play services 4.x maps: a camera move, either onto a point at a zoom level
// or onto a box with padding around it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	/** Set for a move onto a box; target and zoom are then unused. */
	final LatLngBounds bounds;
	final int padding;
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLngBounds bounds, int padding, LatLng target, float zoom) {
		this.bounds = bounds;
		this.padding = padding;
		this.target = target;
		this.zoom = zoom;
	}
}
