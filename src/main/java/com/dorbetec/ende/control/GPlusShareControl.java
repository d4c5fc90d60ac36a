/*
 * Opens the Google+ share composer for the given type, text and URL when the Google+ app is
 * installed, and records a GOOGLE+ analytics event first. Otherwise it reports through an optional
 * handler.
 */
package com.dorbetec.ende.control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.PlusShare;
import com.dorbetec.ende.FriendsActivity;
import com.dorbetec.ende.utils.Utils;

public class GPlusShareControl {
	private Context mContext;
	
	public GPlusShareControl(Context context){
		this.mContext = context;
	}
	
	public void share(String mimeType,String shareText,String shareUrl,ErrorHandler handler){
		if (Utils.isGooglePlusInstalled(mContext)) {
			FriendsActivity.socialMediaInviteAnalytics("GOOGLE+");
			Intent shareIntent = new PlusShare.Builder(mContext)
		    	.setType(mimeType)
		    	.setText(shareText)
		    	.setContentUrl(Uri.parse(shareUrl))
		    	.getIntent();
			// Needed because mContext may not be an Activity, and starting an activity from a
			// non-Activity context requires a new task.
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(shareIntent);
		} else {
			// A null handler makes the not-installed case silent.
			if (handler != null)
				handler.onPlusNotInstalled();
		}
	}
	
	public static abstract class ErrorHandler {
		public abstract void onPlusNotInstalled();
	}
}
