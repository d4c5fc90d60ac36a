/*
 * Shows the result of a finished workout, read from the static fields of FinishRunContent and the
 * track points in TrackData, and lets the user tag friends, switch Facebook or Twitter
 * autoposting, share an image, and submit or discard the workout. When the map has loaded, it
 * draws the route and fits the camera to it. The camera change that follows starts a capture one
 * second later, which merges the screen with a map snapshot into a JPEG; the file's path is kept
 * in myPath for sharing and autoposting. OK and back are routed by the static
 * HomeActivity.flagSummary: history, single-run and event-run views just leave, while any other
 * value submits the workout through the workout or challenge control (OK) or asks to discard it
 * (back). The server's answer comes back through onCompleted or onError with a request tag.
 * Success autoposts, logs analytics and closes the screen; failure offers a retry, or hands a
 * saved-run payload to RunningActivityHandler.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.dorbetec.ende.adapter.TagFriendListAdapter;
import com.dorbetec.ende.control.ChallengeControl;
import com.dorbetec.ende.control.FacebookControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.RunningActivityHandler;
import com.dorbetec.ende.control.TwitterControl;
import com.dorbetec.ende.control.WorkoutControlInterface;
import com.dorbetec.ende.control.WorkoutCyclingControl;
import com.dorbetec.ende.control.WorkoutRunningControl;
import com.dorbetec.ende.control.WorkoutWalkingControl;
import com.dorbetec.ende.model.FinishRunContent;
import com.dorbetec.ende.model.TrackData;
import com.dorbetec.ende.provider.CredentialsSharedPreferencesProvider;
import com.dorbetec.ende.provider.EventSharedPreferencesProvider;
import com.dorbetec.ende.provider.RunningSharedProvider;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.AppConstant;
import com.dorbetec.ende.utils.UploadFinishRunning;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as click listener for its views, as map listener, and as IRespControlListener
 * for the Facebook, Twitter and challenge controls, so map events and request answers all arrive
 * on this one instance.
 */
public class SummaryActivity extends Activity implements View.OnClickListener,
		GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapClickListener, IRespControlListener,
		GoogleMap.OnCameraChangeListener {

	/**
	 * Obtained once in initMap from the layout's MapFragment; onMapLoaded draws on it and
	 * captureMapScreen snapshots it.
	 */
	private GoogleMap mMap;
	/**
	 * Set in onMapLoaded to a camera centred on the route bounds.
	 */
	private CameraPosition mPosition;
	/**
	 * Path of the newest composed screenshot, replaced on every capture by a name built from the
	 * current time in milliseconds; shareImage and autoPost attach whatever path is stored when
	 * they run.
	 */
	private String myPath = "";

	private View mView;
	/**
	 * Lets the retry dialog's listener finish this activity.
	 */
	private Activity mActivity = this;
	/**
	 * Receives the payload messages built when the user declines a retry.
	 */
	private RunningActivityHandler mActivityHandler = new RunningActivityHandler(
			this);

	/**
	 * Dismissed in onCompleted and onError only when it is showing.
	 */
	private ProgressDialog mBar;
	private FacebookControl mFacebookControl;
	private TwitterControl mTwitterControl;
	private ChallengeControl mChallengeControl;
	/**
	 * Stays null unless workout_type names walking, running or cycling; in that case sendData does
	 * nothing.
	 */
	private WorkoutControlInterface mWorkoutControl;

	private ImageView shareFb;
	private ImageView shareTwitter;
	private Intent intent;
	/**
	 * Normalised to WALK, RUN or CYCLE by initWorkoutType; it picks the retry tag in sendData and
	 * the verb in getShareText.
	 */
	private String mWorkoutType;
	/**
	 * Records which finish request sendData last made: EVENT, CHALLENGE or NORMAL.
	 */
	private String type = "";
	
	private LinearLayout llMap, llstep, llParent, llShare, llBadges;
	private HorizontalScrollView hsvBadges;
	/**
	 * 8 dp converted to pixels in onCreate, e.g. 16 px on a screen with a density of 2.0.
	 */
	private int mBadgePadding;
	/**
	 * One square size shared by every badge image view.
	 */
	private ViewGroup.LayoutParams lpBadge;
	private ImageView iconActivity;

	/**
	 * Runs setup in a fixed order: views and controls are looked up before initMap and initView
	 * use them. The shared tag name and tag are set to null first, so tags from an earlier workout
	 * don't reach this summary or its share text.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		lpBadge = new ViewGroup.LayoutParams(
				getApplicationContext().getResources()
						.getDimensionPixelSize(R.dimen.badge_profile_max_size),
				getApplicationContext().getResources()
						.getDimensionPixelSize(R.dimen.badge_profile_max_size));

		mBadgePadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
						.getDisplayMetrics());
		setContentView(R.layout.fragment_run_summary);
		intent = getIntent();
		// Only warns with a toast; the screen still builds without a connection.
		checkInternetConnection();
		RunningSharedProvider.getInstance().setTagName(null);
		RunningSharedProvider.getInstance().setTag(null);
		llMap = (LinearLayout) findViewById(R.id.ll_run_summary_map);
		llstep = (LinearLayout) findViewById(R.id.ll_run_summary_steps);
		llParent = (LinearLayout) findViewById(R.id.ll_run_summary_parent);
		llShare = (LinearLayout) findViewById(R.id.ll_run_summary_share);
		llBadges = (LinearLayout) findViewById(R.id.ll_run_summary_badge_list);
		hsvBadges = (HorizontalScrollView) findViewById(R.id.hsv_run_summary_badge_scroll_view);
		shareTwitter = (ImageView) findViewById(R.id.iv_run_summary_twitter_icon);
		shareTwitter.setOnClickListener(this);
		shareFb = (ImageView) findViewById(R.id.iv_run_summary_fb_icon);
		shareFb.setOnClickListener(this);
		mBar = new ProgressDialog(this);
		mTwitterControl = new TwitterControl(this, this, null);
		mFacebookControl = new FacebookControl(this, this, null);
		mChallengeControl = new ChallengeControl(this);

		initMap();
		initView();

		initWorkoutType(intent);
		initSocialSetting();
		initSummaryBadges(intent);
		mView = findViewById(android.R.id.content);

		// The step row is kept only for walking. This check is case sensitive, so only WALK or
		// Walking keep it.
		if (!FinishRunContent.typeRun.equals("WALK")
				&& !FinishRunContent.typeRun.equals("Walking")) {
			llstep.setVisibility(View.GONE);
		}
		setActivityIcon();
	}

	/**
	 * Fills the metric texts from FinishRunContent with every space removed, so "5.2 km" shows as
	 * "5.2km". Then picks the controls for the mode: tag and OK for a new result, the top-bar
	 * share button for history.
	 */
	private void initView() {
		TextView distanceValue = (TextView) this
				.findViewById(R.id.tv_run_summary_distance);
		TextView durationValue = (TextView) this
				.findViewById(R.id.tv_run_summary_run_duration);
		TextView speedValue = (TextView) this
				.findViewById(R.id.tv_run_summary_speed);
		TextView paceView = (TextView) this
				.findViewById(R.id.tv_run_summary_pace);
		TextView dateView = (TextView) this
				.findViewById(R.id.tv_run_summary_date);
		TextView durationView = (TextView) this
				.findViewById(R.id.tv_run_summary_duration);
		TextView calorieView = (TextView) this
				.findViewById(R.id.tv_run_summary_kalori);
		TextView stepsView = (TextView) this
				.findViewById(R.id.tv_run_summary_steps);

		Typeface font = Typeface.createFromAsset(getAssets(),
				"Roboto-Bold.ttf");

		Button btnOk = (Button) findViewById(R.id.bt_run_summary_ok);
		btnOk.setTypeface(font);
		btnOk.setOnClickListener(this);

		LinearLayout btnTag = (LinearLayout) findViewById(R.id.ll_run_summary_tag_action);
		btnTag.setOnClickListener(this);

		ImageButton btnBack = (ImageButton) findViewById(R.id.ib_run_summary_menu_back);
		btnBack.setOnClickListener(this);

		ImageView btnShare = (ImageView) findViewById(R.id.iv_run_summary_other_share_icon);
		btnShare.setOnClickListener(this);

		iconActivity = (ImageView) findViewById(R.id.iv_run_summary_activity_icon);
		
		ImageView btnShareTop = (ImageView) findViewById(R.id.iv_share_btn);
		btnShareTop.setOnClickListener(this);
		
		if (FinishRunContent.distance != null)
			distanceValue.setText(FinishRunContent.distance.replace(" ", ""));

		if (FinishRunContent.duration != null) {
			durationValue.setText(FinishRunContent.duration.replace(" ", ""));
		}

		// Unlike distance, duration and steps, the fields from here on are read with no null
		// check, so they must be filled before this activity starts.
		speedValue.setText(FinishRunContent.avgSpeed.replace(" ", ""));

		// avgPace holds a number as text; it is parsed, formatted by Utils.getHourTimer, and
		// stripped of spaces.
		paceView.setText(Utils.getHourTimer(
				Double.parseDouble(FinishRunContent.avgPace)).replace(" ", ""));

		if (FinishRunContent.steps != null)
			stepsView.setText(FinishRunContent.steps.replace(" ", ""));
		calorieView.setText(FinishRunContent.calorieBurn.replace(" ", ""));

		// Builds the time span, e.g. "07:00 AM" and "07:45 AM" become "07:00AM-07:45AM".
		String totalDuration = FinishRunContent.startTime.replace(" ", "")
				+ "-" + FinishRunContent.endTime.replace(" ", "");

		dateView.setText(FinishRunContent.currentDate);
		durationView.setText(totalDuration);

		Bundle extra = getIntent().getExtras();
		// Extras without RUNNING_EVENT mean a stored workout is being viewed, so tagging and
		// submitting are hidden. No extras at all, or a RUNNING_EVENT extra, mean a new result to
		// submit.
		if (extra != null && extra.getString("RUNNING_EVENT") == null) {
			btnTag.setVisibility(View.GONE);
			btnOk.setVisibility(View.GONE);
			String myExtra = extra.getString("history");
			// For history, sharing moves from the bottom row to the top-bar button.
			if (myExtra != null && myExtra.equalsIgnoreCase("true")) {
				btnTag.setVisibility(View.GONE);
				btnOk.setVisibility(View.GONE);
				llParent.requestLayout();
				btnShareTop.setVisibility(View.VISIBLE);
				llShare.setVisibility(View.GONE);
			}
		} else {
			// Friend selections left in the adapter's static list from an earlier tagging are
			// cleared before a new result is tagged.
			if (TagFriendListAdapter.selectedIds != null) {
				TagFriendListAdapter.selectedIds.clear();
			}
			// getSummaryParams runs here, before initWorkoutType, so it reads workout_type from
			// the intent itself rather than relying on the field.
			Analytics.startAnalytics(getApplicationContext(),
					getSummaryParams(), SummaryActivity.class.getName());
			btnTag.setVisibility(View.VISIBLE);
			btnOk.setVisibility(View.VISIBLE);
			llParent.requestLayout();
			btnShareTop.setVisibility(View.GONE);
			llShare.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Raw workout_type extra, written by both getSummaryParams and initWorkoutType; null while the
	 * extra is absent.
	 */
	private String workoutType;

	/**
	 * Returns TYPE and EVENT_ID for analytics. TYPE is the raw extra, e.g. "Running", not the
	 * normalised RUN.
	 */
	private Map<String, String> getSummaryParams() {
		Map<String, String> params = new HashMap<String, String>();
		if (intent.hasExtra("workout_type")) {
			workoutType = intent.getStringExtra("workout_type");
		}
		params.put("TYPE", workoutType);
		params.put("EVENT_ID", EventSharedPreferencesProvider.getInstance()
				.getEventId());
		return params;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.startFlurry(getApplicationContext());
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.stopAnalytics(getApplicationContext());
	}

	/**
	 * Maps workout_type, ignoring case, to a singleton control and a short code: "walking" gives
	 * WALK and "Run" gives RUN. Any other value leaves both fields unset.
	 */
	private void initWorkoutType(Intent intent) {
		if (intent.hasExtra("workout_type")) {
			workoutType = intent.getStringExtra("workout_type");
			if (workoutType.equalsIgnoreCase("Walking")
					|| workoutType.equalsIgnoreCase("WALK")) {
				mWorkoutControl = WorkoutWalkingControl.getInstance(this);
				mWorkoutType = "WALK";
			} else if (workoutType.equalsIgnoreCase("Running")
					|| workoutType.equalsIgnoreCase("RUN")) {
				mWorkoutControl = WorkoutRunningControl.getInstance(this);
				mWorkoutType = "RUN";
			} else if (workoutType.equalsIgnoreCase("Cycling")
					|| workoutType.equalsIgnoreCase("CYCLE")) {
				mWorkoutControl = WorkoutCyclingControl.getInstance(this);
				mWorkoutType = "CYCLE";
			}
		}
	}

	/**
	 * Loads each badge URL through the shared Volley ImageLoader and appends one image view per
	 * bitmap, in whatever order the loads finish.
	 */
	private void initSummaryBadges(Intent intent) {
		if (intent.hasExtra("badges_url")) {
			String[] badgesUrl = intent.getStringArrayExtra("badges_url");
			if (badgesUrl != null) {
				for (int i = 0; i < badgesUrl.length; i++) {
					if (badgesUrl[i] != null) {
						ApplicationController
								.getInstance()
								.getImageLoader()
								.get(badgesUrl[i], new ImageLoader.ImageListener() {

									@Override
									public void onErrorResponse(VolleyError err) {
									}

									@Override
									public void onResponse(
											ImageLoader.ImageContainer image, boolean arg1) {
										// Volley can call onResponse first with no bitmap while a
										// load is still pending, so only a call that carries a
										// bitmap adds a view.
										if (image.getBitmap() != null) {
											ImageView ivBadge = new ImageView(
													getApplicationContext());
											ivBadge.setImageBitmap(image
													.getBitmap());
											ivBadge.setAdjustViewBounds(true);
											ivBadge.setLayoutParams(lpBadge);
											ivBadge.setScaleType(ImageView.ScaleType.FIT_XY);
											ivBadge.setPadding(mBadgePadding,
													mBadgePadding,
													mBadgePadding,
													mBadgePadding);
											llBadges.addView(ivBadge);
										}
									}
								});
					}
					// The strip becomes visible as soon as the array has any entry, before any
					// image arrives. An extra holding a null or empty array leaves the layout's
					// visibility unchanged.
					hsvBadges.setVisibility(View.VISIBLE);
				}
			}
		} else {
			hsvBadges.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns the summary map into a static preview: gestures and map buttons are off, and a tap
	 * opens MapActivity through onMapClick instead. The loaded and camera callbacks registered
	 * here start the route drawing and the screenshot chain.
	 */
	private void initMap() {
		mMap = ((MapFragment) getFragmentManager().findFragmentById(
				R.id.fg_run_summary_map)).getMap();
		UiSettings settings = mMap.getUiSettings();
		if (settings != null) {
			settings.setAllGesturesEnabled(false);
			settings.setCompassEnabled(false);
			settings.setMyLocationButtonEnabled(false);
			settings.setZoomControlsEnabled(false);
		}
		mMap.setOnMapLoadedCallback(this);
		mMap.setOnMapClickListener(this);
		mMap.setOnCameraChangeListener(this);
	}

	/**
	 * Unlike the step-row check in onCreate, this match ignores case; an unknown typeRun leaves
	 * the layout's icon as it is.
	 */
	private void setActivityIcon() {
		// walking icon
		if (FinishRunContent.typeRun.equalsIgnoreCase("WALK")
				|| FinishRunContent.typeRun.equalsIgnoreCase("Walking"))
			iconActivity.setImageResource(R.drawable.walking_ic);
		// running icon
		else if (FinishRunContent.typeRun.equalsIgnoreCase("RUN")
				|| FinishRunContent.typeRun.equalsIgnoreCase("Running"))
			iconActivity.setImageResource(R.drawable.running_ic);
		// cycling icon
		else if (FinishRunContent.typeRun.equalsIgnoreCase("CYCLE")
				|| FinishRunContent.typeRun.equalsIgnoreCase("Cycling"))
			iconActivity.setImageResource(R.drawable.cycling_ic);

	}

	/**
	 * The bottom share icon and the top-bar share button both open the same share chooser.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_run_summary_ok: {
			okPress();
			break;
		}
		case R.id.ll_run_summary_tag_action: {
			Intent tagIntent = new Intent(this, TagFriendActivity.class);
			tagIntent.putExtra("tag", true);
			startActivity(tagIntent);
			break;
		}
		case R.id.iv_run_summary_fb_icon: {
			toggleFacebookAutopost();
			break;
		}
		case R.id.iv_run_summary_twitter_icon: {
			toggleTwitterAutopost();
			break;
		}
		case R.id.iv_run_summary_other_share_icon: {
			shareImage();
			break;
		}
		case R.id.ib_run_summary_menu_back: {
			backPress();
			break;
		}
		case R.id.iv_share_btn: {
			shareImage();
			break;
		}
		}
	}

	/**
	 * The system back key follows the same rules as the on-screen back button.
	 */
	@Override
	public void onBackPressed() {
		backPress();
	}

	/**
	 * Unlike backPress, it leaves HomeActivity.flagSummary unchanged. In every case it empties the
	 * adapter's static list of tagged friend names.
	 */
	private void okPress() {
		if (HomeActivity.flagSummary.equals("history")) {
			finish();
		} else if (HomeActivity.flagSummary.equals("singlerun")) {
			Intent backHome = new Intent(SummaryActivity.this,
					HomeActivity.class);
			// CLEAR_TOP returns to an existing home screen and closes the activities above it
			// instead of stacking a new copy.
			backHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(backHome);
			finish();
		} else if (HomeActivity.flagSummary.equals("eventrun")) {
			Intent backEvent = new Intent(SummaryActivity.this,
					EventActivity.class);
			backEvent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(backEvent);
			finish();
		} else {
			sendData();
		}
		TagFriendListAdapter.selectedNames = new JSONArray();
	}

	/**
	 * Each leaving branch clears HomeActivity.flagSummary so the next summary starts unflagged.
	 * Any other value asks before throwing away the unsent workout.
	 */
	private void backPress() {
		if (HomeActivity.flagSummary.equals("history")) {
			HomeActivity.flagSummary = "";
			finish();
		} else if (HomeActivity.flagSummary.equals("singlerun")) {
			Intent backHome = new Intent(SummaryActivity.this,
					HomeActivity.class);
			backHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(backHome);
			HomeActivity.flagSummary = "";
			finish();
		} else if (HomeActivity.flagSummary.equals("eventrun")) {
			Intent backEvent = new Intent(SummaryActivity.this,
					EventActivity.class);
			backEvent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(backEvent);
			HomeActivity.flagSummary = "";
			finish();

		} else {
			showDiscardDialog();
		}
	}

	/**
	 * Draws start and finish markers at the first and last track points, adds the whole route as a
	 * 10 px red line, and fits the camera to the route's bounds with 90 px padding. With one
	 * point, both markers share it; with no points, the camera moves to a fixed point at zoom
	 * 3.25. Either move fires onCameraChange, which starts the screenshot.
	 */
	@Override
	public void onMapLoaded() {

		List<LatLng> points = TrackData.getInstance().getPointArray();
		if (points.size() > 0) {
			mMap.addMarker(new MarkerOptions()
					.position(points.get(0))
					.draggable(false)
					.title(getString(R.string.label_start).toUpperCase())
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.map_start)));

			mMap.addMarker(new MarkerOptions()
					.position(points.get(points.size() - 1))
					.draggable(false)
					.title(getString(R.string.label_finish).toUpperCase())
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.map_finish)));

			PolylineOptions polylineOption = new PolylineOptions();
			polylineOption.addAll(points);
			polylineOption.color(Color.RED);
			polylineOption.width(10f);

			mMap.addPolyline(polylineOption);

			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (LatLng point : points) {
				if (point != null) {
					builder.include(point);
				}
			}
			final LatLngBounds bounds = builder.build();
			CameraPosition position = new CameraPosition.Builder()
					.target(bounds.getCenter()).build();
			mPosition = position;
			CameraUpdate mCameraUpdate = CameraUpdateFactory
					.newLatLngBounds(bounds, 90);
			mMap.moveCamera(mCameraUpdate);
		} else {
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					-2.548926, 118.0148634), (float) 3.25));
		}
	}

	@Override
	public void onMapClick(LatLng point) {
		Intent startMap = new Intent(SummaryActivity.this, MapActivity.class);
		startActivity(startMap);
	}

	// combines the summary screen and the map snapshot into one image file
	public void captureMapScreen(final int x, final int y) {

		// Runs once the map has rendered its snapshot: the content view's drawing cache becomes
		// the base image, and the snapshot is drawn over the map area.
		GoogleMap.SnapshotReadyCallback callBack1 = new GoogleMap.SnapshotReadyCallback() {

			Bitmap bitmapSummary;
			Bitmap canvasDeft;
			Canvas myCanvas;
			OutputStream outputStream;

			@Override
			public void onSnapshotReady(Bitmap mapSnap) {

				// The drawing cache is enabled only for this capture and turned off again
				// afterwards, also when writing the file fails.
				mView.setDrawingCacheEnabled(true);
				mView.buildDrawingCache();
				try {
					// get screenshot of summary screen
					bitmapSummary = mView.getDrawingCache();

					// define canvas with the size of the summary screenshot
					canvasDeft = Bitmap.createBitmap(bitmapSummary.getWidth(),
							bitmapSummary.getHeight(), bitmapSummary.getConfig());
					// Drawing onto a new bitmap of the same size and config leaves the view's
					// cache bitmap untouched.
					myCanvas = new Canvas(canvasDeft);
					myCanvas.drawBitmap(bitmapSummary, 0f, 0f, null);

					Display display = getWindowManager().getDefaultDisplay();

					Point size = new Point();
					display.getSize(size);
					// The snapshot is centred across the display width: a 1080 px display and a
					// 1000 px snapshot put its left edge at 40 px. Its top is the map's on-screen
					// y minus the status bar height, because getLocationOnScreen counts from the
					// top of the screen and the content image starts below the status bar.
					int width = size.x;

					// draw map to canvas from map screenshot
					myCanvas.drawBitmap(mapSnap,
							(width - mapSnap.getWidth()) / 2,
							y - Utils.getStatusBarHeight(getApplicationContext()),
							null);

					// myPath is updated before the file is written, so it names the new file even
					// if the write below fails.
					myPath = AppConstant.FILE.SCREEN_SHOT_PATH
							+ System.currentTimeMillis() + ".jpeg";
					File imageFile = new File(myPath);
					// The screenshot folder is made on first use.
					imageFile.getParentFile().mkdirs();

					outputStream = new FileOutputStream(imageFile);
					// Saves as JPEG at quality 90.
					canvasDeft.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
					outputStream.flush();
					outputStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mView.setDrawingCacheEnabled(false);
			}
		};
		// The snapshot is produced asynchronously; the file exists only after onSnapshotReady has
		// finished.
		mMap.snapshot(callBack1);
	}

	/**
	 * Copies the stored autopost flags onto the activated state of the two icons; whether the
	 * accounts are connected is not checked here.
	 */
	private void initSocialSetting() {
		if (UserSharedPreferencesProvider.getInstance()
				.getAutopostFacebook() == true)
			shareFb.setActivated(true);
		else
			shareFb.setActivated(false);

		if (UserSharedPreferencesProvider.getInstance().getAutopostTwitter() == true)
			shareTwitter.setActivated(true);
		else
			shareTwitter.setActivated(false);

	}

	/**
	 * Sends the last screenshot through the system chooser with a fixed share line and the global
	 * hashtag. The read-URI flag lets the receiving app open the image. The analytics event
	 * depends on RUNNING_EVENT, and no event is sent when that extra is absent.
	 */
	public void shareImage() {
		getShareText();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		String myUri = this.myPath;
		Uri imageUri = Uri.fromFile(new File(myUri));
		intent.putExtra(Intent.EXTRA_STREAM, imageUri);
		intent.putExtra(
				Intent.EXTRA_TEXT,
				"I'm doing workout using S Fit. Get it at http://www.fitness-app.example"
						+ " #" + HomeActivity.globalHashtag);

		if (getIntent() != null && getIntent().hasExtra("RUNNING_EVENT")) {
			if (getIntent().getStringExtra("RUNNING_EVENT")
					.equalsIgnoreCase("CHALLENGE_PLAYER"))
				Analytics.onClickAnalytic("BUTTON_SHARE_CHALLENGE_SUMMARY",
						null);
			else if (getIntent().getStringExtra("RUNNING_EVENT")
					.equalsIgnoreCase("MULTI_PLAYER"))
				Analytics.onClickAnalytic("BUTTON_SHARE_EVENT_SUMMARY", null);
			else
				Analytics.onClickAnalytic("BUTTON_SHARE_SUMMARY_OTHERS", null);
		}
		startActivity(Intent.createChooser(intent,
				getString(R.string.title_share_chooser)));
	}

	private void checkInternetConnection() {
		if (!Utils.isNetworkAvailable(this))
			Toast.makeText(this,
					getResources().getString(R.string.no_internet),
					Toast.LENGTH_SHORT).show();

	}

	/**
	 * Takes the map container's top edge on screen and its height; captureMapScreen places the
	 * snapshot by the top edge.
	 */
	private void getScreen() {
		int[] location = new int[2];
		// Get the x, y location and store it in the location[] array
		// location[0] = x, location[1] = y.
		llMap.getLocationOnScreen(location);
		int x = llMap.getHeight();
		int y = location[1];
		captureMapScreen(x, y);
	}

	/**
	 * Posts the share text and the screenshot to each network whose autopost flag is on and whose
	 * account is connected; a flag alone is not enough. It is called only from onCompleted, after
	 * a finish request succeeds.
	 */
	private void autoPost() {
		if (UserSharedPreferencesProvider.getInstance()
				.getAutopostFacebook() == true
				&& CredentialsSharedPreferencesProvider.getInstance()
						.isConnectedToFacebook()) {
			mFacebookControl.updateStatusWithMedia(getShareText(), new File(
					myPath));
			Analytics.onClickAnalytic("BUTTON_SHARE_SUMMARY_FACEBOOK", null);
		}
		if (UserSharedPreferencesProvider.getInstance().getAutopostTwitter() == true
				&& CredentialsSharedPreferencesProvider.getInstance()
						.isConnectedToTwitter()) {
			mTwitterControl.updateStatusWithMedia(getShareText(), new File(
					myPath));
			Analytics.onClickAnalytic("BUTTON_SHARE_SUMMARY_TWITTER", null);
		}
	}

	/**
	 * Turning autopost off always works. Turning it on needs a connected account; otherwise the
	 * settings prompt opens and the flag stays off.
	 */
	private void toggleFacebookAutopost() {
		if (UserSharedPreferencesProvider.getInstance()
				.getAutopostFacebook()) {
			shareFb.setActivated(false);
			UserSharedPreferencesProvider.getInstance().setAutopostFacebook(
					false);
		} else {
			if (!CredentialsSharedPreferencesProvider.getInstance()
					.isConnectedToFacebook()) {
				showSettingsDialog();
			} else {
				shareFb.setActivated(true);
				UserSharedPreferencesProvider.getInstance()
						.setAutopostFacebook(true);
			}
		}

	}

	/**
	 * Same rules as toggleFacebookAutopost, applied to Twitter.
	 */
	private void toggleTwitterAutopost() {
		if (UserSharedPreferencesProvider.getInstance().getAutopostTwitter()) {
			shareTwitter.setActivated(false);
			UserSharedPreferencesProvider.getInstance().setAutopostTwitter(
					false);
		} else {
			if (!CredentialsSharedPreferencesProvider.getInstance()
					.isConnectedToTwitter()) {
				showSettingsDialog();
			} else {
				shareTwitter.setActivated(true);
				UserSharedPreferencesProvider.getInstance().setAutopostTwitter(
						true);
			}
		}
	}

	/**
	 * The seven tags cover the single-run, event and challenge finish requests; answers with any
	 * other tag only dismiss the progress dialog.
	 */
	@Override
	public void onCompleted(Object obj, String tag) {

		if (mBar != null && mBar.isShowing())
			mBar.dismiss();
		if (tag.equalsIgnoreCase("REQUEST_FINISH_RUN_ACTIVITY")
				|| tag.equalsIgnoreCase("REQUEST_FINISH_CYCLING_ACTIVITY")
				|| tag.equalsIgnoreCase("REQUEST_FINISH_ACTIVITY")
				|| tag.equalsIgnoreCase("REQUEST_FINISH_RUN_EVENT_ACTIVITY")
				|| tag.equalsIgnoreCase("REQUEST_FINISH_RUN_CYCLING_ACTIVITY")
				|| tag.equalsIgnoreCase("REQUEST_FINISH_RUN_WALKING_ACTIVITY")
				|| tag.equalsIgnoreCase("REQUEST_FINISH_CHALLENGE")) {
			autoPost();
			String type = FinishRunContent.typeRun;
			String autopost = "NONE";
			// Builds the autopost label from the stored flags: both on gives "FACEBOOK, TWITTER",
			// neither gives "NONE". It reflects the flags, not whether a post was actually made.
			if (UserSharedPreferencesProvider.getInstance()
					.getAutopostFacebook()) {
				autopost = "FACEBOOK";
			}
			if (UserSharedPreferencesProvider.getInstance().getAutopostTwitter()) {
				if ("FACEBOOK".equals(autopost))
					autopost += ", TWITTER";
				else
					autopost = "TWITTER";
			}
			String tag1 = RunningSharedProvider.getInstance().getTag();
			String goalType = UserSharedPreferencesProvider.getInstance()
					.getUserGoalType();
			String location = FinishRunContent.city;
			Utils.analyticsSummaryWorkout(type, autopost, tag1, goalType,
					location, type);
			// The screen closes only after one of the finish requests succeeds.
			finish();
		}
	}

	/**
	 * Every error first goes to Utils.handleError. A retry dialog follows only for a finish tag,
	 * and only while Utils.isExpired is false.
	 */
	@Override
	public void onError(Object obj, String tag) {
		Utils.handleError(obj, this, tag);
		if (mBar != null && mBar.isShowing())
			mBar.dismiss();

		if ((tag.equalsIgnoreCase("REQUEST_FINISH_RUN_ACTIVITY")
				|| tag.equalsIgnoreCase("REQUEST_FINISH_CYCLING_ACTIVITY")
				|| tag.equalsIgnoreCase("REQUEST_FINISH_ACTIVITY")
				|| tag.equalsIgnoreCase("REQUEST_FINISH_RUN_EVENT_ACTIVITY")
				|| tag.equalsIgnoreCase("REQUEST_FINISH_RUN_CYCLING_ACTIVITY")
				|| tag.equalsIgnoreCase("REQUEST_FINISH_RUN_WALKING_ACTIVITY")
				|| tag.equalsIgnoreCase("REQUEST_FINISH_CHALLENGE"))
				&& !Utils.isExpired) {
			showRetrySendingDataPopup(tag);
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Chooses the finish request from RUNNING_EVENT: MULTI_PLAYER submits to the stored event,
	 * CHALLENGE_PLAYER finishes the challenge, and anything else finishes a normal workout. Every
	 * branch needs a non-zero workout activity id, and the answer returns through onCompleted or
	 * onError.
	 */
	private void sendData() {
		if (mWorkoutControl != null) {
			if (getIntent().getStringExtra("RUNNING_EVENT")
					.equalsIgnoreCase("MULTI_PLAYER")) {
				if (RunningSharedProvider.getInstance().getWorkoutActivityId() != 0) {
					type = "EVENT";
					mWorkoutControl.requestFinishEventActivity(
							EventSharedPreferencesProvider.getInstance()
									.getEventId(),
							FinishRunContent.kmlfileName);
				}
			} else if (getIntent().getStringExtra("RUNNING_EVENT")
					.equalsIgnoreCase("CHALLENGE_PLAYER")) {
				if (RunningSharedProvider.getInstance().getWorkoutActivityId() != 0) {
					type = "CHALLENGE";
					mChallengeControl.finishChallenge(String
							.valueOf(RunningSharedProvider.getInstance()
									.getWorkoutActivityId()),
							FinishRunContent.kmlfileName);
				}
			} else {
				String tag = null;
				if (RunningSharedProvider.getInstance().getWorkoutActivityId() != 0) {
					type = "NORMAL";
					mWorkoutControl
							.requestFinishActivity(FinishRunContent.kmlfileName);
				} else {
					if (mWorkoutType != null) {
						if (mWorkoutType.equalsIgnoreCase("RUN")) {
							tag = "REQUEST_FINISH_RUN_ACTIVITY";
						} else if (mWorkoutType.equalsIgnoreCase("CYCLE")) {
							tag = "REQUEST_FINISH_CYCLING_ACTIVITY";
						} else if (mWorkoutType.equalsIgnoreCase("WALK")) {
							tag = "REQUEST_FINISH_ACTIVITY";
						}
						if (tag != null) {
							showRetrySendingDataPopup(tag);
						}
					}
				}
			}
		}
	}

	/**
	 * Sorts the tag into a single run, a challenge, or, for every other tag, an event. That choice
	 * sets both the message shown and the payload saved if the user declines.
	 */
	private void showRetrySendingDataPopup(String tag) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,
				R.style.AppDialogBaseTheme);
		alertDialog
				.setTitle(getResources().getString(R.string.label_warning));

		String DESCRIPTION = "";
		final String s;
		if (tag.equalsIgnoreCase("REQUEST_FINISH_RUN_ACTIVITY")
				|| tag.equalsIgnoreCase("REQUEST_FINISH_CYCLING_ACTIVITY")
				|| tag.equalsIgnoreCase("REQUEST_FINISH_ACTIVITY")) {
			DESCRIPTION = getResources()
					.getString(
							R.string.DESCRIPTION_SINGLE_RUN_SENDING_DATA_FAILED);
			s = "not_event";
		} else if (tag.equalsIgnoreCase("REQUEST_FINISH_CHALLENGE")) {
			DESCRIPTION = getResources()
					.getString(
							R.string.DESCRIPTION_SINGLE_RUN_SENDING_DATA_FAILED);
			s = "challange";
		} else {
			DESCRIPTION = getResources()
					.getString(
							R.string.DESCRIPTION_EVENT_RUN_SENDING_DATA_FAILED);
			s = "event";
		}

		// Setting Dialog Message
		alertDialog.setMessage(DESCRIPTION);

		alertDialog.setPositiveButton(getResources()
				.getString(R.string.button_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Yes resends through sendData, whose answer again reaches onCompleted or
						// onError.
						sendData();
					}
				});

		alertDialog.setNegativeButton(getResources().getString(
				R.string.button_no), new DialogInterface.OnClickListener() {
			// No saves the run data through RunningActivityHandler when a workout activity id
			// exists, then closes the screen in every case.
			public void onClick(DialogInterface dialog, int which) {

				if (RunningSharedProvider.getInstance().getWorkoutActivityId() != 0) {

					JSONObject jObj = new JSONObject();

					if (s == "not_event") {
						jObj = UploadFinishRunning
								.uploadFinishNEvent(FinishRunContent.kmlfileName);
						// An unreadable track gives no payload, so nothing is kept for a later upload.
						if (jObj == null) {
							mActivity.finish();
							return;
						}

						Message msg = Message.obtain();
						// The what codes for a single run, a challenge and an event tell
						// RunningActivityHandler which payload follows. obj is a two-item array:
						// the JSON payload, then the id the sync answer lists when it is stored.
						msg.what = RunningActivityHandler.WHAT_SAVE_RUN_DATA;

						long myActID = RunningSharedProvider.getInstance()
								.getWorkoutActivityId();
						
						String[] myContent = {jObj.toString(), "" + myActID};

						msg.obj = myContent;
						mActivityHandler.sendMessage(msg);

					} else {
						if (s == "challange") {

							jObj = UploadFinishRunning
									.uploadFailedFinishChallange(FinishRunContent.kmlfileName);

							Message msg = Message.obtain();
							msg.what = RunningActivityHandler.WHAT_SAVE_CHALLANGE_RUN_DATA;

							// The challenge payload carries the challenge activity id, not the
							// workout activity id used by the other two.
							long myActID = RunningSharedProvider.getInstance()
									.getChallengeActivityId();
							
							String[] myContent = {jObj.toString(), "" + myActID};
							msg.obj = myContent;
							mActivityHandler.sendMessage(msg);

						} else {

							jObj = UploadFinishRunning
									.uploadFailedFinishEvent(FinishRunContent.kmlfileName);

							Message msg = Message.obtain();
							msg.what = RunningActivityHandler.WHAT_SAVE_EVENT_RUN_DATA;
							
							String[] myContent = {jObj.toString(), "" + RunningSharedProvider
									.getInstance().getWorkoutActivityId()};
							msg.obj = myContent;
							mActivityHandler.sendMessage(msg);

						}
					}
				}
				mActivity.finish();
			}
		});

		AlertDialog mDialog = alertDialog.create();
		// Nothing is shown once the activity is finishing. The message view is looked up only
		// after show(), when the dialog's views exist.
		if (!isFinishing()) {
			mDialog.show();
			TextView mTextView = (TextView) mDialog
					.findViewById(android.R.id.message);
			mTextView
					.setTextSize(getResources().getDimension(
							R.dimen.font_message_dialog));
		}
	}

	/**
	 * Opens the settings screen in social-media mode with request code 123; onActivityResult reads
	 * its answer.
	 */
	private void showSettingsDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,
				R.style.AppDialogBaseTheme);

		// Setting Dialog Title
		alertDialog.setTitle(getResources().getString(
				R.string.label_not_connected));

		alertDialog.setMessage(getResources().getString(
				R.string.label_not_connected_question));

		alertDialog.setPositiveButton(getResources()
				.getString(R.string.button_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent settings = new Intent(SummaryActivity.this,
								SettingActivity.class);
						settings.putExtra("SOCIALMEDIA", true);
						startActivityForResult(settings, 123);
					}
				});

		alertDialog.setNegativeButton(getResources().getString(
				R.string.button_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Showing Alert Message
		AlertDialog dialog = alertDialog.create();
		dialog.show();
	}

	/**
	 * Yes closes the screen without submitting anything or saving the run data.
	 */
	private void showDiscardDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,
				R.style.AppDialogBaseTheme);

		// Setting Dialog Title
		alertDialog.setTitle(getResources().getString(
				R.string.label_discard_workout));

		alertDialog.setMessage(getResources().getString(
				R.string.label_discard_workout_question));

		alertDialog.setPositiveButton(getResources()
				.getString(R.string.button_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SummaryActivity.this.finish();
					}
				});

		alertDialog.setNegativeButton(getResources().getString(
				R.string.button_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Showing Alert Message
		AlertDialog dialog = alertDialog.create();
		dialog.show();
	}

	/**
	 * On RESULT_OK from the settings screen, a true TWITTER or FACEBOOK extra toggles that
	 * autopost. When the flag was off and the account is now connected, the toggle switches it on.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (requestCode == 123 && resultCode == RESULT_OK) {
			if (data.hasExtra("TWITTER")
					&& data.getBooleanExtra("TWITTER", false)) {
				toggleTwitterAutopost();
			}
			if (data.hasExtra("FACEBOOK")
					&& data.getBooleanExtra("FACEBOOK", false)) {
				toggleFacebookAutopost();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Parses the stored tag names as a JSON array of strings. ["a","b","c"] gives "a and 2 others
	 * " with a trailing space, one name gives just that name, and a null, missing or empty value
	 * gives an empty string.
	 */
	private String getTaggedFriends() {

		Gson gson = new Gson();
		String tag[] = gson.fromJson(RunningSharedProvider.getInstance()
				.getTagName(), String[].class);

		if (tag == null || tag.length == 0) {
			return "";
		} else if (tag.length > 1) {
			return tag[0] + " and " + (tag.length - 1) + " others ";
		} else {
			return tag[0];
		}
	}

	/**
	 * Builds the text posted by autoPost. For example, a workout text W, distance 5.2, one tagged
	 * name "a" and location "Town" give "I W 5.2 km with a at Town " followed by a space, the
	 * share label and "#" plus the global hashtag. With an unknown or null type the verb is empty,
	 * giving "I  5.2 km".
	 */
	private String getShareText() {

		final String pattern = "I %s %s km with %s";

		final String patternWithoutTag = "I %s %s km";

		String workout = "";

		if (mWorkoutType != null) {
			if (mWorkoutType.equalsIgnoreCase("RUN")) {
				workout = ApplicationController.getContexts().getResources()
						.getString(R.string.finish_running);
			} else if (mWorkoutType.equalsIgnoreCase("CYCLE")) {
				workout = ApplicationController.getContexts().getResources()
						.getString(R.string.finish_cycling);
			} else if (mWorkoutType.equalsIgnoreCase("WALK")) {
				workout = ApplicationController.getContexts().getResources()
						.getString(R.string.finish_walking);
			}
		}

		String withOrWithoutTag;

		if (!getTaggedFriends().equalsIgnoreCase("")) {
			withOrWithoutTag = String.format(pattern, workout,
					FinishRunContent.distance, getTaggedFriends());
		} else {
			withOrWithoutTag = String.format(patternWithoutTag, workout,
					FinishRunContent.distance);
		}

		String completeShareText = "";

		if (RunningSharedProvider.getInstance().getLocation() != null) {
			completeShareText = withOrWithoutTag
					.concat(" at "
							+ RunningSharedProvider.getInstance()
									.getLocation() + " ");
		} else {
			completeShareText = withOrWithoutTag;
		}

		return completeShareText
				+ " "
				+ getResources().getString(R.string.label_share_text) + " #"
				+ HomeActivity.globalHashtag;
	}

	/**
	 * Each camera change away from (0, 0) schedules another capture after the delay, so several
	 * changes write several files, and myPath names the newest one. A target of exactly (0, 0),
	 * the map's default before onMapLoaded moves it, is ignored.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

		// wait a moment so the map is drawn before taking the screenshot
		LatLng zero = new LatLng(0, 0);
		LatLng target = cameraPosition.target;
		if (!target.equals(zero)) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// onPostExecute runs on the main thread, which getScreen needs to read view
					// positions and request the map snapshot.
					getScreen();
					super.onPostExecute(result);
				}

			}.execute();
		}
	}
}
