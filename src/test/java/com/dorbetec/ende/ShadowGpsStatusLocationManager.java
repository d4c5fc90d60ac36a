package com.dorbetec.ende;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Android keeps GpsStatus listeners for an app that targets SDK 22, as this one does, and tells them of the GNSS
 * engine's start and first fix; Robolectric refuses them above SDK 30.
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {
	/**
	 * Each listener's relay is kept so removal can unregister the same callback.
	 */
	private final Map<GpsStatus.Listener, GnssStatus.Callback> relays = new HashMap<GpsStatus.Listener, GnssStatus.Callback>();

	@Implementation
	protected boolean addGpsStatusListener(final GpsStatus.Listener listener) {
		// Only the start and first-fix events are relayed. Nothing here reports stopped or
		// satellite-status events.
		GnssStatus.Callback relay = new GnssStatus.Callback() {
			@Override
			public void onStarted() {
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
			}

			@Override
			public void onFirstFix(int ttffMillis) {
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
			}
		};
		relays.put(listener, relay);
		// Runnable::run delivers each callback on the thread that fires it, with no handler hop.
		return registerGnssStatusCallback(Runnable::run, relay);
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		GnssStatus.Callback relay = relays.remove(listener);
		// Removing a listener that was never added does nothing.
		if (relay != null) {
			unregisterGnssStatusCallback(relay);
		}
	}
}
