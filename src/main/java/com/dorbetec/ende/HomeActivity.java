/*
 * Home screen of the app. On creation it forces an English locale, starts the wearable service and
 * requests server config. It may clear the stored session, then either redirects to login or
 * profile completion, or shows the timeline fragment, checks the app version and uploads pending
 * workouts. Workouts waiting in three content-provider tables are batched into JSON arrays and
 * sent through WorkoutSyncControl; responses return through onCompleted, keyed by a tag string,
 * which deletes the acknowledged rows. A one-second CountDownTimer started in onResume posts
 * mUpdate, which refreshes the timeline and reposts itself every minuteTime minutes until a pause,
 * stop, destroy or final back press removes it.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.Session;
import com.dorbetec.ende.control.ChallangeActivityIdSyncModel;
import com.dorbetec.ende.control.ChallangeSyncResponse;
import com.dorbetec.ende.control.ConfigControl;
import com.dorbetec.ende.control.FacebookControl;
import com.dorbetec.ende.control.GooglePlusControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.WorkoutSyncControl;
import com.dorbetec.ende.fragment.FragmentTimeline;
import com.dorbetec.ende.model.ActivityIdSyncModel;
import com.dorbetec.ende.model.ConfigModel;
import com.dorbetec.ende.model.EventActivityIdSyncModel;
import com.dorbetec.ende.model.SessionData;
import com.dorbetec.ende.model.Version;
import com.dorbetec.ende.model.response.ConfigResponse;
import com.dorbetec.ende.model.response.EventRunSyncResponse;
import com.dorbetec.ende.model.response.RegisterResponse;
import com.dorbetec.ende.model.response.RunSyncResponse;
import com.dorbetec.ende.model.response.VersionResponse;
import com.dorbetec.ende.provider.CredentialsSharedPreferencesProvider;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.provider.SharedPreferencesProvider;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.AppConstant;
import com.dorbetec.ende.utils.InitDrawer;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.wearable.ServiceProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own IRespControlListener. Controls constructed with it report results to
 * onCompleted and failures to onError, and both dispatch on the tag string.
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener,IRespControlListener{
	/**
	 * Set true by profileCheck or the login-access response when a required profile field is
	 * missing; read immediately afterwards to choose the redirect.
	 */
	private boolean isGoToProfile = false;
	private ConfigControl configControl;
	private IRespControlListener iResp = this;
	private HomeActivity myHome = this;
	private boolean mIsFromPushNotification = false;
	/**
	 * Refresh period in minutes. onResume replaces it with the user preference only when that
	 * preference is positive. The default 5 gives 5 * 60000 = 300000 ms between refreshes.
	 */
	int minuteTime = 5;
	/**
	 * Periodic refresh task. It reloads the timeline, schedules itself again and logs an analytics
	 * event with MODE=AUTO. The first run is posted by MyCountDownTimer.onFinish.
	 */
	private Runnable mUpdate = new Runnable() { 
		@Override  
		public void run() {  
			refreshAll();
			// Reposting from inside run is what makes the loop repeat. removeCallbacks in onPause,
			// onStop, onDestroy and onBackPressed is what ends it.
			mHandler.postDelayed(this, minuteTime * 60000);
			Analytics.startAnalytics(getApplicationContext(), getRefreshParams(),
					"REFRESH_HOME_PAGE");
		} 
	};
	public static boolean isAlertWindowShowing = false;
	private InitDrawer drawer;
	private Version version;
	
	public static String flagSummary="";
	/**
	 * Public static flag. When it is true, both onCreate and onResume open RunningActivity.
	 */
	public static boolean isRunning = false;
	/**
	 * Filled from the config entry named HASHTAGS, or set to the fallback in onError when the
	 * config request fails.
	 */
	public static String globalHashtag="";
	private CountDownTimer countDownTimer;
	private Handler mHandler;
	
	/**
	 * Created once per activity instance. initView either places it in the container or calls
	 * refresh on it.
	 */
	private FragmentTimeline fragmentFriendActivity = new FragmentTimeline();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.startFlurry(this);
		// Starts the wearable ServiceProvider each time the activity is created.
		Intent myIntent = new Intent(this, ServiceProvider.class);    
		this.startService(myIntent);

		// Language
		Resources res = getApplicationContext().getResources();
		// The English locale is applied to the app resources before setContentView, so the layout
		// inflates with English strings.
		Locale locale = new Locale("en");
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		res.updateConfiguration(config,
				res.getDisplayMetrics());
		setContentView(R.layout.activity_home);
		
		// Get version
		String version = "";
		// If the package lookup fails, version stays empty. Splitting "" gives one field, so the
		// code then treats the build as non-debug.
		try {
			PackageInfo mPackageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = mPackageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		
		// Getting intent and cleaning session
		Intent in = getIntent();
		// With clean_session set, all shared preferences are cleared. A cached Facebook session,
		// if one opens, is closed and its token cleared.
		if(in.getBooleanExtra("clean_session", false)){
			// clear data on session
			SharedPreferencesProvider.getInstance().clearSharedPreference();
			if((Session.openActiveSessionFromCache(this))!=null){
				Session.openActiveSessionFromCache(this);
				Session.getActiveSession().closeAndClearTokenInformation();
			}
		}
		
		
		// Get config from server
		configControl = new ConfigControl(this);
		// The config request completes asynchronously under the REQUEST_CONFIG tag in onCompleted
		// or onError.
		configControl.getConfig();
		
		// debug mode
		String[] fields = version.split("\\.");
		boolean isDebugMode;
		if (fields.length > 3)
			isDebugMode = true;
		else
			isDebugMode = false;
		if (!isDebugMode)
			DataSharedPreferencesProvider.getInstance().setServerPreference(
					"http://api.prod-server.example/v2");
		

		mHandler = new Handler();
		// The handler and timer are created before the session check because onDestroy cancels
		// both even when onCreate finishes early. With a 1000 ms total and a 1000 ms interval,
		// onFinish fires about one second after start().
		countDownTimer = new MyCountDownTimer(1000, 1000);
		
		// check running state
		if (isRunning) {
			// This redirect runs before the session check, so RunningActivity can be started even
			// if this activity then finishes for login.
			startActivity(new Intent(this, RunningActivity.class));
		}
		
		// check session
		if (UserSharedPreferencesProvider.getInstance().getSessionId() == null) {
			// With no session id, the activity finishes and opens LoginActivity. The drawer and
			// fragment setup below are skipped.
			finish();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			// Session id "101" skips the profile check. The same value gets the skip-login alert
			// in onClick.
			if (!UserSharedPreferencesProvider.getInstance().getSessionId().equalsIgnoreCase("101") && UserSharedPreferencesProvider.getInstance().getSessionId() != null){
				// profileCheck may finish this activity and open profile editing, but the rest of
				// onCreate still runs.
				profileCheck();
			}

			// Init drawer
			ImageButton btn_headerMenu = (ImageButton) findViewById(R.id.ib_header_menu);
			ImageButton btn_notification = (ImageButton) findViewById(R.id.ib_header_notification);

			btn_notification.setOnClickListener(this);
			btn_headerMenu.setOnClickListener(this);
			// The drawer must exist before onResume, which calls drawer.closeDrawer.
			drawer = new InitDrawer(this);

			// init view fragment
			initView(false);
			
			// Check app version unless the intent says otherwise
			Intent intent = getIntent();
			// The version request is skipped only when REQUEST_CHECK_VERSION is present and true.
			// An absent extra or a false value both trigger it.
			if(intent.hasExtra("REQUEST_CHECK_VERSION")){
				boolean REQUEST_CHECK_VERSION = intent.getBooleanExtra("REQUEST_CHECK_VERSION", false);
				if(REQUEST_CHECK_VERSION == false)
					new FacebookControl(this, getActivity(), null).getVersion();
			}else
				new FacebookControl(this, getActivity(), null).getVersion();

			// Sync pending workouts
			checkPendingWorkout();

			// The push flag is consumed once in onResume to open the notification drawer.
			if (intent.hasExtra("NOTIFICATION_FROM_PUSH")) {
				mIsFromPushNotification = true;
			}
		}
	}

	/**
	 * Counts rows in the three pending tables and calls a sender only for a non-empty table. Each
	 * sender runs its own query, and all three count cursors are closed at the end.
	 */
	private void checkPendingWorkout() {
		// Check workout and event pending
		Cursor c = getContentResolver().query(AppConstant.FINISH_RUN_URI,
				null, null, null, null);
		int x = c.getCount();

		Cursor cr = getContentResolver().query(
				AppConstant.FINISH_RUN_EVENT_URI, null, null, null, null);
		int y = cr.getCount();

		Cursor cs = getContentResolver().query(
				AppConstant.FINISH_RUN_CHALLANGE_URI, null, null, null, null);
		int z = cs.getCount();

		if (x > 0) {
			sendNEventDataToServer();
		}

		if (y > 0) {
			sendEventDataToServer();
		}

		if (z > 0) {
			sendChallangeDataToServer();
		}

		cs.close();
		cr.close();
		c.close();
	}
	
	public IRespControlListener getIResp() {
		return iResp;
	}
	
	// Send data Event Workout to server
	private void sendEventDataToServer() {

		// Collects the json_event_string value of every pending event row into one array. A row
		// whose text is not valid JSON is silently left out, so the array can be shorter than the
		// cursor. If no row parses, no request is made. Rows stay in the table until the
		// REQUEST_SYNC_EVENT response lists their ids.
		Cursor c = getContentResolver().query(AppConstant.FINISH_RUN_EVENT_URI,
				null, null, null, null);
		JSONArray jArr = new JSONArray();

		if (c.moveToFirst()) {
			do {
				try {
					JSONObject jObj = new JSONObject(c.getString(c
							.getColumnIndex("json_event_string")));

					jArr.put(jObj);
				} catch (JSONException e) {}
			} while (c.moveToNext());
		}
		c.close();

		if (jArr.length() != 0) {
			WorkoutSyncControl workout = new WorkoutSyncControl(this);
			workout.syncEventActivity(jArr);
		}
	}
	
	// Send data Challange Workout to server
		private void sendChallangeDataToServer() {

			// Same batching as the event sender, reading the json_challange_string column.
			// Deletion waits for the REQUEST_SYNC_CHALLANGE response.
			Cursor c = getContentResolver().query(AppConstant.FINISH_RUN_CHALLANGE_URI,
					null, null, null, null);
			JSONArray jArr = new JSONArray();

			if (c.moveToFirst()) {
				do {
					try {
						JSONObject jObj = new JSONObject(c.getString(c
								.getColumnIndex("json_challange_string")));

						jArr.put(jObj);
					} catch (JSONException e) {}
				} while (c.moveToNext());
			}
			c.close();

			if (jArr.length() != 0) {
				WorkoutSyncControl workout = new WorkoutSyncControl(this);
				workout.syncChallangeActivity(jArr);
			}
		}
	
	// Send Activity Workout data to server
	private void sendNEventDataToServer() {
		// Same batching for ordinary workouts, reading the json column. Deletion waits for the
		// REQUEST_SYNC_ACTIVITY response.
		Cursor c = getContentResolver().query(AppConstant.FINISH_RUN_URI, null,
				null, null, null);
		JSONArray jArr = new JSONArray();

		if (c.moveToFirst()) {
			do {
				try {
					JSONObject jObj = new JSONObject(c.getString(c
							.getColumnIndex("json")));
					jArr.put(jObj);
				} catch (JSONException e) {}
			} while (c.moveToNext());
		}
		c.close();

		if (jArr.length() != 0) {
			WorkoutSyncControl workout = new WorkoutSyncControl(this);
			workout.syncMyActivity(jArr);
		}

	}
	
	// Check user profile completing
	private void profileCheck() {
		// Checks profile fields in a fixed order: username, picture, gender, weight, height,
		// birthday, email, phone. The first missing field sets the flag. A weight or height of
		// "0", a birthday of 0, and a phone that is null or "0" all count as missing; for example,
		// weight "0" sends the user to profile editing.
		UserSharedPreferencesProvider userProvider = UserSharedPreferencesProvider
				.getInstance();
		if (userProvider.getUsername().isEmpty()
				|| userProvider.getUsername().equals("")) {
			isGoToProfile = true;
		} else if (userProvider.getUserPictUrl().isEmpty()
				|| userProvider.getUserPictUrl().equals("")) {
			isGoToProfile = true;
		} else if (userProvider.getUserGender().isEmpty()
				|| userProvider.getUserGender().equals("")) {
			isGoToProfile = true;
		} else if (userProvider.getUserWeight().isEmpty()
				|| userProvider.getUserWeight().equals("")
				|| userProvider.getUserWeight().equals("0")) {
			isGoToProfile = true;
		} else if (userProvider.getUserHeight().isEmpty()
				|| userProvider.getUserHeight().equals("")
				|| userProvider.getUserHeight().equals("0")) {
			isGoToProfile = true;
		} else if (userProvider.getUserBirthday() == 0) {
			isGoToProfile = true;
		} else if (userProvider.getUserEmail().isEmpty()
				|| userProvider.getUserEmail().equals("")) {
			isGoToProfile = true;
		} else if (userProvider.getUserphone() == null
				|| userProvider.getUserphone().isEmpty()
				|| userProvider.getUserphone().equals("")
				|| userProvider.getUserphone().equals("0")) {
			isGoToProfile = true;
		}
		
		if (isGoToProfile) {
			Intent intent = new Intent(getApplicationContext(),
					EditUserProfileActivity.class);
			intent.putExtra("COMPLETE_PROFILE", "Edit");
			// This activity finishes before the profile editor starts. The editor receives
			// COMPLETE_PROFILE = "Edit".
			finish();
			startActivity(intent);
		}
		
	}

	/**
	 * With thisUpdate true, the existing fragment refreshes in place and an empty transaction is
	 * committed. With false, the fragment is placed into the container, but only if that view
	 * exists.
	 */
	public void initView(boolean thisUpdate) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// A missing network only shows a toast; the view update still goes ahead.
		if (!Utils.isNetworkAvailable(this)) {
			Toast.makeText(this, getResources().getString(R.string.no_internet),
					Toast.LENGTH_LONG).show();
		}
		if(thisUpdate)
			fragmentFriendActivity.refresh();
		else{
			if (findViewById(R.id.fl_activity_home_friend_activity) != null) {
				fragmentTransaction.replace(R.id.fl_activity_home_friend_activity,
						fragmentFriendActivity);
			}
		}
		fragmentTransaction.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the running screen whenever the run flag is still set at resume.
		if (isRunning) {
			startActivity(new Intent(this,
					RunningActivity.class));
		}
		// A preference of 0 or less leaves minuteTime at its previous value, 5 by default.
		if(UserSharedPreferencesProvider.getInstance().getUserTimeRefresh() > 0){
			minuteTime = UserSharedPreferencesProvider.getInstance().getUserTimeRefresh();
		}
		
		// Starting the timer here means a refresh runs about one second after every resume, then
		// every minuteTime minutes.
		countDownTimer.start();
		drawer.closeDrawer();
		if (mIsFromPushNotification) {
			// The flag is cleared before the drawer opens, so a later resume does not reopen it.
			mIsFromPushNotification = false;
			openNotificationDrawer();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.startFlurry(getApplicationContext());
	}

	@Override
	protected void onStop() {
		Analytics.stopAnalytics(this);
		// Cancels the timer and drops any queued mUpdate, so no refresh runs while the activity is
		// stopped.
		countDownTimer.cancel();
		mHandler.removeCallbacks(mUpdate);
		super.onStop();
		Analytics.stopAnalytics(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer and removing mUpdate here also covers the case where onCreate
		// finished the activity early.
		countDownTimer.cancel();
		mHandler.removeCallbacks(mUpdate);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		countDownTimer.cancel();
		mHandler.removeCallbacks(mUpdate);
		super.onPause();
	}

	/**
	 * Prepares the notification drawer content and fetches notifications before toggling it, then
	 * logs the notification screen view.
	 */
	private void openNotificationDrawer() {
		drawer.showNotificationEvent();
		drawer.setSlidingMenuBackground();
		drawer.retrieveNotification();
		drawer.getNotificationDrawer().toggle();
		Analytics.startAnalytics(getApplicationContext(), null, "SCREEN_NOTIFICATION");
	}
	/**
	 * Use when click an object
	 */
	@Override
	public void onClick(View v) {
		// Both the notification button and the play button show the skip-login alert for session
		// "101" instead of their normal action. The menu button always toggles the sliding menu.
		switch (v.getId()) {
		case R.id.ib_header_menu:
			Analytics.startAnalytics(this, null, InitDrawer.class.getName());
			drawer.getSlidingMenu().toggle();
			break;
		case R.id.ib_header_notification:
			if (UserSharedPreferencesProvider.getInstance().getSessionId().equals("101")){
				Utils.newSkipLoginAlert(this,this);
				Analytics.startAnalytics(getApplicationContext(), null, "DIALOG_LOGIN");
			}else{
				openNotificationDrawer();
			}
			break;
		case R.id.ib_activity_running_play:
			if (UserSharedPreferencesProvider.getInstance().getSessionId().equals("101")){
				Utils.newSkipLoginAlert(this,this);
				Analytics.startAnalytics(getApplicationContext(), null, "DIALOG_LOGIN");
			}else{
				Intent intent = new Intent(this,
						RunningActivity.class);
				intent.putExtra("RUNNING_EVENT", "SINGLE_PLAYER");
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Use when back button pressed
	 */
	@Override
	public void onBackPressed() {
		// Back first closes the sliding menu, then the notification drawer. Only when both are
		// closed does it drop the pending refresh and leave.
		if (drawer.getSlidingMenu().isMenuShowing()) {
			drawer.getSlidingMenu().toggle();
		} else if (drawer.getNotificationDrawer().isMenuShowing()) {
			drawer.getNotificationDrawer().toggle();
		} else {
			mHandler.removeCallbacks(mUpdate);
			super.onBackPressed();
		}
	}
	
	/**
	 * Use when return result from activities
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are dispatched on resultCode. RESULT_OK with request code 1 is treated as a
		// Google Plus sign-in; any other request code is passed to the active Facebook session.
		// The logout code returns to login, and the user-profile code reloads the drawer's user picture.
		switch (resultCode) {
		case RESULT_OK:
			// if result from google plus login
			if (requestCode == 1) {
				GooglePlusControl mGplus = new GooglePlusControl(this, this);
				mGplus.signInWithGplus();
			} else {
				// if result from facebook login
				Session.getActiveSession().onActivityResult(this, requestCode,
						resultCode, data);
			}
			break;
		case AppConstant.ACTIVITY_REQUEST_LOGOUT:
			// go back to login
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
			finish();
			break;
		case AppConstant.ACTIVITY_USER_PROFILE:
			drawer.initUserPicture();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Parameters for the auto refresh analytics event
	 */
	private Map<String, String> getRefreshParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("MODE", "AUTO");
		return params;
	}

	
	/**
	 * The periodic refresh reloads the existing timeline fragment; it does not replace it.
	 */
	private void refreshAll() {
		initView(true);
	}

	/****************************************************************
	 * CUSTOM CLASS
	 ***************************************************************/
	public class MyCountDownTimer extends CountDownTimer {
		/**
		 * Used as a one-shot delay; onTick does nothing.
		 */
		public MyCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
            // Posting through mHandler puts mUpdate on the same handler that the lifecycle methods
            // clear, so it can be cancelled.
            mHandler.post(mUpdate);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

	}
	/****************************************************************
	 * RESPONSE HANDLER
	 ***************************************************************/
	@Override
	public void onCompleted(Object obj, String tag) {
		// Tags are tested with independent ifs. Each branch casts obj to the response type that
		// belongs to its tag.
		if (tag.equals("REQUEST_GET_VERSION")) {
			VersionResponse versionResponse = (VersionResponse) obj;
			version = versionResponse.getVersion();
			Utils.checkVersion(this, version);
		}
		if (tag.equals("REQUEST_SYNC_ACTIVITY")) {
			// delete sync item from SQLITE
			RunSyncResponse resp = (RunSyncResponse) obj;
			ActivityIdSyncModel actv = resp.getActivityIdArray();
			long[] activityIDs = actv.getActivityIdList();

			// Only the first slot of mySelectionArgs is used. The id is placed directly into the
			// where clause; for example, id 42 gives "activity_id = 42". One analytics event is
			// logged per response, even when the id list is empty.
			String[] mySelectionArgs = { "", "" };
			for (int x = 0; x < activityIDs.length; x++) {
				mySelectionArgs[0] = activityIDs[x] + "";
				getContentResolver().delete(AppConstant.FINISH_RUN_URI,
						"activity_id" + " = "
								+ mySelectionArgs[0], null);
			}
			Analytics.startAnalytics(getApplicationContext(), null,
					"SYNC_WORKOUT_DATA");
		}
		if (tag.equals("REQUEST_SYNC_EVENT")) {
			// delete sync item from SQLITE
			EventRunSyncResponse resp = (EventRunSyncResponse) obj;
			EventActivityIdSyncModel actv = resp.getEventActivityIdArray();
			// The event ids returned by the server delete matching rows by event_id, leaving
			// unacknowledged events for the next sync.
			long[] activityIds = actv.getEventActivityIdList();

			String[] mySelectionArgs = { "", "" };
			for (int x = 0; x < activityIds.length; x++) {
				mySelectionArgs[0] = activityIds[x] + "";
				getContentResolver().delete(AppConstant.FINISH_RUN_EVENT_URI,
						"event_id"+" = "
								+ mySelectionArgs[0], null);
			}
			Analytics.startAnalytics(getApplicationContext(), null,
					"SYNC_WORKOUT_DATA");
		}
		
		if (tag.equals("REQUEST_SYNC_CHALLANGE")) {
			// delete sync item from SQLITE
			ChallangeSyncResponse resp = (ChallangeSyncResponse) obj;
			ChallangeActivityIdSyncModel actv = resp.getChallangeActivityIdArray();
			// Acknowledged challenge ids delete rows by challange_act_id.
			long[] activityIds = actv.getChallangeActivityIdList();

			String[] mySelectionArgs = { "", "" };
			for (int x = 0; x < activityIds.length; x++) {
				mySelectionArgs[0] = activityIds[x] + "";
				getContentResolver().delete(AppConstant.FINISH_RUN_CHALLANGE_URI,
						"challange_act_id"+" = "
								+ mySelectionArgs[0], null);
			}
			Analytics.startAnalytics(getApplicationContext(), null,
					"SYNC_WORKOUT_DATA");
		}
		
		if (tag.equals("REQUEST_CONFIG")) {
			ConfigResponse confResponse = (ConfigResponse) obj;
			// Scans every config entry. The last one named HASHTAGS, compared case-insensitively,
			// wins. If no entry matches, globalHashtag keeps its current value.
			if(confResponse != null && confResponse.getData() != null && confResponse.getData().size()>0){
				ArrayList<ConfigModel> myConfig = (ArrayList<ConfigModel>) confResponse.getData();
				for(int i=0;i<myConfig.size();i++){
					if(myConfig.get(i).getConfigName().equalsIgnoreCase("HASHTAGS")){
						globalHashtag = myConfig.get(i).getConfigValue();
					}
				}
			}
		}
		
		// Saves the returned user data, repeats the profile-field checks and records social
		// connections. It then finishes and opens either profile editing or a fresh HomeActivity,
		// and clears Utils.isExpired.
		if (tag.equals("REQUEST_LOGIN_ACCESS")) {

			RegisterResponse regResponse = (RegisterResponse) obj;
			SessionData sessionData = regResponse.getSessionData();
			UserSharedPreferencesProvider userProvider = UserSharedPreferencesProvider
					.getInstance();
			
			// Save user info
			Utils.initUserData(regResponse, sessionData);

			// CEK PROFILE TRANSITION
			if (userProvider.getUsername().isEmpty()
					|| userProvider.getUsername().equals("")) {
				isGoToProfile = true;
			} else if (userProvider.getUserPictUrl().isEmpty()
					|| userProvider.getUserPictUrl().equals("")) {
				isGoToProfile = true;
			} else if (userProvider.getUserGender().isEmpty()
					|| userProvider.getUserGender().equals("")) {
				isGoToProfile = true;
			} else if (userProvider.getUserWeight().isEmpty()
					|| userProvider.getUserWeight().equals("")
					|| userProvider.getUserWeight().equals("0")) {
				isGoToProfile = true;
			} else if (userProvider.getUserHeight().isEmpty()
					|| userProvider.getUserHeight().equals("")
					|| userProvider.getUserHeight().equals("0")) {
				isGoToProfile = true;
			} else if (userProvider.getUserBirthday() == 0) {
				isGoToProfile = true;
			} else if (userProvider.getUserEmail().isEmpty()
					|| userProvider.getUserEmail().equals("")) {
				isGoToProfile = true;
			} else if (userProvider.getUserphone() == null
					|| userProvider.getUserphone().isEmpty()
					|| userProvider.getUserphone().equals("")
					|| userProvider.getUserphone().equals("0")) {
				isGoToProfile = true;
			}
			
			// Login access 1 marks Facebook as connected with autopost on, 3 does the same for
			// Twitter, and any other value changes no credentials.
			if (regResponse.getLoginAccess() == 1) {
				CredentialsSharedPreferencesProvider.getInstance().setFacebookConnected(true);
				CredentialsSharedPreferencesProvider.getInstance().setConnect(false);
				UserSharedPreferencesProvider.getInstance().setAutopostFacebook(true);
			}else if(regResponse.getLoginAccess()==3){
				CredentialsSharedPreferencesProvider.getInstance().setTwitterConnected(true);
				CredentialsSharedPreferencesProvider.getInstance().setConnect(false);
				UserSharedPreferencesProvider.getInstance().setAutopostTwitter(true);
			}
			
			if (isGoToProfile) {
				myHome.finish();
				Intent intent = new Intent(getApplicationContext(),
						EditUserProfileActivity.class);
				intent.putExtra("COMPLETE_PROFILE", "Edit");
				startActivity(intent);
			} else {
				myHome.finish();
				Intent intent = new Intent(getApplicationContext(),
						HomeActivity.class);
				startActivity(intent);
			}
			Utils.isExpired = false;
		}
	}

	@Override
	public void onError(Object obj, String tag) {
		// A failed config request is not reported to the user; it only sets the fallback hashtag
		// "sfit". Every other failing tag goes to Utils.handleError.
		if (!tag.equals("REQUEST_CONFIG"))
			Utils.handleError(obj, this, tag);
		else
			globalHashtag = "sfit";
	}

	@Override
	public Activity getActivity() {
		return this;
	}
	
	/**
	 * Shows a dialog that cannot be cancelled. Yes clears all shared preferences and restarts
	 * HomeActivity with CLEAR_TOP. With no session id stored, that new instance's onCreate sends
	 * the user to LoginActivity.
	 */
	public void showAlert() {
		AlertDialog.Builder typeAlert = new AlertDialog.Builder(this);
		typeAlert.setTitle(getString(R.string.app_name));
		typeAlert.setMessage(getString(R.string.please_login))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.button_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								SharedPreferencesProvider.getInstance().clearSharedPreference();
								Intent i = new Intent(getBaseContext(),
										HomeActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								getActivity().startActivity(i);
								getActivity().finish();

							}
						});
		
		AlertDialog alertDialog = typeAlert.create();
		alertDialog.show();

	}
}
