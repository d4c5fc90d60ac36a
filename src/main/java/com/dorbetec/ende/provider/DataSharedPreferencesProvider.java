/*
 * Keeps server data as strings (home timeline, leaderboard, summary and event timeline) and the
 * chosen server address, each under its own preference key. Each setter writes a key, and its
 * getter reads the same key through the base class. getServerPreference alone passes a fallback
 * address for when none has been saved. The constructor is private, so getInstance, which lazily
 * builds one instance on the application context, is the only way in.
 */
package com.dorbetec.ende.provider;

import android.content.Context;

import com.dorbetec.ende.utils.network.ApplicationController;

public class DataSharedPreferencesProvider extends SharedPreferencesProvider{

	private static final String HOME_TIMELINE = "home_timeline";
	private static final String HOME_LEADERBOARD = "home_leaderboard";
	private static final String HOME_SUMMARY = "home_summary";
	private static final String EVENT_TIMELINE = "event_timeline";
	private static final String SERVER_PREFERENCE = "server_preference";
	
	private static DataSharedPreferencesProvider mDataSharedPreferencesProvider;

	private DataSharedPreferencesProvider(Context context) {
		super(context);
	}
	
	public static DataSharedPreferencesProvider getInstance() {
		if (mDataSharedPreferencesProvider == null) {
			// Built on the first call only; later calls return this same instance.
			mDataSharedPreferencesProvider = new DataSharedPreferencesProvider(ApplicationController.getContexts());
		}
		return mDataSharedPreferencesProvider;
	}
		
	
	/**
	 * HOME TIMELINE
	 * ==================================
	 */
	
	public void setHomeTimeline(String hometimeline) {
		// The value is stored as one string with no parsing here, so its format is whatever the
		// caller passes in.
		savePreferences(HOME_TIMELINE, hometimeline);
	}
	public String getHomeTimeline() {
		return loadStringPreferences(HOME_TIMELINE);
	}
	
	/**
	 * HOME LEADERBOARD
	 * ==================================
	 */
	public void setHomeLeaderboard(String homeleaderboard) {
		savePreferences(HOME_LEADERBOARD, homeleaderboard);
	}
	
	public String getHomeLeaderboard() {
		return loadStringPreferences(HOME_LEADERBOARD);
	}
	
	/**
	 * HOME SUMMARY
	 * ==================================
	 */
	
	public void setHomeSummary(String homesummary) {
		savePreferences(HOME_SUMMARY, homesummary);
	}
	public String getHomeSummary() {
		return loadStringPreferences(HOME_SUMMARY);
	}

	/**
	 * EVENT TIMELINE
	 * ==================================
	 */
	
	public void setEventTimeline(String eventtimeline) {
		// Event timeline data is kept apart from the home timeline under its own key.
		savePreferences(EVENT_TIMELINE, eventtimeline);
	}
	
	public String getEventTimeline() {
		return loadStringPreferences(EVENT_TIMELINE);
	}

	
	/**
	 * Server Preference
	 * ==================================
	 */
	
	public void setServerPreference(String serverPreference) {
		savePreferences(SERVER_PREFERENCE, serverPreference);
	}
	
	public String getServerPreference() {
		// Passes a fixed service address as the fallback for when no server has been chosen.
		return loadStringPreferencesWithDefault(SERVER_PREFERENCE, "http://api.fitness-service.example/v2");
	}
	
}
