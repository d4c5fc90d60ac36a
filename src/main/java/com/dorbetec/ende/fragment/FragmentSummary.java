/*
 * Shows the user's total distance, run count, total duration and pace. When a cached summary JSON
 * exists, onCreateView parses and shows it at once and still requests the profile. Otherwise it
 * only requests the profile. onCompleted fills the same four views, stores the total distance and
 * caches the whole reply as JSON for the next time the view is created. onResume repeats the
 * request when the shared Utils.isNeedRefresh flag is set, then clears the flag.
 */
package com.dorbetec.ende.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorbetec.ende.R;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.UserControl;
import com.dorbetec.ende.model.User;
import com.dorbetec.ende.model.response.UserResponse;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.Utils;

public class FragmentSummary extends Fragment implements IRespControlListener {
	
	private Activity mActivity;
	private TextView tvTotalDistance, tvTotalRun, tvTotalDuration, tvTotalPace;
	private UserControl userControl;
	private Gson gson ;

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		// Gson is created here because onCreateView and onCompleted both use it, and onAttach
		// comes before them.
		gson = new Gson();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_summary, container, false);
		
		tvTotalDistance = (TextView)v.findViewById(R.id.total_distance);
		 tvTotalRun = (TextView)v.findViewById(R.id.text_total_run);
		 tvTotalDuration = (TextView)v.findViewById(R.id.text_total_duration);
		 tvTotalPace = (TextView)v.findViewById(R.id.text_total_pace);
		
		userControl = new UserControl(this);
		
		if(DataSharedPreferencesProvider.getInstance().getHomeSummary()==null){
			userControl.getMyProfile();
		} else if(DataSharedPreferencesProvider.getInstance().getHomeSummary()!=null){// show home summary from shared pref
			String respStr = DataSharedPreferencesProvider.getInstance().getHomeSummary();
			// The cached string is the Gson form of an earlier UserResponse, written in
			// onCompleted.
			UserResponse userRespStr = gson.fromJson(respStr, UserResponse.class);
			User user = userRespStr.getUser();
			
			String durationStr = Utils.getDurationBreakdown(user.getDuration());
			String avgPace = Utils.getHourTimer(user.getPace());
			StringBuilder sb = new StringBuilder(avgPace);
			
			tvTotalDistance.setText(user.getDistance());
			tvTotalRun.setText(user.getFrequency());
			tvTotalDuration.setText(durationStr);
			tvTotalPace.setText(sb.toString());
			UserSharedPreferencesProvider.getInstance().setUserTotalDistance(user.getDistance());
			
			// The profile is fetched even when the cache was shown, so the cached figures get
			// replaced by current ones.
			userControl.getMyProfile();
		}
		return v;
	}

	@Override
	public void onCompleted(Object resp, String respCallback) {
		UserResponse respUser = (UserResponse) resp;
		User user = respUser.getUser();
		
		// This formatting matches the cached path in onCreateView; the two must be changed
		// together.
		String durationStr = Utils.getDurationBreakdown(user.getDuration());
		String avgPace = Utils.getHourTimer(user.getPace());
		StringBuilder sb = new StringBuilder(avgPace);
		
		tvTotalDistance.setText(user.getDistance());
		tvTotalRun.setText(user.getFrequency());
		tvTotalDuration.setText(durationStr);
		tvTotalPace.setText(sb.toString());
		
		UserSharedPreferencesProvider.getInstance().setUserTotalDistance(user.getDistance());
		// Saves the whole reply for reuse on the next onCreateView.
		DataSharedPreferencesProvider.getInstance().setHomeSummary(gson.toJson(resp));
	}
	
	public void refresh(){
		userControl.getMyProfile();
	}

	@Override
	public void onError(Object resp, String respCallback) {
		Utils.handleError(resp, mActivity, respCallback);
	}
	
	@Override
	public void onResume() {
		// The flag is static and shared, and it is cleared once the refresh request has been sent.
		if (Utils.isNeedRefresh) {
			refresh();
			Utils.isNeedRefresh = false;
		}
		super.onResume();
	}
}
