/*
 * A lazily created single instance that collects map points for a track in insertion order;
 * callers add points, then read, replace or clear the list.
 */
package com.dorbetec.ende.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TrackData {

	private static TrackData instance = null;
	private List<LatLng> mPointArray = new ArrayList<LatLng>();

	private TrackData() {

	}

	public static TrackData getInstance() {
		if (instance == null) {
			instance = new TrackData();
		}

		return instance;
	}

	public void addPoint(LatLng point) {
		mPointArray.add(point);
	}

	/**
	 * Returns the live list, not a copy, so the caller's changes show up here.
	 */
	public List<LatLng> getPointArray() {
		return mPointArray;
	}

	/**
	 * @param pointArray
	 *            the pointArray to set
	 */
	public void setPointArray(List<LatLng> pointArray) {
		// Replaces the held list, and clearTrackData then empties the list passed here; a null
		// argument makes later addPoint and clearTrackData throw NullPointerException.
		this.mPointArray = pointArray;
	}

	/**
	 * Clear all track data
	 */
	public void clearTrackData() {
		this.mPointArray.clear();
	}
}
