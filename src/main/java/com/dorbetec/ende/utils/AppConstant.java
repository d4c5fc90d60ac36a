/*
 * Gathers the app's fixed values into one class of static constants. These include intent and
 * bundle keys, status and type strings, font asset names, content-provider addresses, server path
 * templates, location settings and unit-conversion factors. Nothing here holds state. Most values
 * are compile-time constants, which Java copies into each class that reads them, so changing one
 * means rebuilding those classes. Most URL_ entries are paths relative to a host, and many hold %s
 * slots for String.format. The nested FILE group builds external-storage paths when it is first
 * loaded.
 */
package com.dorbetec.ende.utils;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class AppConstant {
    public static final String APP_NAME = "ENDE";

    public static final int POLYLINE_WIDTH = 10;
    public static final int BITMAP_SIZE = 100;
    public static final int TEXT_SIZE_LARGE = 80;
    public static final int TEXT_SIZE_SMALL = 15;

    public static final long START_TIME = 1000;
    /**
     * Factory.createLocationRequest reads INTERVAL as milliseconds and multiplies it by 10, which
     * gives a 10000 ms (10 second) location update interval.
     */
    public static final long INTERVAL = 1000;
    public static final String FINISH = "FINISH";

    public static final String PACE = "PACE";
    public static final double MET_CYCLING = 7.5;
    public static final double MET_RUNNING = 13.3;
    public static final double MET_WALKING = 3.5;

    /**
     * All eight event tag values differ from one another, so any of them can key a switch or a map
     * without clashing.
     */
    public static final String EVENT_TAG_DEFAULT = "TAG_DEFAULT";
    public static final String EVENT_TAG_JOIN = "TAG_JOIN";
    public static final String EVENT_TAG_INFO = "TAG_INFO";
    public static final String EVENT_TAG_ROUTE = "TAG_ROUTE";
    public static final String EVENT_TAG_STEPS = "TAG_STEPS";
    public static final String EVENT_TAG_DISTANCE = "TAG_DISTANCE";
    public static final String EVENT_TAG_DATE = "TAG_DATE";
    public static final String EVENT_TAG_LEADERBOARD = "EVENT_TAG_LEADERBOARD";

    /**
     * The three player-mode strings are distinct, so a single equals check tells the modes apart.
     */
    public static final String MULTI_PLAYER = "MULTI_PLAYER";
    public static final String SINGLE_PLAYER = "SINGLE_PLAYER";
    public static final String CHALLENGE_PLAYER = "CHALLENGE_PLAYER";

    public static final String TITLE_RUNNING_STATISTIC = "Workout Statistic";
    public static final String TITLE_RUNNING_HISTORY = "Workout History";

    /**
     * FlavorConstant.HOST is a compile-time constant, so its text is inlined here when AppConstant
     * is compiled. Factory.getHost does not use this field; it reads the server from shared
     * preferences instead.
     */
    public static final String HOST = FlavorConstant.HOST;
    public static final int DB_VERSION = 3;
    /**
     * BASE_CONTENT_URI is the content scheme followed by this authority. A content provider has to
     * be registered under this exact authority for the Uris below to resolve through a
     * ContentResolver.
     */
    public static final String CONTENT_AUTHORITY = "com.dorbetec.ende.provider";
    public static final String BASE_CONTENT_URI = "content://" + CONTENT_AUTHORITY;
    /**
     * Except for TRACK_DB, each of these names becomes the single path segment of one content Uri
     * further down.
     */
    public static final String LOCATION_DB = "dbLocation";
    public static final String FINISH_RUN_DB = "finishdb";
    public static final String TRACK_DB = "trackdb";
    public static final String EVENT_FINISH_RUN_DB = "eventfinishdb";
    public static final String CHALLANGE_FINISH_WORKOUT_DB = "challangefinishdb";

    public static final String QR_CODE_MODE = "QR_CODE_MODE";
    public static final String WORKOUT_TYPE = "type";

    public static final String BEBAS_FONT = "BebasNeue.otf";
    public static final String HELVETICA_FONT = "HelveticaNeueDeskUI.ttc";
    public static final String ROBOTO_LIGHTITALIC_FONT = "Roboto-LightItalic.ttf";
    public static final String ROBOTO_BOLD_FONT = "Roboto-Bold.ttf";
    public static final String ROBOTO_REGULAR_FONT = "Roboto-Regular.ttf";
    public static final String ROBOTO_LIGHT_FONT = "Roboto-Light.ttf";

    public static final String IMAGE_CONTENT_TYPE = "image/*";


    /**
     * Both prefixes end with a space, so a table name can be appended directly. For example,
     * CREATE_DATABASE + FINISH_RUN_DB gives "CREATE TABLE IF NOT EXISTS finishdb", which a column
     * list must then follow. The IF clauses let SQLite repeat a create or a drop of the same table
     * without error.
     */
    public static final String CREATE_DATABASE = "CREATE TABLE IF NOT EXISTS ";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

    /**
     * Uri objects are not compile-time constants, so these four are built once, when AppConstant
     * is initialized. Uri.withAppendedPath adds the name as one encoded segment after the
     * authority.
     */
    public static final Uri LOCATION_CONTENT_URI = Uri.withAppendedPath(Uri.parse(BASE_CONTENT_URI), LOCATION_DB);
    public static final Uri FINISH_RUN_URI = Uri.withAppendedPath(Uri.parse(BASE_CONTENT_URI), FINISH_RUN_DB);
    public static final Uri FINISH_RUN_EVENT_URI = Uri.withAppendedPath(Uri.parse(BASE_CONTENT_URI), EVENT_FINISH_RUN_DB);
    public static final Uri FINISH_RUN_CHALLANGE_URI = Uri.withAppendedPath(Uri.parse(BASE_CONTENT_URI), CHALLANGE_FINISH_WORKOUT_DB);

    public static final int DISTANCE_MEASUREMENT_POINTS = 2;
    /**
     * This is the number of seconds in an hour, used to turn a per-second figure into a per-hour
     * one. For example, 2.5 per second × 3600 = 9000 per hour.
     */
    public static final int HOUR_MULTIPLIER = 3600;

    /**
     * These are indexes into UNIT_MULTIPLIERS. That array has exactly two entries, so any index
     * other than 0 or 1 throws ArrayIndexOutOfBoundsException.
     */
    public static final int INDEX_KM = 0;
    public static final int INDEX_MILES = 1;

    /**
     * The factors convert metres. At INDEX_KM, 5000 m × 0.001 = 5 km. At INDEX_MILES, 5000 m ×
     * 0.000621371192 ≈ 3.107 miles.
     */
    public static final double[] UNIT_MULTIPLIERS = {
            0.001,
            0.000621371192
    };

    public static final String DISTANCE = "DISTANCE";
    public static final String DURATION = "DURATION";
    public static final String JOIN = "JOIN";
    public static final String NOT_JOIN = "NOT_JOIN";

    public static final String FARTHEST_WIN = "DURATION";
    public static final String ONSITE = "ONSITE";
    public static final String ONLINE = "ONLINE";

    public static final String SCAN = "SCAN";

    public static final String FLURRY_UNIQUE_KEY = "YOUR_FLURRY_API_KEY";

    /*  WORKOUT TYPE    */
    public static final String WORKOUT_TYPE_RUNNING = "RUN";
    public static final String WORKOUT_TYPE_CYCLING = "CYCLE";
    public static final String WORKOUT_TYPE_WALKING = "WALK";

    /**
     * The TYPE_ constants hold the same strings as the WORKOUT_TYPE_ constants, so a value checked
     * against either set matches in the same way.
     */
    public static final String TYPE_RUN = "RUN";
    public static final String TYPE_WALK = "WALK";
    public static final String TYPE_CYCLE = "CYCLE";

    /*  INTERNET CODE     */
    public static final String HEADER_NAME = "X-SHealth-SessionId";
    public static final String STATUS_OK = "OK";
    /**
     * This code is kept as text, so it must be compared as the string "101" and not parsed as a
     * number.
     */
    public static final String SESSION_SKIP_LOGIN = "101";
    public static final String STATUS = "STATUS";

    /*  BROADCAST RECEIVE   */
    public static final String INTENT_FILTER = "FIT_FILTER";
    public static final String INTENT_ACTION = "ACTION";

    /*  APPLICATION ACTIVITY STATUS */
    public static final String ACTIVITY_STATUS_START = "START";
    public static final String ACTIVITY_STATUS_FINISH = "FINISH";

    /*  APPLICATION REQUEST CODE (ACTIVITY) */
    public static final int ACTIVITY_REQUEST_LOGOUT = 100;
    public static final int ACTIVITY_USER_PROFILE =2;

    /*  GPS PARAMETER   */
    public static final long MIN_TIME_BW_UPDATES = 0; // set timer in millisecond
    /**
     * A minimum time and a minimum distance of 0, when passed as location update thresholds, apply
     * no time or distance filtering, so every update the provider delivers is passed on.
     */
    public static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;
    public static final int DEFAULT_SPEED_LIMIT = 80;

    public static final String REQUEST_CHECK_VERSION = "REQUEST_CHECK_VERSION";

    /*  ACCOUNT ID */
    public static final int ACCOUNT_FACEBOOK = 1;
    public static final int ACCOUNT_GOOGLE = 2;
    public static final int ACCOUNT_TWITTER = 3;

    public static final String FACEBOOK = "FACEBOOK";
    public static final String TWITTER = "TWITTER";

    /**
     * Some friendship status texts contain a space between two words, so any comparison with them
     * must include that space exactly.
     */
    public static final String STATUS_WAITING_APPROVAL = "WAITING APPROVAL";
    public static final String STATUS_NOT_FRIEND = "NOT FRIEND";
    public static final String STATUS_FRIEND = "FRIEND";
    public static final String STATUS_APPROVE = "APPROVE";
    public static final String FROM_MY_PROFILE = "FROM_PROFILE";
    public static final String FROM_HISTORY = "FROM_HISTORY";
    public static final String USER_ID = "USER_ID";
    public static final String USER_MODEL = "USER_MODEL";
    public static final String EVENT = "EVENT";

    public static final String TIMELINE_ID = "TIMELINE_ID";
    /**
     * FRIENDSHIP_STATUS_NOT_FRIEND and FRIENDS hold the same strings as STATUS_NOT_FRIEND and
     * STATUS_FRIEND, so either name matches the same status text.
     */
    public static final String FRIENDSHIP_STATUS_NOT_FRIEND = "NOT FRIEND";
    public static final String FRIENDS = "FRIEND";

    public static final String STATUS_PENDING = "PENDING";
    public static final String STATUS_REJECT = "REJECT";
    /**
     * CHALLENGE_JOIN has the same "JOIN" text as JOIN, so the two are interchangeable in string
     * comparisons.
     */
    public static final String CHALLENGE_JOIN = "JOIN";
    public static final String CHALLENGE_INVITED = "INVITED";
    public static final String CHALLENGE_FORFEIT = "FORFEIT";

    //start Workout service tag
    public static final String WORKOUT = "WORKOUT";
    public static final String RUNNING = "RUNNING";
    public static final String GOAL_TIME = "DISTANCE";
    public static final String DEMOGRAPHIC_AGE = "age";
    public static final String DEMOGRAPHIC_GENDER = "gender";
    public static final String KML_PATH = "KML_PATH";

    public static final String BADGES_URL = "badges_url";
    public static final String CITY_LOCATION = "city";
    /**
     * CHALLENGE_ID holds the same text as TIMELINE_ID, so a bundle entry written under one of
     * these keys is read back under the other.
     */
    public static final String CHALLENGE_ID = "TIMELINE_ID";


    public static final String LABEL_CHALLENGE = "CHALLENGE";
    public static final String LABEL_EVENT = "EVENT";
    public static final String LABEL_PERSONAL_GOAL = "PERSONAL_GOAL";
    public static final String LABEL_GOAL_STEPS = "GOAL_STEPS";
    public static final String LABEL_GOAL_DISTANCE = "GOAL_DISTANCE";
    public static final String LABEL_GOAL_CALORIE = "GOAL_CALORIE";
    public static final String LABEL_GOAL_PACE = "GOAL_PACE";

    public static final String TARGET_STEPS = "STEPS";
    /**
     * TARGET_DISTANCE and TARGET_PACE hold the same strings as DISTANCE and PACE, so stored target
     * values compare equal to either constant.
     */
    public static final String TARGET_DISTANCE = "DISTANCE";
    public static final String TARGET_CALORIE = "CALORIE";
    public static final String TARGET_PACE = "PACE";

    public static final String CHALLENGE_DISTANCE_GOAL = "DISTANCE";
    public static final String CHALLENGE_DURATION_GOAL = "DURATION";

    //notification
    public static final String DISMISS_PROGRESS_BAR = "DISMISS_PROGRESS_BAR";

    /**
     * The two notification type codes are distinct integers, so one int comparison selects the
     * like or comment case.
     */
    public static final int NOTIFICATION_TYPE_LIKE = 0;
    public static final int NOTIFICATION_TYPE_COMMENT = 1;
    public static final String NOTIFICATION_FROM_PUSH = "NOTIFICATION_FROM_PUSH";

    /**
     * These three server bases are separate from HOST, which takes its value from FlavorConstant
     * and not from these fields.
     */
    public static final String HOST_STAGING = "http://api.stg.workout-service.example/v2";
    public static final String HOST_PRODUCTION = "http://api.workout-service.example/v2";
    public static final String HOST_LOCAL = "http://api.dev-service.example/v2";

    /**
     * The package name ends with a dot, so a name such as SCAN can be appended to form a full
     * dotted name.
     */
    public static final String ZXING_BASE_PACKAGE = "com.google.zxing.client.android.";
    public static final String SCAN_MODE = "SCAN_MODE";
    public static final String SCAN_RESULT = "SCAN_RESULT";

    public static final String SPEED = "SPEED";

    public static final String NO_RANK_SYMBOL = "-";

    /*  URL ENCODE REQUEST */
    public static final String URL_ADD_FRIEND_LIST = "/users/suggestion?page=";
    /**
     * Templates with %s are filled by String.format in slot order. For example,
     * URL_SEND_FRIEND_REQUEST formatted with the user id 42 gives "/users/42/friend_request".
     */
    public static final String URL_FRIEND_CONFIRMATION = "/users/%s/friendship";
    public static final String URL_SEND_FRIEND_REQUEST = "/users/%s/friend_request";
    /**
     * The three slots are filled in the order query, page, count, so format(template, "ann", 1,
     * 20) gives "/users/search?q=ann&page=1&count=20". The template does no URL encoding of its
     * own.
     */
    public static final String URL_SEARCH_USER_PROFILE = "/users/search?q=%s&page=%s&count=%s";
    public static final String URL_FRIEND_REQUEST = "";
    public static final String URL_FRIEND_REQUESTLIST = "/users/self/friend_request";
    public static final String URL_PENDING_REQUESTLIST = "/users/self/pending_request";
    public static final String URL_SELF_USER_PROFILE = "/users/self";
    /**
     * This template takes two slots, page first and count second.
     */
    public static final String URL_FRIEND_LIST = "/users/self/friends?page=%s&count=%s";
    public static final String URL_USER_STATISTIC = "/activities/statistic";
    public static final String URL_SELF_BADGES_LIST = "/users/self/badges/";
    public static final String URL_USER_BADGES_LIST = "/users/";
    public static final String URL_PRIVACY_REQUEST = "/users/self/privacy";
    /**
     * Paths that end in "/", like this one, expect an id to be appended directly with no extra
     * separator.
     */
    public static final String URL_USER_HISTORY = "/activities/";
    public static final String URL_SELF_USER_HISTORY = "/activities/self";
    public static final String URL_EVENT_RUN = "/activities/event/";
    public static final String URL_EVENT_LIST = "/events";
    public static final String URL_EVENT_BY_ID = "/events/";
    /**
     * URL_EVENT_START_RUN and URL_EVENT_FINISH_RUN begin with "/", so they can follow an id. For
     * example, URL_EVENT_BY_ID + "7" + URL_EVENT_START_RUN gives "/events/7/start".
     */
    public static final String URL_EVENT_START_RUN = "/start";
    public static final String URL_EVENT_FINISH_RUN = "/finish";
    public static final String URL_EVENT_UPCOMING = "/events/upcoming";
    public static final String URL_RESET = "/activities/reset";
    public static final String URL_LOGIN_GOOGLE = "/providers/googleplus/register";
    public static final String URL_LOGIN_FACEBOOK = "/providers/facebook/register";
    public static final String URL_LOGIN_TWITTER = "/providers/twitter/register";
    public static final String URL_START_RUN = "/activities/start";
    public static final String URL_FINISH_RUN = "/activities/finish";
    public static final String URL_FINISH_RUN_WITHOUT_ID = "/activities/v2";
    public static final String URL_HEALTHTIPS_PROVIDER = "/news/categories";
    public static final String URL_HEALTHTIPS_LIKE = "/news/%s/likes";
    public static final String URL_HEALTHTIPS_DETAIL = "/news/%s";
    public static final String URL_HEALTHTIPS = "/news/";
    public static final String URL_COMMENT_TIMELINE = "/timeline/";
    public static final String URL_POST_COMMENT_TIMELINE = "/timeline/%s/comments";
    public static final String URL_LIKE_TIMELINE = "/timeline/%s/likes";
    public static final String URL_LEADERBOARD_FRIEND = "/leaderboards/friends";
    public static final String URL_LEADERBOARD_PUBLIC = "/leaderboards/public";
    public static final String URL_LEADERBOARD_GLOBAL = "/leaderboards/global";
    public static final String URL_LEADERBOARD_DISTANCE = "/leaderboards/distance";
    /**
     * The first slot is the leaderboard name and the second is the filter. For example,
     * format(template, "distance", "friends") gives "/leaderboards/distance?filter=friends".
     */
    public static final String URL_LEADERBOARD_V2 = "/leaderboards/%s?filter=%s";
    public static final String URL_LEADERBOARD_EVENTS = "/leaderboards/events";
    public static final String URL_LOGOUT = "/auth/logout";
    public static final String URL_API_CONFIGS = "/configs";
    public static final String URL_API_GET_USER_PROFILE = "/users";
    public static final String URL_API_GET_EVENT = "/events";
    public static final String URL_API_GET_LEADERBOARD = "/leaderboards";
    public static final String URL_API_GET_VERSION = "/version";
    /**
     * This is a full address, not a relative path, so it must not be prefixed with a host.
     */
    public static final String URL_SAMSUNG_FIT = "http://workout-service.example/";
    public static final String URL_USER_PROFILE_BY_USER_ID = "/users";
    public static final String URL_EVENT_BY_STATUS = "/events/%s/status";
    /**
     * Each timeline template has one slot, filled with the last_timestamp query value.
     */
    public static final String URL_ACTIVITY_PUBLIC = "/activities/timeline/public?last_timestamp=%s";
    public static final String URL_ACTIVITY_FRIENDS = "/activities/timeline?last_timestamp=%s";
    public static final String URL_CHALLENGE = "/challenges/";
    /**
     * The first slot is the challenge id and the second is the comment id, matching their order in
     * the path.
     */
    public static final String URL_CHALLENGE_DELETE_COMMENT = "/challenges/%s/comments/%s";
    public static final String URL_CHALLENGE_LEADERBOARD = "/challenges/%s/leaderboard";
    public static final String URL_CHALLENGE_START = "/activities/challenge/%s/start";
    public static final String URL_CHALLENGE_FINISH = "/activities/challenge/%s/finish";
    public static final String URL_CHALLENGE_FORFEIT = "/challenges/%s/forfeit";
    public static final String URL_CHALLENGE_ACCEPT = "/challenges/%s/accept";
    public static final String URL_CHALLENGE_DECLINE = "/challenges/%s/decline";
    public static final String URL_CHALLENGE_POST_COMMENT = "/challenges/%s/comments";
    /**
     * This holds a sentence of share text that contains a web address, not a path, so it is not
     * joined to the host.
     */
    public static final String URL_MICROSITE = "I'm doing workout using S Fit. Get it at http://www.workout-service.example";
    /**
     * These are full addresses and are used without a host prefix.
     */
    public static final String URL_TERM_AND_CONDITION = "http://stg.workout-service.example/term_en.html";
    public static final String URL_OPEN_SOURCE_LICENSE = "http://stg.workout-service.example/license.html";
    public static final String URL_GET_NOTIFICATION = "/notifications?last_timestamp=%s";
    public static final String URL_REGISTER_NOTIFICATION = "/notifications/android/register";
    public static final String URL_UNREGISTER_NOTIFICATION = "/notifications/android/unregister";
    public static final String URL_SYNC_RUN = "/activities/sync";
    public static final String URL_SYNC_EVENT_RUN = "/activities/event/sync";
    public static final String URL_SYNC_CHALLANGE = "/activities/challenge/sync";

    public static final String NO_AUTHENTICATION_ERROR = "No authentication challenges found";

    public static final String FLAG_HISTORY = "history";

    /*    EVENT DATA    */
    public static final String EVENT_LIST = "EVENT_LIST";
    public static final String PUBLIC = "PUBLIC";
    public static final String FLAG_SINGLE_HISTORY = "singlerun";
    public static final String FLAG_EVENT_HISTORY = "eventrun";
    public static final int QHD_EVENT_BUBBLE_MARGIN = -450;
    public static final int GALAXY_NOTE_EVENT_BUBBLE_MARGIN = -700;
    public static final int QHD_LEADERBOARD_HOME_FRAGMENT = 55;

    /**
     * Fields in an interface are implicitly public, static and final. MAIN_PATH is computed once,
     * when FILE is first used, from the external storage directory at that moment. KML_PATH and
     * SCREEN_SHOT_PATH are both built on top of it.
     */
    public interface FILE {

        public static final String MAIN_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "S Fit";
        public static final String KML_PATH = MAIN_PATH + File.separator + "KML";
        /**
         * The file name begins with a separator and has one %s slot. On Android's "/" separator,
         * KML_PATH + String.format(KML_FILENAME, 12) gives the KML folder followed by
         * "/track_12.kml".
         */
        public static final String KML_FILENAME = File.separator + "track_%s.kml";

        /**
         * This path ends with the "screen_" prefix rather than a separator, so callers append the
         * rest of the file name to it.
         */
        public static final String SCREEN_SHOT_PATH = MAIN_PATH + File.separator + "screenshot" + File.separator + "screen_";
    }
}
