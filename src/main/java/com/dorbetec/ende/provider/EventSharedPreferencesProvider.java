/*
 * Stores event state in preferences. Each event's status is an int under a key made by prefixing
 * "event_" to its id. The current event id, a distance and a step count go under fixed literal
 * keys. Getters and setters pair on the same key, and getInstance lazily creates one shared
 * instance on the application context.
 */
package com.dorbetec.ende.provider;

import android.content.Context;

import com.dorbetec.ende.utils.network.ApplicationController;

public class EventSharedPreferencesProvider extends SharedPreferencesProvider{
	private static EventSharedPreferencesProvider mEventSharedPreferencesProvider;

	public static EventSharedPreferencesProvider getInstance(){
		if(mEventSharedPreferencesProvider == null)
			mEventSharedPreferencesProvider = new EventSharedPreferencesProvider(ApplicationController.getContexts());
		return mEventSharedPreferencesProvider;
	}
	
	public EventSharedPreferencesProvider(Context context) {
		super(context);
	}
	public static final String EVENT_ID = "event_";
	
	/**
	 * For key_id "17" the key is "event_17"; the getter and setter build it the same way, so they
	 * meet on the same entry.
	 */
	public int getStatusEventId(String key_id){
		StringBuffer buff = new StringBuffer(EVENT_ID);
		buff.append(key_id);
		return loadIntPreferences(buff.toString());
	}
	
	public void setStatusEventId(String key_id, int status){
		StringBuffer buff = new StringBuffer(EVENT_ID);
		buff.append(key_id);
		savePreferences(buff.toString(), status);
	}
	
	/**
	 * ==================================
	 * EVENT_ID
	 * ==================================
	 */
	public String getEventId() {
		// Uses the literal key "EVENT"; status keys all start with lower-case "event_", so the two
		// do not overlap.
		return loadStringPreferences("EVENT");
	}

	public void setEventId(String event_id) {
		savePreferences("EVENT", event_id);
	}
	
	/**
	 * ==================================
	 * TAG_DISTANCE
	 * ==================================
	 */
	public String getDistance() {
		// Distance is kept as text; the step count below is an int.
		return loadStringPreferences("TAG_DISTANCE");
	}

	public void setDistance(String distance) {
		savePreferences("TAG_DISTANCE", distance);
	}
	
	/**
	 * ==================================
	 * TAG_STEPS
	 * ==================================
	 */
	public void setSteps(int steps) {
		savePreferences("TAG_STEPS", steps);
	}
	
	public int getSteps() {
		return loadIntPreferences("TAG_STEPS");
	}
	
}
