/*
 * Holds the live state of a workout in preferences so it can be read back during and after a run.
 * That state covers timer values, activity and challenge ids, distance, speed and pace, average
 * pace with its counter, step count, friend tag, location, workout type and calories. Each setter
 * writes one fixed key, and its getter reads the same key with the matching typed load, so long,
 * int, float and string values must keep their types. getInstance lazily creates a single shared
 * instance on the application context; the public constructor also allows separate instances.
 */
package com.dorbetec.ende.provider;

import android.content.Context;

import com.dorbetec.ende.utils.network.ApplicationController;

public class RunningSharedProvider extends SharedPreferencesProvider{
	private static final String START_TIMER = "start_timer_running";
	private static final String DURATION_TIMER = "duration_timer_running";
	private static final String DURATION_POST = "duration_timer_post";
	private static final String TIME_SWAP_BUFF = "time_swap_buff";
	private static final String WORKOUT_CALORIE = "workout_calorie";
	
	private static final String WORKOUT_ACTIVITY_ID = "workout_activity_id";
	private static final String CHALLENGE_ACTIVITY_ID = "challenge_activity_id";
	private static final String CHALLANGE_ID = "challange_id";

	private static final String WORKOUT_DISTANCE_KM = "workout_distance_KM";
	private static final String WORKOUT_SPEED = "workout_speed";
	private static final String WORKOUT_PACE = "workout_pace";
	
	private static final String WORKOUT_AVG_PACE = "workout_activity_avg_pace";
	private static final String WOKROUT_AVG_SPEED = "workout_activity_avg_speed";
	private static final String COUNTER_RUNNING_AVG_PACE = "count_running_activity_avg_pace";
	
	private static final String WALKING_STEP = "walking_activity_step";
	
	private static final String FRIEND_TAG = "friend_tag";
	private static final String FRIEND_TAG_NAME = "friend_tag_name";
	private static final String LOCATION_WORKOUT = "location_workout";
	private static final String WORKOUT_TYPE = "workout_type";
	
	/**
	 * Null until the first getInstance call, which fills it on the application context.
	 */
	private static RunningSharedProvider mRunningSharedProfider;
	
	
	
	public static RunningSharedProvider getInstance(){
		if(mRunningSharedProfider == null)
			mRunningSharedProfider = new RunningSharedProvider(ApplicationController.getContexts());
		return mRunningSharedProfider;
	}
	
	public RunningSharedProvider(Context context) {
		super(context);
	}

	/**
	 * @param miliSec
	 * ==================================
	 * IN RUNNING -> START_TIMER
	 * ==================================
	 */
	public void setStartTimer(long miliSec) {
		// Stored as a long and read back only through loadLongPreferences, so the caller must pass
		// the same unit it expects to read.
		savePreferences(START_TIMER, miliSec);
	}

	public long getStartTimer(){
		return loadLongPreferences(START_TIMER);
	}
	
	/**
	 * @param miliSec
	 * ==================================
	 * IN RUNNING -> DURATION_TIMER
	 * ==================================
	 */
	public void setDurationTimer(long miliSec) {
		// The duration, the time-swap buffer and the post duration are three separate keys. None
		// is derived from another here, so each must be saved on its own.
		savePreferences(DURATION_TIMER, miliSec);
	}

	public long getDurationTimer(){
		return loadLongPreferences(DURATION_TIMER);
	}

	/**
	 * @param miliSec
	 * ==================================
	 * IN RUNNING -> TIME_SWAP_BUFF
	 * ==================================
	 */
	public void setTimeSwapBuff(long miliSec) {
		savePreferences(TIME_SWAP_BUFF, miliSec);
	}

	public long getTimeSwapBuff(){
		return loadLongPreferences(TIME_SWAP_BUFF);
	}
	
	/**
	 * @param activityId
	 * ==================================
	 * IN RUNNING -> CHALLENGE ACTIVITY ID
	 * ==================================
	 */
	public void setChallengeActivityId(long activityId) {
		// The challenge activity id, the challenge id and the workout activity id are separate
		// long keys; setting one leaves the others unchanged.
		savePreferences(CHALLENGE_ACTIVITY_ID, activityId);
	}

	public long getChallengeActivityId(){
		return loadLongPreferences(CHALLENGE_ACTIVITY_ID);
	}
	
	/**
	 * @param challangeId
	 * ==================================
	 * IN RUNNING -> CHALLANGE ID
	 * ==================================
	 */
	public void setChallangeId(long challangeId) {
		savePreferences(CHALLANGE_ID, challangeId);
	}

	public long getChallangeId(){
		return loadLongPreferences(CHALLANGE_ID);
	}
	
	/**
	 * @param activityId
	 * ==================================
	 * IN RUNNING -> WORKOUT ACTIVITY ID
	 * ==================================
	 */
	public void setWorkoutActivityId(long activityId) {
		savePreferences(WORKOUT_ACTIVITY_ID, activityId);
	}

	public long getWorkoutActivityId(){
		return loadLongPreferences(WORKOUT_ACTIVITY_ID);
	}
		

	/**
	 * @param miliSec
	 * ==================================
	 * IN RUNNING -> FINISH TIME POST(POST ACTIVITY)
	 * ==================================
	 */
	public void setDurationPost(long miliSec) {
		// This duration is kept apart from the running duration timer; nothing here copies one
		// into the other.
		savePreferences(DURATION_POST, miliSec);
	}

	public long getDurationPost(){
		return loadLongPreferences(DURATION_POST);
	}

	/**
	 * @param distanceKm
	 * ==================================
	 * IN RUNNING -> DISTANCE
	 * ==================================
	 */
	public void setWorkoutDistanceKm(String distanceKm) {
		// Distance is stored as text, while pace below is a long, so each is read with a different
		// loader.
		savePreferences(WORKOUT_DISTANCE_KM, distanceKm);
	}

	public String getWorkoutDistanceKm(){
		return loadStringPreferences(WORKOUT_DISTANCE_KM);
	}
	
	

	/**
	 * @param runningSpeed
	 * ==================================
	 * IN RUNNING -> RUNNING SPEED
	 * ==================================
	 */
	public void setWorkoutSpeed(String runningSpeed) {
		// Current speed is a string while average speed is a float, so the two keys are saved and
		// loaded with different typed calls.
		savePreferences(WORKOUT_SPEED, runningSpeed);
	}

	public String getWorkoutSpeed(){
		return loadStringPreferences(WORKOUT_SPEED);
	}
	
	
	/**
	 * @param runningPace
	 * ==================================
	 * IN RUNNING -> RUNNING PACE CURRENT
	 * ==================================
	 */
	public void setWorkoutPace(long runningPace) {
		// The current pace is a long kept under its own key, separate from the average pace.
		savePreferences(WORKOUT_PACE, runningPace);
	}

	public long getWorkoutPace(){
		return loadLongPreferences(WORKOUT_PACE);
	}
	
	/**
	 * ==================================
	 * IN RUNNING -> RUNNING AVG PACE
	 * ==================================
	 */
	public void setAVGWorkoutPace(long runningPace) {
		// The average pace and its sample counter are stored apart, and this class does no
		// averaging, so a caller that updates the average must save both.
		savePreferences(WORKOUT_AVG_PACE, runningPace);
	}

	public long getAVGWorkoutPace(){
		return loadLongPreferences(WORKOUT_AVG_PACE);
	}
	
	/**
	 * IN RUNNING -> RUNNING AVG SPEED
	 */
	public void setAVGWorkoutSpeed(float runningSpeed) {
		savePreferences(WOKROUT_AVG_SPEED, runningSpeed);
	}
	
	public float getAVGWorkoutSpeed(){
		return loadFloatPreferences(WOKROUT_AVG_SPEED);
	}
	
	/**
	 * ===================================================================
	 * Counter of PACE
	 * ===================================================================
	 */
	
	public void setAVGWorkoutPaceCount(int runningPace) {
		// The counter is an int, unlike the long average it goes with.
		savePreferences(COUNTER_RUNNING_AVG_PACE, runningPace);
	}
	
	public int getAVGWorkoutPaceCount(){
		return loadIntPreferences(COUNTER_RUNNING_AVG_PACE);
	}
	
	/**
	 * ===================================================================
	 * Counter of WALKING STEP
	 * ===================================================================
	 */
	
	public void setWalkingStep(int walkingStep) {
		// The step count is an int under its own key.
		savePreferences(WALKING_STEP, walkingStep);
	}
	
	public int getWalkingStep(){
		return loadIntPreferences(WALKING_STEP);
	}
	
	/**
	 * @param tag
	 * ==================================
	 * FRIEND TAG
	 * ==================================
	 */
	public void setTag(String tag) {
		// The friend tag uses its own key, separate from the challenge tag key in
		// ChallengeSharedPreferencesProvider, even though the method names match.
		savePreferences(FRIEND_TAG, tag);
	}

	public String getTag() {
		// Passes "[]", an empty array in text form, as the fallback; getTagName passes no
		// fallback.
		return loadStringPreferencesWithDefault(FRIEND_TAG, "[]");
	}
	
	/**
	 * @param tag
	 * ==================================
	 * FRIEND TAG NAME
	 * ==================================
	 */
	public void setTagName(String tag) {
		savePreferences(FRIEND_TAG_NAME, tag);
	}

	public String getTagName() {
		return loadStringPreferences(FRIEND_TAG_NAME);
	}
	/**
	 * @param location
	 * ==================================
	 * IN RUNNING -> LOCATION
	 * ==================================
	 */
	public void setLocation(String location) {
		// The location is kept as one string in whatever form the caller passes.
		savePreferences(LOCATION_WORKOUT, location);
	}

	public String getLocation() {
		return loadStringPreferences(LOCATION_WORKOUT);
	}
	
	/**
	 * @param type
	 * ==================================
	 * IN RUNNING -> WORKOUT TYPE
	 * ==================================
	 */
	public void setWorkoutType(String type) {
		savePreferences(WORKOUT_TYPE, type);
	}

	public String getWorkoutType() {
		return loadStringPreferences(WORKOUT_TYPE);
	}
	
	/**
	 * @param string
	 * ==================================
	 * IN RUNNING -> CALORIES BURNING
	 * ==================================
	 */
	public void setCalorie(String string) {
		savePreferences(WORKOUT_CALORIE, string);
	}

	public String getCalorie() {
		// Passes "0.0" as the fallback, so an unsaved calorie value reads as zero in text form.
		return loadStringPreferencesWithDefault(WORKOUT_CALORIE, "0.0");
	}
	
	
}
