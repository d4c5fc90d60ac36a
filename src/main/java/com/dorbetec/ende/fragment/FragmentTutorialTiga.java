/*
 * Inflates tutorial page three and reports a "SCREEN_TUTORIAL" event to Analytics on every
 * onStart, passing the page number as a parameter.
 */
package com.dorbetec.ende.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorbetec.ende.R;
import com.dorbetec.ende.utils.Analytics;

import java.util.HashMap;
import java.util.Map;

public class FragmentTutorialTiga extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tutorial_tiga, container, false);
		
		return v;
	}
	
	@Override
	public void onStart() {
		Analytics.startAnalytics(this.getActivity(),getLoginParams(),"SCREEN_TUTORIAL");
		super.onStart();
	}

	/**
	 * Builds a new map on each call with the single entry PAGE=3. The page number is the only
	 * thing that differs between the three tutorial fragments.
	 */
	private Map<String,String> getLoginParams(){
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("PAGE", "3");
		return paramsMap;
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
}
