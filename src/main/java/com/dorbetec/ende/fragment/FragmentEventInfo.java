/*
 * Fills the event info view once, from the host EventActivity, with the description, location,
 * date and distance or step count.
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

public class FragmentEventInfo extends Fragment {
	private Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_event_info, container,
				false);
		// The host must be an EventActivity, or the cast throws ClassCastException.
		EventActivity eventActivity = (EventActivity) mActivity;
		TextView tv_event_info_description = (TextView) v
				.findViewById(R.id.tv_event_info_description);
		tv_event_info_description.setText(eventActivity.getEventDescription());

		TextView tv_event_info_location = (TextView) v.findViewById(R.id.tv_event_info_location);
		tv_event_info_location.setText(eventActivity.getEventLocation());
		
		TextView tv_event_info_date = (TextView) v.findViewById(R.id.tv_event_info_date);
		tv_event_info_date.setText(getResources().getString(R.string.label_date) + getResources().getString(R.string.label_colon) + " "
				+ eventActivity.getEventDate());

		TextView tv_event_info_distance = (TextView) v.findViewById(R.id.tv_event_info_distance);
		// WALK events store steps in the distance string, which is rounded, so "999.5" shows as
		// 1000 followed by the step-unit resource; other types show the raw distance with the unit
		// resource.
		if (eventActivity.getActivityType().equals("WALK")) {
			tv_event_info_distance.setText("Steps: "
					+ Math.round(Float.parseFloat(eventActivity
							.getEventDistance())) + " " + getResources().getString(R.string.label_step_unit));
		} else {
			tv_event_info_distance.setText(getResources().getString(R.string.label_distance) + getResources().getString(R.string.label_colon) + " "
					+ eventActivity.getEventDistance() + " " + getResources().getString(R.string.title_unit));
		}

		return v;
	}
}
