/*
 * Shows an event summary made of name, location, date and distance or steps. The values are read
 * from the host EventActivity when the view is created. Public setters let the host update the
 * texts later and do nothing before the view exists.
 */
package com.dorbetec.ende.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbetec.ende.EventActivity;
import com.dorbetec.ende.R;

public class FragmentEventDefault extends Fragment {
	private Activity mActivity;
	private TextView mEventNameTextView;
	private TextView mEventLocationTextView;
	private TextView mEventDateTextView;
	private TextView mEventDistanceTextView;

	@Override
	public void onAttach(Activity activity) {
		this.mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_event_default, container,
				false);

		// The cast requires the fragment to be attached to an EventActivity; any other host throws
		// ClassCastException here.
		EventActivity eventActivity = (EventActivity) this.mActivity;

		mEventNameTextView = (TextView) v
				.findViewById(R.id.tv_event_default_title);
		mEventNameTextView.setText(eventActivity.getEventName());

		mEventLocationTextView = (TextView) v
				.findViewById(R.id.tv_event_default_location);
		mEventLocationTextView.setText(eventActivity.getEventLocation());

		mEventDateTextView = (TextView) v
				.findViewById(R.id.tv_event_default_date);
		mEventDateTextView.setText(getResources().getString(R.string.label_date) + ": " + eventActivity.getEventDate());

		mEventDistanceTextView = (TextView) v
				.findViewById(R.id.tv_event_default_distance);
		// For WALK the distance string holds a step count, which is parsed as a float and rounded,
		// so "1234.6" shows as "Steps: 1235 steps". A non-numeric string throws
		// NumberFormatException.
		if (eventActivity.getActivityType().equals("WALK")) {
			mEventDistanceTextView.setText("Steps: "
					+ Math.round(Float.parseFloat(eventActivity
							.getEventDistance())) + " steps");
		} else {
			mEventDistanceTextView.setText(getResources().getString(R.string.label_distance) + ": "
					+ eventActivity.getEventDistance() + " " + getResources().getString(R.string.title_unit));
		}

		return v;
	}

	/**
	 * The view fields stay null until onCreateView runs, so each setter ignores calls made before
	 * that.
	 */
	public void setEventName(String name) {
		if (mEventNameTextView != null)
			mEventNameTextView.setText(name);
	}

	public void setEventLocation(String location) {
		if (mEventLocationTextView != null)
			mEventLocationTextView.setText(location);
	}

	/**
	 * Unlike onCreateView, the setters build their labels from fixed English text instead of
	 * string resources.
	 */
	public void setEventDate(String date) {
		if (mEventDateTextView != null)
			mEventDateTextView.setText("Date: " + date);
	}

	public void setEventDistance(String activityType, String distance) {
		if (mEventDistanceTextView != null) {
			if (activityType.equals("WALK")) {
				mEventDistanceTextView.setText("Steps: "
						+ Math.round(Float.parseFloat(distance)) + " steps");
			} else {
				mEventDistanceTextView.setText("Distance: " + distance + " km");
			}
		}
	}
}
