package com.dorbetec.ende.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorbetec.ende.utils.network.ApplicationController;

/**
 * Base of the preference providers. All of them read and write the application's one default
 * preferences file, so clearSharedPreference on any provider clears the keys of all of them.
 * A string that was never saved reads as null; saving a null string removes the key.
 */
public class SharedPreferencesProvider {

	private static SharedPreferencesProvider mSharedPreferencesProvider;

	private SharedPreferences mPreferences;

	/**
	 * Created on first use; every later call returns this same instance, so all callers share one
	 * preferences object.
	 */
	public static SharedPreferencesProvider getInstance() {
		if (mSharedPreferencesProvider == null)
			mSharedPreferencesProvider = new SharedPreferencesProvider(ApplicationController.getContexts());
		return mSharedPreferencesProvider;
	}

	/**
	 * Protected, so each subclass opens the same default preferences file rather than a file of
	 * its own.
	 */
	protected SharedPreferencesProvider(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Removes every stored key, the session id included.
	 */
	public void clearSharedPreference() {
		// commit() writes to disk before returning, so a read right after sees the cleared state;
		// it blocks the calling thread while writing.
		mPreferences.edit().clear().commit();
	}

	protected void savePreferences(String key, String value) {
		// A null string removes the key, so a later loadStringPreferences returns null rather than
		// a stale value.
		if (value == null) {
			removePreferences(key);
		} else {
			mPreferences.edit().putString(key, value).commit();
		}
	}

	protected void savePreferences(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}

	protected void savePreferences(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	protected void savePreferences(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	protected void savePreferences(String key, float value) {
		mPreferences.edit().putFloat(key, value).commit();
	}

	protected void removePreferences(String key) {
		mPreferences.edit().remove(key).commit();
	}

	protected String loadStringPreferences(String key) {
		return mPreferences.getString(key, null);
	}

	protected String loadStringPreferencesWithDefault(String key, String defaultValue) {
		return mPreferences.getString(key, defaultValue);
	}

	protected long loadLongPreferences(String key) {
		// A missing number reads as 0 and a missing boolean as false, so a stored 0 or false
		// cannot be told apart from a key that was never saved.
		return mPreferences.getLong(key, 0);
	}

	protected int loadIntPreferences(String key) {
		return mPreferences.getInt(key, 0);
	}

	protected boolean loadBooleanPreferences(String key) {
		return mPreferences.getBoolean(key, false);
	}

	protected float loadFloatPreferences(String key) {
		return mPreferences.getFloat(key, 0);
	}
}
