/*
 * Shows the leaderboard of the event passed in the arguments under "EVENT". The request starts in
 * onCreateView, and LeaderboardControl reports back through onCompleted or onError on this
 * fragment. A reply with a list fills the ListView, while a null list hides the list and the
 * demographic icon and shows a "none" message. Both the success and error paths send a local
 * "FIT_FILTER" broadcast with ACTION "DISMISS_PROGRESS_BAR" so the host can hide its progress bar.
 * Tapping the demographic icon opens DemographicActivity for the same event.
 */
package com.dorbetec.ende.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbetec.ende.DemographicActivity;
import com.dorbetec.ende.R;
import com.dorbetec.ende.adapter.EventLeaderboardListAdapter;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.LeaderboardControl;
import com.dorbetec.ende.model.EventTimeline;
import com.dorbetec.ende.model.Leaderboard;
import com.dorbetec.ende.model.response.LeaderboardResponse;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentEventLeaderboard extends Fragment implements
		View.OnClickListener, IRespControlListener {
	/**
	 * Created with this fragment as listener, so replies arrive in onCompleted and onError.
	 */
	private LeaderboardControl leaderboardControl = new LeaderboardControl(this);
	private ListView listView;
	private TextView textView;
	private ImageView ivDemografic;
	private EventLeaderboardListAdapter adapter;
	private List<Leaderboard> list = new ArrayList<Leaderboard>();
	private Activity mActivity;
	private EventTimeline mEventTimeline;

	@Override
	public void onAttach(Activity activity) {
		this.mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_event_leaderboard,
				container, false);

		Bundle bundle = getArguments();
		if (bundle != null) {
			mEventTimeline = (EventTimeline) bundle
					.getSerializable("EVENT");
			if (mEventTimeline != null) {
				// onCompleted uses listView, textView and ivDemografic, which are assigned below,
				// so this relies on the reply arriving after onCreateView returns.
				leaderboardControl.getEventLeaderboard(mEventTimeline
						.getEventId());
			}
		}

		listView = (ListView) v.findViewById(R.id.lv_event_leaderboard_home);
		textView = (TextView) v.findViewById(R.id.tv_event_demographic_text);
		ivDemografic = (ImageView) v
				.findViewById(R.id.iv_event_leaderboard_demographic);
		ivDemografic.setOnClickListener(this);

		return v;
	}

	@Override
	public void onCompleted(Object obj, String tag) {
		// mActivity is set in onAttach and never cleared, so this guard only drops replies that
		// come before the first attach.
		if (mActivity != null) {
			LeaderboardResponse leaderboardResponse = (LeaderboardResponse) obj;
			if (leaderboardResponse.getLeaderboardList() != null) {
				list = leaderboardResponse.getLeaderboardList();
				// A non-null but empty list leaves the list without an adapter and does not show
				// the "none" message; only a null list does that.
				if (list.size() > 0) {
					adapter = new EventLeaderboardListAdapter(mActivity);
					adapter.addAll(list);
					listView.setAdapter(adapter);
				}
			} else {
				listView.setVisibility(View.GONE);
				textView.setText(mActivity.getResources().getString(
						R.string.event_leaderboard_none));
				ivDemografic.setVisibility(View.GONE);
			}

			// getEventLeaderboardParams dereferences mEventTimeline, which is safe here only
			// because a request is sent only when mEventTimeline is non-null.
			Analytics.startAnalytics(mActivity, getEventLeaderboardParams(),
					FragmentEventLeaderboard.class.getName());

			Intent i = new Intent("FIT_FILTER");
			i.putExtra("ACTION", "DISMISS_PROGRESS_BAR");
	        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(i);
		}
	}

	@Override
	public void onError(Object obj, String tag) {
		if (mActivity != null) {
			Intent i = new Intent("FIT_FILTER");
			i.putExtra("ACTION", "DISMISS_PROGRESS_BAR");
	        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(i);
	        // A reply object equal to the string "EVENT_IS_NOT_FINISHED" only dismisses the
	        // progress bar; any other error goes to Utils.handleError.
	        if (!obj.equals("EVENT_IS_NOT_FINISHED"))
				Utils.handleError(obj, mActivity, tag);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_event_leaderboard_demographic:
			if (mActivity != null) {
				Intent eventIntent = new Intent(mActivity,
						DemographicActivity.class);
				Bundle mBundle = new Bundle();
				// Forwards the same event under the same "EVENT" key; it is null if the arguments
				// lacked one.
				mBundle.putSerializable("EVENT", mEventTimeline);
				eventIntent.putExtras(mBundle);
				startActivity(eventIntent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the analytics parameters TYPE (the activity type) and EVENT_ID for the event shown.
	 */
	private Map<String, String> getEventLeaderboardParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", mEventTimeline.getActivityType());
		params.put("EVENT_ID", mEventTimeline.getEventId());
		return params;
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
