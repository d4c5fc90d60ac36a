/*
 * Reports app usage to the Flurry analytics SDK: it opens and closes Flurry sessions, turns screen
 * identifiers into fixed event names, and logs button clicks, single-value events, free-form
 * events and errors. startFlurry and startAnalytics both apply the same Flurry settings (uncaught
 * exception capture, verbose logging) and tag the session with the stored user id when one exists.
 * Only startFlurry calls onStartSession, and stopAnalytics ends the session, so a screen should
 * call startFlurry and stopAnalytics as a pair with the same Context. Screen and click events are
 * logged as timed events, while the logEvent overloads log untimed events.
 */
package com.dorbetec.ende.utils;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.dorbetec.ende.AboutActivity;
import com.dorbetec.ende.BadgeActivity;
import com.dorbetec.ende.BadgeDetailActivity;
import com.dorbetec.ende.ChallengeActivity;
import com.dorbetec.ende.ChallengeCommentActivity;
import com.dorbetec.ende.DemographicActivity;
import com.dorbetec.ende.EditUserProfileActivity;
import com.dorbetec.ende.EventActivity;
import com.dorbetec.ende.HealthtipsActivity;
import com.dorbetec.ende.HealthtipsDetailActivity;
import com.dorbetec.ende.HomeActivity;
import com.dorbetec.ende.OtherProfileActivity;
import com.dorbetec.ende.RunningActivity;
import com.dorbetec.ende.SettingActivity;
import com.dorbetec.ende.SummaryActivity;
import com.dorbetec.ende.TermAndConditionActivity;
import com.dorbetec.ende.UserProfileActivity;
import com.dorbetec.ende.fragment.FragmentEventLeaderboard;
import com.dorbetec.ende.fragment.FragmentEventRoute;
import com.dorbetec.ende.fragment.FragmentHistory;
import com.dorbetec.ende.fragment.FragmentStatistic;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members and no instance state; every method forwards straight to FlurryAgent, so
 * the order and timing of calls is set by the callers.
 */
public class Analytics {
	public static final String ERROR_EXCEPTION = "ERROR";
	/**
	 * Screen event names that startAnalytics sends to Flurry. The string value, not the constant
	 * name, is what appears in the reports: ANALYTICS_SCREEN_WORKOUT_HISTORY records
	 * "SCREEN_ACTIVITY_LIST" and ANALYTICS_SCREEN_BADGE_LIST records "SCREEN_BADGES".
	 */
	public static final String ANALYTICS_SCREEN_DRAWER_MENU = "SCREEN_DRAWER_MENU";
	public static final String ANALYTICS_SCREEN_HOME = "SCREEN_HOME";
	public static final String ANALYTICS_SCREEN_WORKOUT = "SCREEN_WORKOUT";
	public static final String ANALYTICS_SCREEN_SUMMARY = "SCREEN_SUMMARY";
	public static final String ANALYTICS_SCREEN_WORKOUT_HISTORY = "SCREEN_ACTIVITY_LIST";
	public static final String ANALYTICS_SCREEN_WORKOUT_STATISTIC = "SCREEN_STATISTIC";
	public static final String ANALYTICS_SCREEN_BADGE_LIST = "SCREEN_BADGES";
	public static final String ANALYTICS_SCREEN_BADGE_DETAIL = "SCREEN_BADGES_DETAIL";
	public static final String ANALYTICS_SCREEN_CHALLENGE_LIST = "SCREEN_CHALLENGE";
	public static final String ANALYTICS_SCREEN_LEADERBOARD_CHALLENGE = "SCREEN_LEADERBOARD_CHALLENGE";
	public static final String ANALYTICS_SCREEN_EVENT = "SCREEN_EVENT";
	public static final String ANALYTICS_SCREEN_EVENT_ROUTE = "SCREEN_EVENT_ROUTE";
	public static final String ANALYTICS_SCREEN_LEADERBOARD_EVENT = "SCREEN_LEADERBOARD_EVENT";
	public static final String ANALYTICS_SCREEN_EVENT_DEMOGRAPHIC = "SCREEN_EVENT_DEMOGRAPHIC";
	public static final String ANALYTICS_SCREEN_EVENT_SUMMARY = "SCREEN_EVENT_SUMMARY";
	public static final String ANALYTICS_SCREEN_FRIENDS_PROFILE = "SCREEN_FRIENDS_PROFILE";
	public static final String ANALYTICS_SCREEN_HEALTHY_TIPS = "SCREEN_HEALTHY_TIPS";
	public static final String ANALYTICS_SCREEN_HEALTHY_TIPS_DETAIL = "SCREEN_HEALTHY_TIPS_DETAIL";
	public static final String ANALYTICS_SCREEN_HOME_SCREEN_PUBLIC = "SCREEN_HOME_SCREEN_PUBLIC";
	public static final String ANALYTICS_SCREEN_HOME_SCREEN_FRIEND = "SCREEN_HOME_SCREEN_FRIEND";
	/**
	 * These event names are values like REFRESH_HOME_PAGE and LOGOUT, not screens. startAnalytics
	 * matches them against the same literal strings, so changing a value here means changing the
	 * matching literal in the comparison chain too.
	 */
	public static final String ANALYTICS_SCREEN_REFRESH_HOME_PAGE = "REFRESH_HOME_PAGE";
	public static final String ANALYTICS_SCREEN_SYNC_WORKOUT_DATA = "SYNC_WORKOUT_DATA";
	public static final String ANALYTICS_SCREEN_LOGIN = "SCREEN_LOGIN";
	public static final String ANALYTICS_SCREEN_TNC = "SCREEN_TNC";
	public static final String ANALYTICS_SCREEN_TUTORIAL = "SCREEN_TUTORIAL";
	public static final String ANALYTICS_SCREEN_EDIT_PROFILE = "SCREEN_EDIT_PROFILE";
	public static final String ANALYTICS_SCREEN_DIALOG_LOGIN = "DIALOG_LOGIN";
	public static final String ANALYTICS_SCREEN_PROFILE = "SCREEN_PROFILE";
	public static final String ANALYTICS_SCREEN_NOTIFICATION = "SCREEN_NOTIFICATION";
	public static final String ANALYTICS_SCREEN_CHALLENGE_REQUEST = "CHALLENGE_REQUEST";
	public static final String ANALYTICS_SCREEN_SETTING = "SCREEN_SETTING";
	public static final String ANALYTICS_SCREEN_LOGOUT = "LOGOUT";
	public static final String ANALYTICS_SCREEN_ABOUT = "SCREEN_ABOUT";

	/**
	 * Button event names that can be passed as the key to onClickAnalytic or logEvent. As with the
	 * screen names, the value is what gets recorded: ANALYTICS_BUTTON_SEARCH_FRIEND records
	 * "BUTTON_SEARCH_PARAM" and ANALYTICS_BUTTON_SUMMARY_OK records "BUTTON_SCREEN_SUMMARY".
	 */
	public static final String ANALYTICS_BUTTON_GPLUS_LOGIN = "BUTTON_LOGIN_GOOGLE";
	public static final String ANALYTICS_BUTTON_TWITTER_LOGIN = "BUTTON_LOGIN_TWITTER";
	public static final String ANALYTICS_BUTTON_FACEBOOK_LOGIN = "BUTTON_LOGIN_FACEBOOK";
	public static final String ANALYTICS_BUTTON_WORKOUT_WALKING = "BUTTON_WORKOUT_WALKING";
	public static final String ANALYTICS_BUTTON_WORKOUT_RUNNING = "BUTTON_WORKOUT_RUNNING";
	public static final String ANALYTICS_BUTTON_WORKOUT_CYCLING = "BUTTON_WORKOUT_CYCLING";
	public static final String ANALYTICS_BUTTON_FORFEIT_CHALLENGE = "BUTTON_FORFEIT_CHALLENGE";
	public static final String ANALYTICS_BUTTON_CREATE_CHALLENGE = "BUTTON_CREATE_CHALLENGE";
	public static final String ANALYTICS_BUTTON_COMMENT_TIMELINE = "BUTTON_TIMELINE_COMMENT";
	public static final String ANALYTICS_BUTTON_LIKE_TIMELINE = "BUTTON_TIMELINE_LIKE";
	public static final String ANALYTICS_BUTTON_UNLIKE_TIMELINE = "BUTTON_TIMELINE_UNLIKE";
	public static final String ANALYTICS_BUTTON_SHARE_EVENT = "BUTTON_SHARE_EVENT";
	public static final String ANALYTICS_BUTTON_SHARE_EVENT_LEADERBOARD = "BUTTON_SHARE_EVENT_LEADERBOARD";
	public static final String ANALYTICS_BUTTON_SHARE_EVENT_SUMMARY = "BUTTON_SHARE_EVENT_SUMMARY";
	public static final String ANALYTICS_BUTTON_JOIN_EVENT = "BUTTON_JOIN_EVENT";
	public static final String ANALYTICS_BUTTON_POST_CHALLENGE_COMMENT = "BUTTON_COMMENT_CHALLENGE";
	public static final String ANALYTICS_BUTTON_DELETE_CHALLENGE_COMMENT = "BUTTON_DELETE_COMMENT_CHALLENGE";
	public static final String ANALYTICS_BUTTON_DELETE_COMMENT_TIMELINE = "BUTTON_TIMELINE_DELETE_COMMENT";
	public static final String ANALYTICS_BUTTON_SHARE_USER_CHALLENGE_LEADERBOARD = "BUTTON_SHARE_CHALLANGE_LEADERBOARD";
	public static final String ANALYTICS_BUTTON_SHARE_USER_CHALLENGE_SUMMARY = "BUTTON_SHARE_CHALLENGE_SUMMARY";
	public static final String ANALYTICS_BUTTON_SHARE_USER_STATISTIC = "BUTTON_SHARE_STATISTIC";
	public static final String ANALYTICS_BUTTON_INVITE_FRIENDS = "BUTTON_INVITE_FRIENDS";
	public static final String ANALYTICS_BUTTON_DELETE_ACTIVITY = "BUTTON_DELETE_ACTIVITY";
	public static final String ANALYTICS_BUTTON_RESET_SETTING = "BUTTON_RESET_SETTING";
	public static final String ANALYTICS_BUTTON_BACK_SETTING = "BUTTON_BACK_SETTING";
	public static final String ANALYTICS_BUTTON_FORCE_UPDATE = "BUTTON_FORCE_UPDATE";
	public static final String ANALYTICS_BUTTON_SKIP_LOGIN = "BUTTON_SKIP_LOGIN";
	public static final String ANALYTICS_BUTTON_SKIP_TUTORIAL = "BUTTON_SKIP_TUTORIAL";
	public static final String ANALYTICS_BUTTON_SUMMARY_OK= "BUTTON_SCREEN_SUMMARY";
	public static final String ANALYTICS_BUTTON_SEARCH_FRIEND = "BUTTON_SEARCH_PARAM";
	public static final String ANALYTICS_BUTTON_ADD_FRIEND = "BUTTON_ADD_FRIENDS";
	public static final String ANALYTICS_BUTTON_SHARE_SUMMARY_FACEBOOK= "BUTTON_SHARE_SUMMARY_FACEBOOK";
	public static final String ANALYTICS_BUTTON_SHARE_SUMMARY_TWITTER= "BUTTON_SHARE_SUMMARY_TWITTER";
	public static final String ANALYTICS_BUTTON_SHARE_SUMMARY_OTHERS= "BUTTON_SHARE_SUMMARY_OTHERS";

	/**
	 * Turns on uncaught exception capture before the session opens, then opens the session, then
	 * sets the logging options and the user id.
	 */
	public static void startFlurry(Context context) {
		// startup flurry
		FlurryAgent.setCaptureUncaughtExceptions(true);
		// Opens a Flurry session tied to this Context. It must be matched by stopAnalytics with
		// the same Context, or the session is not ended for that screen.
		FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
		// The user id comes from the shared preferences provider singleton. A null or empty id
		// leaves the Flurry user id unchanged, so that session is not tied to a user.
		String id = UserSharedPreferencesProvider.getInstance().getUserId();
		if (id != null && !"".equals(id))
			FlurryAgent.setUserId(id);
	}

	/**
	 * Repeats the setup from startFlurry, except for the session start, and then logs one timed
	 * event chosen from the screen argument. The parameters map is sent to Flurry as given.
	 */
	public static void startAnalytics(Context context,
			Map<String, String> parameters, String screen) {
		FlurryAgent.setCaptureUncaughtExceptions(true);
		// keep the session alive for 1 minute after the app goes to the background
		FlurryAgent.setContinueSessionMillis(1*60*1000);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
		String id = UserSharedPreferencesProvider.getInstance().getUserId();
		if (id != null && !"".equals(id))
			FlurryAgent.setUserId(id);

		// A null map is replaced by a new map holding a single entry whose key and value are both
		// empty strings. A map supplied by the caller is passed through unchanged.
		if (parameters == null) {
			parameters = new HashMap<String, String>();
			parameters.put("", "");
		}
		Utils.getParamDetails(context);

		// The screen is checked in order against fully qualified class names from getName() for
		// activities and fragments, and against literal strings for screens that are not classes;
		// the first match logs its event. For example, RunningActivity.class.getName() gives
		// "com.dorbetec.ende.RunningActivity", which logs SCREEN_WORKOUT. A null or unknown screen
		// matches no branch, so nothing is logged. Every comparison is called on a non-null
		// receiver, so a null screen raises no exception.
		if (HomeActivity.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_HOME, parameters, true);

		else if (BadgeDetailActivity.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_BADGE_DETAIL, parameters,
					true);

		else if (FragmentHistory.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_WORKOUT_HISTORY, parameters,
					true);

		else if (FragmentStatistic.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_WORKOUT_STATISTIC,
					parameters, true);

		else if (BadgeActivity.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_BADGE_LIST, parameters, true);

		else if (ChallengeActivity.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_CHALLENGE_LIST, parameters,
					true);

		else if (ChallengeCommentActivity.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_LEADERBOARD_CHALLENGE,
					parameters, true);

		else if (EventActivity.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_EVENT, parameters, true);

		else if (FragmentEventRoute.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_EVENT_ROUTE, parameters, true);

		else if (RunningActivity.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_WORKOUT, parameters, true);

		else if (SummaryActivity.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_EVENT_SUMMARY, parameters,
					true);

		else if (FragmentEventLeaderboard.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_LEADERBOARD_EVENT,
					parameters, true);
		else if (DemographicActivity.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_EVENT_DEMOGRAPHIC,
					parameters, true);
		else if (OtherProfileActivity.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_FRIENDS_PROFILE,
					parameters, true);
		else if (HealthtipsActivity.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_HEALTHY_TIPS,
					parameters, true);

		else if (HealthtipsDetailActivity.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_HEALTHY_TIPS_DETAIL,
					parameters, true);
		else if ("SCREEN_HOME_SCREEN_PUBLIC".equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_HOME_SCREEN_PUBLIC,
					parameters, true);
		else if ("SCREEN_HOME_SCREEN_FRIEND".equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_HOME_SCREEN_FRIEND,
					parameters, true);
		else if (InitDrawer.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_DRAWER_MENU, parameters, true);
		else if ("REFRESH_HOME_PAGE".equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_REFRESH_HOME_PAGE, parameters,
					true);
		else if ("SYNC_WORKOUT_DATA".equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_SYNC_WORKOUT_DATA,
					parameters, true);
		else if ("SCREEN_LOGIN".equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_LOGIN, parameters, true);
		else if (TermAndConditionActivity.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_TNC, parameters, true);
		else if ("SCREEN_TUTORIAL".equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_TUTORIAL, parameters, true);
		else if (EditUserProfileActivity.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_EDIT_PROFILE, parameters,
					true);
		else if ("DIALOG_LOGIN".equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_DIALOG_LOGIN, parameters,
					true);
		else if (UserProfileActivity.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_PROFILE, parameters, true);
		else if ("SCREEN_NOTIFICATION".equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_NOTIFICATION, parameters,
					true);
		else if ("CHALLENGE_REQUEST".equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_CHALLENGE_REQUEST, parameters,
					true);
		else if (SettingActivity.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_SETTING, parameters, true);
		else if ("LOGOUT".equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_LOGOUT, parameters, true);
		else if (AboutActivity.class.getName().equals(screen))
			FlurryAgent.logEvent(ANALYTICS_SCREEN_ABOUT, parameters, true);
	}

	/**
	 * Closes the session opened by startFlurry. The Context should be the same one that was passed
	 * there.
	 */
	public static void stopAnalytics(Context context) {
		FlurryAgent.onEndSession(context);
	}

	/**
	 * Wraps a single value in a new map under the key "event" and logs it as an untimed event. A
	 * null param is recorded as "-". For example, logEvent(ANALYTICS_BUTTON_JOIN_EVENT, null)
	 * records BUTTON_JOIN_EVENT with {event=-}.
	 */
	public static void logEvent(final String key, final String param) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("event", param == null ? "-" : param);
		FlurryAgent.logEvent(key, parameters);
	}

	/**
	 * Passes the caller's map straight to Flurry with no null replacement, unlike startAnalytics
	 * and onClickAnalytic. The event is untimed.
	 */
	public static void logEvent(final String key,
			final Map<String, String> params) {
		FlurryAgent.logEvent(key, params);
	}

	/**
	 * Passes the error id, message and Throwable to Flurry unchanged. This separates handled
	 * errors from the uncaught ones that Flurry captures once setCaptureUncaughtExceptions(true)
	 * has run.
	 */
	public static void onError(final String errorID, final String message,
			final Throwable exception) {
		FlurryAgent.onError(errorID, message, exception);
	}
	
	/**
	 * Logs a button click made anywhere in the app as a timed event.
	 * 
	 * @param flurryId event name
	 * @param parameters extra details (keys and values must not be null); null logs an empty entry
	 */
	
	public static void onClickAnalytic(final String flurryId,Map<String,String> parameters) {
		// There is no Context parameter, so the context for Utils.getParamDetails comes from
		// ApplicationController.getContexts() and not from the calling screen.
		Utils.getParamDetails(ApplicationController.getContexts());
		if (parameters == null) {
			parameters = new HashMap<String, String>();
			parameters.put("", "");
		}
		// The flag true is what separates this from logEvent(String, Map), which logs the same
		// kind of map as an untimed event.
		FlurryAgent.logEvent(flurryId, parameters,true);
	}

}
