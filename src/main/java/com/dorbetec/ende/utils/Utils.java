package com.dorbetec.ende.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbetec.ende.LoginActivity;
import com.dorbetec.ende.OtherProfileActivity;
import com.dorbetec.ende.R;
import com.dorbetec.ende.UserProfileActivity;
import com.dorbetec.ende.control.FacebookControl;
import com.dorbetec.ende.control.GooglePlusControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.TwitterControl;
import com.dorbetec.ende.model.ChallengeParticipants;
import com.dorbetec.ende.model.SessionData;
import com.dorbetec.ende.model.TagFriend;
import com.dorbetec.ende.model.Version;
import com.dorbetec.ende.model.response.RegisterResponse;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.network.ApplicationController;
import com.viewpagerindicator.TabPageIndicator;

import org.json.JSONArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Shared helpers of the app: session and error handling, dialogs, device details, number, date
 * and time formatting, the texts of timeline and notification rows, and analytics events.
 */
public class Utils {
	private static final String TAG = Utils.class.getSimpleName();

	/**
	 * Set when a request failed because the session is no longer valid, so screens can skip
	 * their retry prompts. A successful login sets it back to false.
	 */
	public static boolean isExpired = false;

	/**
	 * Set after a change that the home screen shows (a new workout, comment or deleted history
	 * entry); the home fragments reload when they find it set and then clear it.
	 */
	public static boolean isNeedRefresh = false;

	private static final String GOOGLE_PLUS_PACKAGE = "com.google.android.apps.plus";

	/** Longest side of the bitmaps returned by getThumbnail. */
	private static final int THUMBNAIL_SIZE = 1024;

	/** Screens up to this width count as qHD for the event thumbnail margin. */
	private static final int QHD_SCREEN_WIDTH = 540;

	private static final String LOG_FILE = "log.txt";

	/** Body weight in kg assumed when the profile holds none. */
	private static final double DEFAULT_WEIGHT_KG = 70;

	/**
	 * Milliseconds; every duration in this class is in ms.
	 */
	private static final long SECOND = 1000;
	private static final long MINUTE = 60 * SECOND;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private static final String BOLD_OPEN_TAG = "<b>";
	private static final String BOLD_CLOSE_TAG = "</b>";
	private static final String BREAK_TAG = "<br/>";

	/****************************************************************
	 * SESSION AND ERRORS
	 ***************************************************************/

	/**
	 * Shows the error text from a control (the message NetworkErrorHelper made) as a toast. When
	 * it is the session-authentication message the session is over: isExpired is set and, once
	 * confirmed, the stored session is cleared and login opens. The tag is only logged.
	 */
	public static void handleError(Object errMsg, final Activity activity, String tag) {
		// Any object is turned into text; a null message becomes "" and returns after logging.
		String message = errMsg == null ? "" : String.valueOf(errMsg);
		Log.e(TAG, tag + ": " + message);
		if (activity == null || TextUtils.isEmpty(message)) {
			return;
		}

		// The whole message must equal the localised text, ignoring case, in the activity's
		// language.
		if (message.equalsIgnoreCase(activity.getString(R.string.error_session_authentication_failed))) {
			// Several requests of a screen can fail together; the dialog is shown once.
			if (isExpired || activity.isFinishing()) {
				return;
			}
			// Set before the dialog shows, so further failures arriving meanwhile return above.
			isExpired = true;
			new AlertDialog.Builder(activity)
					.setTitle(R.string.app_name)
					.setMessage(R.string.utils_session_expired)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// LoginActivity clears the stored session for clean_session.
							Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
							intent.putExtra("clean_session", true);
							// CLEAR_TASK drops the old session's screens, so back from login
							// cannot reach them; it only takes effect together with NEW_TASK.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							activity.startActivity(intent);
							activity.finish();
						}
					}).show();
		} else {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * True only for a connected network, not one still connecting; it says nothing about reaching
	 * the server.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service, or no active network, counts as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Offers a guest (session "101") to log in with Facebook, Google+ or Twitter. The chosen
	 * control logs in to the server and reports REQUEST_LOGIN_ACCESS to the listener, which then
	 * stores the user with initUserData.
	 */
	public static void newSkipLoginAlert(final Activity activity, final IRespControlListener listener) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.utils_login_required)
				.setItems(R.array.utils_login_options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which follows the order of R.array.utils_login_options: 0 Facebook, 1
						// Google+, 2 Twitter.
						switch (which) {
						case 0:
							Analytics.onClickAnalytic(Analytics.ANALYTICS_BUTTON_FACEBOOK_LOGIN, null);
							new FacebookControl(listener, activity, null).loginFacebook(activity);
							break;
						case 1:
							Analytics.onClickAnalytic(Analytics.ANALYTICS_BUTTON_GPLUS_LOGIN, null);
							new GooglePlusControl(listener, activity).signInWithGplus();
							break;
						case 2:
							Analytics.onClickAnalytic(Analytics.ANALYTICS_BUTTON_TWITTER_LOGIN, null);
							new TwitterControl(listener, activity, null).startAuth();
							break;
						default:
							break;
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * Stores the logged-in user from the register response: the session id, the user's details
	 * and the login kind (1 Facebook, 2 Google+, 3 Twitter) that logout uses to pick the
	 * provider. Missing texts are stored as "" (the phone as null), so the profile checks after
	 * login send the user to the profile editor.
	 */
	public static void initUserData(RegisterResponse regResponse, SessionData sessionData) {
		UserSharedPreferencesProvider userProvider = UserSharedPreferencesProvider.getInstance();
		userProvider.setSessionId(sessionData.getSessionId());
		userProvider.setUserId(sessionData.getUserId());
		userProvider.setUsername(emptyIfNull(sessionData.getName()));
		userProvider.setUserPictUrl(emptyIfNull(sessionData.getPicUrl()));
		userProvider.setUserGender(emptyIfNull(sessionData.getGender()));
		userProvider.setUserWeight(emptyIfNull(sessionData.getWeight()));
		userProvider.setUserHeight(emptyIfNull(sessionData.getHeight()));
		// The birthday and phone are stored as they come, without the "" default.
		userProvider.setUserBirthday(sessionData.getBirthDay());
		userProvider.setUserEmail(emptyIfNull(sessionData.getEmail()));
		userProvider.setUserphone(sessionData.getPhoneNumber());
		userProvider.setUserLoginAccess(regResponse.getLoginAccess());
	}

	private static String emptyIfNull(String text) {
		return text == null ? "" : text;
	}

	/**
	 * Offers the store page when the server knows a newer version code than the installed one.
	 * For a forced update, declining or pressing back closes the activity.
	 */
	public static void checkVersion(final Activity activity, Version version) {
		// A null version gives code 0, which is never above the installed code, so no dialog
		// shows.
		int serverCode = version == null ? 0 : version.getVersionCode();
		String versionName = version == null ? "" : version.getVersionName();
		final boolean isForceUpdate = version != null && version.isForceUpdate();

		int installedCode = 0;
		try {
			installedCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// If the package lookup failed, installedCode stays 0 and any server code above 0 counts
		// as newer.
		if (serverCode <= installedCode) {
			return;
		}

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle(activity.getString(R.string.label_version_update));
		alertDialog.setMessage(activity.getString(R.string.description_update_version) + versionName + "?");
		// A forced-update dialog cannot be closed by back or by touching outside; back is handled
		// by the key listener below.
		alertDialog.setCancelable(!isForceUpdate);
		alertDialog.setPositiveButton(activity.getString(R.string.label_update_now),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (isForceUpdate) {
							analyticsForceUpdateButton("ACTION", "NOW");
						}
						final String appPackageName = activity.getPackageName();
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
						} catch (ActivityNotFoundException anfe) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
						}
						if (isForceUpdate) {
							// For a forced update, the activity closes once the store has been
							// opened.
							activity.finish();
						}
					}
				});
		alertDialog.setNegativeButton(activity.getString(R.string.label_later),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (isForceUpdate) {
							analyticsForceUpdateButton("ACTION", "LATER");
							activity.finish();
						}
					}
				});
		if (isForceUpdate) {
			alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Acting only on ACTION_UP logs one press once. Returning true consumes every
					// key, including the down events, while the dialog shows.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_UP) {
						analyticsForceUpdateButton("ACTION", "LATER");
						dialog.dismiss();
						activity.finish();
					}
					return true;
				}
			});
		}
		alertDialog.show();
	}

	/**
	 * Asks to turn on automatic date and time, which login needs, and offers the date settings.
	 */
	public static void showDateTimeAlert(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(R.string.utils_auto_time_required)
				.setPositiveButton(R.string.utils_open_settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * Opens the profile of the user with this id: the own profile screen for the logged-in user,
	 * otherwise OtherProfileActivity with USER_ID as a long. Callers may pass an application
	 * context, so a new task is asked for.
	 */
	public static void gotoProfile(Context context, String userId) {
		long id;
		try {
			// A null or non-numeric id throws NullPointerException or NumberFormatException here
			// and is only logged.
			id = Long.parseLong(userId.trim());
		} catch (RuntimeException e) {
			Log.e(TAG, "gotoProfile: invalid user id " + userId);
			return;
		}

		Intent intent;
		// The comparison is on the trimmed text, not the parsed number, so "007" does not match a
		// stored "7".
		if (userId.trim().equals(UserSharedPreferencesProvider.getInstance().getUserId())) {
			intent = new Intent(context, UserProfileActivity.class);
		} else {
			intent = new Intent(context, OtherProfileActivity.class);
			intent.putExtra("USER_ID", id);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/****************************************************************
	 * SCREEN AND VIEWS
	 ***************************************************************/

	/**
	 * Saves a JPEG of the view (the whole window when view is null) under the screenshot folder
	 * and returns its path. The path is returned even when writing failed.
	 */
	public static String takeScreen(Activity activity, View view) {
		if (view == null) {
			view = activity.getWindow().getDecorView().getRootView();
		}
		// Names come from the millisecond clock, so two screenshots in the same ms share a path.
		String path = AppConstant.FILE.SCREEN_SHOT_PATH + System.currentTimeMillis() + ".jpeg";

		// At least 1x1, since createBitmap rejects a zero size, as happens for a view that has not
		// been laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// JPEG has no transparency; transparent parts would turn black.
		canvas.drawColor(Color.WHITE);
		view.draw(canvas);

		FileOutputStream out = null;
		try {
			// The result of mkdirs is not checked; a missing folder shows up as the IOException
			// from the stream.
			new File(path).getParentFile().mkdirs();
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "takeScreen: " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			// The bitmap is recycled on success and on failure alike; only the file is kept.
			bitmap.recycle();
		}
		return path;
	}

	/**
	 * Loads the image behind the uri scaled down so its longer side is at most THUMBNAIL_SIZE
	 * pixels. Returns null when the data is not an image.
	 */
	public static Bitmap getThumbnail(Context context, Uri uri) throws FileNotFoundException, IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// The first pass reads only the size, without allocating pixels.
		bounds.inJustDecodeBounds = true;
		InputStream input = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(input, null, bounds);
		} finally {
			input.close();
		}
		// Data that is not an image leaves no positive size.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}

		int sampleSize = 1;
		// Powers of two only. For example, 4000x3000 tries 2 (2000 > 1024), then 4 (1000), and
		// decodes at about 1000x750.
		while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > THUMBNAIL_SIZE) {
			sampleSize *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		// The first stream was used up by the bounds pass, so it is opened again.
		input = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(input, null, options);
		} finally {
			input.close();
		}
	}

	public static int getStatusBarHeight(Context context) {
		// Looked up by name among the platform dimensions; 0 when the platform has none.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * Page margin of the event thumbnail pager. It is negative so the neighbouring thumbnails
	 * show beside the current one; wider screens overlap the pages more.
	 */
	public static int getWidthViewPager(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels <= QHD_SCREEN_WIDTH ? AppConstant.QHD_EVENT_BUBBLE_MARGIN
				: AppConstant.GALAXY_NOTE_EVENT_BUBBLE_MARGIN;
	}

	/**
	 * One of the profile backgrounds, picked at random.
	 */
	public static int randomBGDrawable() {
		int[] backgrounds = { R.drawable.bg_profile_random_1, R.drawable.bg_profile_random_2,
				R.drawable.bg_profile_random_3 };
		// Each call picks independently, so the same background can come twice in a row.
		return backgrounds[new Random().nextInt(backgrounds.length)];
	}

	/**
	 * Makes a ListView as tall as all its rows, so it can sit inside a ScrollView.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Rows are measured at the list's width, so wrapped text gets its real height.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// An UNSPECIFIED height lets each row take its full content height.
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers lie only between rows: n rows have n-1. For example, 4 rows of 100 px with 2 px
		// dividers and no padding give 406 px.
		params.height = totalHeight + listView.getPaddingTop() + listView.getPaddingBottom()
				+ listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/** The badge detail list, sized like setListViewHeightBasedOnChildren. */
	public static void setListViewHeightBasedOnChildrenInBadgeDetail(ListView listView) {
		setListViewHeightBasedOnChildren(listView);
	}

	/** The tagged friends list, sized like setListViewHeightBasedOnChildren. */
	public static void setListViewHeightBasedOnChildrenInTaggedFriend(ListView listView) {
		setListViewHeightBasedOnChildren(listView);
	}

	/**
	 * Layout of a home leaderboard row container: full width, AppConstant.QHD_LEADERBOARD_HOME_FRAGMENT
	 * dp high.
	 */
	public static ViewGroup.LayoutParams containerHeightParams(Context context) {
		// dp is converted to px for the screen density and truncated. For example, 100 dp at
		// density 1.5 gives 150 px.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				AppConstant.QHD_LEADERBOARD_HOME_FRAGMENT, context.getResources().getDisplayMetrics());
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
	}

	/**
	 * Sets the text size of every tab title of the indicator from a dimension resource.
	 */
	public static void setTabTitleTextSize(TabPageIndicator indicator, int dimenRes) {
		float size = indicator.getContext().getResources().getDimension(dimenRes);
		for (TextView tab : getTabTitles(indicator)) {
			// getDimension already returns pixels, hence COMPLEX_UNIT_PX; the plain
			// setTextSize(float) would read the value as sp.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	public static void setTabTitleTypeface(TabPageIndicator indicator, Typeface typeface) {
		for (TextView tab : getTabTitles(indicator)) {
			tab.setTypeface(typeface);
		}
	}

	/** The tab views of a TabPageIndicator, which sit in the layout that is its only child. */
	private static List<TextView> getTabTitles(TabPageIndicator indicator) {
		List<TextView> tabs = new ArrayList<TextView>();
		// Without a tab layout child the list is empty and the setters change nothing; children
		// that are not TextViews are skipped.
		if (indicator.getChildCount() > 0 && indicator.getChildAt(0) instanceof ViewGroup) {
			ViewGroup tabLayout = (ViewGroup) indicator.getChildAt(0);
			for (int i = 0; i < tabLayout.getChildCount(); i++) {
				if (tabLayout.getChildAt(i) instanceof TextView) {
					tabs.add((TextView) tabLayout.getChildAt(i));
				}
			}
		}
		return tabs;
	}

	/** A null view is skipped. */
	public static void setTypefaceBebas(Context context, TextView textView) {
		if (textView != null) {
			textView.setTypeface(Factory.getInstance(context.getApplicationContext()).getBebas());
		}
	}

	/** A null view is skipped. */
	public static void setTypefaceRobotoRegular(Activity activity, TextView textView) {
		if (textView != null) {
			textView.setTypeface(Factory.getInstance(activity.getApplicationContext()).getRobotoRegular());
		}
	}

	public static boolean isGooglePlusInstalled(Context context) {
		try {
			// Any installed version counts; NameNotFoundException means the app is not installed.
			context.getPackageManager().getPackageInfo(GOOGLE_PLUS_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns a copy of the array without the entry at index (JSONArray.remove needs API 19).
	 */
	public static JSONArray removeJSONArray(JSONArray array, int index) {
		// An index out of range copies every entry.
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			if (i != index) {
				result.put(array.opt(i));
			}
		}
		return result;
	}

	/****************************************************************
	 * DEVICE
	 ***************************************************************/

	public static Display getScreenDisplay(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return windowManager.getDefaultDisplay();
	}

	/** Mobile country code of the network, or 0 without one. */
	public static int getMcc(Context context) {
		String operator = getNetworkOperator(context);
		// The operator is the MCC (3 digits) followed by the MNC (2 or 3 digits). For example,
		// "310260" gives 310 and 260, and "" gives 0.
		return operator.length() >= 3 ? parseIntOrZero(operator.substring(0, 3)) : 0;
	}

	/** Mobile network code of the network, or 0 without one. */
	public static int getMnc(Context context) {
		String operator = getNetworkOperator(context);
		// Strictly more than 3 digits are needed, so an operator of only an MCC gives 0.
		return operator.length() > 3 ? parseIntOrZero(operator.substring(3)) : 0;
	}

	private static String getNetworkOperator(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = manager == null ? null : manager.getNetworkOperator();
		return operator == null ? "" : operator;
	}

	private static int parseIntOrZero(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The installed version code, which login sends as appVersionCode. */
	public static String getAppVersion(Context context) {
		try {
			return String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// A model name that already begins with the manufacturer is not prefixed twice; the check
		// is case-sensitive.
		if (model.startsWith(manufacturer)) {
			return model;
		}
		return manufacturer + " " + model;
	}

	/**
	 * The device id of the phone, or "" when the app may not read it (READ_PHONE_STATE, and never
	 * on Android 10 and later).
	 */
	public static String getImei(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = manager == null ? null : manager.getDeviceId();
			return imei == null ? "" : imei;
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** Battery charge in percent, or -1 when unknown. */
	public static double getBatteryLevel(Context context) {
		// ACTION_BATTERY_CHANGED is sticky; with a null receiver this returns its last intent and
		// registers nothing.
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return -1;
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		if (level < 0 || scale <= 0) {
			return -1;
		}
		// 100D makes the division floating point. For example, level 45 of scale 60 gives 75.0.
		return level * 100D / scale;
	}

	/**
	 * Details of the user and device for analytics: user id, gender, age, app version, OS
	 * version and device name. Missing values are "-".
	 */
	public static Map<String, String> getParamDetails(Context context) {
		UserSharedPreferencesProvider user = UserSharedPreferencesProvider.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		// Values missing from the profile are logged as "-" by putParam.
		putParam(params, "USER_ID", user.getUserId());
		putParam(params, "GENDER", user.getUserGender());
		putParam(params, "AGE", user.getUserAge());
		putParam(params, "APP_VERSION", getAppVersion(context));
		putParam(params, "OS_VERSION", getOsVersion());
		putParam(params, "DEVICE", getDeviceName());
		return params;
	}

	/**
	 * Appends a time-stamped line to the log file in the app folder; used to trace workouts.
	 * Failures to write are ignored.
	 */
	public static void appendLog(String text) {
		FileWriter writer = null;
		try {
			File logFile = new File(AppConstant.FILE.MAIN_PATH, LOG_FILE);
			logFile.getParentFile().mkdirs();
			// The file is opened in append mode, so it grows across runs; nothing here trims it.
			writer = new FileWriter(logFile, true);
			// Locale.US keeps the timestamp digits and format the same in every device language.
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
					+ " " + text + "\n");
		} catch (IOException e) {
			// On a write failure the line goes to logcat instead.
			Log.d(TAG, text);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/****************************************************************
	 * NUMBERS
	 ***************************************************************/

	/**
	 * Writes a number with two decimals and a dot, e.g. "12.3" gives "12.30" and "0" gives
	 * "0.00", so Double.parseDouble and BigDecimal read it back. Text that is not a number
	 * (including null) is returned as it is.
	 */
	public static String stringToDecimal(String value) {
		if (value == null) {
			return null;
		}
		try {
			// The text is read as a BigDecimal, not a double, so "2.675" becomes "2.68", and
			// String.valueOf of a float such as "1.0E7" becomes "10000000.00". Text like "", "abc"
			// or "NaN" throws and is returned unchanged.
			return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/** Rounds half up to the given number of decimals; NaN and infinity are returned as they are. */
	public static double roundDecimal(double value, int places) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		// valueOf goes through the double's shortest decimal text, so 2.675 rounds to 2.68 and not
		// down from the binary 2.67499...
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	/****************************************************************
	 * DURATION AND PACE
	 ***************************************************************/

	/**
	 * A pace in ms per km as "mm:ss" (minutes and seconds per km), or "h:mm:ss" from one hour.
	 */
	public static String getHourTimer(double pace) {
		// Fractions of a ms are dropped. For example, 330000 gives "05:30" and 3725000 gives
		// "1:02:05".
		long millis = (long) pace;
		long hours = millis / HOUR;
		long minutes = (millis % HOUR) / MINUTE;
		long seconds = (millis % MINUTE) / SECOND;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	/** A duration in ms as "HH:mm:ss"; the hours go past 24. */
	public static String getStringTimer(long millis) {
		// For example, 90061000 ms (25 h 1 min 1 s) gives "25:01:01".
		return String.format(Locale.US, "%02d:%02d:%02d", millis / HOUR, (millis % HOUR) / MINUTE,
				(millis % MINUTE) / SECOND);
	}

	/**
	 * A total duration in ms as "HH:mm:ss", the same form as getStringTimer, since the summary
	 * screen shows either.
	 */
	public static String getDurationBreakdown(long millis) {
		return getStringTimer(millis);
	}

	/** A leaderboard duration in ms, as "HH:mm:ss". */
	public static String getDuration(long millis) {
		return getStringTimer(millis);
	}

	/** A workout duration in ms as hours, minutes and seconds, for timeline texts. */
	public static String millisToHMS(Context context, long millis) {
		return context.getString(R.string.utils_duration_hms, millis / HOUR, (millis % HOUR) / MINUTE,
				(millis % MINUTE) / SECOND);
	}

	/**
	 * How long ago the timestamp was, in the largest whole unit: "2 day(s) ago", "1 hour ago",
	 * "5 minutes ago", "30 seconds ago" or "just now". NotificationAdapter shortens these words.
	 */
	public static String millisToLongDHMS(Context context, long timestamp) {
		// A timestamp in the future makes ago negative and falls through to "just now".
		long ago = System.currentTimeMillis() - timestamp;
		if (ago >= DAY) {
			return context.getString(R.string.utils_days_ago, (int) (ago / DAY));
		} else if (ago >= HOUR) {
			int hours = (int) (ago / HOUR);
			return context.getResources().getQuantityString(R.plurals.utils_hours_ago, hours, hours);
		} else if (ago >= MINUTE) {
			int minutes = (int) (ago / MINUTE);
			return context.getResources().getQuantityString(R.plurals.utils_minutes_ago, minutes, minutes);
		} else if (ago >= SECOND) {
			int seconds = (int) (ago / SECOND);
			return context.getResources().getQuantityString(R.plurals.utils_seconds_ago, seconds, seconds);
		}
		return context.getString(R.string.utils_just_now);
	}

	/**
	 * The pace goal as the settings screen shows it: whole minutes per km. Reverses
	 * convertTimeToMilisecond.
	 */
	public static String getPaceForSetting(long paceMillis) {
		// Integer division drops the seconds: 330000 ms (5:30 per km) shows "5".
		return String.valueOf(paceMillis / MINUTE);
	}

	/**
	 * The pace goal typed in the settings screen, whole minutes per km, in ms per km as workouts
	 * measure pace. Throws NumberFormatException for text that is not a whole number.
	 */
	public static long convertTimeToMilisecond(String minutes) {
		// For example, " 6 " gives 360000. Null throws NullPointerException.
		return Long.parseLong(minutes.trim()) * MINUTE;
	}

	/**
	 * Calories a workout of this type (RUN, CYCLE or WALK) burns per 1,000,000 ms, from its MET
	 * value and the user's weight: MET x kg per hour. The caller multiplies by the elapsed ms and
	 * divides by 1,000,000.
	 */
	public static double getCaloriesBurnedPerMilis(String workoutType) {
		// Any type other than CYCLE or WALK, null included, uses the running MET.
		double met = AppConstant.MET_RUNNING;
		if ("CYCLE".equalsIgnoreCase(workoutType)) {
			met = AppConstant.MET_CYCLING;
		} else if ("WALK".equalsIgnoreCase(workoutType)) {
			met = AppConstant.MET_WALKING;
		}

		double weight = DEFAULT_WEIGHT_KG;
		try {
			// Null, empty or non-numeric text throws and keeps the 70 kg default; so does a stored
			// 0 or a negative weight.
			double stored = Double.parseDouble(UserSharedPreferencesProvider.getInstance().getUserWeight());
			if (stored > 0) {
				weight = stored;
			}
		} catch (RuntimeException e) {
			// No weight stored yet.
		}
		// MET x kg gives kcal per hour, and x 1,000,000 / 3,600,000 ms gives kcal per 1,000,000
		// ms. For example, MET 8 at 70 kg gives 560 kcal/h, or about 155.56.
		return met * weight * 1000000D / HOUR;
	}

	/****************************************************************
	 * DATES
	 ***************************************************************/

	/** Date of a challenge start or end, e.g. "5 Mar 2015". */
	public static String getStartEndChallenge(long time) {
		// A new format on every call, since SimpleDateFormat must not be shared between threads.
		// Month names follow the default locale.
		return new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(new Date(time));
	}

	/** Date of a workout, e.g. "5 March 2015". */
	public static String getRunningDate(long time) {
		return new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(new Date(time));
	}

	/** Date of a history entry in the device's medium date format. */
	public static String getSummaryDate(Context context, Date date) {
		return android.text.format.DateFormat.getMediumDateFormat(context).format(date);
	}

	/** Day of the month. */
	public static String getDate(long time) {
		return new SimpleDateFormat("d", Locale.getDefault()).format(new Date(time));
	}

	/** Full name of the month, in the language of the app's resources. */
	public static String getNameOfMonth(Context context, long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		Locale locale = context.getResources().getConfiguration().locale;
		// Calendar.MONTH is 0-based like getMonths(), so March is index 2. The month is taken in
		// the default time zone.
		return new DateFormatSymbols(locale).getMonths()[calendar.get(Calendar.MONTH)];
	}

	public static String getYear(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return String.valueOf(calendar.get(Calendar.YEAR));
	}

	/** Age in whole years at today's date; "0" when no birthday (0) is known. */
	public static String getAge(long birthDay) {
		if (birthDay <= 0) {
			return "0";
		}
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(birthDay);
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// One year less until this year's birthday has passed. For example, someone born 10 June
		// 2000 is 14 on 1 June 2015.
		if (today.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		// A birthday in the future gives 0 rather than a negative age.
		return String.valueOf(Math.max(0, age));
	}

	/**
	 * Compares the calendar days of two dates, ignoring the time: -1 when first is the earlier
	 * day, 0 for the same day, 1 when first is the later day.
	 */
	public static int compareDate(Date first, Date second) {
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// The "yyyyMMdd" texts sort like the days they stand for, taken in the default time zone.
		// For example, "20150305" sorts before "20150412".
		int compare = dayFormat.format(first).compareTo(dayFormat.format(second));
		return compare < 0 ? -1 : (compare > 0 ? 1 : 0);
	}

	/****************************************************************
	 * TEXTS
	 ***************************************************************/

	/** The name of a workout type: RUN is "Running", CYCLE "Cycling" and WALK "Walking". */
	public static String convertTypeWorkout(String activityType) {
		if ("CYCLE".equalsIgnoreCase(activityType)) {
			return "Cycling";
		} else if ("WALK".equalsIgnoreCase(activityType)) {
			return "Walking";
		}
		// Any other value, null included, is Running.
		return "Running";
	}

	/**
	 * The HTML title of a challenge: its name in bold, the description, the distance target, the
	 * dates and the number of participants, one per line.
	 */
	public static String challengeTextHelper(String description, String challengedName, String goalType,
			long startTime, long finishTime, float goalTarget, ChallengeParticipants participants) {
		// Texts come from the application's resources, so no activity is needed.
		Context context = ApplicationController.getContexts();
		StringBuilder text = new StringBuilder();
		text.append(bold(challengedName));
		if (!TextUtils.isEmpty(description)) {
			text.append(BREAK_TAG).append(description);
		}
		// The float becomes text first; stringToDecimal gives it two decimals, even from forms
		// like "1.0E7".
		text.append(BREAK_TAG).append(context.getString(R.string.utils_challenge_target,
				stringToDecimal(String.valueOf(goalTarget))));
		text.append(BREAK_TAG).append(getStartEndChallenge(startTime)).append(" - ")
				.append(getStartEndChallenge(finishTime));
		if (participants != null) {
			int count = participants.getCount();
			text.append(BREAK_TAG).append(context.getResources()
					.getQuantityString(R.plurals.utils_participants, count, count));
		}
		return text.toString();
	}

	/**
	 * The HTML text of a finished workout in the timeline: who, how far (or how many steps for
	 * WALK), how long, where and with how many tagged friends.
	 */
	public static String timelineFinishTextHelper(Context context, String name, String type, String distance,
			String duration, String city, String steps, TagFriend tags) {
		String text;
		if ("WALK".equalsIgnoreCase(type)) {
			text = context.getString(R.string.utils_timeline_walk, bold(name), bold(steps), bold(distance),
					bold(duration));
		} else if ("CYCLE".equalsIgnoreCase(type)) {
			text = context.getString(R.string.utils_timeline_cycle, bold(name), bold(distance), bold(duration));
		} else {
			text = context.getString(R.string.utils_timeline_run, bold(name), bold(distance), bold(duration));
		}
		return text + placeAndFriends(context, city, tags);
	}

	/**
	 * The HTML text of a like (kind 0) or comment (kind 1) on a finished workout. Returns null
	 * for other timeline types (a started workout has no figures yet), so the caller uses its
	 * own text.
	 */
	public static String notificationContentTextHelper(Context context, int kind, String type,
			String activityType, String name, String distance, String duration, String location,
			TagFriend tags) {
		// Only FINISH entries have a distance and duration to show.
		if (!"FINISH".equalsIgnoreCase(type)) {
			return null;
		}
		int workout = R.string.utils_workout_run;
		if ("CYCLE".equalsIgnoreCase(activityType)) {
			workout = R.string.utils_workout_cycle;
		} else if ("WALK".equalsIgnoreCase(activityType)) {
			workout = R.string.utils_workout_walk;
		}
		// Any kind other than 1 is treated as a like.
		int format = kind == 1 ? R.string.utils_notification_comment : R.string.utils_notification_like;
		String text = context.getString(format, bold(name), context.getString(workout), bold(distance),
				bold(duration));
		return text + placeAndFriends(context, location, tags);
	}

	/** " at <place> with N friends", each part only when known. */
	private static String placeAndFriends(Context context, String place, TagFriend tags) {
		StringBuilder text = new StringBuilder();
		if (!TextUtils.isEmpty(place)) {
			// The place is HTML-escaped because the result is shown as HTML.
			text.append(context.getString(R.string.utils_at_location, TextUtils.htmlEncode(place)));
		}
		if (tags != null && tags.getCount() > 0) {
			text.append(context.getResources().getQuantityString(R.plurals.utils_with_friends,
					tags.getCount(), tags.getCount()));
		}
		return text.toString();
	}

	private static String bold(String text) {
		// Escaped, so a name containing < or & cannot change the markup; null gives an empty bold
		// pair.
		return BOLD_OPEN_TAG + (text == null ? "" : TextUtils.htmlEncode(text)) + BOLD_CLOSE_TAG;
	}

	/****************************************************************
	 * ANALYTICS
	 ***************************************************************/

	public static void analyticsForceUpdateButton(String key, String value) {
		Map<String, String> params = new HashMap<String, String>();
		putParam(params, key, value);
		Analytics.onClickAnalytic(Analytics.ANALYTICS_BUTTON_FORCE_UPDATE, params);
	}

	/** action is START, PAUSE or STOP. */
	public static void analyticsWalkingWorkout(String action) {
		logWorkoutAction(Analytics.ANALYTICS_BUTTON_WORKOUT_WALKING, action);
	}

	public static void analyticsRunningWorkout(String action) {
		logWorkoutAction(Analytics.ANALYTICS_BUTTON_WORKOUT_RUNNING, action);
	}

	public static void analyticsCyclingWorkout(String action) {
		logWorkoutAction(Analytics.ANALYTICS_BUTTON_WORKOUT_CYCLING, action);
	}

	private static void logWorkoutAction(String event, String action) {
		Map<String, String> params = new HashMap<String, String>();
		putParam(params, "ACTION", action);
		Analytics.onClickAnalytic(event, params);
	}

	public static void analyticsLikeButtonTimeline(String timelineId, String type) {
		Analytics.onClickAnalytic(Analytics.ANALYTICS_BUTTON_LIKE_TIMELINE, timelineParams(timelineId, type));
	}

	public static void analyticsUnlikeButtonTimeline(String timelineId, String type) {
		Analytics.onClickAnalytic(Analytics.ANALYTICS_BUTTON_UNLIKE_TIMELINE, timelineParams(timelineId, type));
	}

	public static void analyticsSendCommentTimeline(String timelineId, String type) {
		Analytics.onClickAnalytic(Analytics.ANALYTICS_BUTTON_COMMENT_TIMELINE, timelineParams(timelineId, type));
	}

	private static Map<String, String> timelineParams(String timelineId, String type) {
		Map<String, String> params = new HashMap<String, String>();
		putParam(params, "TIMELINE_ID", timelineId);
		putParam(params, "WORKOUT_TYPE", type);
		return params;
	}

	/**
	 * Logs the summary of a finished workout, when the user leaves the summary screen.
	 */
	public static void analyticsSummaryWorkout(String workoutType, String autopost, String tag,
			String goalType, String location, String activityType) {
		Map<String, String> params = new HashMap<String, String>();
		putParam(params, "WORKOUT_TYPE", workoutType);
		putParam(params, "AUTOPOST", autopost);
		putParam(params, "TAG", tag);
		putParam(params, "GOAL_TYPE", goalType);
		putParam(params, "LOCATION", location);
		putParam(params, "ACTIVITY_TYPE", activityType);
		Analytics.onClickAnalytic(Analytics.ANALYTICS_BUTTON_SUMMARY_OK, params);
	}

	/** Analytics takes no null keys or values; a missing value is logged as "-". */
	private static void putParam(Map<String, String> params, String key, String value) {
		// An empty value becomes "-" too; putting a key again replaces its earlier value.
		params.put(key == null ? "-" : key, TextUtils.isEmpty(value) ? "-" : value);
	}
}
