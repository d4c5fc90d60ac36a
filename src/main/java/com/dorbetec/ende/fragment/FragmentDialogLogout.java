/*
 * Shows a logout confirmation dialog whose OK button signs the user out of the app's social
 * accounts, while Cancel only logs. On OK it shows the settings screen's shared progress dialog
 * and builds Facebook, Google Plus and Twitter controls that report to the listener given at
 * construction. It first disconnects each autopost service that preferences mark as enabled, then
 * logs out from the single provider stored as the login access type. It then sends a logout
 * analytics event.
 */
package com.dorbetec.ende.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.dorbetec.ende.R;
import com.dorbetec.ende.SettingActivity;
import com.dorbetec.ende.control.FacebookControl;
import com.dorbetec.ende.control.GooglePlusControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.TwitterControl;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.Analytics;

/**
 * Lint flags fragments that take constructor arguments; this suppression keeps the single-argument
 * constructor that receives the listener.
 */
@SuppressLint("ValidFragment")
public class FragmentDialogLogout extends DialogFragment {
	private Activity mActivity;
	private static final String TAG = FragmentDialogLogout.class
			.getSimpleName();
	private IRespControlListener listener;

	public FragmentDialogLogout(IRespControlListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before super.onAttach so onCreateDialog and the click handlers can build the
		// dialog and controls from it.
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder logoutDialog = new AlertDialog.Builder(mActivity,
				R.style.AppDialogBaseTheme);
		logoutDialog.setTitle(R.string.title_logout_dialog);

		// Setting Dialog Message
		logoutDialog.setMessage(getString(R.string.message_alert_dialog_logout));

		logoutDialog.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Log.v(TAG, "OK");
						// Shown before any control call starts; nothing in this dialog dismisses
						// it again.
						SettingActivity.getProgressDialog().show();
						// All three controls are built up front because both the autopost step and
						// the login-type step may use the same instance.
						FacebookControl control = new FacebookControl(
								listener, mActivity, null);
						GooglePlusControl gPlusControl = new GooglePlusControl(
								listener, mActivity);
						TwitterControl twitterControl = new TwitterControl(
								listener, mActivity, null);

						// The autopost checks do not depend on the login type, so a Google Plus
						// login with Facebook autopost on still disconnects Facebook.
						if (UserSharedPreferencesProvider.getInstance()
								.getAutopostFacebook())
							control.disconnectFacebook();
						if (UserSharedPreferencesProvider.getInstance()
								.getAutopostTwitter())
							twitterControl.disconnectTwitter();

						// Access 1 leads to the Facebook logout, 2 to the Google Plus revoke and
						// server logout, and 3 to the Twitter logout; any other value skips
						// provider logout but still sends analytics.
						if (UserSharedPreferencesProvider.getInstance()
								.getUserLoginAccess() == 1) {
							control.logoutFacebook();
						} else if (UserSharedPreferencesProvider.getInstance()
								.getUserLoginAccess() == 2) {
							gPlusControl.revokeGplusAccess();
							gPlusControl.logoutFromServer();
						} else if (UserSharedPreferencesProvider.getInstance()
								.getUserLoginAccess() == 3) {
							twitterControl.logoutTwitter();
						}
						Analytics.startAnalytics(mActivity, null, "LOGOUT");
					}
				});

		logoutDialog.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Log.v(TAG, "CANCEL");
					}
				});

		return logoutDialog.create();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
