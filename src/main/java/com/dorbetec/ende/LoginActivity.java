/*
 * Runs the sign-in screen. It picks the API server: a choice dialog when the app's version name
 * has more than three dot-separated parts, production otherwise. It then asks the server for the
 * latest app version so it can offer an update. The user signs in through Facebook, Google+ or
 * Twitter, or skips sign-in. The social controls report back through onCompleted and onError with
 * a string tag. A login result stores the user data, decides whether the profile needs completing,
 * and may register for push notifications before goToNextActivity opens the profile editor,
 * tutorial or home screen. Lifecycle and activity-result calls are forwarded to the Facebook
 * helper and the Google+ control.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dorbetec.ende.adapter.ViewPagerAdapter;
import com.dorbetec.ende.control.FacebookControl;
import com.dorbetec.ende.control.GCMControl;
import com.dorbetec.ende.control.GooglePlusControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.TwitterControl;
import com.dorbetec.ende.model.SessionData;
import com.dorbetec.ende.model.Version;
import com.dorbetec.ende.model.response.GcmResponse;
import com.dorbetec.ende.model.response.RegisterResponse;
import com.dorbetec.ende.model.response.VersionResponse;
import com.dorbetec.ende.provider.CredentialsSharedPreferencesProvider;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.provider.SharedPreferencesProvider;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.Utils;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

/**
 * Acts as the click listener for every tappable view set up in initView, and as the listener the
 * Facebook, Google+, Twitter and push controls call back with their results.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener, IRespControlListener {

	private static final String TAG = LoginActivity.class.getSimpleName();
	
	/**
	 * Passed to the Play Services error dialog so its outcome can be recognised in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;	

	private ImageView mBtnSignInFacebook, mBtnSignInGoogle, mBtnSignInTwitter;
	private TextView mBtnSPTextView, mBtnTCTextView, mBtnSkipLoginTextView;
	private GooglePlusControl mGooglePlusControl;
	private FacebookControl mFacebookControl;
	private TwitterControl mTwitterControl;
	private GCMControl mGCMControl;
	/**
	 * Latest version reported by the server; stays null until a REQUEST_GET_VERSION result
	 * arrives.
	 */
	private Version version; 
	private UiLifecycleHelper mUiLifecycleHelper;
	/**
	 * Whether the tutorial follows a completed login; read once in onCreate.
	 */
	private boolean tutorialshow;
	
	/**
	 * Value of the "Back" extra; when non-empty, back navigation opens the home screen instead of
	 * only closing.
	 */
	private String where = "";
	/**
	 * Set by the profile checks in the login result and read by goToNextActivity; nothing in this
	 * activity sets it back to false.
	 */
	private boolean isGoToProfile = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
				
		// Defaults to true when nothing has been stored, so the tutorial is shown until a false
		// value is saved under that key.
		tutorialshow = getSharedPreferences("TUTORIAL_CHOICE", Context.MODE_PRIVATE).getBoolean("TUTORIAL_CHOICE", true);
		
		// This local shadows the version field and holds the installed version name; it stays ""
		// if the package lookup fails.
		String version = "";
		try {
		    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    version = pInfo.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) {}
		
		// With the clean_session extra, stored preferences are wiped and the cached Facebook
		// session is closed with its token cleared, so the previous account is not reused.
		boolean cleanSession = getIntent().getBooleanExtra("clean_session", false);
		if(cleanSession) {
			SharedPreferencesProvider.getInstance().clearSharedPreference();
			if (Session.openActiveSessionFromCache(this) != null) {
				Session.openActiveSessionFromCache(this);
				Session.getActiveSession().closeAndClearTokenInformation();
			}
		}
		
		// Debug builds carry more than three parts in their version name
		boolean isDebugMode = version.split("\\.").length > 3;
		if(isDebugMode) {
			// The dialog's choices call mFacebookControl, which is assigned below; this works
			// because item clicks can only arrive after onCreate has returned.
			showServerSelection();
		} else {
			DataSharedPreferencesProvider.getInstance().setServerPreference("http://api.prod-server.example/v2");
		}
		
		initView();
		
		mFacebookControl = new FacebookControl(this, this, null);
		mGooglePlusControl = new GooglePlusControl(this, this);
		mTwitterControl = new TwitterControl(this, this, null);
		
		// The helper receives the Facebook control's session callback and must get every lifecycle
		// call, which the overrides below forward.
		mUiLifecycleHelper = new UiLifecycleHelper(this, mFacebookControl.getCallback());
		mUiLifecycleHelper.onCreate(savedInstanceState);
		
		// In debug mode, the version request waits until a server has been chosen in the dialog.
		if(!isDebugMode)
			mFacebookControl.getVersion();
		
		Utils.isExpired = false;
		
		// CHECK IF GOOGLE PLAY SERVICES IS INSTALLED
		GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		
		where = getIntent().getStringExtra("Back");
		
	}
	
	/**
	 * Reads the AUTO_TIME system setting: 1 when network-provided time is on, 0 when off, and -1
	 * when the setting is missing. onClick only allows sign-in for 1.
	 */
	private int getDateSetting() {
		int i = -1;
		try {
			i= Settings.System.getInt(this.getContentResolver(), Settings.System.AUTO_TIME);
		}catch (SettingNotFoundException e) {
		}
		return i;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newM) {
		
		
	}

	/**
	 * Binds the onboarding pager to its page indicator and registers this activity on each button,
	 * so onClick can tell the buttons apart by identity.
	 */
	private void initView(){
		
		ViewPagerAdapter mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		ViewPager mPager = (ViewPager) findViewById(R.id.vp_activity_login);
		mPager.setAdapter(mAdapter);

		PageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator_activity_login);
		mIndicator.setViewPager(mPager);

		mBtnSignInFacebook = (ImageView) findViewById(R.id.iv_activity_login);
		mBtnSignInFacebook.setOnClickListener(LoginActivity.this);

		mBtnSignInGoogle = (ImageView) findViewById(R.id.iv_activity_login_sign_in_google);
		mBtnSignInGoogle.setOnClickListener(LoginActivity.this);

		mBtnSignInTwitter = (ImageView) findViewById(R.id.iv_activity_login_sign_in_twitter);
		mBtnSignInTwitter.setOnClickListener(LoginActivity.this);

		mBtnTCTextView = (TextView) findViewById(R.id.textBtnTC);
		mBtnTCTextView.setOnClickListener(LoginActivity.this);

		mBtnSPTextView = (TextView) findViewById(R.id.textBtnSP);
		mBtnSPTextView.setOnClickListener(LoginActivity.this);
		
		mBtnSkipLoginTextView = (TextView) findViewById(R.id.textBtnSkipLogin);
		// ORs in the underline flag so the paint flags already set on the view are kept.
		mBtnSkipLoginTextView.setPaintFlags(mBtnSkipLoginTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mBtnSkipLoginTextView.setOnClickListener(LoginActivity.this);
		
	}
	
	@Override
	public void onBackPressed() {
		// Without a "Back" extra, back only closes the screen. Otherwise it writes the same
		// session id as the skip button and opens the home screen.
		if(where == null || where.equals("")){ 
			finish();			
		} else {
			UserSharedPreferencesProvider.getInstance().setSessionId("101");			
			Intent i = new Intent(LoginActivity.this, HomeActivity.class);
			startActivity(i);
			finish();
		}
	}
	
	/**
	 * Compares the server's version code with the installed one. With no server version the code
	 * is 0, which is never greater than the installed code, so no dialog appears. Example: server
	 * 15 and installed 14 shows a dialog, in the forced form when the server flags it.
	 */
	public void checkVersion(){
		int serverCode = (version == null ? 0 : version.getVersionCode());
		String versionName = (version == null ? "" : version.getVersionName());
		boolean isForceUpdate = (version == null ? false : version.isForceUpdate());
		
		boolean isUpdate = false;
		if(serverCode > getVersion()){
			isUpdate = true;
		}
		
		if(isUpdate && isForceUpdate){
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getResources().getString(R.string.label_version_update));
			alertDialog.setMessage(getResources().getString(R.string.description_update_version)+versionName+"?");
			alertDialog.setPositiveButton(getResources().getString(R.string.label_update_now) ,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					Utils.analyticsForceUpdateButton("ACTION", "NOW");
					final String appPackageName = getPackageName();
					// The market URI opens the store app. If no activity handles it, the web store
					// page is opened instead.
					try {
					    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + appPackageName)));
					} catch (ActivityNotFoundException anfe) {
					    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
					}
				}
			});
			alertDialog.setNegativeButton(getResources().getString(R.string.label_later), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Utils.analyticsForceUpdateButton("ACTION", "LATER");
					alertDialog.setCancelable(true);
				}
			});
			// Consumes every key while the dialog is up. Back (key code 4) records a LATER choice
			// and closes the whole activity.
			alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == 4) {
						Utils.analyticsForceUpdateButton("ACTION", "LATER");
						alertDialog.setCancelable(true);
						finish();
					}
					return true;
				}
			});

			alertDialog.show();
		}else if(isUpdate){
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getResources().getString(R.string.label_version_update));
			alertDialog.setMessage(getResources().getString(R.string.description_update_version)+versionName+"?");
			alertDialog.setPositiveButton(getResources().getString(R.string.label_update_now) ,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					final String appPackageName = getPackageName();
					try {
					    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + appPackageName)));
					} catch (ActivityNotFoundException anfe) {
					    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
					}
				}
			});
			alertDialog.setNegativeButton(getResources().getString(R.string.label_later),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					// In the non-forced dialog, Later just cancels it.
					dialog.cancel();
				}
			});

			alertDialog.show();
		}
	}

	/**
	 * Installed versionCode, or 0 when the package lookup fails.
	 */
	public int getVersion(){
		int v = 0;
		try {
		    v = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		return v;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		
		// Sign-in actions run only while automatic date and time is on; otherwise Utils shows a
		// date-time alert instead.
		if(getDateSetting() == 1){
			if (v.equals(mBtnSignInFacebook)) {
				mFacebookControl.loginFacebook(this);
				Analytics.onClickAnalytic("BUTTON_LOGIN_FACEBOOK", null);
			} else if (v.equals(mBtnTCTextView) || v.equals(mBtnSPTextView)) {
				showTermAndCondition();
			} else if (v.equals(mBtnSignInGoogle)) {
				Analytics.onClickAnalytic("BUTTON_LOGIN_GOOGLE", null);
				mGooglePlusControl.signInWithGplus();
			} else if (v.equals(mBtnSignInTwitter)) {
				Analytics.onClickAnalytic("BUTTON_LOGIN_TWITTER", null);
				mTwitterControl.startAuth();
			} else if (v.equals(mBtnSkipLoginTextView)){
				Analytics.onClickAnalytic("BUTTON_SKIP_LOGIN", null);
				Toast.makeText(this, getResources().getString(R.string.label_skipped_log_in), Toast.LENGTH_SHORT).show();
				// Skipping login stores session id "101" and finishes this screen so back does not
				// return to it.
				UserSharedPreferencesProvider.getInstance().setSessionId("101");
				Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
				startActivity(intent);
				finish();
			}
		}else{
			Utils.showDateTimeAlert(LoginActivity.this);
		}
	}

	private void showTermAndCondition() {
		Intent toc = new Intent(this, TermAndConditionActivity.class);
		startActivity(toc);
	}

	@Override
	public void onCompleted(Object obj, String tag) {
		// Results are dispatched on the tag string. A version response is stored in the field
		// first, because checkVersion reads it.
		if(tag.equals("REQUEST_GET_VERSION")){
			VersionResponse versionResponse = (VersionResponse) obj;
			version = versionResponse.getVersion();
			checkVersion();
		} else if(tag.equals("REQUEST_LOGIN_ACCESS")) {
			RegisterResponse regResponse = (RegisterResponse) obj;
			SessionData sessionData = regResponse.getSessionData();
			UserSharedPreferencesProvider userProvider = UserSharedPreferencesProvider.getInstance();
			
			// Runs before the checks below so the provider getters read the values just stored
			// from this response.
			Utils.initUserData(regResponse, sessionData);
		
			// The profile counts as incomplete when name, picture or gender is empty, or weight or
			// height is empty or "0". After those, a birthday of 0, an empty email, or a phone
			// that is null, empty or "0" also sends the user to the editor.
			if(userProvider.getUsername().isEmpty() || userProvider.getUsername().equals("") || 
					userProvider.getUserPictUrl().isEmpty()|| userProvider.getUserPictUrl().equals("") ||
					userProvider.getUserGender().isEmpty() || userProvider.getUserGender().equals("") || 
					userProvider.getUserWeight().isEmpty() || userProvider.getUserWeight().equals("") || userProvider.getUserWeight().equals("0") ||
					userProvider.getUserHeight().isEmpty() || userProvider.getUserHeight().equals("") || userProvider.getUserHeight().equals("0")) { 
						isGoToProfile = true; 
			} else {
				if(userProvider.getUserBirthday() == 0){ // DATE BIRTHDAY
					isGoToProfile = true; 
				} else {
					if(userProvider.getUserEmail().isEmpty() || userProvider.getUserEmail().equals("") ) { //EMAIL
						isGoToProfile = true;  
					} else {
						if(userProvider.getUserphone() == null || userProvider.getUserphone().isEmpty() || userProvider.getUserphone().equals("") || userProvider.getUserphone().equals("0")){
							isGoToProfile = true; 
						}
					}
				}
			}
			
			// A push control is created only when no notification id has been stored. Whether it
			// exists decides below if registration runs before navigation.
			if(UserSharedPreferencesProvider.getInstance().getNotificationGCM().isEmpty())
				mGCMControl = new GCMControl(getApplicationContext(), this);
					
			// Login access 1 is Facebook, 3 is Twitter
			if(regResponse.getLoginAccess() == 1){
				CredentialsSharedPreferencesProvider.getInstance().setFacebookConnected(true);
				CredentialsSharedPreferencesProvider.getInstance().setConnect(false);
				UserSharedPreferencesProvider.getInstance().setAutopostFacebook(true);
			}else if(regResponse.getLoginAccess() == 3){
				CredentialsSharedPreferencesProvider.getInstance().setTwitterConnected(true);
				CredentialsSharedPreferencesProvider.getInstance().setConnect(false);
				UserSharedPreferencesProvider.getInstance().setAutopostTwitter(true);
			}
			
			// With push to register, the next screen follows its answer
			if(mGCMControl != null)
				mGCMControl.registerInBackground();
			else
				goToNextActivity();
			
		} else if(tag.equals("REQUEST_REGISTER_NOTIFICATION")){
			GcmResponse gcmResponse = (GcmResponse) obj;
			// Storing the notification id means later logins skip registration and navigate at
			// once.
			UserSharedPreferencesProvider.getInstance().setNotificationGCM(gcmResponse.getNotification().getNotificationId());
			goToNextActivity();
		}
	}

	/**
	 * The profile editor, opened with COMPLETE_PROFILE set to "Edit", takes precedence. Otherwise
	 * the tutorial opens when tutorialshow is set, else the home screen. Each branch finishes this
	 * activity.
	 */
	private void goToNextActivity() {
		if(isGoToProfile){
			Intent intent = new Intent(getApplicationContext(),EditUserProfileActivity.class);
			intent.putExtra("COMPLETE_PROFILE","Edit");
			finish();
			startActivity(intent);

		}else{
			if(tutorialshow) {
				Intent intent = new Intent(getApplicationContext(),TutorialActivity.class);
				finish();
				startActivity(intent);
			}else{
				Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
				finish();
				startActivity(intent);
			}
		}
		
		Utils.isExpired = false;
	}
	
	@Override
	public void onError(Object obj, String tag) {
		Utils.handleError(obj, LoginActivity.this, tag);
		// A failed push registration still moves on to the next screen, so login is not held up by
		// it.
		if(tag.equals("REQUEST_REGISTER_NOTIFICATION"))
			goToNextActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Play Services availability is checked on every resume, before forwarding to the Facebook
		// helper.
		checkPlayServices();
		mUiLifecycleHelper.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled Play Services recovery ends the screen with a toast. Every other request
		// code is passed to both the Facebook helper and the Google+ control.
		switch (requestCode) {
		case REQUEST_CODE_RECOVER_PLAY_SERVICES:
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.google_play_services_must_be_installed), Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		default:
			mUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
			mGooglePlusControl.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mUiLifecycleHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mUiLifecycleHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		mUiLifecycleHelper.onSaveInstanceState(out);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onStart() {
		// Analytics starts before the Google+ control; onStop stops the control first and
		// analytics last, after super.onStop.
		Analytics.startFlurry(this.getApplicationContext());
		mGooglePlusControl.onStart();
		super.onStart();
	}

	@Override
	protected void onStop() {
		mGooglePlusControl.onStop();
		super.onStop();
		Analytics.stopAnalytics(this.getApplicationContext());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the hardware menu key keeps the options menu from opening.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
        return super.onKeyDown(keyCode, event);
    }
	
	/*
	 * CHECK IF GOOGLE PLAY SERVICES IS AVAILABLE
	 */
	private boolean checkPlayServices() {
		// A user-recoverable status shows the Play Services error dialog, whose result returns to
		// onActivityResult. Any other failure shows a toast and finishes. Returns true only on
		// SUCCESS.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (status != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
				showErrorDialog(status);
			} else {
				Toast.makeText(this, getString(R.string.this_device_is_not_supported), Toast.LENGTH_LONG).show();
				finish();
			}
			return false;
		}
		return true;
	}
	
	void showErrorDialog(int code) {
		GooglePlayServicesUtil.getErrorDialog(code, this, REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
	}
	
	/**
	 * The dialog cannot be dismissed by back or an outside touch, so a server must be picked. Each
	 * choice stores its base URL, reloads the control's host, and requests the version, which is
	 * how debug builds reach the version check.
	 */
	private void showServerSelection() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.title_select_server)
		.setItems(R.array.server, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Item indexes follow the order of R.array.server, and the log names them staging,
				// production and local.
				switch(item) {
				case 0:
					DataSharedPreferencesProvider.getInstance().setServerPreference("http://api.stg.prod-server.example/v2"); 
					mFacebookControl.reloadHost();
					mFacebookControl.getVersion();
					Log.v("SERVER", "Staging Server Activated");
					break;
				case 1:
					DataSharedPreferencesProvider.getInstance().setServerPreference("http://api.prod-server.example/v2");
					mFacebookControl.reloadHost();
					mFacebookControl.getVersion();
					Log.v("SERVER", "Production Server Activated");
					break;
				case 2:
					DataSharedPreferencesProvider.getInstance().setServerPreference("http://api.dev-server.example/v2");
					mFacebookControl.reloadHost();
					mFacebookControl.getVersion();
					Log.v("SERVER", "Local Server Activated");					
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		if(dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog.show();
	}
}
