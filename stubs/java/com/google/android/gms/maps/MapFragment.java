// Stand-in for Google Play services 4.x maps: a fragment that shows the plain map view of its
// GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private GoogleMap mMap;

	/**
	 * The map exists from the start, so callers may set it up before the fragment has a view;
	 * what they add shows once the view is laid out.
	 */
	public final GoogleMap getMap() {
		// Never null here, unlike Play services' getMap.
		if (mMap == null)
			mMap = new GoogleMap();
		return mMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getMap().createView(inflater.getContext());
	}

	@Override
	public void onDestroyView() {
		getMap().releaseView();
		super.onDestroyView();
	}
}
