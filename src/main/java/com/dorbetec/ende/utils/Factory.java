/*
 * Hands out one shared Factory that keeps the Context from the first getInstance call. It builds,
 * on first use, a location request, a broadcast PendingIntent and six asset typefaces, and caches
 * them in static fields. Each getter creates its object on the first call and returns that same
 * object on every later call.
 */
package com.dorbetec.ende.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;

import com.google.android.gms.location.LocationRequest;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;

public class Factory {
	/**
	 * The static caches outlive any instance swapped in through setInstance, so objects built
	 * earlier keep the Context they were created with.
	 */
	private static Factory instance;
	private Context context;
	private static LocationRequest mLocationRequest;
	private static PendingIntent mUpdateIntent;

	private static Typeface mHelvetica;
	private static Typeface mBebas;
	private static Typeface mRobotoLightItalic;
	private static Typeface mRobotoBold;
	private static Typeface mRobotoLight;
	private static Typeface mRobotoRegular;

	private Factory(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Only the first call's Context is stored. Later calls return the same object and ignore their
	 * argument.
	 */
	public static Factory getInstance(Context context) {
		if (instance == null) {
			instance = new Factory(context);
		}
		return instance;
	}

	public static void setInstance(Factory instance) {
		Factory.instance = instance;
	}

	public LocationRequest createLocationRequest() {
		if (mLocationRequest == null) {
			// The interval and the fastest interval are both INTERVAL × 10 = 10000 ms, so
			// high-accuracy updates are requested every 10 seconds.
			mLocationRequest = LocationRequest.create()
											.setInterval(AppConstant.INTERVAL * 10)
											.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
											.setFastestInterval(AppConstant.INTERVAL * 10);
		}
		return mLocationRequest;
	}



	/**
	 * The Intent from the first call decides the cached PendingIntent, and later calls return it
	 * without reading their argument. With request code 0 and FLAG_UPDATE_CURRENT, the extras of a
	 * matching existing PendingIntent are replaced.
	 */
	public PendingIntent getUpdateIntent(Intent intent) {
		if (mUpdateIntent == null) {
			mUpdateIntent = PendingIntent.getBroadcast(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return mUpdateIntent;
	}

	/**
	 * The server is read from shared preferences on each call, not from AppConstant.HOST.
	 */
	public String getHost(){
		return DataSharedPreferencesProvider.getInstance().getServerPreference();
	}
	public Intent createIntent(Class<?> classname) {
		return new Intent(getContext(), classname);
	}

	/**
	 * Each typeface is loaded from assets once, by the file name held in AppConstant, and then
	 * reused.
	 */
	public Typeface getHelvetica() {
		if (mHelvetica == null) {
			mHelvetica = Typeface.createFromAsset(getContext().getAssets(), AppConstant.HELVETICA_FONT);
		}
		return mHelvetica;
	}

	public Typeface getBebas() {
		if (mBebas == null) {
			mBebas = Typeface.createFromAsset(getContext().getAssets(), AppConstant.BEBAS_FONT);
		}
		return mBebas;
	}

	public Typeface getRobotoBold() {
		if (mRobotoBold == null) {
			mRobotoBold = Typeface.createFromAsset(getContext().getAssets(), AppConstant.ROBOTO_BOLD_FONT);
		}
		return mRobotoBold;
	}

	public Typeface getRobotoLight() {
		if (mRobotoLight == null) {
			mRobotoLight = Typeface.createFromAsset(getContext().getAssets(), AppConstant.ROBOTO_LIGHT_FONT);
		}
		return mRobotoLight;
	}

	public Typeface getRobotoRegular() {
		if (mRobotoRegular == null) {
			mRobotoRegular = Typeface.createFromAsset(getContext().getAssets(), AppConstant.ROBOTO_REGULAR_FONT);
		}
		return mRobotoRegular;
	}

	public Typeface getRobotoLightItalic() {
		if (mRobotoLightItalic == null) {
			mRobotoLightItalic = Typeface.createFromAsset(getContext().getAssets(), AppConstant.ROBOTO_LIGHTITALIC_FONT);
		}
		return mRobotoLightItalic;
	}

}
