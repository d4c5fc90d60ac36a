// Stand-in for Google Play services 4.x location: receives fixes asked for through LocationClient.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
