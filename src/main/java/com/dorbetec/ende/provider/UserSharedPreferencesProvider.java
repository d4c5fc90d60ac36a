package com.dorbetec.ende.provider;

import android.content.Context;

import com.dorbetec.ende.utils.network.ApplicationController;

/**
 * This class gives access to the user share preference class.
 */
public class UserSharedPreferencesProvider extends SharedPreferencesProvider {

    /**
     * Lazily created singleton; getInstance checks and assigns it without locking, so the first
     * call should come from one thread or two instances may briefly exist.
     */
    private static UserSharedPreferencesProvider mUserSharedPreferencesProvider;

    /**
     * These strings are the stored keys; renaming one orphans the value already saved under the
     * old key on installed devices.
     */
    private static final String SESSION_ID = "session_id";
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String USER_PHONE = "user_phone";
    private static final String USER_PICT_URL = "user_pict_url";
    private static final String USER_LOGIN_ACCESS = "user_login_access";
    private static final String USER_EMAIL = "user_email";
    private static final String USER_GENDER = "user_gender";
    private static final String USER_BIRTHDAY = "user_birthday";
    private static final String USER_WEIGHT = "user_weight";
    private static final String USER_HEIGHT = "user_height";
    private static final String USER_AGE = "user_age";
    private static final String USER_FRIENDS = "user_friends";
    private static final String USER_TOTAL_DISTANCE = "user_total_distance";
    private static final String USER_GOAL_TYPE = "user_goal_type";
    private static final String USER_GOAL_VALUE = "user_goal_value";
    private static final String USER_BEST_DISTANCE = "user_best_distance";
    private static final String USER_TOTAL_FREQUENCY = "user_total_frequency";
    private static final String USER_TOTAL_PACE = "user_total_pace";
    private static final String USER_TOTAL_DURATION = "user_total_duration";
    /**
     * The constant name and the key text differ; the key string, not the constant name, is what is
     * stored and must stay the same.
     */
    private static final String USER_UPROFILE_URL_SDCARD = "user_pict_bmp";
    /**
     * Stored under "user_timer_value"; keep it in step with getUserTimeRefresh, which reads the
     * same key as an int.
     */
    private static final String USER_TIME_REFRESH = "user_timer_value";
    private static final String USER_BEST_RUN = "user_best_run_distance";
    private static final String USER_TOTAL_STEP = "user_total_step";
    private static final String USER_TOTAL_CALORIE = "user_total_calorie";
    private static final String USER_BEST_WALKING = "user_best_walking_distance";
    private static final String USER_BEST_CYCLING = "user_best_cycling_distance";
    private static final String USER_PROFILE_SETTING = "user_profile_setting";
    private static final String USER_AUTOPOST_TWITTER = "user_autopost_twitter";
    private static final String USER_AUTOPOST_FACEBOOK = "user_autopost_facebook";
    private static final String USER_NOTIFICATION_GCM = "user_notification_gcm";

    private UserSharedPreferencesProvider(Context context) {
        super(context);
    }

    public static UserSharedPreferencesProvider getInstance(){
        if(mUserSharedPreferencesProvider == null){
            // The instance is bound to the context returned at the first call and never rebuilt,
            // so later calls ignore any other context.
            mUserSharedPreferencesProvider = new UserSharedPreferencesProvider(ApplicationController.getContexts());
        }
        return mUserSharedPreferencesProvider;
    }

    /*Auth Purpose*/
    public void setSessionId(String sessionId) {
        // Saved under the same key that getSessionId reads back, so passing null or an empty
        // string here changes what later reads of the session id return.
        savePreferences(SESSION_ID, sessionId);
    }

    /* Personal Trainer Purpose */

    public void setTotalFrequency(String frequency){
        savePreferences(USER_TOTAL_FREQUENCY, frequency);
    }

    /**
     * Pace is stored as a long, unlike the distance and frequency totals, which are strings; the
     * matching getter must use the long loader or the read will not match the stored type.
     */
    public void setTotalPace(long pace){
        savePreferences(USER_TOTAL_PACE, pace);
    }

    public void setTotalDuration(long duration){
        savePreferences(USER_TOTAL_DURATION, duration);
    }

    public void setUserBestDistance(String bestDistance){
        savePreferences(USER_BEST_DISTANCE, bestDistance);

    }

    public void setPicUrlSdCard(String urlSdCard){
        savePreferences(USER_UPROFILE_URL_SDCARD, urlSdCard);
    }

    public void setUserId(String userId) {
        savePreferences(USER_ID, userId);

    }

    public void setUsername(String username) {
        savePreferences(USER_NAME, username);

    }

    public void setUserPictUrl(String userPictUrl) {

        savePreferences(USER_PICT_URL, userPictUrl);
    }

    /**
     * Stored as an int and read back with loadIntPreferences; saving it with another type under
     * this key breaks getUserLoginAccess.
     */
    public void setUserLoginAccess(int userLoginAccess) {
        savePreferences(USER_LOGIN_ACCESS, userLoginAccess);

    }

    public void setUserEmail(String userEmail) {
        savePreferences(USER_EMAIL, userEmail);
    }

    public void setUserGender(String userGender) {
        savePreferences(USER_GENDER, userGender);
    }

    /**
     * Birthday is kept as a long, read back through loadLongPreferences.
     */
    public void setUserBirthday(long userBirthday) {
        savePreferences(USER_BIRTHDAY, userBirthday);
    }

    public void setUserWeight(String userWeight) {
        savePreferences(USER_WEIGHT, userWeight);
    }

    public void setUserHeight(String userHeight) {
        savePreferences(USER_HEIGHT, userHeight);
    }

    /**
     * Set user age
     *
     * @param userAge this user age in string
     */
    public void setUserAge(String userAge) {
        savePreferences(USER_AGE, userAge);
    }

    /**
     * Set user friends
     *
     * @param userFriends how many user friends in String
     */
    public void setUserFriends(String userFriends) {
        savePreferences(USER_FRIENDS, userFriends);
    }

    /**
     * Set user total distance
     *
     * @param userTotalDistance total user distance
     */
    public void setUserTotalDistance(String userTotalDistance) {
        savePreferences(USER_TOTAL_DISTANCE, userTotalDistance);
    }

    /**
     * Set user goal type
     *
     * @param userGoalFlag user goal set with type
     */
    public void setUserGoalType(String userGoalFlag) {
        savePreferences(USER_GOAL_TYPE, userGoalFlag);
    }

    /**
     * Set user goal value
     *
     * @param userGoalDistance user goal set with distance
     */
    public void setUserGoalValue(String userGoalDistance) {
        savePreferences(USER_GOAL_VALUE, userGoalDistance);
    }

    /**
     * Read back by getUserTimeRefresh as an int, so the key must only ever hold an int.
     */
    public void setUserTimeRefresh(int userTimer) {
        savePreferences(USER_TIME_REFRESH, userTimer);
    }

    public int getUserTimeRefresh() {
        return loadIntPreferences(USER_TIME_REFRESH);
    }

    /**
     * Set user profile setting
     *
     * @param profileType user profile setting type
     */
    public void setUserProfileType(String profileType) { savePreferences(USER_PROFILE_SETTING, profileType); }

    public String getUserProfileType() { return loadStringPreferences(USER_PROFILE_SETTING); }

    public String getSessionId() {
        return loadStringPreferences(SESSION_ID);
    }

    public String getUserId() {
        return loadStringPreferences(USER_ID);

    }

    public String getUsername() {
        return loadStringPreferences(USER_NAME);

    }

    public String getUserPictUrl() {
        return loadStringPreferences(USER_PICT_URL);
    }

    public int getUserLoginAccess() {
        return loadIntPreferences(USER_LOGIN_ACCESS);
    }

    /**
     * Get user email
     *
     * @return Return user email from this preferences
     */
    public String getUserEmail() {
        return loadStringPreferences(USER_EMAIL);
    }

    /**
     * Get user gender
     *
     * @return Return user gender data from this preferences
     */
    public String getUserGender() {
        return loadStringPreferences(USER_GENDER);
    }

    /**
     * Get user best distance
     *
     * @return return user best distance running for all time.
     */
    public String getUserBestDistance(){
        return loadStringPreferences(USER_BEST_DISTANCE);
    }

    /**
     * Get user birthday
     *
     * @return return user birthday for the data preferences
     */
    public long getUserBirthday() {
        return loadLongPreferences(USER_BIRTHDAY);
    }

    /**
     * Get user weight
     *
     * @return return user weight data from this preferences
     */
    public String getUserWeight() {
        return loadStringPreferences(USER_WEIGHT);
    }

    /**
     * Get user height
     *
     * @return return user height data from this preferences
     */
    public String getUserHeight() {
        return loadStringPreferences(USER_HEIGHT);
    }

    /**
     * Get user age
     *
     * @return return user age data from this preferences
     */
    public String getUserAge() {
        return loadStringPreferences(USER_AGE);
    }

    /**
     * Get user friends
     *
     * @return return user friends data from this preferences
     */
    public String getUserFriends() {
        return loadStringPreferences(USER_FRIENDS);
    }

    /**
     * Get user total distance
     *
     * @return return user total distance data from this preferences
     */
    public String getUserTotalDistance() {
        return loadStringPreferences(USER_TOTAL_DISTANCE);
    }

    /**
     * Get user goal type
     *
     * @return return user goal type data from this preferences
     */
    public String getUserGoalType() {
        return loadStringPreferences(USER_GOAL_TYPE);
    }

    /**
     * Get user goal value
     *
     * @return return user goal value data from this preferences
     */
    public String getUserGoalValue() {
        return loadStringPreferences(USER_GOAL_VALUE);
    }

    public String getTotalFrequency(){
        return loadStringPreferences(USER_TOTAL_FREQUENCY);
    }

    public long getTotalPace(){
        return loadLongPreferences(USER_TOTAL_PACE);
    }

    public long getTotalDuration(){
        return loadLongPreferences(USER_TOTAL_DURATION);
    }

    public String getUProfileSdCard(){
        return loadStringPreferences(USER_UPROFILE_URL_SDCARD);
    }

    /**
     * Reset distance goal & value for the application
     */
    public void resetGoal(){
        // Only the goal type and value are removed; every other user key stays.
        removePreferences(USER_GOAL_TYPE);
        removePreferences(USER_GOAL_VALUE);
    }

    public void setUserphone(String userphone) {
        savePreferences(USER_PHONE, userphone);
    }
    public String getUserphone() {
        return loadStringPreferences(USER_PHONE);
    }

    /**
     * @param bestRun set best run distance
     */
    public void setUserBestRun(String bestRun){
        savePreferences(USER_BEST_RUN, bestRun);
    }

    /**
     * @return get best run distance
     */
    public String getUserBestRun(){
        // Unset best-run, step, walking and cycling values fall back to "0", while the other
        // string getters rely on the base class default for a missing key.
        return loadStringPreferencesWithDefault(USER_BEST_RUN, "0");
    }

    /**
     * @param totalStep set total step
     */
    public void setUserTotalStep(String totalStep){
        savePreferences(USER_TOTAL_STEP, totalStep);
    }

    /**
     * @return get total step
     */
    public String getUserTotalStep(){
        return loadStringPreferencesWithDefault(USER_TOTAL_STEP, "0");
    }

    /**
     * @param totalCalorie set total calorie
     */
    public void setUserTotalCalorie(long totalCalorie){
        // Calories are a long, unlike total steps, which are stored as a string.
        savePreferences(USER_TOTAL_CALORIE, totalCalorie);
    }

    /**
     * @return get total calorie
     */
    public long getUserTotalCalorie(){
        return loadLongPreferences(USER_TOTAL_CALORIE);
    }

    /**
     * @param bestWalking set best walking distance
     */
    public void setUserBestWalking(String bestWalking){
        savePreferences(USER_BEST_WALKING, bestWalking);
    }

    /**
     * @return get best walking distance
     */
    public String getUserBestWalking(){
        return loadStringPreferencesWithDefault(USER_BEST_WALKING, "0");
    }

    /**
     * @param bestCycling set best cycling distance
     */
    public void setUserBestCycling(String bestCycling){
        savePreferences(USER_BEST_CYCLING, bestCycling);
    }

    /**
     * @return get best cycling distance
     */
    public String getUserBestCycling(){
        return loadStringPreferencesWithDefault(USER_BEST_CYCLING, "0");
    }

    /**
     * Set Auto Post To Twitter Activity
     *
     * @param auto true if user want it
     */
    public void setAutopostTwitter(boolean auto) {
        savePreferences(USER_AUTOPOST_TWITTER, auto);
    }

    /**
     * Get current choosen auto post for twitter
     *
     * @return boolean true or false
     */
    public boolean getAutopostTwitter() {
        return loadBooleanPreferences(USER_AUTOPOST_TWITTER);
    }

    /**
     * Set Auto Post To Facebook Activity
     *
     * @param auto true if user want it
     */
    public void setAutopostFacebook(boolean auto) {
        savePreferences(USER_AUTOPOST_FACEBOOK, auto);
    }

    /**
     * Get current choosen auto post for facebook
     *
     * @return boolean true or false
     */
    public boolean getAutopostFacebook() {
        return loadBooleanPreferences(USER_AUTOPOST_FACEBOOK);
    }

    /**
     * Set user notification GCM
     *
     * @param gcm user notification GCM setting
     */
    public void setNotificationGCM(String gcm) { savePreferences(USER_NOTIFICATION_GCM, gcm); }

    /**
     * An unset notification setting reads as an empty string rather than the base class default.
     */
    public String getNotificationGCM() { return loadStringPreferencesWithDefault(USER_NOTIFICATION_GCM, ""); }


}
