/*
 * Runs one workout session screen. The launch intent picks the workout type and whether the
 * session is plain, a multiplayer event or a challenge. Play starts LocationTrackService, and
 * local broadcasts from it drive the distance, timer, pace, speed, step and calorie views.
 * Stopping, by the user or when a target is reached, fills the static FinishRunContent fields,
 * writes a KML track and opens SummaryActivity. The static flags firstRun, isRunningPause and
 * isRunning are copied to SharedPreferences in onPause() and onSaveInstanceState() and read back
 * in onCreate() and onResume(). The live metrics sit in the RunningSharedProvider singleton.
 */
package com.dorbetec.ende;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.dorbetec.ende.control.ChallengeControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.WorkoutControlInterface;
import com.dorbetec.ende.control.WorkoutCyclingControl;
import com.dorbetec.ende.control.WorkoutRunningControl;
import com.dorbetec.ende.control.WorkoutWalkingControl;
import com.dorbetec.ende.model.FinishRunContent;
import com.dorbetec.ende.model.RunningData;
import com.dorbetec.ende.model.StartChallenge;
import com.dorbetec.ende.model.StartRunning;
import com.dorbetec.ende.model.TrackData;
import com.dorbetec.ende.model.response.EventResponse;
import com.dorbetec.ende.model.response.StartChallengeResponse;
import com.dorbetec.ende.model.response.StartRunningResponse;
import com.dorbetec.ende.provider.ChallengeSharedPreferencesProvider;
import com.dorbetec.ende.provider.EventSharedPreferencesProvider;
import com.dorbetec.ende.provider.RunningSharedProvider;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.service.LocationTrackService;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.AppConstant;
import com.dorbetec.ende.utils.KmlCreator;
import com.dorbetec.ende.utils.LimitedQueue;
import com.dorbetec.ende.utils.LocationUtils;
import com.dorbetec.ende.utils.ScreenReceiver;
import com.dorbetec.ende.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Besides clicks, it receives server replies for start requests through onCompleted() and
 * onError(), and it receives the Play services connection callbacks used for the one city lookup
 * in onConnected().
 */
@SuppressLint("SimpleDateFormat")
public class RunningActivity extends Activity implements View.OnClickListener,
		IRespControlListener, GooglePlayServicesClient.OnConnectionFailedListener,
		GooglePlayServicesClient.ConnectionCallbacks, LocationListener {

	/**
	 * Intent extra key. "MULTI_PLAYER" selects event mode and "CHALLENGE_PLAYER" selects challenge
	 * mode, both compared ignoring case. When the extra is absent the workout is a plain one.
	 */
	private static final String RUNNING_EVENT = "RUNNING_EVENT";
	private TextView distanceValue,timerValue,speedValue,paceValue,gpsTextStatus,stepValue,caloriValue;
	private ImageButton stop,pause;
	private LinearLayout playstopLayout;
	private ImageView gpsStatus;
	private Intent mTrackServiceIntent;
	/**
	 * Static copy of the launch intent, set in each onCreate(). Only the first branch of
	 * stopIfTargetReached() reads it; every other check uses getIntent().
	 */
	private static Intent mIntent;
	private BroadcastReceiver receiver,timeReceiver;
	/**
	 * challangeId comes from the "CHALLANGE_ID" extra. workout_type comes from "WORKOUT" and falls
	 * back to "Running" when that extra is missing.
	 */
	private String challangeId = null,workout_type = "";
	
	/**
	 * The same id is used by createNotification() and cancelNotification(), so a repost replaces
	 * the earlier notification and a cancel removes it.
	 */
	private static final int MY_NOTIFICATION_ID=7;
	NotificationManager notificationManager;
	
	private WorkoutControlInterface mWorkoutControl;
	private ChallengeControl mChallengeControl;
	private LocationManager locationManager;
	private MyGpsListener gpsListener;
	
	final Context context = this;
    private ProgressDialog mBar;
	private AlertDialog mDialog;
	private boolean isShowConfirmation = false;
	SharedPreferences mPrefs;
	SharedPreferences.Editor mEditor;
	private LocationClient mLocationClient;
	private LocationRequest locRequest;
	/**
	 * cityLocation stays empty until the geocoding in onConnected() succeeds. Whatever it holds
	 * when the first start happens is copied to FinishRunContent.city. steps keeps the last step
	 * text received from the service.
	 */
	private String cityLocation = "",
			steps = "";
	private BroadcastReceiver mReceiver;

	/**
	 * Static, so these values outlive a re-created instance in the same process. firstRun is true
	 * until the first start of a session. isRunningPause is true while no tracking is active.
	 */
	private static boolean firstRun = true;
	private static boolean isRunningPause = true;
	/**
	 * While true, back is ignored and stopIfTargetReached() checks whether an event or challenge target
	 * has been reached.
	 */
	private static boolean isRunning = false;
	/**
	 * Set by startUpdates() and stopUpdates(). onResume() treats the presence of its preference
	 * key as the sign that saved flags exist.
	 */
	public boolean mUpdatesRequested = false;
	boolean gpsVisible = false;
	private static final String TAG = RunningActivity.class.getSimpleName();
	
	/**
	 * Builds the screen for the requested workout type and chooses the matching workout control.
	 * It restores the session flags only when the activity is being re-created; a fresh creation
	 * resets every metric instead.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_running);
		mTrackServiceIntent= new Intent(this, LocationTrackService.class);
		Intent x = getIntent();
		mIntent = getIntent();
		workout_type=x.getStringExtra("WORKOUT");
		
		if(workout_type==null)
			workout_type = "Running";
		
		challangeId = getIntent().getStringExtra("CHALLANGE_ID");
		// Without a challenge id the workout is logged as a plain one. With one, the id is parsed
		// with Long.valueOf and stored in the provider before the analytics start.
		if(challangeId == null)
			Analytics.startAnalytics(getApplicationContext(),
					getRunningParams(),
					RunningActivity.class.getName());
		else {
			RunningSharedProvider.getInstance().setChallangeId(Long.valueOf(challangeId));
			Analytics.startAnalytics(getApplicationContext(),
					getRunningEventParams(),
					RunningActivity.class.getName());
		}
		
		mBar = new ProgressDialog(RunningActivity.this);
		
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Only the GPS provider is checked. When it is off the user is shown the settings alert,
		// but the screen still opens.
		gpsVisible = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		// Starts the single city lookup. Its result arrives later through onConnected().
		CityDetectorAsyncTask mtask = new CityDetectorAsyncTask();
		mtask.execute("");
		
		if(!gpsVisible){
			LocationUtils.showSettingsAlert(RunningActivity.this);
		}
		
		/** 
		 * Sharedpreferences
		 */
		mPrefs = getSharedPreferences("com.dorbetec.ende.SHARED_PREFERENCES",
                Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
        
        RelativeLayout rl_steps = (RelativeLayout) findViewById(R.id.rl_activity_running_steps);
        RelativeLayout rl_calorie = (RelativeLayout) findViewById(R.id.rl__activity_running_calorie);
        ImageView workoutIcon = (ImageView) findViewById(R.id.iv_activity_running_workout_icon);
        // Layout used when the step row is hidden. It centres the calorie row just below the pace
        // row, so running and cycling show no gap.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	param.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	param.addRule(RelativeLayout.BELOW, R.id.rl_activity_running__pace);
        
    	// Cleared first, then each branch sets "WALK", "RUN" or "CYCLE". For example, "Walking" or
    	// "WALK" shows the step row, uses WorkoutWalkingControl and stores "WALK". An unknown type
    	// is treated as running.
    	RunningSharedProvider.getInstance().setWorkoutType("");
        if(workout_type == null) {
        	mWorkoutControl =  WorkoutRunningControl.getInstance(this);
        } else if(workout_type.equals("Walking") || workout_type.equals("WALK")) {
        	rl_steps.setVisibility(View.VISIBLE);
        	Drawable ico = getResources().getDrawable(R.drawable.walking_ic_on);
			workoutIcon.setImageDrawable(ico);
        	mWorkoutControl =  WorkoutWalkingControl.getInstance(this);
        	RunningSharedProvider.getInstance().setWorkoutType("WALK");
        } else if(workout_type.equals("Running") || workout_type.equals("RUN")) {
        	rl_calorie.setLayoutParams(param);
        	rl_steps.setVisibility(View.GONE);
        	Drawable ico = getResources().getDrawable(R.drawable.running_ic_on);
			workoutIcon.setImageDrawable(ico);
        	mWorkoutControl =  WorkoutRunningControl.getInstance(this);
        	RunningSharedProvider.getInstance().setWorkoutType("RUN");
        } else if(workout_type.equals("Cycling") || workout_type.equals("CYCLE")) {
        	rl_calorie.setLayoutParams(param);
        	rl_steps.setVisibility(View.GONE);
        	Drawable ico = getResources().getDrawable(R.drawable.cycling_ic_on);
			workoutIcon.setImageDrawable(ico);
        	mWorkoutControl =  WorkoutCyclingControl.getInstance(this);
        	RunningSharedProvider.getInstance().setWorkoutType("CYCLE");
        } else {
        	mWorkoutControl =  WorkoutRunningControl.getInstance(this);
        	RunningSharedProvider.getInstance().setWorkoutType("RUN");
        }

        	
    	
		// Used only for the challenge start request in runningStart().
		mChallengeControl = new ChallengeControl(this);
		
		if (workout_type != null) {
			FinishRunContent.typeRun = workout_type;
		}
		
		timerValue = (TextView) findViewById(R.id.ct_activity_running_durationCounter);
		distanceValue = (TextView) findViewById(R.id.ct_activity_running_distanceCounter);
		speedValue = (TextView) findViewById(R.id.ct_activity_running_speedCounter);
		paceValue = (TextView) findViewById(R.id.ct_activity_running_paceCounter);
		stepValue=(TextView)findViewById(R.id.ct_activity_running_stepCounter);
		caloriValue=(TextView)findViewById(R.id.ct_activity_running_calorieCounter);
		gpsTextStatus = (TextView) findViewById(R.id.ct_activity_running_gpsstatustext);

		ImageButton play = (ImageButton) findViewById(R.id.ib_activity_running_play);
		play.setOnClickListener(this);
		
		stop = (ImageButton) findViewById(R.id.ib_activity_running_stop);
		stop.setOnClickListener(this);
		
		pause = (ImageButton) findViewById(R.id.ib_activity_running_pause);
		pause.setOnClickListener(this);

		
		playstopLayout = (LinearLayout) findViewById(R.id.ll_activity_running_playstop_layout);
		gpsStatus = (ImageView) findViewById(R.id.iv_activity_running_gpsIcon);
		
		// Saved flags are read only when both a saved state bundle and the preference key exist. A
		// missing key is created as false so that later reads find it.
		if (savedInstanceState != null) {
        if (mPrefs.contains("com.dorbetec.ende.KEY_UPDATES_REQUESTED")) {
			mUpdatesRequested = mPrefs.getBoolean(
					"com.dorbetec.ende.KEY_UPDATES_REQUESTED", false);
			firstRun = mPrefs.getBoolean("com.dorbetec.ende.KEY_FIRST_RUN",
					false);
			isRunningPause = mPrefs.getBoolean("com.dorbetec.ende.KEY_PAUSE_RUN",
					false);
			isRunning = mPrefs.getBoolean("com.dorbetec.ende.KEY_IS_RUN", true);

		} else {
			mEditor.putBoolean("com.dorbetec.ende.KEY_UPDATES_REQUESTED",
					false);
			mEditor.commit();
		}
        
        // A session had already started. The notification is posted again. A running session shows
        // the pause button, and a paused one shows the stored duration and goes through pauseRun()
        // to restore the play/stop layout.
        if (!firstRun) {
	        	createNotification();
				if (!isRunningPause) {
					isRunning = true;
					playstopLayout.setVisibility(View.GONE);
					pause.setVisibility(View.VISIBLE);
				} else {
					setDurationValue().setText(
							Utils.getStringTimer(RunningSharedProvider
									.getInstance().getDurationTimer()));
					pauseRun();
				}
			}
        } else {
			// Fresh creation: every metric is reset and setRunningValue() sets firstRun back to
			// true.
			mEditor.putBoolean("com.dorbetec.ende.KEY_FIRST_RUN", true);
			mEditor.commit();
            Utils.appendLog("setRunningValue");
            setRunningValue();
        }
		
		// Both receivers are only assigned here. onStart() registers them and onStop() unregisters
		// them.
		receiver = mMainReceiver;
		// Copies the "timerrunning" text sent on the timer action into the duration view, with
		// surrounding whitespace trimmed.
		timeReceiver = new BroadcastReceiver(){
			  @Override
			    public void onReceive(Context context, Intent intent) {
				 String runTimer = intent.getStringExtra("timerrunning");
				 		
			     setDurationValue().setText(runTimer.trim());
			  }
		};
		
		Utils.appendLog("onCreate ---------------------------------------");
	}
	
	/**
	 * Same content as getRunningParams(): a single "TYPE" entry holding workout_type.
	 */
	private Map<String, String> getRunningEventParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", workout_type);
		return params;
	}

	/**
	 * Applies one update from the tracking service. Every extra is optional: steps, calorie,
	 * distance, speed and pace are written only when present. Speed and pace are read only when a
	 * distance is included. Each update also runs stopIfTargetReached() so a reached target ends the
	 * session.
	 */
	private BroadcastReceiver mMainReceiver = new BroadcastReceiver(){
		// Runs on each "com.dorbetec.ende.broadcast" message while the screen is started.
		@Override
	    public void onReceive(Context context, Intent intent) {
			Utils.appendLog("Broadcast Recieved");
		 String dist = intent.getStringExtra("changedistance");
		 // The GPS quality code defaults to 0 when it is absent. Codes 1 to 4 pick the strong,
		 // medium, low and no-GPS icons; any other value leaves the icon unchanged.
		 int gps=intent.getIntExtra("changegps", 0);
		 String gpsStatus = intent.getStringExtra("statusgps");
		 String stepsStatus = intent.getStringExtra("updatesteps"); 
		 if(stepsStatus != null){
			 stepValue.setText(stepsStatus);
			 steps = stepsStatus;
		 }
		 String calValue= intent.getStringExtra("updatecalorie");
		 Utils.appendLog("calories: "+calValue);
		 if(!TextUtils.isEmpty(calValue))
			 caloriValue.setText(calValue);
		
		 gpsTextStatus.setText(gpsStatus);
		 // Speed and pace are only read inside this block, so an update without distance leaves
		 // them untouched.
		 if(!TextUtils.isEmpty(dist)){
			 getDistanceView().setText(""+Utils.roundDecimal(Double.parseDouble(dist), 2));
			 String strSpeed=intent.getStringExtra("updatespeed");
			 String strpace=intent.getStringExtra("updatepace");
			 Utils.appendLog("GetBroadcast strSpeed: "+strSpeed+"\nGetBroadcast strPace: "+strpace);
			 
			 if(strpace!=null && !strpace.isEmpty())
			  setPaceValue().setText(strpace);
			 if(strSpeed!=null && !strSpeed.isEmpty())
				 setSpeedValue().setText(strSpeed);
			 
		 }
		 
		 // Runs for every update, so a target reached while tracking ends the session without user
		 // action.
		 stopIfTargetReached();
		 
		if(gps==1){
			getIconGps().setImageDrawable(getResources().getDrawable(R.drawable.gps_strong));
		}
		
		else if(gps==2){
			getIconGps().setImageDrawable(getResources().getDrawable(R.drawable.gps_medium));
		}
		
		else if(gps==3){
			getIconGps().setImageDrawable(getResources().getDrawable(R.drawable.gps_low));
		}
		
		else if(gps==4){
			getIconGps().setImageDrawable(getResources().getDrawable(R.drawable.no_gps));
		}
		 
	    }
	};
	
	/**
	 * The flags go to SharedPreferences, not to the bundle. onCreate() reads them back only when a
	 * bundle is passed in.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mEditor.putBoolean("com.dorbetec.ende.KEY_UPDATES_REQUESTED",
				mUpdatesRequested);
		mEditor.putBoolean("com.dorbetec.ende.KEY_FIRST_RUN", firstRun);
		mEditor.putBoolean("com.dorbetec.ende.KEY_PAUSE_RUN", isRunningPause);
		mEditor.putBoolean("com.dorbetec.ende.KEY_IS_RUN", isRunning);
		mEditor.commit();
	}

	/**
	 * Unregisters the three receivers registered in onStart(). An IllegalArgumentException from
	 * unregistering clears that field instead of propagating.
	 */
	@Override
	public void onStop(){
		
		if(mBar!=null && mBar.isShowing())
			mBar.dismiss();
		
		try{
			if(mReceiver!=null)
			unregisterReceiver(mReceiver);
		}catch (IllegalArgumentException e) {
		    mReceiver = null;
		}
		

		try{
			if(receiver!=null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}catch (IllegalArgumentException e) {
		   receiver = null;
		}
		
		try{
			if(timeReceiver!=null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(timeReceiver);
		}catch (IllegalArgumentException e) {
			timeReceiver = null;
		}
		
		super.onStop();
		Analytics.stopAnalytics(
				getApplicationContext());
	}

	/**
	 * Cleans up the progress dialog, the receivers and the notification. While isRunning is still
	 * true, the four saved flag keys are removed from preferences, but the static flags keep their
	 * values in memory.
	 */
	@Override
	protected void onDestroy(){
		
		if(mBar!=null && mBar.isShowing())
			mBar.dismiss();
		
		try{
			if(mReceiver!=null)
	        unregisterReceiver(mReceiver);
	    } catch (IllegalArgumentException e) {
	      mReceiver = null;
	    }
		
		cancelNotification();
		try{
			if(receiver!=null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}catch (IllegalArgumentException e) {
			receiver = null;
		}
		
		try{
			if(timeReceiver!=null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(timeReceiver);
		}catch (IllegalArgumentException e) {
			timeReceiver = null;
		}
		
		if(isRunning){
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.remove("com.dorbetec.ende.KEY_UPDATES_REQUESTED");
			editor.remove("com.dorbetec.ende.KEY_FIRST_RUN");
			editor.remove("com.dorbetec.ende.KEY_PAUSE_RUN");
			editor.remove("com.dorbetec.ende.KEY_IS_RUN");
			editor.commit();
		}
		
		// Stops the tracking service, so leaving this screen ends tracking. A screen that is only
		// re-created for a configuration change keeps the session's service running.
		if(!isChangingConfigurations())
			stopService(mTrackServiceIntent);
		super.onDestroy();

	}
	
	/**
	 * Saves the flags and detaches the GPS listener added in onResume(). With the screen on, it
	 * refreshes the distance view and checks the target once more.
	 */
	@Override
	public void onPause() {
		mEditor.putBoolean("com.dorbetec.ende.KEY_UPDATES_REQUESTED",
				mUpdatesRequested);
		mEditor.putBoolean("com.dorbetec.ende.KEY_FIRST_RUN", firstRun);
		mEditor.putBoolean("com.dorbetec.ende.KEY_PAUSE_RUN", isRunningPause);
		mEditor.putBoolean("com.dorbetec.ende.KEY_IS_RUN", isRunning);
		mEditor.commit();
		
		locationManager.removeGpsStatusListener(gpsListener);
		locationManager.removeUpdates(gpsListener);
		
		if(ScreenReceiver.ScreenOn){
			if(RunningSharedProvider.getInstance().getWorkoutDistanceKm()!=null){
				Utils.appendLog("onPause: "+RunningSharedProvider.getInstance().getWorkoutDistanceKm());
				// A distance that rounds to 0 leaves the current text in place.
				if(Utils.roundDecimal(Double.parseDouble(RunningSharedProvider.getInstance().getWorkoutDistanceKm()), 2)!=0)
					getDistanceView().setText(""+Utils.roundDecimal(Double.parseDouble(RunningSharedProvider.getInstance().getWorkoutDistanceKm()), 2));
				
				stopIfTargetReached();
		}
		}
		super.onPause();
		
	}
	
	/**
	 * Registers the service's update and timer receivers on their two actions. A new
	 * ScreenReceiver is created on each start to follow screen on and off.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Analytics.startFlurry(getApplicationContext());
		
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
			      new IntentFilter("com.dorbetec.ende.broadcast"));
		
		LocalBroadcastManager.getInstance(this).registerReceiver(timeReceiver,
			      new IntentFilter("com.dorbetec.ende.timer"));
		
	    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	    filter.addAction(Intent.ACTION_SCREEN_OFF);
	    mReceiver = new ScreenReceiver();
	    registerReceiver(mReceiver, filter);
	    
	}
	
	/**
	 * Analytics parameters for a plain workout: a single "TYPE" entry holding workout_type.
	 */
	private Map<String, String> getRunningParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", workout_type);
		return params;
	}

	/**
	 * Reloads the saved flags and attaches a new GPS listener. It then refreshes the views from
	 * the values stored in the provider, so a return to the screen shows the progress made while
	 * it was hidden.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Utils.appendLog("On Resume");
		// The default for isRunning is true when its key is missing but the marker key exists.
		if(mPrefs.contains("com.dorbetec.ende.KEY_UPDATES_REQUESTED")){
			mUpdatesRequested=mPrefs.getBoolean("com.dorbetec.ende.KEY_UPDATES_REQUESTED", false);
			firstRun=mPrefs.getBoolean("com.dorbetec.ende.KEY_FIRST_RUN", false);
			isRunningPause=mPrefs.getBoolean("com.dorbetec.ende.KEY_PAUSE_RUN", false);
			isRunning=mPrefs.getBoolean("com.dorbetec.ende.KEY_IS_RUN", true);
			
		}else{
			mEditor.putBoolean("com.dorbetec.ende.KEY_UPDATES_REQUESTED",
					false);
			mEditor.commit();
		}
		
		locationManager=(LocationManager)getSystemService(LOCATION_SERVICE);
		
		gpsListener= new MyGpsListener();
		// Registers the GPS status listener on every resume. It is removed in onPause(), and in
		// goFinishRunning() when the session ends.
		locationManager.addGpsStatusListener(gpsListener);
		
		// Minimum time 0 and minimum distance 0 request every GPS fix. The listener's location
		// callbacks are empty.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
		
		if(ScreenReceiver.ScreenOn){
			// The distance view is refreshed only when LimitedQueue holds exactly two entries.
			if(LimitedQueue.getInstance().size() == 2){
				Utils.appendLog("Masuk On Resume: "+RunningSharedProvider.getInstance().getWorkoutDistanceKm());
				getDistanceView().setText(""+Utils.roundDecimal(Double.parseDouble(RunningSharedProvider.getInstance().getWorkoutDistanceKm()), 2));
			}
		}
		
		stopIfTargetReached();
		stepValue.setText(""+RunningSharedProvider.getInstance().getWalkingStep());
		caloriValue.setText(RunningSharedProvider.getInstance().getCalorie());
		speedValue.setText(RunningSharedProvider.getInstance().getWorkoutSpeed());
		// The stored pace is formatted by Utils.getHourTimer() before it is shown.
		paceValue.setText(Utils.getHourTimer(RunningSharedProvider.getInstance().getWorkoutPace()));
		
	}
	
	/**
	 * Back leaves the screen only while isRunning is false, for example after runningStop().
	 */
	@Override
	public void onBackPressed() {
		if(!isRunning)
			super.onBackPressed();
	}

	/**
	 * Play needs a network connection. Without one, a warning is shown, and its OK button starts
	 * the workout anyway.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_activity_running_play:
				
				if (Utils.isNetworkAvailable(this)) {
					runningStart();
				} else {
					showAlertDialog();
				}
				
				break;

			case R.id.ib_activity_running_pause:
				pauseRun();
				break;
	
			case R.id.ib_activity_running_stop:
				stopRun();
				break;
					
			default:
				break;
		}
		
	}
	
	/**
	 * Tells the service the goal at which to stop. Multiplayer walking passes the event's value as
	 * "maxsteps". Other multiplayer types and challenges pass it as "maxdistance". Each call adds
	 * extras to the same intent field mTrackServiceIntent.
	 */
	private void startRunService(){
		
		// The remaining branches also test the same RUNNING_EVENT value. The stored event or
		// challenge value is converted with Double.valueOf before it is sent.
		if(getIntent().hasExtra(RUNNING_EVENT) && getIntent().getStringExtra(RUNNING_EVENT).equalsIgnoreCase("MULTI_PLAYER") && !RunningSharedProvider.getInstance().getWorkoutType().equals("WALK")){
			mTrackServiceIntent.putExtra("maxdistance", Double.valueOf(EventSharedPreferencesProvider.getInstance().getDistance()));
		}
		else if(getIntent().hasExtra(RUNNING_EVENT) && getIntent().getStringExtra(RUNNING_EVENT).equalsIgnoreCase("MULTI_PLAYER") && RunningSharedProvider.getInstance().getWorkoutType().equals("WALK")){
			mTrackServiceIntent.putExtra("maxsteps", Double.valueOf(EventSharedPreferencesProvider.getInstance().getDistance()));
		}
		else if(getIntent().hasExtra(RUNNING_EVENT) && getIntent().getStringExtra(RUNNING_EVENT).equalsIgnoreCase("CHALLENGE_PLAYER")){
			mTrackServiceIntent.putExtra("maxdistance", Double.valueOf(ChallengeSharedPreferencesProvider.getInstance().getDistance()));
		}
		// The raw workout_type is sent, for example "Walking" as well as "RUN", not the normalised
		// type.
		mTrackServiceIntent.putExtra("runningtype", workout_type);
		
		// Also called from the resume path of runningStart(), so a paused session restarts the
		// service with the same intent.
		startService(mTrackServiceIntent);
	}
	
	private void stopRunService(){
		stopService(mTrackServiceIntent);
	}
	
	/**
	 * Only sets the flag; it does not start the service.
	 */
	public void startUpdates() {
		mUpdatesRequested = true;
	}

	/**
	 * Used by runningStop(). It stops the service and clears the flag that onPause() saves.
	 */
	public void stopUpdates() {
		stopRunService();
		mUpdatesRequested = false;
	}
	
	/**
	 * Ends the session automatically when an event or challenge target has been reached. It
	 * compares the target from preferences with the current kilometres, or with steps for walking. A challenge counts only when its goal type is DISTANCE and its
	 * target is not zero. Without the RUNNING_EVENT extra, as when the screen is reopened from its notification, the
	 * session is a plain one and this does nothing.
	 */
	public void stopIfTargetReached(){
		
		// pauseRun() keeps isRunning true, so a paused session is still checked and can still end
		// here.
		if(isRunning){
			// Example: an event distance of "5" and a workout distance of "5.02" km gives 5.0 <=
			// 5.02, so runningStop() runs. Both strings are parsed with Float.valueOf.
			if ("MULTI_PLAYER".equalsIgnoreCase(
					mIntent.getStringExtra(RUNNING_EVENT))
					&& (RunningSharedProvider.getInstance().getWorkoutType()
							.equals("CYCLE") || RunningSharedProvider
							.getInstance().getWorkoutType().equals("RUN"))
					&& (Float.valueOf(EventSharedPreferencesProvider
							.getInstance().getDistance()) <= Float
							.valueOf(RunningSharedProvider.getInstance()
									.getWorkoutDistanceKm()))) {
				Utils.appendLog("stopIfTargetReached() - stopService");
				Utils.appendLog("stopIfTargetReached() - runningStop");
				runningStop();
			} else if ("MULTI_PLAYER"
					.equalsIgnoreCase(getIntent().getStringExtra(RUNNING_EVENT))
					&& RunningSharedProvider.getInstance().getWorkoutType()
							.equals("WALK")
					&& (Float.valueOf(EventSharedPreferencesProvider
							.getInstance().getDistance()) <= Float
							.valueOf(RunningSharedProvider.getInstance()
									.getWalkingStep()))) {
				// Walking compares the target with the step count. With a target of 1000 and
				// exactly 1000 steps, the session ends.
				Utils.appendLog("stopIfTargetReached() - stopService");
				Utils.appendLog("stopIfTargetReached() - runningStop");
				runningStop();
			} else if ("MULTI_PLAYER"
					.equalsIgnoreCase(getIntent().getStringExtra(RUNNING_EVENT))
					&& (RunningSharedProvider.getInstance().getWorkoutType()
							.equals("CYCLE") || RunningSharedProvider
							.getInstance().getWorkoutType().equals("RUN"))
					&& (Float.valueOf(EventSharedPreferencesProvider
							.getInstance().getDistance()) <= Float
							.valueOf(RunningSharedProvider.getInstance()
									.getWorkoutDistanceKm()))) {
				Utils.appendLog("stopIfTargetReached() - stopService");
				Utils.appendLog("stopIfTargetReached() - runningStop");
				runningStop();
			} else if ("CHALLENGE_PLAYER"
					.equalsIgnoreCase(getIntent().getStringExtra(RUNNING_EVENT))
					&& (RunningSharedProvider.getInstance().getWorkoutType()
							.equals("CYCLE") || RunningSharedProvider
							.getInstance().getWorkoutType().equals("RUN"))
					&& "DISTANCE"
							.equalsIgnoreCase(ChallengeSharedPreferencesProvider
									.getInstance().getGoalType())
					&& ((Float.valueOf(ChallengeSharedPreferencesProvider
							.getInstance().getDistance()) != 0f) && (Float
							.valueOf(ChallengeSharedPreferencesProvider
									.getInstance().getDistance()) <= Float
									.valueOf(RunningSharedProvider.getInstance()
											.getWorkoutDistanceKm())))) {
				// Example: goal type "distance" and target "10" end the session once 10.0 km or
				// more has been covered. A target of "0" never ends it.
				Utils.appendLog("stopIfTargetReached() - stopService");
				Utils.appendLog("stopIfTargetReached() - runningStop");
				runningStop();
			}
		}
		
	}
	
	/**
	 * Handles the stop button. A plain workout ends at once. An event or challenge ends at once
	 * only when its target is reached; otherwise tracking is halted and the user is asked to
	 * confirm.
	 */
	private void stopRun() {
		
		if(mDialog!=null && mDialog.isShowing())
			mDialog.dismiss();
		
		mBar.setCancelable(false);
		
		if("MULTI_PLAYER".equalsIgnoreCase(getIntent().getStringExtra(RUNNING_EVENT))){
			// Multiplayer running compares kilometres and walking compares steps. Any other type,
			// cycling included, goes to the confirmation branch.
			if(RunningSharedProvider.getInstance().getWorkoutType().equalsIgnoreCase("RUN") && (Float.valueOf(EventSharedPreferencesProvider.getInstance().getDistance()) <= Float.valueOf(RunningSharedProvider.getInstance().getWorkoutDistanceKm()))){
				Utils.appendLog("stopRun() didalam if RunningEvent");
				runningStop();
			} else if(RunningSharedProvider.getInstance().getWorkoutType().equalsIgnoreCase("WALK") && (Float.valueOf(EventSharedPreferencesProvider.getInstance().getDistance()) <= Float.valueOf(RunningSharedProvider.getInstance().getWalkingStep()))){
				runningStop();
			} else {
				Utils.appendLog("stopRun() didalam else RunningEvent");
				// Tracking stops before the dialog appears. Answering "no" calls runningStart(),
				// which restarts the service, while isRunning stays true so back stays blocked
				// meanwhile.
				stopRunService();
				isRunning = true;
				// isShowConfirmation prevents stacking a second dialog. It is reset by the "no"
				// button and when the dialog is closed without an answer.
				if(!isShowConfirmation)
				showDialogStopConfirmation();
		}
		} else if("CHALLENGE_PLAYER".equalsIgnoreCase(getIntent().getStringExtra(RUNNING_EVENT))){
			// In a challenge, both running and walking compare kilometres with the challenge
			// distance.
			if((RunningSharedProvider.getInstance().getWorkoutType().equalsIgnoreCase("RUN") || RunningSharedProvider.getInstance().getWorkoutType().equalsIgnoreCase("WALK")) && (Float.valueOf(ChallengeSharedPreferencesProvider.getInstance().getDistance()) <= Float.valueOf(RunningSharedProvider.getInstance().getWorkoutDistanceKm()))){
				Utils.appendLog("stopRun() didalam if RunningEvent");
				runningStop();
			} else {
				Utils.appendLog("stopRun() didalam else RunningEvent");
				stopRunService();
				isRunning = true;
				if(!isShowConfirmation)
					showDialogStopConfirmation();
			}
		} else {
			runningStop();
		}
		
	}
	
	/**
	 * Starts or resumes tracking. On the first call of a session it also resets the stored values,
	 * stamps the start, posts the notification and sends the start request for the current mode.
	 * Later calls, after a pause or a cancelled stop, only restart the service and the pause
	 * layout.
	 */
	private void runningStart() {
		
		startRunService();
		HomeActivity.isRunning = true;
		if (firstRun) {
			TrackData.getInstance().clearTrackData();
			createNotification();

			/**
			 * Reset SharedProvider Running Value
			 */

			setRunningValue();
			
			final Date date = new Date();
			// Example: a start at 7:05 in the morning is stored as "07:05".
			final SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
			FinishRunContent.currentDate = Utils.getRunningDate(date.getTime());
			FinishRunContent.startTime = format2.format(date);
			FinishRunContent.city = cityLocation;

			// The ids that an earlier workout's start request brought are dropped, so a workout whose
			// start request fails is not finished under them. A challenge's own id stays.
			RunningSharedProvider.getInstance().setChallengeActivityId(0);
			if (getIntent().hasExtra(RUNNING_EVENT)
					&& getIntent().getStringExtra(RUNNING_EVENT)
							.equalsIgnoreCase("MULTI_PLAYER")) {
				RunningSharedProvider.getInstance().setWorkoutActivityId(0);
				// The reply arrives in onCompleted(), which stores the event activity id returned
				// by the server.
				mWorkoutControl.requestStartEventActivity(EventSharedPreferencesProvider.getInstance().getEventId());
			} else if (getIntent().hasExtra(RUNNING_EVENT)
					&& getIntent().getStringExtra(RUNNING_EVENT)
					.equalsIgnoreCase("CHALLENGE_PLAYER")) {
				// The workout activity id currently held by the provider is passed as a string.
				mChallengeControl.startChallenge(String.valueOf(RunningSharedProvider.getInstance().getWorkoutActivityId()));
			} else {
				RunningSharedProvider.getInstance().setWorkoutActivityId(0);
				mWorkoutControl.requestStartActivity();
			}
			Utils.isNeedRefresh = true;
			stop.setVisibility(View.VISIBLE);
			// From here on, runningStart() calls take the resume path, until setRunningValue()
			// runs again.
			firstRun = false;
			
			if (workout_type.equals("Walking") || workout_type.equals("WALK")) {
				Utils.analyticsWalkingWorkout("START");
			} else if (workout_type.equals("Running") || workout_type.equals("RUN")) {
				Utils.analyticsRunningWorkout("START");
			} else if (workout_type.equals("Cycling") || workout_type.equals("CYCLE")) {
				Utils.analyticsCyclingWorkout("START");
			}
		}
		isRunning = true;
		isRunningPause = false;
		playstopLayout.setVisibility(View.GONE);
		pause.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Finishes the session. It clears the running flags, stops the service, records end time,
	 * distance, duration, steps, calories and averages in FinishRunContent, writes the KML track,
	 * checks the user goal and opens the summary screen.
	 */
	public void runningStop() {
		
		HomeActivity.isRunning = false;
		stopUpdates();
		isRunning = false;
		
		if(mDialog!=null && mDialog.isShowing())
			mDialog.dismiss();
		
		if (workout_type.equals("Walking") || workout_type.equals("WALK")) {
			Utils.analyticsWalkingWorkout("STOP");
		} else if (workout_type.equals("Running") || workout_type.equals("RUN")) {
			Utils.analyticsRunningWorkout("STOP");
		} else if (workout_type.equals("Cycling") || workout_type.equals("CYCLE")) {
			Utils.analyticsCyclingWorkout("STOP");
		}
		
		Date endDate = new Date();
		SimpleDateFormat endFormat = new SimpleDateFormat("HH:mm");
	
		FinishRunContent.endTime = endFormat.format(endDate);
		// The distance is taken from the view's current text, not from the provider.
		FinishRunContent.distance = distanceValue.getText().toString();
		FinishRunContent.duration = 
				Utils.getStringTimer(RunningSharedProvider.getInstance().getDurationTimer());
		FinishRunContent.steps=String.valueOf(RunningSharedProvider.getInstance().getWalkingStep());
		FinishRunContent.calorieBurn=RunningSharedProvider.getInstance().getCalorie();
		RunningSharedProvider.getInstance().setWalkingStep(Integer.valueOf(FinishRunContent.steps));

		// Averages are accumulated sums divided by the sample count. Example: a pace sum of 1800
		// over 6 samples gives "300", and a speed sum of 60 over 6 gives 10. When either value is
		// not positive, default texts are used, so there is no division by zero.
		if (RunningSharedProvider.getInstance().getAVGWorkoutSpeed() > 0
				&& RunningSharedProvider.getInstance().getAVGWorkoutPaceCount() > 0) {
			FinishRunContent.avgPace = ""+RunningSharedProvider.getInstance().getAVGWorkoutPace()/
				RunningSharedProvider.getInstance().getAVGWorkoutPaceCount();
			FinishRunContent.avgSpeed = ""+
				Utils.roundDecimal(RunningSharedProvider.getInstance().getAVGWorkoutSpeed()/
				RunningSharedProvider.getInstance().getAVGWorkoutPaceCount(), 2);
		} else {
			FinishRunContent.avgSpeed = getString(R.string.running_default_value);
			FinishRunContent.avgPace = "0";
		}
		
		// An IOException while writing the track is ignored. The path below is still recorded
		// whether or not the file was written.
		try {

			KmlCreator kmlCreator = new KmlCreator();
			
			File kmlFile = kmlCreator.createFile("kml");
			
			if(kmlFile != null) {
				// The folder is made on first use, and the previous workout's track is replaced.
				kmlFile.getParentFile().mkdirs();
				kmlFile.delete();
				kmlCreator.createKmlFile(kmlFile, TrackData.getInstance().getPointArray());
			}
			
		} catch (IOException e) {}

		String file = AppConstant.FILE.KML_PATH + String.format(AppConstant.FILE.KML_FILENAME, "kml");
		FinishRunContent.kmlfileName = file;
		Utils.appendLog("runningStop() - Create KML Sukses");
		
		// Pengecekan goal user
		if(UserSharedPreferencesProvider.getInstance().getUserGoalType() != null){
			// A goal type of "user_goal_flag" or a value of "0.00" counts as no goal. When the
			// goal type is null, archievedGoal keeps its earlier value.
			if(!UserSharedPreferencesProvider.getInstance().getUserGoalType().equals("user_goal_flag") && !"0.00".equals(UserSharedPreferencesProvider.getInstance().getUserGoalValue())){
				if(UserSharedPreferencesProvider.getInstance().getUserGoalType().equalsIgnoreCase("PACE")){
					if(Long.valueOf(UserSharedPreferencesProvider.getInstance().getUserGoalValue()) <= Long.valueOf(FinishRunContent.runnSpace)){
						FinishRunContent.archievedGoal = true;
					} else {
						FinishRunContent.archievedGoal = false;
					}
				} else if(UserSharedPreferencesProvider.getInstance().getUserGoalType().equalsIgnoreCase("DISTANCE")){
					// Example: a distance goal of "5" with 6.2 km covered marks the goal as
					// achieved.
					if(Float.valueOf(UserSharedPreferencesProvider.getInstance().getUserGoalValue()) <= Float.valueOf(RunningSharedProvider.getInstance().getWorkoutDistanceKm())){
						FinishRunContent.archievedGoal = true;
					} else {
						FinishRunContent.archievedGoal = false;
					}
				} else if(UserSharedPreferencesProvider.getInstance().getUserGoalType().equalsIgnoreCase("CALORIE")){
					if(Double.valueOf(UserSharedPreferencesProvider.getInstance().getUserGoalValue()) <= Double.valueOf(FinishRunContent.calorieBurn)){
						FinishRunContent.archievedGoal = true;
					} else {
						FinishRunContent.archievedGoal = false;
					}
				} else if(UserSharedPreferencesProvider.getInstance().getUserGoalType().equalsIgnoreCase("STEPS")){
					if(Long.valueOf(UserSharedPreferencesProvider.getInstance().getUserGoalValue()) <= Long.valueOf(FinishRunContent.steps)){
						FinishRunContent.archievedGoal = true;
					} else {
						FinishRunContent.archievedGoal = false;
					}
				}
			} else {
				FinishRunContent.archievedGoal = false;
			}
		}
		
		// Whichever branch is taken, goFinishRunning() is called; the branches differ only in what
		// they log.
		if(!"MULTI_PLAYER".equalsIgnoreCase(getIntent().getStringExtra(RUNNING_EVENT)) && !"CHALLENGE_PLAYER".equalsIgnoreCase(getIntent().getStringExtra(RUNNING_EVENT))){
			if(RunningSharedProvider.getInstance().getWorkoutActivityId() != 0){
				goFinishRunning();
			} else {
				goFinishRunning();
			}
		} else {
			if(RunningSharedProvider.getInstance().getWorkoutActivityId() != 0){
				Utils.appendLog("runningStop() - Sending data to service");
				goFinishRunning();
			} else {
				Utils.appendLog("runningStop() - Else RunningSharedProvider.getInstance().getRunningActivityId() != 0 ");
				goFinishRunning();
			}
		}

	}
	
	/**
	 * Removes the ongoing notification and the GPS listener, then opens SummaryActivity. It passes
	 * the workout type, the RUNNING_EVENT value if present and a "CLEAR_PREF" extra. finish()
	 * leads to onDestroy(), which stops the tracking service.
	 */
	private void goFinishRunning() {
		
		cancelNotification();
		if(locationManager!=null){
			locationManager.removeGpsStatusListener(gpsListener);
			locationManager.removeUpdates(gpsListener);
		}
		Intent summaryIntent = new Intent(this, SummaryActivity.class);
		summaryIntent.putExtra("workout_type",workout_type);
		if(getIntent().hasExtra(RUNNING_EVENT))
			summaryIntent.putExtra(RUNNING_EVENT, getIntent().getStringExtra(RUNNING_EVENT));
		summaryIntent.putExtra("CLEAR_PREF", "clear");
		startActivity(summaryIntent);
		finish();
	}

	/**
	 * Pauses without ending the session. isRunning stays true, so back stays blocked and target
	 * checks go on. The play/stop layout replaces the pause button, and the service is stopped.
	 * Play resumes through runningStart().
	 */
	private void pauseRun() {
		isRunning = true;
		isRunningPause = true;

		if (workout_type.equals("Walking") || workout_type.equals("WALK")) {
			Utils.analyticsWalkingWorkout("PAUSE");
		} else if (workout_type.equals("Running") || workout_type.equals("RUN")) {
			Utils.analyticsRunningWorkout("PAUSE");
		} else if (workout_type.equals("Cycling") || workout_type.equals("CYCLE")) {
			Utils.analyticsCyclingWorkout("PAUSE");
		}

		pause.setVisibility(View.INVISIBLE);
		stop.setVisibility(View.VISIBLE);

		playstopLayout.setVisibility(View.VISIBLE);
		stopRunService();
	}
	
	/**
	 * Returns the views, the FinishRunContent averages, every metric in RunningSharedProvider, the
	 * location queue and the two stored points in RunningData to their starting values. It is
	 * called on a fresh onCreate() and on the first start of a session.
	 */
	private void setRunningValue() {
		
		distanceValue.setText(R.string.running_default_value);
		timerValue.setText(getString(R.string.dummy_duration_counter));
		speedValue.setText(R.string.running_default_value);
		paceValue.setText(R.string.running_default_value);

		FinishRunContent.avgSpeed = getString(R.string.running_default_value);
		FinishRunContent.avgPace = Utils.getHourTimer(0);
		FinishRunContent.runnSpace = 0;
		
		RunningSharedProvider.getInstance().setAVGWorkoutPace(0);
		RunningSharedProvider.getInstance().setAVGWorkoutPaceCount(0);
		RunningSharedProvider.getInstance().setAVGWorkoutSpeed(0);
		RunningSharedProvider.getInstance().setWorkoutDistanceKm(getString(R.string.running_default_value));
		RunningSharedProvider.getInstance().setStartTimer(0);
		RunningSharedProvider.getInstance().setDurationTimer(0);
		RunningSharedProvider.getInstance().setTimeSwapBuff(0);
		RunningSharedProvider.getInstance().setDurationPost(0);
		RunningSharedProvider.getInstance().setWorkoutSpeed(getString(R.string.running_default_value));
		RunningSharedProvider.getInstance().setWorkoutPace(0);
		RunningSharedProvider.getInstance().setWalkingStep(0);
		RunningSharedProvider.getInstance().setCalorie(getString(R.string.dummy_total_distance));

		LimitedQueue.getInstance().clear();
		RunningData.locationA = null;
		RunningData.locationB = null;
		firstRun = true;
		Utils.appendLog("After setRunningValue");
		Utils.appendLog("Pace: "+RunningSharedProvider.getInstance().getWorkoutPace());
		Utils.appendLog("Speed: "+RunningSharedProvider.getInstance().getWorkoutSpeed());
	}

	/**
	 * Stop confirmation. "Yes" ends the session through runningStop(). "No" dismisses the progress
	 * dialog, clears isShowConfirmation and resumes through runningStart().
	 */
	private void showDialogStopConfirmation() {
		 isShowConfirmation = true;
		AlertDialog.Builder runningDialog = new AlertDialog.Builder(
				getActivity(),
				R.style.AppDialogBaseTheme);
		runningDialog.setTitle(R.string.title_running_confirmation_dialog);
		
		runningDialog
				.setMessage(getString(R.string.message_alert_dialog_stop_running_confirmation));
		runningDialog.setPositiveButton(R.string.button_yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						runningStop();

					}
				});
		runningDialog.setNegativeButton(R.string.button_no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (mBar.isShowing()) {
							mBar.dismiss();
						}
						isShowConfirmation = false;
						runningStart();
					}
				});
		// Closing the dialog by back or a tap outside answers "no" as well.
		runningDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						isShowConfirmation = false;
						runningStart();
					}
				});
		AlertDialog dialog = runningDialog.create();
		dialog.show();
		
		// The message view can be looked up only after show(), since the dialog builds its content
		// when it is first shown.
		TextView mTextView = (TextView) dialog
				.findViewById(android.R.id.message);
		mTextView.setTextSize(getResources().getDimension(R.dimen.font_message_dialog));
	}
	
	/**
	 * The getters below return the views themselves. Those named set... also return the view, and
	 * callers set its text.
	 */
	public TextView getDistanceView() {
		return distanceValue;
	}
	
	public ImageView getIconGps() {
		return gpsStatus;
	}
	
	public String getDurationValue() {
		return timerValue.getText().toString();
	}
	
	private TextView setDurationValue() {
		return timerValue;
	}
	
	public TextView setSpeedValue() {
		return speedValue;
	}

	public TextView setPaceValue() {
		return paceValue;
	}

	/**
	 * Handles the replies to the start requests sent from runningStart(). The tag selects the
	 * reply type, and the id is parsed with Long.parseLong. Run, cycling and generic starts, and
	 * the event starts, store the workout activity id; the challenge start stores the challenge
	 * activity id. The first two groups match the tag ignoring case, the challenge tag only
	 * exactly.
	 */
	@Override
	public void onCompleted(Object obj, String tag) {

		if(mBar!=null && mBar.isShowing())
			mBar.dismiss();
		
		if(tag.equalsIgnoreCase("REQUEST_START_RUN_ACTIVITY") || tag.equalsIgnoreCase("REQUEST_START_CYCLING_ACTIVITY") || tag.equalsIgnoreCase("REQUEST_START_ACTIVITY")){
			// The id is stored only when the reply really is a StartRunningResponse. The other
			// branches cast directly.
			if (obj instanceof StartRunningResponse) {
				StartRunningResponse response = (StartRunningResponse)obj;
				StartRunning responseId = response.getData();
				RunningSharedProvider.getInstance().setWorkoutActivityId(
						Long.parseLong(responseId.getActivityId()));
			}
		} else if(tag.equalsIgnoreCase("REQUEST_START_RUN_EVENT_ACTIVITY") || tag.equalsIgnoreCase("REQUEST_START_CYCLING_EVENT_ACTIVITY") || tag.equalsIgnoreCase("REQUEST_START_WALKING_EVENT_ACTIVITY")){
			EventResponse eventResponse = (EventResponse) obj;
			RunningSharedProvider.getInstance().setWorkoutActivityId(
					Long.parseLong(eventResponse.getEvent().getEventActivityId()));
		} else if(tag.equals("REQUEST_START_CHALLENGE")){
			StartChallengeResponse response = (StartChallengeResponse)obj;
			StartChallenge responseId = response.getData();
			RunningSharedProvider.getInstance().setChallengeActivityId(
						 Long.parseLong(responseId.getChallengeActivityId()));
		}
		
	}

	/**
	 * Error handling is left to Utils.handleError(). The activity ids keep the zero values set in
	 * runningStart().
	 */
	@Override
	public void onError(Object obj, String tag) {
		Utils.handleError(obj, this, tag);
		
		if(mBar!=null && mBar.isShowing())
			mBar.dismiss();
	}

	
	/**
	 * Returns this activity. It serves as the context for the dialogs and for the LocationClient.
	 */
	@Override
	public Activity getActivity() {
		return this;
	}
	
	/**
	 * Posts an ongoing notification that cannot be cleared and that reopens this screen when
	 * tapped. The reopening intent carries no extras, so the new instance sees no WORKOUT or
	 * RUNNING_EVENT.
	 */
	private void createNotification() {
		Intent intent=new Intent(this,RunningActivity.class );
	    // Request code 1 combined with FLAG_CANCEL_CURRENT cancels the pending intent from an
	    // earlier post before a new one is made.
	    PendingIntent pIntent=PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
	 	Notification n=new NotificationCompat.Builder(getBaseContext())
	 				.setContentTitle(getString(R.string.app_name))
	 				.setContentText(getString(R.string.message_notification_running))
	 				.setSmallIcon(R.drawable.s_health)
	 				.setContentIntent(pIntent)
	 				.build();
	    n.flags=Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR;
	    notificationManager.notify(MY_NOTIFICATION_ID, n);
	    
	}
	
	private void cancelNotification() {
		notificationManager.cancel(MY_NOTIFICATION_ID);
	}
	
	/**
	 * Offline warning. Its only button, OK, starts the workout anyway.
	 */
	private void showAlertDialog() {
		AlertDialog.Builder mAlert = new AlertDialog.Builder(getActivity(), 
				R.style.AppDialogBaseTheme);
		mAlert.setTitle(R.string.label_warning);
		mAlert.setMessage(R.string.description_no_internet_on_running);
					mAlert.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									runningStart();
								}
							});
				
				
		mAlert.show();
	}
	
	/**
	 * onPreExecute(), on the UI thread, builds the high-accuracy request and the client. The
	 * background step only calls connect() and returns null, and the city arrives later through
	 * onConnected().
	 */
	private class CityDetectorAsyncTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {

			locRequest = new LocationRequest();
			locRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationClient = new LocationClient(getActivity(),
					RunningActivity.this, RunningActivity.this);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			mLocationClient.connect();

			return null;
		}

		

	}

	/**
	 * Left empty: on a failed connection the city simply stays an empty string.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
	}

	/**
	 * Asks for location updates, whose callback here does nothing. It then geocodes the last known
	 * location to at most one address and stores that address's admin area as the city, in both
	 * the field and the provider. The client is disconnected afterwards whether or not a location
	 * was found.
	 */
	@Override
	public void onConnected(Bundle bundle) {

		mLocationClient.requestLocationUpdates(locRequest, this);
		Location mLocation = mLocationClient.getLastLocation();

		Geocoder gcd = new Geocoder(RunningActivity.this.getActivity(),
				Locale.getDefault());

		if(mLocation != null){
		try {

			List<Address> address = gcd.getFromLocation(
					mLocation.getLatitude(), mLocation.getLongitude(), 1);
			
			if(address!=null && address.size()>0) {
				Address currentLocation = address.get(0);
				cityLocation = currentLocation.getAdminArea();
				RunningSharedProvider.getInstance().setLocation(cityLocation);

			}
			
		} catch (IOException e) {
		}
		}

		mLocationClient.disconnect();
	}
	
	@Override
	public void onDisconnected() {
		
	}

	/**
	 * Left empty: only the single lookup in onConnected() uses the location client.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
		
	}
	
	/**
	 * Updates the GPS status text. Any satellite used in the fix shows "fix" and sets
	 * LocationUtils.gps_fix; otherwise "wait". A STARTED or STOPPED event then overrides the text.
	 */
	private class MyGpsListener implements android.location.GpsStatus.Listener, android.location.LocationListener{

		
		@Override
		public void onGpsStatusChanged(int event) {
			// Each event reads a fresh GPS status and walks its satellites.
			GpsStatus gpsStatus = locationManager.getGpsStatus(null);
			
			if(gpsStatus!=null){
				Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
				
				Iterator<GpsSatellite> sat = satellites.iterator();
				
				// The loop stops at the first satellite used in the fix. Example: [unused, used]
				// first shows "wait", then "fix", and sets gps_fix to true. With no satellites at
				// all, the text stays unchanged.
				while(sat.hasNext()){
					GpsSatellite satellite = sat.next();
					if(satellite.usedInFix()){
						gpsTextStatus.setText(R.string.status_gps_fix);
						LocationUtils.gps_fix=true;
						break;
					} else {
						gpsTextStatus.setText(R.string.status_gps_wait);
						LocationUtils.gps_fix=false;
						
					}
						
				}
			}
			
			// A started or stopped event is applied after the satellite loop, so its text replaces
			// the fix status.
			switch(event){
				case GpsStatus.GPS_EVENT_STARTED :
					gpsTextStatus.setText(R.string.status_running_gps_on);
					break;
					
				case GpsStatus.GPS_EVENT_STOPPED :
					gpsTextStatus.setText(R.string.status_gps_off);
					break;
					
			}
				
		}
		
		

		/**
		 * The location callbacks exist because onResume() registers this object for GPS updates as
		 * well. They do nothing.
		 */
		@Override
		public void onLocationChanged(Location location) {
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
		
	}

}
