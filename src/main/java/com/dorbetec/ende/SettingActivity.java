/*
 * Runs the settings screen: four mutually exclusive goal fields (distance, pace, calories, steps),
 * a refresh-interval spinner, a profile privacy spinner, Facebook and Twitter connect toggles, a
 * push notification switch, reset, about and logout. Goal editing works like this: focus and click
 * handlers clear the active field and restore the others from the last committed values. The
 * keyboard Done action then runs a set*Goal method, which calls checkGoal to store the single
 * non-default goal's type and value in the user preferences; checkUserSetting does the reverse at
 * start-up. Network work goes to control objects that report back through onCompleted and onError,
 * keyed by request-type strings, and through onConnect and onDisconnect for the social networks.
 * Two static progress dialogs are rebuilt in each onCreate and dismissed by those callbacks.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.dorbetec.ende.control.FacebookControl;
import com.dorbetec.ende.control.GCMControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.ISocialSharingListener;
import com.dorbetec.ende.control.TwitterControl;
import com.dorbetec.ende.control.UserControl;
import com.dorbetec.ende.fragment.FragmentDialogLogout;
import com.dorbetec.ende.fragment.FragmentDialogReset;
import com.dorbetec.ende.model.response.GcmResponse;
import com.dorbetec.ende.provider.CredentialsSharedPreferencesProvider;
import com.dorbetec.ende.provider.SharedPreferencesProvider;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.AppConstant;
import com.dorbetec.ende.utils.Utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own listener for clicks, focus changes, editor actions, control responses and social
 * connect events, so each handler switches on the view id or on a request-type string.
 */
public class SettingActivity extends Activity implements OnClickListener,
		OnFocusChangeListener, OnEditorActionListener, IRespControlListener,
		ISocialSharingListener {

	/**
	 * Used as the fragment tag when the reset and logout dialogs are shown.
	 */
	private static final String TAG = SettingActivity.class.getSimpleName();

	private static final String ON = "On";
	private static final String OFF = "Off";

	/**
	 * Static so getProgressDialog can return it without an instance; each onCreate replaces it
	 * with a dialog bound to the new activity. It is dismissed when logout completes or any
	 * request fails.
	 */
	private static ProgressDialog BAR;
	/**
	 * Shown by GoogleCloudConnect while a notification register or unregister call runs; dismissed
	 * by either notification answer in onCompleted or by onError.
	 */
	private static ProgressDialog BARGCM;

	/**
	 * Entries must be plain integers, because selecting one stores Integer.valueOf of its text as
	 * the refresh interval.
	 */
	String[] mTimeArray;
	/**
	 * Entries are compared with Public and Private in updateProfile; any other text sends a null
	 * flag.
	 */
	String[] mProfileArray;
	private EditText mDistanceEditText;
	private EditText mPaceEditText;
	private EditText mCalorieBurnEditText;
	private EditText mWalkingStepEditText;
	private Spinner mSpinner;
	private Spinner pSpinner;
	/**
	 * Value of the distance field that means no distance goal; checkGoal and checkUserSetting
	 * compare against it.
	 */
	private String mDefaultValue;
	/**
	 * Value of the pace, calorie and step fields that means no goal for that field.
	 */
	private String mZeroValue;

	private LinearLayout mDistanceLayout;
	private LinearLayout mPaceLayout;
	private LinearLayout mCalorieLayout;
	private LinearLayout mWalkingLayout;

	/**
	 * Exclusive upper bound for a distance goal in setDistanceGoal.
	 */
	private static final BigDecimal ONE_THOUSAND = new BigDecimal(1000);
	private static final CharSequence INVALID_NUMBER_FORMAT = "Number format is not valid.";

	/**
	 * Last committed field values, set by checkGoal, checkUserSetting and resetGoal; the focus and
	 * click handlers write them back into the fields the user is not editing.
	 */
	private String mDistance;
	private String mPace;
	private String mCalorie;
	private String mStep;

	/**
	 * Goal type strings stored in the user preferences and read back case-insensitively by
	 * checkUserSetting; UNSET_GOAL_TYPE marks that no goal is chosen.
	 */
	public final static String DISTANCE_GOAL_TYPE = "DISTANCE",
			PACE_GOAL_TYPE = "PACE", CALORIE_GOAL_TYPE = "CALORIE",
			UNSET_GOAL_TYPE = "user_goal_flag", STEP_GOAL_TYPE = "STEPS";

	private FacebookControl facebook;
	private TwitterControl twitter;

	private ImageView mNotificationIcon;
	private ImageView mFacebookIcon;
	private ImageView mTwitterIcon;
	
	private TextView mFacebookText;
	private TextView mTwitterText;
	private TextView mNotificationtext;
	/**
	 * Receives the lifecycle calls forwarded below, so the Facebook SDK can keep its session state
	 * and deliver results to the callback from FacebookControl.
	 */
	private UiLifecycleHelper mUiLifecycleHelper;

	/**
	 * Created only when the activity was opened with the SOCIALMEDIA extra; onConnect fills it and
	 * onBackPressed returns it as the result.
	 */
	private Intent mMainActivityIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		TextView titleBarTextView = (TextView) findViewById(R.id.tv_header_title_back);
		titleBarTextView.setText(getResources().getString(
				R.string.action_settings));

		ImageButton HeaderMenu = (ImageButton) findViewById(R.id.ib_header_menu_back);
		HeaderMenu.setOnClickListener(this);

		TextView btnAbout = (TextView) findViewById(R.id.ll_activity_setting_about_setting);
		btnAbout.setOnClickListener(this);

		LinearLayout btnReset = (LinearLayout) findViewById(R.id.ll_activity_setting_reset_data);
		btnReset.setOnClickListener(this);

		TextView btnLogout = (TextView) findViewById(R.id.ll_activity_setting_logout_setting);
		btnLogout.setOnClickListener(this);

		LinearLayout facebookConnect = (LinearLayout) findViewById(R.id.ll_activity_setting_fb_autoconnect);
		facebookConnect.setOnClickListener(this);

		LinearLayout twitterConnect = (LinearLayout) findViewById(R.id.ll_activity_setting_twitter_autoconnect);
		twitterConnect.setOnClickListener(this);

		LinearLayout notificationActive = (LinearLayout) findViewById(R.id.ll_activity_setting_notification_on_off);
		notificationActive.setOnClickListener(this);

		mTwitterIcon = (ImageView) findViewById(R.id.iv_activity_setting_twitter_autoconnect);
		mFacebookIcon = (ImageView) findViewById(R.id.iv_activity_setting_fb_autoconnect);
		
		mTwitterText = (TextView) findViewById(R.id.tv_activity_setting_twitter_autoconnect);
		mFacebookText = (TextView) findViewById(R.id.tv_activity_setting_fb_autoconnect);

		mNotificationIcon = (ImageView) findViewById(R.id.iv_activity_setting_notification);
		mNotificationtext = (TextView) findViewById(R.id.tv_activity_setting_push_notification);

		// mTimeArray and both spinners must exist before initGoalEditor runs, because it searches
		// the array and selects spinner items.
		mTimeArray = getResources().getStringArray(R.array.timeRefresh);

		SpinnerSortAdapter mAdapter = new SpinnerSortAdapter(this,
				R.layout.spinner_item, mTimeArray);

		mSpinner = (Spinner) findViewById(R.id.spinner_activity_setting_set_refresh_intrval);
		mSpinner.setAdapter(mAdapter);

		mProfileArray = getResources().getStringArray(R.array.profile);

		SpinnerSortAdapter pAdapter = new SpinnerSortAdapter(this,
				R.layout.spinner_item, mProfileArray);

		pSpinner = (Spinner) findViewById(R.id.spinner_activity_setting_set_profile);
		pSpinner.setAdapter(pAdapter);

		// Both controls receive this activity for all three arguments; the activity implements the
		// listener interfaces whose callbacks appear below.
		twitter = new TwitterControl(this, this, this);
		facebook = new FacebookControl(this, this, this);

		BAR = new ProgressDialog(this);
		BAR.setMessage(getString(R.string.logging_out));
		BAR.setCancelable(false);

		BARGCM = new ProgressDialog(this);
		BARGCM.setMessage(getString(R.string.loading));
		BARGCM.setCancelable(false);

		// Only a caller that passes SOCIALMEDIA gets a result intent; otherwise
		// mMainActivityIntent stays null, which onConnect checks before writing to it.
		if(getIntent().hasExtra("SOCIALMEDIA")){
			mMainActivityIntent = new Intent();
		}
		
		// Needs facebook to be created first, since the helper is built around its callback.
		mUiLifecycleHelper = new UiLifecycleHelper(this, facebook.getCallback());
		mUiLifecycleHelper.onCreate(savedInstanceState);
		
		// The goal editor comes first, then the social and notification rows; each reads its state
		// from the shared preference providers.
		initGoalEditor();
		
		initSocialSetting();
		initGCMSetting();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping a goal field clears it for fresh input and puts the last committed pace back
		// into the pace field; the pace case does the reverse with the distance.
		case R.id.et_activity_setting_set_distance_goal: {
			mDistanceEditText.setText("");
			mPaceEditText.setText(mPace);
			mDistanceEditText.setCursorVisible(true);
		}
			break;
		case R.id.et_activity_setting_set_pace_goal: {
			mPaceEditText.setText("");
			mDistanceEditText.setText(mDistance);
			mPaceEditText.setCursorVisible(true);
		}
			break;
		// The calorie and step cases only clear the tapped field; onFocusChange restores the
		// others.
		case R.id.et_activity_setting_set_calorie_burn: {
			mCalorieBurnEditText.setText("");
			mCalorieBurnEditText.setCursorVisible(true);
		}
			break;
		case R.id.et_activity_setting_set_walking_steps_goal: {
			mWalkingStepEditText.setText("");
			mWalkingStepEditText.setCursorVisible(true);
		}
			break;
		// Reset only shows a confirmation here; the goal is cleared when
		// REQUEST_RESET_CONFIRMATION arrives in onCompleted.
		case R.id.ll_activity_setting_reset_data: {
			FragmentDialogReset resetDialog = new FragmentDialogReset(this);

			resetDialog.show(getFragmentManager().beginTransaction(), TAG);
		}
			break;
		case R.id.ll_activity_setting_fb_autoconnect: {
			toggleFacebookConnect();
		}
			break;
		case R.id.ll_activity_setting_twitter_autoconnect: {
			toggleTwitterConnect();
		}
			break;
		case R.id.ll_activity_setting_notification_on_off: {
			GoogleCloudConnect();
		}
			break;
		case R.id.ll_activity_setting_about_setting: {
			Intent about = new Intent(this, AboutActivity.class);
			startActivity(about);
		}
			break;
		// Logout needs the network, so without a connection only a toast is shown and no dialog
		// opens.
		case R.id.ll_activity_setting_logout_setting: {
			if (!Utils.isNetworkAvailable(getActivity()))
				Toast.makeText(this,
						getResources().getString(R.string.no_internet),
						Toast.LENGTH_SHORT).show();
			else {
				FragmentDialogLogout logoutDialog = new FragmentDialogLogout(
						this);

				logoutDialog.show(getFragmentManager().beginTransaction(), TAG);
			}
		}
			break;
		case R.id.ib_header_menu_back:
			// Hide keybord before leave activity
			if (getCurrentFocus() != null) { // To mencegah dari NullPointer
												// ketika menekan back
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
			
			
			// Records a snapshot of the current settings before leaving; getSettingParams reads
			// the live fields, so it runs before onBackPressed closes the screen.
			Analytics.onClickAnalytic("BUTTON_BACK_SETTING", getSettingParams());
			
			onBackPressed();

			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Builds the analytics parameters. GOAL names the first field holding a positive number,
	 * checked in the order calorie, distance, pace, steps. NOTIFICATION is ON when a notification
	 * id is stored. CONNECT names the connected networks. PROFILE_PRIVACY is the selected spinner
	 * text.
	 */
	private Map<String, String> getSettingParams(){
		Map<String, String> params = new HashMap<String, String>();
		
		try{
			// Example: calorie 0 and distance 5.00 fail the first test and give DISTANCE. A
			// calorie of 5.5 makes Integer.parseInt throw, which leaves GOAL out while the keys
			// below are still added.
			if(!mCalorieBurnEditText.getText().toString().isEmpty() && Integer.parseInt(mCalorieBurnEditText.getText().toString()) > 0){
				params.put("GOAL", "CALORIE_BURN");
			}else if(!mDistanceEditText.getText().toString().isEmpty() && Double.parseDouble(mDistanceEditText.getText().toString()) > 0){
				params.put("GOAL", "DISTANCE");
			}else if(!mPaceEditText.getText().toString().isEmpty() && Integer.parseInt(mPaceEditText.getText().toString()) > 0){
				params.put("GOAL", "PACE");
			}else if(!mWalkingStepEditText.getText().toString().isEmpty() && Integer.parseInt(mWalkingStepEditText.getText().toString()) > 0){
				params.put("GOAL", "WALKING_STEPS");
			}
		}catch(NumberFormatException e){}
		
		// An empty stored id means notifications are off; initGCMSetting and GoogleCloudConnect
		// follow the same rule.
		if(UserSharedPreferencesProvider.getInstance().getNotificationGCM().isEmpty()){
			params.put("NOTIFICATION", "OFF");
		}else{
			params.put("NOTIFICATION", "ON");
		}
		
		// Stays NONE when neither network is connected.
		String connect = "NONE";
		
		if(CredentialsSharedPreferencesProvider.getInstance().isConnectedToTwitter() && CredentialsSharedPreferencesProvider.getInstance().isConnectedToFacebook()){
			connect = "FACEBOOK & TWITTER";
		}else if(CredentialsSharedPreferencesProvider.getInstance().isConnectedToTwitter() && !CredentialsSharedPreferencesProvider.getInstance().isConnectedToFacebook()){
			connect = "TWITTER";
		}else if(!CredentialsSharedPreferencesProvider.getInstance().isConnectedToTwitter() && CredentialsSharedPreferencesProvider.getInstance().isConnectedToFacebook()){
			connect = "FACEBOOK";
		}
		
		params.put("CONNECT", connect);
		
		params.put("PROFILE_PRIVACY", pSpinner.getSelectedItem().toString());
		
		return params;
	}

	/**
	 * When a goal field gains focus it is emptied for new input, and the other three are refreshed
	 * from the last committed values, discarding any uncommitted edits in them. The isFocused
	 * check makes the focus-loss call do nothing.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		switch (v.getId()) {
		case R.id.et_activity_setting_set_distance_goal: {
			if (mDistanceEditText.isFocused()) {
				mDistanceEditText.setText("");
				mPaceEditText.setText(mPace);
				mCalorieBurnEditText.setText(mCalorie);
				mWalkingStepEditText.setText(mStep);
				mDistanceEditText.setCursorVisible(true);
			}
		}
			break;
		case R.id.et_activity_setting_set_pace_goal: {
			if (mPaceEditText.isFocused()) {
				mPaceEditText.setText("");
				mDistanceEditText.setText(mDistance);
				mCalorieBurnEditText.setText(mCalorie);
				mWalkingStepEditText.setText(mStep);
				mPaceEditText.setCursorVisible(true);
			}
		}
			break;
		case R.id.et_activity_setting_set_calorie_burn: {
			if (mCalorieBurnEditText.isFocused()) {
				mCalorieBurnEditText.setText("");
				mDistanceEditText.setText(mDistance);
				mPaceEditText.setText(mPace);
				mWalkingStepEditText.setText(mStep);
				mCalorieBurnEditText.setCursorVisible(true);
			}
		}
			break;
		case R.id.et_activity_setting_set_walking_steps_goal: {
			if (mWalkingStepEditText.isFocused()) {
				mWalkingStepEditText.setText("");
				mDistanceEditText.setText(mDistance);
				mCalorieBurnEditText.setText(mCalorie);
				mPaceEditText.setText(mPace);
				mWalkingStepEditText.setCursorVisible(true);
			}
		}
			break;

		default:
			break;
		}

	}

	/**
	 * Only the keyboard Done action commits a goal, and each field goes to its own set*Goal
	 * method. Returning false leaves the event unconsumed, so the default handling of the action
	 * still runs.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.et_activity_setting_set_distance_goal:
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				setDistanceGoal();
			}
			break;
		case R.id.et_activity_setting_set_pace_goal:
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				setPaceGoal();
			}
			break;
		case R.id.et_activity_setting_set_calorie_burn:
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				setCalorieBurnGoal();
			}
			break;
		case R.id.et_activity_setting_set_walking_steps_goal:
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				setWalkingStepsGoal();
			}
			break;

		default:
			break;
		}

		return false;
	}

	/**
	 * Commits the distance field as the goal: highlights its box, validates the value, zeroes the
	 * other three fields and lets checkGoal persist the result. A NumberFormatException from
	 * parsing here or in checkGoal shows a toast, and the highlight stays as already set.
	 */
	private void setDistanceGoal() {
		mDistanceLayout.setBackgroundResource(R.drawable.bg_box_on);
		mPaceLayout.setBackgroundResource(R.drawable.bg_box_off);
		mCalorieLayout.setBackgroundResource(R.drawable.bg_box_off);
		mWalkingLayout.setBackgroundResource(R.drawable.bg_box_off);

		try {
			if (!mDistanceEditText.getText().toString().isEmpty()) {
				String distance = com.dorbetec.ende.utils.Utils
						.stringToDecimal(mDistanceEditText.getText().toString());

				// The value is rounded to two places, half-even, only for the range check; the
				// field keeps the unrounded text. Example: 999.995 rounds to 1000.00, which fails
				// the below-1000 test, so the default value is shown instead.
				BigDecimal decimal = new BigDecimal(distance).setScale(2,
						BigDecimal.ROUND_HALF_EVEN);

				if ((decimal.compareTo(BigDecimal.ZERO) >= 0)
						&& (decimal.compareTo(ONE_THOUSAND) < 0)) {
					mDistanceEditText.setText(distance);
				} else {
					mDistanceEditText.setText(mDefaultValue);
				}
			} else {
				mDistanceEditText.setText(mDefaultValue);
			}

			// The other fields go to their no-goal values so checkGoal sees at most one
			// non-default field. If the distance fell back to the default, all four match their
			// defaults and checkGoal stores UNSET_GOAL_TYPE.
			mPaceEditText.setText(mZeroValue);
			mPaceEditText.clearFocus();
			mCalorieBurnEditText.setText(mZeroValue);
			mCalorieBurnEditText.clearFocus();
			mWalkingStepEditText.setText(mZeroValue);
			mWalkingStepEditText.clearFocus();
			mDistanceEditText.setCursorVisible(false);

			checkGoal();
		} catch (NumberFormatException e) {
			Toast.makeText(this, INVALID_NUMBER_FORMAT, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Commits the pace field in the same way; an empty field becomes the zero value, which leads
	 * checkGoal to the unset branch. The pace is not range-checked here, but checkGoal requires it
	 * to parse as a whole number.
	 */
	private void setPaceGoal() {
		mPaceLayout.setBackgroundResource(R.drawable.bg_box_on);
		mDistanceLayout.setBackgroundResource(R.drawable.bg_box_off);
		mCalorieLayout.setBackgroundResource(R.drawable.bg_box_off);
		mWalkingLayout.setBackgroundResource(R.drawable.bg_box_off);

		try {
			if (mPaceEditText.getText().toString().isEmpty()) {
				mPaceEditText.setText(mZeroValue);
			}

			mDistanceEditText.setText(mDefaultValue);
			mDistanceEditText.clearFocus();
			mCalorieBurnEditText.setText(mZeroValue);
			mCalorieBurnEditText.clearFocus();
			mWalkingStepEditText.setText(mZeroValue);
			mWalkingStepEditText.clearFocus();
			mPaceEditText.setCursorVisible(false);

			checkGoal();
		} catch (NumberFormatException e) {
			Toast.makeText(this, INVALID_NUMBER_FORMAT, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Same pattern for the step field. Nothing is parsed here, so the caught exception can only
	 * come from checkGoal.
	 */
	private void setWalkingStepsGoal() {
		mWalkingLayout.setBackgroundResource(R.drawable.bg_box_on);
		mDistanceLayout.setBackgroundResource(R.drawable.bg_box_off);
		mCalorieLayout.setBackgroundResource(R.drawable.bg_box_off);
		mPaceLayout.setBackgroundResource(R.drawable.bg_box_off);

		try {
			if (mWalkingStepEditText.getText().toString().isEmpty()) {
				mWalkingStepEditText.setText(mZeroValue);
			}

			mDistanceEditText.setText(mDefaultValue);
			mDistanceEditText.clearFocus();
			mPaceEditText.setText(mZeroValue);
			mPaceEditText.clearFocus();
			mCalorieBurnEditText.setText(mZeroValue);
			mCalorieBurnEditText.clearFocus();
			mWalkingStepEditText.setCursorVisible(false);

			checkGoal();
		} catch (NumberFormatException e) {
			Toast.makeText(this, INVALID_NUMBER_FORMAT, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Same pattern for the calorie field; an empty entry becomes the zero value and so ends as an
	 * unset goal.
	 */
	private void setCalorieBurnGoal() {
		mCalorieLayout.setBackgroundResource(R.drawable.bg_box_on);
		mDistanceLayout.setBackgroundResource(R.drawable.bg_box_off);
		mWalkingLayout.setBackgroundResource(R.drawable.bg_box_off);
		mPaceLayout.setBackgroundResource(R.drawable.bg_box_off);

		try {
			if (mCalorieBurnEditText.getText().toString().isEmpty()) {
				mCalorieBurnEditText.setText(mZeroValue);
			}

			mDistanceEditText.setText(mDefaultValue);
			mDistanceEditText.clearFocus();
			mPaceEditText.setText(mZeroValue);
			mPaceEditText.clearFocus();
			mWalkingStepEditText.setText(mZeroValue);
			mWalkingStepEditText.clearFocus();
			mCalorieBurnEditText.setCursorVisible(false);

			checkGoal();
		} catch (NumberFormatException e) {
			Toast.makeText(this, INVALID_NUMBER_FORMAT, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Handles results from the controls and dialogs by request-type string; an unknown type does
	 * nothing.
	 */
	@Override
	public void onCompleted(Object obj, String reqType) {
		if (reqType.equals("REQUEST_LOGOUT_CONFIRMATION")) {
			// Logout wipes both preference stores, reports ACTIVITY_REQUEST_LOGOUT as the result
			// code and closes this screen.
			SharedPreferencesProvider.getInstance().clearSharedPreference();
			CredentialsSharedPreferencesProvider.getInstance().clearSharedPreference();

			setResult(AppConstant.ACTIVITY_REQUEST_LOGOUT);

			getProgressDialog().dismiss();
			finish();
		} else if (reqType.equals("REQUEST_RESET_CONFIRMATION")) {
			// The stored goal is reset first, then resetGoal puts the fields and saved values back
			// to their defaults and stores goal value 0.
			UserSharedPreferencesProvider.getInstance().resetGoal();
			resetGoal();
		} else if (reqType.equals("REQUEST_TYPE_MY_PROFILE")) {
			// Once the profile update completes, the selected spinner text is stored as the
			// profile type, which initGoalEditor matches against mProfileArray on the next start.
			UserSharedPreferencesProvider.getInstance().setUserProfileType(
					pSpinner.getSelectedItem().toString());		
		} else if(reqType.equals("REQUEST_REGISTER_NOTIFICATION")){
			// Stores the notification id from the response; a non-empty id is what marks
			// notifications as on, and initGCMSetting redraws the row from it.
			getNotificationDialog().dismiss();
			GcmResponse gcmResponse = (GcmResponse) obj;
			gcmResponse.getNotification().getNotificationId();
			
			UserSharedPreferencesProvider.getInstance().setNotificationGCM(gcmResponse.getNotification().getNotificationId());
			
			initGCMSetting();
		} else if(reqType.equals("REQUEST_UNREGISTER_NOTIFICATION")){
			// Unregistering stores an empty id, which initGCMSetting, getSettingParams and
			// GoogleCloudConnect treat as off.
			getNotificationDialog().dismiss();
			
			mNotificationIcon.setActivated(false);
			mNotificationtext.setText(getString(R.string.off_capital));
			mNotificationtext.setActivated(false);
			
			UserSharedPreferencesProvider.getInstance().setNotificationGCM("");
		}
	}
	

	/**
	 * Any failed request closes both dialogs, whichever was showing, and passes the error to
	 * Utils.handleError.
	 */
	@Override
	public void onError(Object obj, String requestType) {
		getProgressDialog().dismiss();
		getNotificationDialog().dismiss();
		Utils.handleError(obj, this, requestType);
	}

	/**
	 * Returns this activity; onClick also uses it for the network check before logout.
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Sets up the goal fields and both spinners. It loads the font and the default values, labels
	 * each Done key with the save string and selects the spinner items that match the stored
	 * preferences. It then fills the fields with defaults, and checkUserSetting finally overwrites
	 * them from the stored goal.
	 */
	private void initGoalEditor() {

		// Instantiate the Regular font.
		Typeface mTypeFace = Typeface.createFromAsset(getAssets(),
				"Roboto-Regular.ttf");

		mDefaultValue = getResources().getString(
				R.string.setting_distance_default_value);
		mZeroValue = getResources().getString(R.string.dummy_total_run);

		mDistanceEditText = (EditText) findViewById(R.id.et_activity_setting_set_distance_goal);
		mDistanceEditText.setTypeface(mTypeFace);
		mPaceEditText = (EditText) findViewById(R.id.et_activity_setting_set_pace_goal);
		mPaceEditText.setTypeface(mTypeFace);
		mCalorieBurnEditText = (EditText) findViewById(R.id.et_activity_setting_set_calorie_burn);
		mCalorieBurnEditText.setTypeface(mTypeFace);
		mWalkingStepEditText = (EditText) findViewById(R.id.et_activity_setting_set_walking_steps_goal);
		mWalkingStepEditText.setTypeface(mTypeFace);

		mDistanceLayout = (LinearLayout) findViewById(R.id.ll_activity_setting_distance_goal);
		mPaceLayout = (LinearLayout) findViewById(R.id.ll_activity_setting_pace_goal);
		mCalorieLayout = (LinearLayout) findViewById(R.id.ll_activity_setting_calorie_burn);
		mWalkingLayout = (LinearLayout) findViewById(R.id.ll_activity_setting_walking_step);

		mDistanceEditText.setImeActionLabel(
				getResources().getString(R.string.button_save),
				EditorInfo.IME_ACTION_DONE);
		mPaceEditText.setImeActionLabel(
				getResources().getString(R.string.button_save),
				EditorInfo.IME_ACTION_DONE);
		mCalorieBurnEditText.setImeActionLabel(
				getResources().getString(R.string.button_save),
				EditorInfo.IME_ACTION_DONE);
		mWalkingStepEditText.setImeActionLabel(
				getResources().getString(R.string.button_save),
				EditorInfo.IME_ACTION_DONE);

		// Index of the current spinner entry, advanced while searching.
		int x = 0;

		// Selects the first entry whose text contains the stored interval as a substring. Example:
		// a stored 10 with entries 5, 10, 30 matches at index 1. A negative stored value selects
		// index 0, and no match leaves the selection unchanged.
		if (UserSharedPreferencesProvider.getInstance().getUserTimeRefresh() >= 0) {
			for (String s : mTimeArray) {
				int i = s.indexOf(String.valueOf(UserSharedPreferencesProvider
						.getInstance().getUserTimeRefresh()));
				if (i >= 0) {
					mSpinner.setSelection(x);
					break;
				}

				x++;
			}
		} else {
			mSpinner.setSelection(0);
		}
		
		// Reused for the profile search.
		x = 0;
		
		// Same substring search for the profile type. When none is stored, the first entry is
		// selected and saved as the profile type.
		if (UserSharedPreferencesProvider.getInstance().getUserProfileType() != null) {
			for (String s : mProfileArray) {
				int i = s.indexOf(String.valueOf(UserSharedPreferencesProvider
						.getInstance().getUserProfileType()));
				if (i >= 0) {
					pSpinner.setSelection(x);
					break;
				}

				x++;
			}
		} else {
			pSpinner.setSelection(0);
			UserSharedPreferencesProvider.getInstance().setUserProfileType(
					pSpinner.getSelectedItem().toString());
		}

		// Must follow the value loading above, since it writes mDefaultValue and mZeroValue into
		// the fields; checkUserSetting runs after it so a stored goal replaces those defaults.
		setGoalEditorListener();

		checkUserSetting();
	}

	private void setGoalEditorListener() {
		mDistanceEditText.setText(mDefaultValue);
		mPaceEditText.setText(mZeroValue);
		mCalorieBurnEditText.setText(mZeroValue);
		mWalkingStepEditText.setText(mZeroValue);

		mDistanceEditText.setOnClickListener(this);
		mPaceEditText.setOnClickListener(this);
		mCalorieBurnEditText.setOnClickListener(this);
		mWalkingStepEditText.setOnClickListener(this);

		mDistanceEditText.setOnFocusChangeListener(this);
		mPaceEditText.setOnFocusChangeListener(this);
		mCalorieBurnEditText.setOnFocusChangeListener(this);
		mWalkingStepEditText.setOnFocusChangeListener(this);

		mDistanceEditText.setOnEditorActionListener(this);
		mPaceEditText.setOnEditorActionListener(this);
		mCalorieBurnEditText.setOnEditorActionListener(this);
		mWalkingStepEditText.setOnEditorActionListener(this);

		// Persists the interval as soon as an entry is picked; there is no separate save step.
		mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long id) {
				String mRefreshTime = mTimeArray[position];
				UserSharedPreferencesProvider.getInstance().setUserTimeRefresh(
						Integer.valueOf(mRefreshTime));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Each selection sends the privacy change through UserControl; the type is stored locally
		// only when REQUEST_TYPE_MY_PROFILE completes.
		pSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				updateProfile(pSpinner.getSelectedItem().toString());				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	/**
	 * Draws the Facebook and Twitter rows from the stored connection flags; onConnect and
	 * onDisconnect later update the same views.
	 */
	private void initSocialSetting(){
		if(CredentialsSharedPreferencesProvider.getInstance().isConnectedToFacebook()){
			mFacebookText.setText(getString(R.string.on_capital).toUpperCase());
			mFacebookIcon.setActivated(true);
		}else{
			mFacebookIcon.setActivated(false);
			mFacebookText.setText(getString(R.string.off_capital).toUpperCase());
		}
		
		
		if(CredentialsSharedPreferencesProvider.getInstance().isConnectedToTwitter()){
			mTwitterIcon.setActivated(true);
			mTwitterText.setText(getString(R.string.on_capital).toUpperCase());
		}else{
			mTwitterIcon.setActivated(false);
			mTwitterText.setText(getString(R.string.off_capital).toUpperCase());
		}
	}
	
	/**
	 * Draws the notification row: an empty stored id shows off, and any other id shows on.
	 */
	private void initGCMSetting(){
		if(UserSharedPreferencesProvider.getInstance().getNotificationGCM().isEmpty()){
			mNotificationIcon.setActivated(false);
			mNotificationtext.setActivated(false);
			mNotificationtext.setText(getString(R.string.off_capital));
		}else{
			mNotificationIcon.setActivated(true);
			mNotificationtext.setActivated(true);
			mNotificationtext.setText(getString(R.string.on_capital));
		}
	}

	/**
	 * Reads all four fields into the saved values and stores a goal only when exactly one field
	 * differs from its no-goal value. All defaults store UNSET_GOAL_TYPE, and two or more
	 * non-default fields match no branch, so nothing is stored. Example: distance 5.00 with the
	 * rest at zero stores DISTANCE and 5.00.
	 */
	private void checkGoal() {
		mDistance = com.dorbetec.ende.utils.Utils.stringToDecimal(mDistanceEditText
				.getText().toString().trim());
		mPace = mPaceEditText.getText().toString().trim();
		mCalorie = mCalorieBurnEditText.getText().toString().trim();
		mStep = mWalkingStepEditText.getText().toString().trim();

		// Long.valueOf requires the pace to be a whole number and throws NumberFormatException
		// otherwise, which the set*Goal callers catch. The reparsed text drops leading zeros, so
		// 007 shows as 7, but the comparisons below use mPace as it was read above.
		String textPace = mPaceEditText.getText().toString().trim();
		Long vPace = Long.valueOf(textPace);
		textPace = String.valueOf(vPace);
		mPaceEditText.setText(textPace);

		if (mDistance.equals(mDefaultValue) && mPace.equals(mZeroValue)
				&& mCalorie.equals(mZeroValue) && mStep.equals(mZeroValue)) {
			mPaceEditText.setText(mZeroValue);
			mDistanceEditText.setText(mDefaultValue);
			mCalorieBurnEditText.setText(mZeroValue);
			mWalkingStepEditText.setText(mZeroValue);
			UserSharedPreferencesProvider.getInstance().setUserGoalType(
					UNSET_GOAL_TYPE);
		} else if (!mPace.equals(mZeroValue) && mDistance.equals(mDefaultValue)
				&& mCalorie.equals(mZeroValue) && mStep.equals(mZeroValue)) {
			mDistanceEditText.setText(mDistance);
			mCalorieBurnEditText.setText(mCalorie);
			mWalkingStepEditText.setText(mStep);
			UserSharedPreferencesProvider.getInstance().setUserGoalType(
					PACE_GOAL_TYPE);
			// Pace is stored as milliseconds from Utils.convertTimeToMilisecond, while distance,
			// calorie and step goals are stored as their text.
			UserSharedPreferencesProvider.getInstance().setUserGoalValue(
					Long.toString(Utils.convertTimeToMilisecond(mPace)));	
		} else if (!mDistance.equals(mDefaultValue) && mPace.equals(mZeroValue)
				&& mCalorie.equals(mZeroValue) && mStep.equals(mZeroValue)) {
			mDistanceEditText.setText(mDistance);
			mPaceEditText.setText(mPace);
			mCalorieBurnEditText.setText(mCalorie);
			mWalkingStepEditText.setText(mStep);
			UserSharedPreferencesProvider.getInstance().setUserGoalType(
					DISTANCE_GOAL_TYPE);
			UserSharedPreferencesProvider.getInstance().setUserGoalValue(
					mDistance);
		} else if (!mCalorie.equals(mZeroValue) && mPace.equals(mZeroValue)
				&& mDistance.equals(mDefaultValue) && mStep.equals(mZeroValue)) {
			mDistanceEditText.setText(mDistance);
			mPaceEditText.setText(mPace);
			mCalorieBurnEditText.setText(mCalorie);
			mWalkingStepEditText.setText(mStep);
			UserSharedPreferencesProvider.getInstance().setUserGoalType(
					CALORIE_GOAL_TYPE);
			UserSharedPreferencesProvider.getInstance().setUserGoalValue(
					mCalorie);
		} else if (!mStep.equals(mZeroValue) && mPace.equals(mZeroValue)
				&& mDistance.equals(mDefaultValue) && mCalorie.equals(mZeroValue)) {
			mDistanceEditText.setText(mDistance);
			mPaceEditText.setText(mPace);
			mCalorieBurnEditText.setText(mCalorie);
			mWalkingStepEditText.setText(mStep);
			UserSharedPreferencesProvider.getInstance().setUserGoalType(
					STEP_GOAL_TYPE);
			UserSharedPreferencesProvider.getInstance().setUserGoalValue(
					mStep);
		}
	}

	/**
	 * Restores the saved values and the matching field from the stored goal type and value; the
	 * other fields keep the defaults written by setGoalEditorListener. A null type is replaced by
	 * UNSET_GOAL_TYPE, and a null or unset type resets the goal. A type matching none of the four
	 * constants changes nothing.
	 */
	private void checkUserSetting() {
		if(UserSharedPreferencesProvider.getInstance().getUserGoalType() != null){
			if (!UserSharedPreferencesProvider.getInstance().getUserGoalType()
					.equals(UNSET_GOAL_TYPE)) {
				if (UserSharedPreferencesProvider.getInstance().getUserGoalType()
						.equalsIgnoreCase(PACE_GOAL_TYPE)) {
					// The stored pace is a millisecond count, turned back into display text by
					// Utils.getPaceForSetting.
					mPace = Utils.getPaceForSetting(Long
							.valueOf(UserSharedPreferencesProvider
									.getInstance().getUserGoalValue()));
					mDistance = mDefaultValue;
					mCalorie = mZeroValue;
					mStep = mZeroValue;
					mPaceEditText.setText(mPace);
				} else if (UserSharedPreferencesProvider.getInstance()
						.getUserGoalType().equalsIgnoreCase(DISTANCE_GOAL_TYPE)) {
					mDistance = com.dorbetec.ende.utils.Utils
							.stringToDecimal(UserSharedPreferencesProvider
									.getInstance().getUserGoalValue());
					mPace = mZeroValue;
					mCalorie = mZeroValue;
					mStep = mZeroValue;
					mDistanceEditText.setText(mDistance);
				} else if (UserSharedPreferencesProvider.getInstance()
						.getUserGoalType().equalsIgnoreCase(CALORIE_GOAL_TYPE)) {
					mCalorie = UserSharedPreferencesProvider.getInstance()
							.getUserGoalValue();
					mDistance = mDefaultValue;
					mPace = mZeroValue;
					mStep = mZeroValue;
					mCalorieBurnEditText.setText(mCalorie);
				} else if (UserSharedPreferencesProvider.getInstance()
						.getUserGoalType().equalsIgnoreCase(STEP_GOAL_TYPE)) {
					mStep = UserSharedPreferencesProvider.getInstance()
							.getUserGoalValue();
					mDistance = mDefaultValue;
					mPace = mZeroValue;
					mCalorie = mZeroValue;
					mWalkingStepEditText.setText(mStep);
				}
			} else {
				resetGoal();	
			}	
		}else{
			UserSharedPreferencesProvider.getInstance().setUserGoalType(UNSET_GOAL_TYPE);
			resetGoal();
		}		
	}

	/**
	 * Puts all saved values and fields back to their no-goal values and stores goal value 0; the
	 * stored goal type is left unchanged.
	 */
	public void resetGoal() {
		mPace = mZeroValue;
		mDistance = mDefaultValue;
		mCalorie = mZeroValue;
		mStep = mZeroValue;
		mPaceEditText.setText(mPace);
		mDistanceEditText.setText(mDistance);
		mCalorieBurnEditText.setText(mCalorie);
		mWalkingStepEditText.setText(mStep);
		UserSharedPreferencesProvider.getInstance().setUserGoalValue("0");
	}

	/**
	 * Returns whichever logout dialog the latest onCreate built.
	 */
	public static ProgressDialog getProgressDialog() {
		return BAR;
	}
	
	public static ProgressDialog getNotificationDialog(){
		return BARGCM;
	}

	/**
	 * Maps the spinner text to the flag passed to UserControl: Public sends false, Private sends
	 * true, and any other text sends null.
	 */
	private void updateProfile(String type) {

		String enable = null;

		if (type.equals("Public")) {
			enable = "false";
		} else if (type.equals("Private")) {
			enable = "true";
		}

		UserControl mUserControl = new UserControl(this);
		mUserControl.updateTypeProfile(enable);
	}

	/**
	 * An empty stored notification id means off, so a tap registers. Otherwise the tap
	 * unregisters. The progress dialog stays up until the answer dismisses it.
	 */
	private void GoogleCloudConnect() {
		// Shown before either call starts; onCompleted or onError dismisses it.
		getNotificationDialog().show();
		

		if (UserSharedPreferencesProvider.getInstance().getNotificationGCM().isEmpty()) {
			GCMControl mGCMControl = new GCMControl(getApplicationContext(),
					this);
			mGCMControl.registerInBackground();
		} else {

			// The unregister path builds GCMControl with the listener first and the context
			// second, the reverse of the register path.
			GCMControl mGCMControl = new GCMControl(this,
					getApplicationContext());
			mGCMControl.unregisterNotification();

		}
	}

	/**
	 * ArrayAdapter that applies the font from Utils.setTypefaceBebas to each row, both in the
	 * closed spinner and in its dropdown.
	 */
	public static class SpinnerSortAdapter extends ArrayAdapter<String> {
		public SpinnerSortAdapter(Context context, int textViewResourceId,
				String[] strings) {
			super(context, textViewResourceId, strings);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			if (view instanceof TextView) {
				Utils.setTypefaceBebas(getContext(), ((TextView) view));
			}
			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// Builds dropdown rows with getView, so they use the same spinner_item layout as the
			// closed spinner; the cast assumes the row is a TextView.
			View row = super.getView(position, convertView, parent);
			Utils.setTypefaceBebas(getContext(), (TextView) row);
			return row;
		}
	}

	/**
	 * When connected, it disconnects and turns autopost off. Otherwise it sets the connect flag,
	 * starts login and turns autopost on before the login result arrives; onConnect clears the
	 * flag on success.
	 */
	private void toggleFacebookConnect() {
		if (CredentialsSharedPreferencesProvider.getInstance().isConnectedToFacebook()) {
			facebook.disconnectFacebook();
			UserSharedPreferencesProvider.getInstance().setAutopostFacebook(false);
		} else {
			CredentialsSharedPreferencesProvider.getInstance().setConnect(true);
			facebook.loginFacebook(this);
			UserSharedPreferencesProvider.getInstance().setAutopostFacebook(true);
		}		
	}

	/**
	 * Handles three cases. If connected, it disconnects. If no token is stored, it starts
	 * authorization. If a token is stored while disconnected, it reconnects at once through
	 * onConnect without new authorization, leaving the autopost setting as it was.
	 */
	private void toggleTwitterConnect() {		
		if (CredentialsSharedPreferencesProvider.getInstance().isConnectedToTwitter()) {
			twitter.disconnectTwitter();
			UserSharedPreferencesProvider.getInstance().setAutopostTwitter(false);
		} else if (CredentialsSharedPreferencesProvider.getInstance().getTwitterToken() == null){
			CredentialsSharedPreferencesProvider.getInstance().setConnect(true);
			twitter.startAuth();
			UserSharedPreferencesProvider.getInstance().setAutopostTwitter(true);
		}else if(CredentialsSharedPreferencesProvider.getInstance().getTwitterToken() != null){
			onConnect("TWITTER");
		}
	}

	/**
	 * Marks the network as connected in the view and in the credentials store and clears the
	 * connect flag set by the toggle. When a result intent exists, it records the network as a
	 * boolean extra so the caller can see which one connected.
	 */
	@Override
	public void onConnect(String socialMedia) {
		if (socialMedia.equalsIgnoreCase("TWITTER")) {	
			mTwitterIcon.setActivated(true);
			mTwitterText.setText(getString(R.string.on_capital).toUpperCase());
			CredentialsSharedPreferencesProvider.getInstance().setTwitterConnected(true);		
			CredentialsSharedPreferencesProvider.getInstance().setConnect(false);
			
			if(mMainActivityIntent != null){
				mMainActivityIntent.putExtra("TWITTER", true);
			}
		} else if (socialMedia
				.equalsIgnoreCase("FACEBOOK")) {
			mFacebookIcon.setActivated(true);
			mFacebookText.setText(getString(R.string.on_capital).toUpperCase());
			CredentialsSharedPreferencesProvider.getInstance().setFacebookConnected(true);
			CredentialsSharedPreferencesProvider.getInstance().setConnect(false);
			
			if(mMainActivityIntent != null){
				mMainActivityIntent.putExtra("FACEBOOK", true);
			}
		}		
	}
	
	/**
	 * Mirror of onConnect, except that the result intent is not touched, so an extra set earlier
	 * in this session stays.
	 */
	@Override
	public void onDisconnect(String socialMedia) {
		if (socialMedia.equalsIgnoreCase("TWITTER")) {
			mTwitterIcon.setActivated(false);
			mTwitterText.setText(getString(R.string.off_capital).toUpperCase());
			
			CredentialsSharedPreferencesProvider.getInstance().setTwitterConnected(false);	
			CredentialsSharedPreferencesProvider.getInstance().setConnect(false);
		} else if (socialMedia
				.equalsIgnoreCase("FACEBOOK")) {
			mFacebookIcon.setActivated(false);
			mFacebookText.setText(getString(R.string.off_capital).toUpperCase());
			
			CredentialsSharedPreferencesProvider.getInstance().setFacebookConnected(false);
			CredentialsSharedPreferencesProvider.getInstance().setConnect(false);
		}
	}
	
	/**
	 * Starts the analytics session that onStop ends.
	 */
	@Override
	protected void onStart(){
		super.onStart();
		Analytics.startFlurry(getApplicationContext());
	
	}

	/**
	 * Both the Facebook helper and analytics are stopped here.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		mUiLifecycleHelper.onStop();
		Analytics.stopAnalytics(getApplicationContext());
	}
	
	/**
	 * The helper receives each lifecycle call, including this one, so the Facebook session state
	 * can be saved and restored through onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		mUiLifecycleHelper.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		mUiLifecycleHelper.onResume();
	}
	
	/**
	 * When opened with SOCIALMEDIA, this returns RESULT_OK with the result intent, which carries
	 * SOCIALMEDIA set to Sukses, FLAG_ACTIVITY_CLEAR_TOP and any network extras added by
	 * onConnect. The header back button also arrives here after logging analytics.
	 */
	@Override
	public void onBackPressed() {
		if(getIntent().hasExtra("SOCIALMEDIA")){
			mMainActivityIntent.putExtra("SOCIALMEDIA", "Sukses");
			mMainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			setResult(RESULT_OK, mMainActivityIntent);
			finish();
		}
		
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		mUiLifecycleHelper.onDestroy();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		mUiLifecycleHelper.onPause();
	}

	/**
	 * Forwards every result to the Facebook helper so the SDK receives results such as those from
	 * the login started in toggleFacebookConnect.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}
}
