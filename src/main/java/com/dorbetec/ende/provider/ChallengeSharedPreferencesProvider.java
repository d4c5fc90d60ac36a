/*
 * Keeps the settings of the current challenge (a tag, its name, a count, a distance and a goal
 * type) as key-value preferences through the shared base class. Each setter writes one fixed key
 * with savePreferences, and its getter reads the same key back with the matching typed load call.
 * Values pass between callers only through this store. getInstance lazily builds one shared
 * instance on the application context taken from ApplicationController.
 */
package com.dorbetec.ende.provider;

import android.content.Context;

import com.dorbetec.ende.utils.network.ApplicationController;

public class ChallengeSharedPreferencesProvider extends SharedPreferencesProvider{

	private static final String CHALLENGE_TAG = "challenge_tag";
	private static final String CHALLENGE_TAG_NAME = "challenge_tag_name";
	private static final String CHALLENGE_TAG_COUNT = "challenge_tag_count";
	private static final String CHALLENGE_DISTANCE = "challenge_distance";
	private static final String CHALLENGE_GOAL_TYPE = "challenge_goal_type";
	
	private static ChallengeSharedPreferencesProvider instance;

	/**
	 * Creates the instance on the first call only; every later call returns that same object, so
	 * all callers share one view of the store.
	 */
	public static ChallengeSharedPreferencesProvider getInstance(){
		if(instance == null)
			instance = new ChallengeSharedPreferencesProvider(ApplicationController.getContexts());
		return instance;
	}
	
	/**
	 * The constructor is public, so code can also build its own instance on another context
	 * alongside the shared one.
	 */
	public ChallengeSharedPreferencesProvider(Context context) {
		super(context);
	}

	/**
	 * @param tag
	 * ==================================
	 * CHALLENGE TAG
	 * ==================================
	 */
	public void setTag(String tag) {
		// The tag and the tag name go under two separate keys, so saving one leaves the other as
		// it was.
		savePreferences(CHALLENGE_TAG, tag);
	}

	public String getTag() {
		return loadStringPreferences(CHALLENGE_TAG);
	}
	
	/**
	 * @param tag
	 * ==================================
	 * CHALLENGE TAG NAME
	 * ==================================
	 */
	public void setTagName(String tag) {
		savePreferences(CHALLENGE_TAG_NAME, tag);
	}

	public String getTagName() {
		return loadStringPreferences(CHALLENGE_TAG_NAME);
	}
	
	/**
	 * @param count
	 * ==================================
	 * CHALLENGE TAG COUNT
	 * ==================================
	 */
	public void setCount(int count) {
		// The count is stored as an int and read back with loadIntPreferences, so both sides must
		// keep using the int type for this key.
		savePreferences(CHALLENGE_TAG_COUNT, count);
	}

	public int getCount() {
		return loadIntPreferences(CHALLENGE_TAG_COUNT);
	}
	
	/**
	 * @param distance
	 * ==================================
	 * CHALLENGE DISTANCE
	 * ==================================
	 */
	public void setDistance(String distance) {
		// Distance is kept as text, not as a number, and is returned exactly as it was saved.
		savePreferences(CHALLENGE_DISTANCE, distance);
	}

	public String getDistance() {
		return loadStringPreferences(CHALLENGE_DISTANCE);
	}
	
	/**
	 * ==================================
	 * CHALLENGE GOAL TYPE
	 * ==================================
	 */
	public String getGoalType() {
		return loadStringPreferences(CHALLENGE_GOAL_TYPE);
	}
	
	public void setGoalType(String goalType) {
		savePreferences(CHALLENGE_GOAL_TYPE, goalType);
	}
}
