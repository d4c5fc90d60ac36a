// Stand-in for Google Play services 4.x maps: the point a map camera looks at.
package com.google.android.gms.maps.model;

public final class CameraPosition {
	public final LatLng target;

	private CameraPosition(LatLng target) {
		this.target = target;
	}

	public static final class Builder {
		private LatLng mTarget;

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(mTarget);
		}
	}
}
