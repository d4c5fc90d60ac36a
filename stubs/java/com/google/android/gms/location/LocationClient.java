// Stand-in for Google Play services 4.x location: a client of the device's own LocationManager.
// It always connects, and reports on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager mLocationManager;
	private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<android.location.LocationListener> mUpdates = new ArrayList<android.location.LocationListener>();

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mCallbacks = callbacks;
	}

	/**
	 * May be called from any thread; onConnected follows on the main thread.
	 */
	public void connect() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallbacks.onConnected(null);
			}
		});
	}

	/**
	 * Stops the updates asked for; the client may connect again.
	 */
	public void disconnect() {
		for (android.location.LocationListener updates : mUpdates)
			mLocationManager.removeUpdates(updates);
		mUpdates.clear();
	}

	/**
	 * The newest fix any provider has, or null without one (or without the location permission).
	 */
	public Location getLastLocation() {
		Location last = null;
		try {
			for (String provider : mLocationManager.getProviders(true)) {
				Location location = mLocationManager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime()))
					last = location;
			}
		} catch (SecurityException e) {
			return null;
		}
		return last;
	}

	/**
	 * High accuracy asks the GPS provider, any other priority the network provider. Without the
	 * provider or the permission no fix comes.
	 */
	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		android.location.LocationListener updates = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		try {
			mLocationManager.requestLocationUpdates(provider, request.getMinTime(), 0, updates,
					Looper.getMainLooper());
			mUpdates.add(updates);
		} catch (SecurityException e) {
			// no permission: no fixes
		} catch (IllegalArgumentException e) {
			// no such provider on this device: no fixes
		}
	}
}
