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
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.ResetControl;

/**
 * Asks before resetting the user's activity data; on OK the reset is sent through ResetControl and
 * its result goes to the listener. Like FragmentDialogLogout, the listener is passed through the
 * constructor, so it is lost if the system recreates this fragment from saved state.
 */
@SuppressLint("ValidFragment")
public class FragmentDialogReset extends DialogFragment {
	/**
	 * Set in onAttach, which runs before onCreateDialog, so the builder gets the attached
	 * activity.
	 */
	private Activity mActivity;
	private static final String TAG = FragmentDialogReset.class
			.getSimpleName();
	private IRespControlListener listener;

	public FragmentDialogReset(IRespControlListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder resetDialog = new AlertDialog.Builder(mActivity,
				R.style.AppDialogBaseTheme);
		resetDialog.setTitle(R.string.title_reset_dialog);

		// Setting Dialog Message
		resetDialog.setMessage(getString(R.string.message_alert_dialog_reset));

		resetDialog.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Log.v(TAG, "OK");
						// Each OK press builds a new ResetControl; the reset's result goes to the
						// listener, not to this dialog.
						new ResetControl(listener).ResetActivities();
					}
				});

		resetDialog.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancel only logs; the button's own dismissal closes the dialog and
						// nothing is reset.
						Log.v(TAG, "CANCEL");
					}
				});

		return resetDialog.create();
	}

}
