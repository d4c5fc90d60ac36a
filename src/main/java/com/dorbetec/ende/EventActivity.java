/*
 * Shows one event from a list of events, lets the user switch between the event's default, info,
 * route and leaderboard screens, and join or start the event. The event list comes from JSON
 * cached in shared preferences or from the server through EventControl. Each server reply returns
 * through onCompleted or onError, keyed by an API name string, and that reply decides which step
 * runs next. The chosen event is held in mEvent with its position in mCurrentIndex, and its user
 * status is held in detailEvent. The join button's icon and its action both depend on those
 * fields. The event poster is loaded as the screen background and is darkened or blurred off the
 * main thread, and sharing sends a screenshot, with a map snapshot drawn over it when the route
 * screen is showing.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.dorbetec.ende.adapter.ImageThumbnailAdapter;
import com.dorbetec.ende.control.EventControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.fragment.FragmentEventDefault;
import com.dorbetec.ende.fragment.FragmentEventInfo;
import com.dorbetec.ende.fragment.FragmentEventLeaderboard;
import com.dorbetec.ende.fragment.FragmentEventRoute;
import com.dorbetec.ende.model.EventDetail;
import com.dorbetec.ende.model.EventDiscount;
import com.dorbetec.ende.model.EventTimeline;
import com.dorbetec.ende.model.response.EventDetailResponse;
import com.dorbetec.ende.model.response.EventDiscountResponse;
import com.dorbetec.ende.model.response.EventListResponse;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.provider.EventSharedPreferencesProvider;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.AppConstant;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.image.ImageEffectUtil;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles clicks for the header and the tab buttons itself, and acts as the EventControl listener,
 * so every API result arrives in onCompleted or onError with the API name that was requested.
 */
public class EventActivity extends FragmentActivity implements View.OnClickListener, IRespControlListener {
	private static final String TAG = EventActivity.class.getSimpleName();

	/**
	 * Background modes passed to updateBackground; the worker task blurs only for BG_BLUR and
	 * darkens for any other value.
	 */
	private static final int BG_ORIGINAL = 0;
	private static final int BG_BLUR = 1;

	public static final int FIRST_PAGE = 0;
	public static final float BIG_SCALE = 0.5f;
	public static final float SMALL_SCALE = 0.4f;
	/**
	 * Works out to about 0.1, the gap between the two scales.
	 */
	public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;
	/**
	 * Brightness offset passed to ImageEffectUtil.setBrightness for every background that is not
	 * blurred.
	 */
	private static final int DEFAULT_BRIGTHNESS = -50;

	private LinearLayout mEventRootLayout, mEventBackLayout, llMap;
	private TextView mEventRouteTextView, mEventInfoTextView,
			mEventJoinTextView, mTotalActivity;
	private ImageView mEventRouteImageView, mEventInfoImageView,
			mEventJoinImageView, mEventBackDividerImageView, mIconTypeActivity;
	private FragmentManager mFragmentManager;
	private FragmentEventDefault mFragmentEventDefault;
	private FragmentEventInfo mFragmentEventInfo;
	private FragmentEventRoute mFragmentEventRoute;
	private FragmentEventLeaderboard mFragmentEventLeaderboard;
	/**
	 * Starts as the "EVENT" intent extra and is swapped for the matching list entry in
	 * updateEvent, so later reads see the server's copy.
	 */
	private EventTimeline mEvent;
	private BitmapDrawable mBg;
	/**
	 * Only the newest task may finish; an earlier one is cancelled so a slower result cannot
	 * overwrite a newer background.
	 */
	private BitmapDrawableWorkerTask mUpdateBackgroundTask;
	/**
	 * Unprocessed poster bitmap from the image loader, used as input for each background task.
	 */
	private Bitmap mOriginalBg;
	private int mCurrentBgType;
	/**
	 * One progress dialog shared by every request path; onCompleted, onError and the broadcast
	 * receiver all dismiss it.
	 */
	private ProgressDialog mBar;
    private ImageThumbnailAdapter thumbAdapter;
    private EventControl mEventControl;
	/**
	 * mCurrentIndex indexes into this list, so it must be filled before updateEvent or any share
	 * action runs.
	 */
	private List<EventTimeline> mEventList;
	public ViewPager mEventViewPager;
	private Gson gson;
	/**
	 * Filled only by a REQUEST_EVENT_STATUS reply; until then joinEvent does nothing.
	 */
	private EventDetail detailEvent;
	private GoogleMap mGoogleMap;

	/**
	 * Listens for local broadcasts filtered on "FIT_FILTER" and dismisses the dialog only when the
	 * ACTION extra is "DISMISS_PROGRESS_BAR".
	 */
	private BroadcastReceiver mDismissProgressBarReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("ACTION");
			if ("DISMISS_PROGRESS_BAR".equals(message)) {
				if (mBar.isShowing()){
					mBar.dismiss();
				}
			}
		}
	};

	
	/**
	 * Set when the route tab is chosen and cleared for info or a new event; decides whether
	 * sharing adds the map snapshot.
	 */
	private boolean isMapFragment = false;

	/**
	 * Copied from the latest status reply that carries an event id; lets an event whose finish
	 * time has passed still be started.
	 */
	private boolean isRunningEnable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		gson = new Gson();

		// Registered before any request is sent so a dismiss broadcast cannot be missed; onDestroy
		// removes it.
		LocalBroadcastManager.getInstance(this).registerReceiver(mDismissProgressBarReceiver, new IntentFilter("FIT_FILTER"));
		
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// May stay null when no extras are passed; updateEvent then falls back to the list
			// entry at mCurrentIndex, which starts at 0.
			mEvent = (EventTimeline) b.getSerializable("EVENT");
		}
		mFragmentManager = getFragmentManager();
		initHeader();
		initComponent();
		mBar = new ProgressDialog(this);
		mEventControl = new EventControl(this, this);
		
		// With no cached list, the screen waits for the server. With a cache, it draws from the
		// cache at once and still asks for a fresh list, which onCompleted then draws again.
		if (DataSharedPreferencesProvider.getInstance()
				.getEventTimeline() == null) {
			mBar.setMessage(getString(R.string.title_get_data));
			if (!mBar.isShowing()) {
				mBar.show();
			}
			mBar.setCancelable(false);
			mEventControl.getEventList();
		} else if (DataSharedPreferencesProvider.getInstance()
				.getEventTimeline() != null) {
			String eventList = DataSharedPreferencesProvider.getInstance()
					.getEventTimeline();
			EventListResponse eventListResponse = gson.fromJson(eventList,
					EventListResponse.class);
			mEventList = eventListResponse.getEventList();
			// An empty cached list skips drawing; the fresh request below still runs and shows the
			// no-event alert if the server list is empty too.
			if (mEventList.size() > 0) {
				// updateEvent must run first because it sets mEvent, which initView and
				// getEventStatus read.
				updateEvent();
				initView();
				initEventIcon();
				getEventStatus(mEvent.getEventId());
			}
			mBar.setMessage(getString(R.string.getting_events));
			mBar.setCancelable(false);
			mBar.show();
			mEventControl.getEventList();
		}
	}

	/**
	 * Back button finishes the activity; the share icon goes through onClick to the share logic.
	 */
	private void initHeader() {
		((TextView) findViewById(R.id.tv_share_title_back))
				.setText(R.string.label_event);
		ImageButton ibHeaderMenu = (ImageButton) findViewById(R.id.ib_share_menu_back);
		ImageView ivShareMenu = (ImageView) findViewById(R.id.iv_share_btn);
		ibHeaderMenu.setOnClickListener(this);
		ivShareMenu.setOnClickListener(this);
	}

	/**
	 * The four fragments are created once here and reused; the isAdded and isVisible checks in the
	 * show methods depend on these same instances.
	 */
	private void initComponent() {
		LinearLayout mEventRouteLayout = (LinearLayout) findViewById(R.id.ll_activity_event_route);
		LinearLayout mEventInfoLayout = (LinearLayout) findViewById(R.id.ll_activity_event_info);
		LinearLayout mEventJoinLayout = (LinearLayout) findViewById(R.id.ll_activity_event_join);
		mEventBackLayout = (LinearLayout) findViewById(R.id.ll_activity_event_back);
		mEventRootLayout = (LinearLayout) findViewById(R.id.ll_activity_event_root);
		mIconTypeActivity = (ImageView) findViewById(R.id.iv_activity_event_type);
        mTotalActivity = (TextView) findViewById(R.id.tv_activity_event_total_event);

		mEventRouteLayout.setOnClickListener(this);
		mEventInfoLayout.setOnClickListener(this);
		mEventJoinLayout.setOnClickListener(this);
		mEventBackLayout.setOnClickListener(this);

		mFragmentEventDefault = new FragmentEventDefault();
		// During onCreate both checks run before the list is parsed, so they only log.
		if (mEventList == null) {
			Log.e(TAG, "EVENT LIST STILL NULL");
		}
		if(mEvent == null){
			Log.e(TAG, "EVENT STILL NULL");
		}

		mFragmentEventInfo = new FragmentEventInfo();
		mFragmentEventRoute = new FragmentEventRoute();
		mFragmentEventLeaderboard = new FragmentEventLeaderboard();
		mEventRouteTextView = (TextView) findViewById(R.id.tv_activity_event_route);
		mEventInfoTextView = (TextView) findViewById(R.id.tv_activity_event_info);
		mEventJoinTextView = (TextView) findViewById(R.id.tv_activity_event_join);
		mEventRouteImageView = (ImageView) findViewById(R.id.iv_activity_event_route);
		mEventInfoImageView = (ImageView) findViewById(R.id.iv_activity_event_info);
		mEventJoinImageView = (ImageView) findViewById(R.id.iv_activity_event_join);
		mEventBackDividerImageView = (ImageView) findViewById(R.id.iv_activity_event_back_divider);

		mEventViewPager = (ViewPager) findViewById(R.id.vp_activity_event);
	}

	/**
	 * Places the default fragment only when the network is available, whether or not mEvent is
	 * set; the transaction is committed even when it holds no change.
	 */
	private void initView() {
		if (Utils.isNetworkAvailable(this)) {
			FragmentTransaction fragmentTransaction = mFragmentManager
					.beginTransaction();
			if (mEvent != null) {
				if (findViewById(R.id.ll_activity_event_frame_event) != null) {
					if (!mFragmentEventDefault.isAdded()) {
						fragmentTransaction
								.replace(R.id.ll_activity_event_frame_event,
										mFragmentEventDefault, "TAG_DEFAULT");
					}
				}
			} else {
				if (findViewById(R.id.ll_activity_event_frame_event) != null) {
					if (!mFragmentEventDefault.isAdded()) {
						fragmentTransaction
								.replace(R.id.ll_activity_event_frame_event,
										mFragmentEventDefault, "TAG_DEFAULT");
					}
				}
			}
			fragmentTransaction.commit();
		} else {
			Toast.makeText(this, getResources().getString(R.string.no_internet),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Puts the default fragment back without a network check; used by the back button and by
	 * updateEvent(int).
	 */
	private void resetView() {
		mFragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		if (findViewById(R.id.ll_activity_event_frame_event) != null) {
			if (!mFragmentEventDefault.isAdded()) {
				fragmentTransaction.replace(
						R.id.ll_activity_event_frame_event,
						mFragmentEventDefault, "TAG_DEFAULT");
			}
		}
		fragmentTransaction.commit();

	}

	/**
	 * Resets only the route and info icons; the join icon is managed by initDefaultButtonImage.
	 */
	private void turnOffGlowButtons() {
		mEventRouteImageView.setImageResource(R.drawable.route_icon_off);
		mEventInfoImageView.setImageResource(R.drawable.info_icon_off);
	}

	/**
	 * Shares a screenshot of the root layout that Utils.takeScreen saves to a file, and sends it
	 * as a file Uri with read permission.
	 */
	private void showShareDialog() {
		Intent intentShare = new Intent(Intent.ACTION_SEND);
		intentShare.setType("image/*");
		intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Uri imageUri = Uri.fromFile(new File(Utils.takeScreen(this,
				findViewById(R.id.ll_activity_event_root))));
		intentShare.putExtra(Intent.EXTRA_STREAM, imageUri);

		if (mFragmentEventLeaderboard == null
				|| mFragmentEventLeaderboard.isVisible()) {
			Analytics.onClickAnalytic(
					"BUTTON_SHARE_EVENT_LEADERBOARD", null);
		} else {
			Analytics.onClickAnalytic(
					"BUTTON_SHARE_EVENT", null);
		}

		// An empty event hashtag falls back to the global hashtag with a "#" added; a non-empty
		// one is appended as it is. For example, an empty tag with global "run" ends the text with
		// "#run".
		if (mEventList.get(mCurrentIndex).getHashTag()
				.equalsIgnoreCase("")) {
			intentShare
					.putExtra(
							Intent.EXTRA_TEXT,
							"I'm doing workout using S Fit. Get it at http://www.fitness-app.example #"
									+ HomeActivity.globalHashtag);
		} else {
			intentShare
					.putExtra(
							Intent.EXTRA_TEXT,
							"I'm doing workout using S Fit. Get it at http://www.fitness-app.example "
									+ mEventList.get(mCurrentIndex)
											.getHashTag());
		}

		startActivity(Intent.createChooser(intentShare,
				getString(R.string.title_share_chooser)));
	}

	/**
	 * Rebuilds through initView only when the default fragment is not already visible.
	 */
	private void showEventDefault() {
		if (mFragmentEventDefault != null && !mFragmentEventDefault.isVisible()) {
			initView();
		}
	}

	/**
	 * Passes the current event as the "EVENT" argument, then shows a non-cancelable progress
	 * dialog; the broadcast receiver above is one path that dismisses it.
	 */
	private void showEventLeaderboard() {
		if (mFragmentEventLeaderboard != null
				&& !mFragmentEventLeaderboard.isVisible()) {
			Bundle b = new Bundle();
			b.putSerializable("EVENT", mEvent);
			mFragmentEventLeaderboard.setArguments(b);
			FragmentTransaction fragmentTransaction = mFragmentManager
					.beginTransaction();
			fragmentTransaction
					.replace(R.id.ll_activity_event_frame_event,
							mFragmentEventLeaderboard);
			fragmentTransaction.commit();

			mBar.setMessage(getResources().getString(R.string.title_get_data));
			mBar.show();
			mBar.setCancelable(false);
		}

	}

	/**
	 * The route icon and bold label are set even when the route fragment is already showing, since
	 * onClick turned them off first.
	 */
	private void showEventRoute() {
		if (mFragmentEventRoute != null && !mFragmentEventRoute.isVisible()) {
			Bundle b = new Bundle();
			b.putSerializable("EVENT", mEvent);
			mFragmentEventRoute.setArguments(b);
			FragmentTransaction fragmentTransaction = mFragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.ll_activity_event_frame_event,
					mFragmentEventRoute);
			fragmentTransaction.commit();
		}
		mEventRouteImageView.setImageResource(R.drawable.route_icon_on);
		mEventRouteTextView.setText(Html.fromHtml("<b>Route</b>"), TextView.BufferType.SPANNABLE);
	}

	/**
	 * Replaces the frame only when the info fragment is neither visible nor added, and passes it
	 * no arguments.
	 */
	private void showEventInfo() {
		if (mFragmentEventInfo != null && !mFragmentEventInfo.isVisible()) {
			if (!mFragmentEventInfo.isAdded()) {
				FragmentTransaction fragmentTransaction = mFragmentManager
						.beginTransaction();
				fragmentTransaction.replace(R.id.ll_activity_event_frame_event,
						mFragmentEventInfo);
				fragmentTransaction.commit();
			}
		}
		mEventInfoImageView.setImageResource(R.drawable.info_icon_on);
		mEventInfoTextView.setText(Html.fromHtml("<b>Info</b>"), TextView.BufferType.SPANNABLE);
	}

	/**
	 * The back bar shows only while the info or route screen is open; onClick hides it first on
	 * every click.
	 */
	private void showEventBack() {
		mEventBackLayout.setVisibility(View.VISIBLE);
		mEventBackDividerImageView.setVisibility(View.VISIBLE);
	}

	private void hideEventBack() {
		mEventBackLayout.setVisibility(View.GONE);
		mEventBackDividerImageView.setVisibility(View.GONE);
	}

	/**
	 * Chooses the action for the join button. Past events show the leaderboard unless the server
	 * still allows running. NOT_JOIN sends a
	 * join request. JOIN, RUNNING and FINISH first check with the server whether running is
	 * allowed. Any other status shows the leaderboard. Nothing happens until a status response has
	 * filled detailEvent.
	 */
	private void joinEvent() {
		if (detailEvent != null && mEvent != null) {
			// Finish date and current time are both epoch milliseconds. For example, an event that
			// finished an hour ago with running disabled goes straight to the leaderboard.
			if (mEvent.getFinishDate() < System.currentTimeMillis() && !isRunningEnable) {
				showEventLeaderboard();
			} else if (detailEvent.getUserStatus().equals(
					"NOT_JOIN")) {
				if (!mBar.isShowing()) {
					mBar.setMessage(getResources().getString(
							R.string.joining_event));
					mBar.setCancelable(false);
					mBar.show();
				}
				// The reply arrives in onCompleted as REQUEST_JOIN_EVENT.
				mEventControl.joinEvent(mEvent.getEventId());
			} else if (detailEvent.getUserStatus().equals(
					"JOIN")
					|| detailEvent.getUserStatus().equals(
							"RUNNING")
					|| detailEvent.getUserStatus().equals(
							"FINISH")) {
				if (!mBar.isShowing()) {
					mBar.setMessage(getResources()
							.getString(R.string.loading));
					mBar.setCancelable(false);
					mBar.show();
				}
				// The reply arrives as CHECK_EVENT_STATUS, which decides whether the running
				// screen is offered.
				mEventControl.checkEventStatusBeforeRun(mEvent.getEventId());
			} else {
				showEventLeaderboard();
			}
		}
	}

	/**
	 * Used by updateEvent(int) to fill the default fragment; mEvent must be set.
	 */
	public String getEventDistance() {
		return mEvent.getDistance();
	}
	
	public String getEventDate(){
		String startDate = Utils.getDate(mEvent.getStartDate());
		String endDate = Utils.getDate(mEvent.getFinishDate());
		// Gives 12-hour times with an English AM/PM marker in the device's time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
		String s;
		// Two timestamps count as the same day when Utils.getDate (the day of the month) gives the
		// same text for both and they are less than a day apart.
		if (startDate.equalsIgnoreCase(endDate) && mEvent.getFinishDate() - mEvent.getStartDate() < 24L * 3600 * 1000) {
			String tanggal = startDate
					+ " "
					+ Utils.getNameOfMonth(
							this.getApplicationContext(),
							mEvent.getStartDate()) + " "
					+ Utils.getYear(mEvent.getStartDate());
			String jam = sdf.format(new Date(mEvent.getStartDate()))
					+ " - "
					+ sdf.format(new Date(mEvent.getFinishDate()));
			// Same-day result example: newline, then day month year, newline, then "09:00 AM -
			// 11:00 AM"; otherwise the start and the end each get a full date and time on their
			// own line, joined by "- ".
			s = "\n" + tanggal + "\n" + jam;
		} else {
			s = "\n" + startDate
					+ " "
					+ Utils.getNameOfMonth(
							this.getApplicationContext(),
							mEvent.getStartDate())
					+ " "
					+ Utils.getYear(mEvent.getStartDate())
					+ " "
					+ sdf.format(new Date(mEvent.getStartDate()))
					+ "\n- "
					+ endDate
					+ " "
					+ Utils.getNameOfMonth(
							this.getApplicationContext(),
							mEvent.getFinishDate())
					+ " "
					+ Utils.getYear(mEvent.getFinishDate())
					+ " "
					+ sdf.format(new Date(mEvent.getFinishDate()));
		}
		return s;
	}

	/**
	 * Fetches the poster through the shared Volley image loader; an error leaves the current
	 * background in place.
	 */
	private void updateBackground(final int bgType) {

		ImageLoader imageLoader = ApplicationController.getInstance()
				.getImageLoader();
		imageLoader.get(mEvent.getPosterUrl(),
				new ImageLoader.ImageListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response,
							boolean arg1) {

						// Both branches leave mOriginalBg holding the response bitmap, which can
						// be null when the loader answers at once before the image is cached.
						if (mOriginalBg == null) {
							mOriginalBg = response.getBitmap();
						} else if (mOriginalBg != response.getBitmap()) {
							mOriginalBg = response.getBitmap();
						}
						// A null bitmap starts no task, so the early callback is ignored and the
						// later one with the real image does the work.
						if (mOriginalBg != null) {
							if (mUpdateBackgroundTask != null) {
								mUpdateBackgroundTask.cancel(true);
							}
							mUpdateBackgroundTask = new BitmapDrawableWorkerTask(
									mEventRootLayout, bgType);
							mUpdateBackgroundTask
									.execute(new Bitmap[] { mOriginalBg });
							// Recorded only when a task actually starts.
							mCurrentBgType = bgType;
						}
					}
				});
	}

	/**
	 * Every click first dims the route and info icons and hides the back bar, so only the chosen
	 * tab lights up again.
	 */
	@Override
	public void onClick(View v) {
		turnOffGlowButtons();
		hideEventBack();
		switch (v.getId()) {
		case R.id.ll_activity_event_back:
			// Back returns to the default fragment and the darkened, unblurred poster.
			resetView();
			updateBackground(BG_ORIGINAL);
			break;
		case R.id.ll_activity_event_info:
			isMapFragment = false;
			if (Utils.isNetworkAvailable(this)) {
				showEventInfo();
				updateBackground(BG_BLUR);
			} else {
				Toast.makeText(
								this,
								getResources().getString(R.string.no_internet),
								Toast.LENGTH_SHORT).show();
			}
			// The back bar shows even when the network check failed and the fragment was not
			// swapped.
			showEventBack();
			break;
		case R.id.ll_activity_event_route:
			isMapFragment = true;
			if (Utils.isNetworkAvailable(this)) {
				showEventRoute();
				updateBackground(BG_BLUR);
			} else {
				Toast.makeText(
								this,
								getResources().getString(R.string.no_internet),
								Toast.LENGTH_SHORT).show();
			}
			showEventBack();
			break;
		case R.id.ll_activity_event_join:
			joinEvent();
			break;
		case R.id.iv_share_btn:
			// The map snapshot path runs only when the route tab is chosen and its map fragment
			// exists; otherwise a plain layout screenshot is shared.
			if (isMapFragment) {
				if (mFragmentEventRoute.getMapFragment() != null) {
					mGoogleMap = mFragmentEventRoute.getMapFragment().getMap();
					captureMapScreen();
				} else {
					showShareDialog();
				}
			} else {
				showShareDialog();
			}
			break;
		case R.id.ib_share_menu_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 0 is the QR scan result. A "SCAN_RESULT" extra comes from a scanner;
		// without it, the intent data is treated as a gallery image and decoded here.
		if ((requestCode == 0) && (resultCode == Activity.RESULT_OK)) {
			String contents = intent.getStringExtra("SCAN_RESULT");
			if(contents != null) {
				// The scanned text must equal the event's QR code exactly before the join request
				// is sent.
				if (contents.equals(mEvent.getQrCode())) {
					QrCodeVerificationSucceed();
					Log.i(TAG, "QR Code verification success");
				} else {
					Toast.makeText(this, R.string.label_qr_scan_failed, Toast.LENGTH_SHORT).show();
					Log.i(TAG, "QR Code verification failed");
				}
			}
			else {
			    Uri selectedImage = intent.getData();
				String resultQRcode = scanQrCodeFromGallery(selectedImage);
				if(resultQRcode.equals(mEvent.getQrCode())){
					QrCodeVerificationSucceed();
					Log.i(TAG, "QR Code verification success");
				}
				else{
					Toast.makeText(this, R.string.label_qr_scan_failed, Toast.LENGTH_SHORT).show();
					Log.i(TAG, "QR Code verification failed");
				}
			}
		} else if ((requestCode == 0) && (resultCode == Activity.RESULT_CANCELED)) {
			Toast.makeText(this, R.string.label_qr_scan_cancelled, Toast.LENGTH_SHORT).show();
			Log.i(TAG, "QR Code scan is cancel");
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Sends the same join request as the join button, so the reply is handled under
	 * REQUEST_JOIN_EVENT; no progress dialog is shown here.
	 */
	private void QrCodeVerificationSucceed() {
		mEventControl.joinEvent(mEvent.getEventId());
	}

	/**
	 * The adapter also listens for page changes. An offscreen limit of 5 keeps up to five pages
	 * alive on each side of the current one.
	 */
	private void initEventIcon() {
	    thumbAdapter = new ImageThumbnailAdapter(this,
	            getSupportFragmentManager(), mEventList);
	    int margin = Utils.getWidthViewPager(getActivity());
	    mEventViewPager.setPageMargin(margin);
	    mEventViewPager.setAdapter(thumbAdapter);
	    mEventViewPager.setOnPageChangeListener(thumbAdapter);
	    mEventViewPager.setOffscreenPageLimit(5);
	    // Starts at the first page; after a server list arrives, onCompleted scrolls to
	    // mCurrentIndex through updatePosition.
	    mEventViewPager.setCurrentItem(0);
	}
	
	/**
	 * Finds the passed event by id and uses the list's copy. For example, with ids [A, B, C] and
	 * mEvent B, mEvent becomes the list's B and mCurrentIndex becomes 1. If no id matches, mEvent
	 * and the index stay as they were.
	 */
	private void updateEvent() {
		if(mEvent != null){
			int i = 0;
			for (EventTimeline event : mEventList) {
				if (event.getEventId().equals(mEvent.getEventId())) {
					mEvent = event;
					mCurrentIndex = i;
					break;
				}
				i++;
			}
		} else {
			// With no event from the intent, the entry at mCurrentIndex is used, which is the
			// first one on a fresh start.
			mEvent = mEventList.get(mCurrentIndex);
		}
		getTotalEvent();
		setIconActivity();
		updateBackground(BG_ORIGINAL);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Starts and stops the analytics session with the visible lifetime of the activity.
		Analytics.startFlurry(getApplicationContext());
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.stopAnalytics(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		// Removes the receiver registered in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mDismissProgressBarReceiver);
		super.onDestroy();
	}

	/**
	 * Event fields sent with the analytics start in updateEvent(int).
	 */
	private Map<String, String> getEventParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("EVENT_ID", mEvent.getEventId());
		params.put("EVENT_NAME", mEvent.getEventName());
		params.put("ACTIVITY_TYPE", mEvent.getActivityType());
		return params;
	}

	/**
	 * Puts the list size into the formatted label, so three events fill the format's number with
	 * 3; an empty list leaves the text unchanged.
	 */
	private void getTotalEvent() {
		if (mEventList.size() != 0) {
			String mText = String
					.format(this.getApplicationContext().getResources()
							.getString(R.string.event_total_number), mEventList
							.size());
	        mTotalActivity.setText(mText);
		}
	}

	/**
	 * Case-insensitive match; an unknown or null type keeps whatever icon is already shown.
	 */
	private void setIconActivity() {
		if (mEvent.getActivityType() != null) {
			if (mEvent.getActivityType().equalsIgnoreCase(
					"CYCLE")) {
				mIconTypeActivity.setImageResource(R.drawable.cycling_ic_on);
			} else if (mEvent.getActivityType().equalsIgnoreCase(
					"RUN")) {
				mIconTypeActivity.setImageResource(R.drawable.running_ic_on);
			} else if (mEvent.getActivityType().equalsIgnoreCase(
					"WALK")) {
				mIconTypeActivity.setImageResource(R.drawable.walking_ic_on);
			}
		}
	}

	/**
	 * Switches the screen to the event at index, which must be within mEventList. It resets the
	 * background mode and map flag, fills the default fragment's texts, returns to the default
	 * screen, and asks for the new event's status so the join button follows.
	 */
	public void updateEvent(int index) {
		mCurrentIndex = index;
		mCurrentBgType = 0;
		mEvent = mEventList.get(index);
		isMapFragment = false;
		mFragmentEventDefault.setEventName(getEventName());
		mFragmentEventDefault.setEventLocation(getEventLocation());
		mFragmentEventDefault.setEventDistance(mEvent.getActivityType(), getEventDistance());
		mFragmentEventDefault.setEventDate(getEventDate());
		hideEventBack();
		showEventDefault();
		updateBackground(BG_ORIGINAL);
		resetView();
		getEventStatus(mEvent.getEventId());
		setIconActivity();
		Analytics.startAnalytics(getApplicationContext(), getEventParams(),
								EventActivity.class.getName());
		mEventViewPager.invalidate();
	}

	/**
	 * The parameter carries an event id; the reply arrives as REQUEST_EVENT_STATUS.
	 */
	private void getEventStatus(String index) {
		mEventControl.getEventStatus(index);
	}

	@Override
	public void onCompleted(Object o, String apiName) {
		// The message changes first so a dialog still showing reads as updating; the final check
		// below dismisses it in every branch.
		mBar.setMessage(getResources().getString(R.string.title_update_data));

		if (apiName.equals("REQUEST_EVENT_LIST")) {
			if (mBar.isShowing()) {
				mBar.dismiss();
			}
			// The raw reply is cached as JSON so the next onCreate can draw at once from shared
			// preferences.
			DataSharedPreferencesProvider.getInstance().setEventTimeline(
					gson.toJson(o));

			EventListResponse eventListResponse = (EventListResponse) o;
			mEventList = eventListResponse.getEventList();
			if (mEventList.size() > 0) {
				updateEvent();
				initView();
				initEventIcon();
				// Scrolls the pager to the event chosen by updateEvent, since initEventIcon reset
				// it to page 0.
				updatePosition(mCurrentIndex);
				getEventStatus(mEvent.getEventId());
			} else {
				// The alert is non-cancelable and its OK button finishes the activity.
				alertNoEvent();
			}

		} else if (apiName.equals("REQUEST_EVENT_STATUS")) {
			
			EventDetailResponse eventDetailResponse = (EventDetailResponse) o;
			detailEvent = eventDetailResponse.getEvent();
			// isRunningEnable changes only when the reply carries an event id; otherwise it keeps
			// the last value.
			if(detailEvent.getEventId() != null){
				isRunningEnable = detailEvent.getRunningEnable();
			}
			// Redraws the join button now that detailEvent holds the new status.
			initDefaultButtonImage();

		} else if (apiName.equals("REQUEST_JOIN_EVENT")) {
			if (mBar.isShowing()) {
				mBar.dismiss();
			}
			EventDiscountResponse eventDiscountResponse = (EventDiscountResponse) o;
			EventDiscount evenDiscount = eventDiscountResponse
					.getEventDiscount();
			showJoinConfirmation(evenDiscount);
			// Asks for the status again so the join button moves from join to start.
			getEventStatus(mEvent.getEventId());
			analyticsJoinEvent(mEvent.getEventId(), mEvent.getEventName(), mEvent.getActivityType());

		} else if (apiName.equals("CHECK_EVENT_STATUS")){
			
			EventDetailResponse eventDetailResponse = (EventDetailResponse) o;
			EventDetail eventDetail = eventDetailResponse.getEvent();
			if(eventDetail.getEventId() != null){
				if(eventDetail.getRunningEnable() && 
						(eventDetail.getUserStatus().equals("JOIN") 
								|| eventDetail.getUserStatus().equals("RUNNING") 
								|| eventDetail.getUserStatus().equals("FINISH"))){
					// Stores the event id with state 1, and the event's distance, before offering
					// to start, so the running screen can find this event.
					eventProvider.setStatusEventId(mEvent.getEventId(), 1);
					eventProvider.setEventId(mEvent.getEventId());
					eventProvider.setDistance(mEvent.getDistance());
					
					showDialogRunningConfirmation(mEvent.getActivityType());
				}else if(!eventDetail.getRunningEnable()){
					Toast.makeText(this,
							getResources()
									.getString(
											R.string.error_event_not_started),
							Toast.LENGTH_SHORT).show();

				}
			}
			
		}
		
		// Covers the status and check branches, which do not dismiss the dialog themselves.
		if (mBar.isShowing()) {
			mBar.dismiss();
		}
	}

	/**
	 * A non-empty join code adds the discount code to the message; a null or empty one gives the
	 * plain confirmation with the event name.
	 */
	private void showJoinConfirmation(EventDiscount evenDiscount) {
		AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
		mDialog.setTitle(getString(R.string.join_confirmation));
		if (evenDiscount.getJoinCode() != null
				&& !evenDiscount.getJoinCode().isEmpty()) {
			String message = getResources().getString(
					R.string.confirmation_join_event_get_discount)
					+ " "
					+ mEvent.getEventName()
					+ ". "
					+ getString(R.string.your_discount_code)
					+ ": "
					+ evenDiscount.getJoinCode();
			mDialog.setMessage(message);
		} else {
			mDialog.setMessage(getResources().getString(
					R.string.confirmation_join_event)
					+ " " + mEvent.getEventName());
		}
		mDialog.setPositiveButton(
				getResources().getString(R.string.button_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alert = mDialog.create();
		alert.show();
		// The message view exists only after show, so the text size is set after the dialog
		// appears.
		TextView mTextView = (TextView) alert
				.findViewById(android.R.id.message);
		mTextView.setTextSize(getResources().getDimension(
				R.dimen.font_message_dialog));
	}

	/**
	 * Yes starts RunningActivity with the workout type and "MULTI_PLAYER" as the running event; No
	 * only logs.
	 */
	private void showDialogRunningConfirmation(final String workoutType){
		AlertDialog.Builder runningDialog = new AlertDialog.Builder(getActivity(), R.style.AppDialogBaseTheme);
		runningDialog.setTitle(R.string.title_running_confirmation_dialog);
		runningDialog.setMessage(getString(R.string.message_alert_dialog_running_confirmation));
		runningDialog.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent(getActivity(), RunningActivity.class);
				i.putExtra("WORKOUT", workoutType);
				i.putExtra("RUNNING_EVENT", "MULTI_PLAYER");
				startActivity(i);
			}
		});
		runningDialog.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int id) {
		        Log.v(TAG, "CANCEL");
		      }
		    });
		
		AlertDialog dialog = runningDialog.create();
	    dialog.show();
	    TextView mTextView = (TextView) dialog.findViewById(android.R.id.message);
   	 	mTextView.setTextSize(getResources().getDimension(R.dimen.font_message_dialog));
	}

	/**
	 * Dismisses any progress dialog before Utils.handleError reports the failure for the named
	 * API.
	 */
	@Override
	public void onError(Object o, String apiName) {
		if (mBar.isShowing()) {
			mBar.dismiss();
		}
		Utils.handleError(o, this, apiName);
	}


	public String getEventName() {
		return mEvent.getEventName();
	}
	
	public String getActivityType(){
		return mEvent.getActivityType();
	}

	public String getEventDescription() {
		return mEvent.getDescription();
	}

	/**
	 * Prefixes the location label, giving for example "<label>: Central Park".
	 */
	public String getEventLocation() {
		return getString(R.string.label_location) + ": "
				+ mEvent.getLocation();
	}

	/**
	 * Used as the context for dialogs, the pager margin and the running intent.
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Resets all three buttons, then the first matching rule sets the join button. A past event
	 * with running disabled shows the result icon; JOIN shows start; NOT_JOIN shows join; RUNNING
	 * or FINISH shows start only when running is enabled. Any other status keeps the off icon and
	 * the old join text. detailEvent must be non-null, which holds because it is called right
	 * after the status reply sets it.
	 */
	private void initDefaultButtonImage() {
		mEventRouteImageView.setImageResource(R.drawable.route_icon_off);
		mEventInfoImageView.setImageResource(R.drawable.info_icon_off);
		mEventJoinImageView.setImageResource(R.drawable.join_icon_off);

		mEventRouteTextView.setText(R.string.label_event_route);
		mEventInfoTextView.setText(R.string.label_event_info);
		if (mEvent != null) {
			if (mEvent.getFinishDate() < System.currentTimeMillis() && !isRunningEnable) {
				mEventJoinImageView.setImageResource(R.drawable.btn_done);
				mEventJoinTextView.setText(R.string.label_result);
			} else if (detailEvent
					.getUserStatus().equals(
							"JOIN")) {
					setJoinIconByActivityType(mEventJoinImageView, getActivityTypeForId(detailEvent.getEventId()));
				mEventJoinTextView.setText(R.string.label_start);
			} else if (detailEvent
					.getUserStatus()
					.equals("NOT_JOIN")) {
					setJoinIconByActivityType(mEventJoinImageView, getActivityTypeForId(detailEvent.getEventId()));
				mEventJoinTextView.setText(R.string.label_event_join);
			} else if (isRunningEnable
					&& (detailEvent
							.getUserStatus()
							.equals("JOIN") || detailEvent
							.getUserStatus().equals(
									"FINISH")

							|| detailEvent.getUserStatus().equals(
									"RUNNING"))) {
					setJoinIconByActivityType(mEventJoinImageView, getActivityTypeForId(detailEvent.getEventId()));
				mEventJoinTextView.setText(R.string.label_start);
			}
		}
	}

	public void updatePosition(int position) {
        // Animated scroll to the given page.
        mEventViewPager.setCurrentItem(position, true);
    }

	/**
	 * mGoogleMap must already be set, which onClick does just before calling this; the snapshot
	 * arrives later in the callback.
	 */
	public void captureMapScreen() {
	    GoogleMap.SnapshotReadyCallback callback1 = new GoogleMap.SnapshotReadyCallback() {

	        @Override
	        public void onSnapshotReady(Bitmap snapshot) {
	            Bitmap bitmapEvent;
	            Bitmap canvasDeft;
	            mEventRootLayout.setDrawingCacheEnabled(true);
	            mEventRootLayout.buildDrawingCache();
	            try {
	                LinearLayout llGmap = (LinearLayout) findViewById(R.id.ll_event_route_gmap);
	                int[] location = new int[2];
	                llGmap.getLocationOnScreen(location);

	                int mapXLoc = location[0];
	                int mapYLoc = location[1];

	                // The layout is copied into a new bitmap of the same size and config so the
	                // map snapshot can be drawn over it.
	                bitmapEvent = mEventRootLayout.getDrawingCache();
	                canvasDeft = Bitmap.createBitmap(bitmapEvent.getWidth(), bitmapEvent.getHeight(), bitmapEvent.getConfig());
	                Canvas myCanvas = new Canvas(canvasDeft);

	                myCanvas.drawBitmap(bitmapEvent, 0, 0, null);
	                Display display = EventActivity.this.getWindowManager().getDefaultDisplay();
	                Point size = new Point();
	                display.getSize(size);

	                // Map snapshot is drawn over the layout capture at the map's on-screen position
	                myCanvas.drawBitmap(snapshot, mapXLoc, mapYLoc - Utils.getStatusBarHeight(getApplicationContext()), null);
	                File dirPath = new File(
	                        AppConstant.FILE.MAIN_PATH + File.separator + "screenshot");
	                boolean result;
	                result = false;

	                // result is true only when mkdirs created the folder; an existing folder
	                // passes through the exists check instead.
	                if (!dirPath.exists()) {
	                    result = dirPath.mkdirs();
	                }

	                if (result || dirPath.exists()) {
	                    // The file name is the current time in milliseconds, so each capture gets
	                    // a new file; the path is kept in a field for shareImage.
	                    path = AppConstant.FILE.SCREEN_SHOT_PATH
	                            + System.currentTimeMillis() + ".jpeg";
	                    File imageFile = new File(path);
	                    FileOutputStream fileOutputStream = new FileOutputStream(imageFile);

	                    // JPEG at quality 90.
	                    canvasDeft.compress(Bitmap.CompressFormat.JPEG, 90,
	                            fileOutputStream);

	                    fileOutputStream.flush();
	                    fileOutputStream.close();
	                }
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            mEventRootLayout.setDrawingCacheEnabled(false);
	            // Runs whether or not saving succeeded, and uses whatever path currently holds.
	            shareImage();
	        }
	    };
	    mGoogleMap.snapshot(callback1);
	}

	/**
	 * Last screenshot path written by captureMapScreen and read by shareImage; empty before the
	 * first capture.
	 */
	private String path = "";
	/**
	 * Holds the per-event run state written before the running screen is offered.
	 */
	private EventSharedPreferencesProvider eventProvider = EventSharedPreferencesProvider.getInstance();
	/**
	 * Position of mEvent in mEventList; used for the share hashtag and the pager position.
	 */
	private int mCurrentIndex = 0;
    
	/**
	 * Same share flow as showShareDialog, but with the saved map screenshot and a literal chooser
	 * title.
	 */
	public void shareImage() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		String myUri = path;
		Uri imageUri = Uri.fromFile(new File(myUri));
		intent.putExtra(Intent.EXTRA_STREAM, imageUri);

		if (mFragmentEventLeaderboard == null || mFragmentEventLeaderboard.isVisible()) {
			Analytics.onClickAnalytic("BUTTON_SHARE_EVENT_LEADERBOARD", null);
		} else {
			Analytics.onClickAnalytic("BUTTON_SHARE_EVENT", null);
		}
		
		String test = mEventList.get(mCurrentIndex).getHashTag();
		
		if(test.isEmpty()){
			intent.putExtra(Intent.EXTRA_TEXT, "I'm doing workout using S Fit. Get it at http://www.fitness-app.example #" + HomeActivity.globalHashtag);
		} else {
			intent.putExtra(Intent.EXTRA_TEXT, "I'm doing workout using S Fit. Get it at http://www.fitness-app.example " + mEventList.get(mCurrentIndex).getHashTag());
		}
		startActivity(Intent.createChooser(intent, "Select application to Share: "));
	}
	
	/**
	 * Returns the decoded QR text, or an empty string when the image cannot be loaded or holds no
	 * readable QR code.
	 */
	private String scanQrCodeFromGallery(Uri imageuri) {
		String QrCodeText ="";
		try {
			Bitmap bMap = Utils.getThumbnail(getBaseContext(),imageuri);
            if (bMap != null) {
            		int width = bMap.getWidth();
        		    int height = bMap.getHeight();
        		    
		            // One ARGB int per pixel; a 640 by 480 image needs 307200 ints.
		            int[] pixels = new int[width * height];

		            bMap.getPixels(pixels, 0, width, 0, 0, width, height);
		            // The pixels are already copied, so the bitmap can be freed before decoding.
		            bMap.recycle();
		            bMap = null;
		            
		            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		            BinaryBitmap bBitmap = new BinaryBitmap(new HybridBinarizer(source));

		            QRCodeReader reader = new QRCodeReader();
		            try {
						// decode throws when no code is found or the data is damaged; those
						// exceptions are caught below and leave the text empty.
						com.google.zxing.Result result = reader.decode( bBitmap);
						if(result!=null){
							QrCodeText = result.getText();
						}
					} catch (NotFoundException | ChecksumException | FormatException e) {
					}
            } 
		} catch (FileNotFoundException ex) {
            
        } catch (IOException ex) {
           
        }
		return QrCodeText;
	}
	
	public void alertNoEvent() {
	    AlertDialog.Builder noEventDialog = new AlertDialog.Builder(this, R.style.AppDialogBaseTheme);

		noEventDialog.setTitle(R.string.event_list_none_title);
		noEventDialog.setMessage(getString(R.string.event_list_none_message));

		// Non-cancelable, so the user must press OK, which finishes the activity.
		noEventDialog.setCancelable(false);
		noEventDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		        finish();
		    }
		});

		AlertDialog dialog = noEventDialog.create();
		if (!dialog.isShowing()) {
		    dialog.show();
		    TextView mTextView = (TextView) dialog
		            .findViewById(android.R.id.message);
		    mTextView.setTextSize(getResources()
		            .getDimension(R.dimen.font_message_dialog));
		}
	}


	public ImageThumbnailAdapter getThumbAdapter() {
		return thumbAdapter;
	}

	public void setThumbAdapter(ImageThumbnailAdapter thumbAdapter) {
		this.thumbAdapter = thumbAdapter;
	}

	/**
	 * Builds the background drawable off the main thread. It holds the layout only through a weak
	 * reference, so a running task does not keep the layout alive.
	 */
	private class BitmapDrawableWorkerTask extends
			AsyncTask<Bitmap, Void, BitmapDrawable> {

		private final WeakReference<LinearLayout> backgroundViewReference;
		private final WeakReference<Integer> bgType;
		private Bitmap bitmap;

		public BitmapDrawableWorkerTask(LinearLayout backgroundLayout,
				Integer backgroundType) {
			backgroundViewReference = new WeakReference<LinearLayout>(
					backgroundLayout);
			bgType = new WeakReference<Integer>(backgroundType);
		}

		@Override
		protected BitmapDrawable doInBackground(Bitmap... params) {
			bitmap = params[0];
			if (bgType != null) {
				// BG_BLUR gives a blur with radius 20; any other mode, or no mode, gives the
				// darkened image.
				if (BG_BLUR == bgType.get()) {
					return new BitmapDrawable(getResources(),
							ImageEffectUtil.fastblur(bitmap, 20));
				} else {
					return new BitmapDrawable(getResources(),
							ImageEffectUtil.setBrightness(bitmap,
									DEFAULT_BRIGTHNESS));
				}
			} else {
				return new BitmapDrawable(getResources(),
						ImageEffectUtil.setBrightness(bitmap,
								DEFAULT_BRIGTHNESS));
			}
		}

		@Override
		protected void onPostExecute(BitmapDrawable result) {
			// AsyncTask skips this step for cancelled tasks, so only the newest task sets the
			// background, and only if the layout still exists.
			if (backgroundViewReference != null && result != null) {
				final LinearLayout backgroundLayout = backgroundViewReference
						.get();
				if (backgroundLayout != null) {
					backgroundLayout.setBackgroundDrawable(result);
				}
			}
		}

	}
	
	/**
	 * Matches ids after trimming and ignoring case, so " e1 " matches "E1". A null id or list
	 * entry id throws, which is caught and gives "", as does no match.
	 */
	private String getActivityTypeForId(String id) {
		try {
			for (EventTimeline e : mEventList) {
				if (id.trim().equalsIgnoreCase(e.getEventId().trim())) {
					return e.getActivityType();
				}
			}
		} catch (NullPointerException e) {
			return "";
		}
		return "";
	}
	
	/**
	 * An unknown type leaves the image as is, which after initDefaultButtonImage is the off icon;
	 * null or missing-resource errors are swallowed.
	 */
	private void setJoinIconByActivityType(ImageView imageview, String activityType) {
		try {
			if ("RUN".equalsIgnoreCase(activityType)) {
				imageview.setImageResource(R.drawable.btn_join_event_run);
			} else if ("WALK".equalsIgnoreCase(activityType)){
				imageview.setImageResource(R.drawable.btn_join_event_walking);
			} else if ("CYCLE".equalsIgnoreCase(activityType)){
				imageview.setImageResource(R.drawable.btn_join_event_cycling);
			}
		} catch (NullPointerException e){	
		} catch (Resources.NotFoundException e) {	
		}
	}
	
	/**
	 * Logs the join click with the same three keys as getEventParams, but takes the values as
	 * arguments.
	 */
	private void analyticsJoinEvent(String id, String name, String activityType) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("EVENT_ID", id);
		param.put("EVENT_NAME", name);
		param.put("ACTIVITY_TYPE", activityType);
		Analytics.onClickAnalytic("BUTTON_JOIN_EVENT", param);
	}
}
