/*
 * Shows an event's location, its description and a non-interactive map preview of its route. When
 * an event is passed in the arguments, a non-cancelable progress dialog is shown and EventControl
 * fetches the route KML from the event's map URL. onCompleted parses the KML into placemarks and
 * then into points, and stores the points in the TrackData singleton. It then draws start and
 * finish markers and a blue polyline and fits the camera to the route, and it closes the progress
 * dialog. Errors close the dialog, clear TrackData and show a fixed wide view. A tap on the map
 * opens MapActivity.
 */
package com.dorbetec.ende.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dorbetec.ende.MapActivity;
import com.dorbetec.ende.R;
import com.dorbetec.ende.control.EventControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.KmlParseControl;
import com.dorbetec.ende.model.EventTimeline;
import com.dorbetec.ende.model.TrackData;
import com.dorbetec.ende.model.kml.Placemark;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.Utils;

import java.io.InputStream;
import java.util.List;

public class FragmentEventRoute extends Fragment implements
		IRespControlListener, GoogleMap.OnMapClickListener {
	private GoogleMap map;
	private Activity mActivity;
	private EventTimeline eventTimeline;
	private ProgressDialog mBar;

	@Override
	public void onAttach(Activity activity) {
		this.mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new control is made per view creation, with this fragment as its listener.
		EventControl eventControl = new EventControl(this);
		Bundle bundle = getArguments();
		if (bundle != null)
			eventTimeline = (EventTimeline) bundle
					.getSerializable("EVENT");
		View v = inflater.inflate(R.layout.fragment_event_route, container,
				false);
		TextView tv_event_location = (TextView) v
				.findViewById(R.id.tv_event_route_location);
		TextView tv_event_description = (TextView) v
				.findViewById(R.id.tv_event_route_description);
		
		// The map is used right away, so the nested map fragment must already exist and return a
		// map here.
		map = getMapFragment().getMap();
		map.setOnMapClickListener(this);
		UiSettings settings = map.getUiSettings();
		// With every gesture off, the map acts only as a preview, and taps reach onMapClick.
		settings.setAllGesturesEnabled(false);
		settings.setCompassEnabled(false);
		settings.setMyLocationButtonEnabled(false);
		settings.setZoomControlsEnabled(false);

		if (eventTimeline != null) {
			tv_event_location.setText(getResources().getString(R.string.label_location) + getResources().getString(R.string.label_colon) + " "
					+ eventTimeline.getLocation());
			tv_event_description.setText(eventTimeline.getDescription());

			// mBar exists only when an event was given; onCompleted and onError call
			// mBar.isShowing and rely on the request, which is sent only below, having created it.
			mBar = new ProgressDialog(mActivity);
			mBar.setMessage(getResources().getString(R.string.title_get_data));
			if (!mBar.isShowing())
				mBar.show();
			// Non-cancelable so the user cannot close it before the KML reply dismisses it.
			mBar.setCancelable(false);
			eventControl.getKML(eventTimeline.getMapUrl());
		}

		return v;
	}

	@SuppressWarnings("deprecation")
    public MapFragment getMapFragment() {
        FragmentManager fm = null;
        Log.d( "tag", "sdk: " + Build.VERSION.SDK_INT );
        Log.d( "tag", "release: " + Build.VERSION.RELEASE );
        // the nested map fragment lives in the activity's manager before API 21
        if( Build.VERSION.SDK_INT < 21 ) {
            Log.d( "tag", "using getFragmentManager" );
        	fm = getFragmentManager();
        }
        else {
            Log.d( "tag", "using getChildFragmentManager" );
            fm = getChildFragmentManager();
        }

        // Returns null if no fragment with this id is registered in the chosen manager.
        return (MapFragment)fm.findFragmentById(R.id.fg_event_route_googlemap);
    }

    @Override
    public void onDestroyView() {
        // Removes the map fragment when the view goes away but the activity stays, so a later
        // inflate of the same layout does not collide with a fragment of that id still registered.
        // A finishing activity tears its fragments down itself.
        if (!mActivity.isFinishing() && getFragmentManager().findFragmentById(R.id.fg_event_route_googlemap) != null) {
            Fragment fragment = (getFragmentManager().findFragmentById(R.id.fg_event_route_googlemap));
            FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commit();
        }
        super.onDestroyView();
    }

	@Override
	public void onCompleted(Object obj, String tag) {
		// Only the KML tag is handled; replies with any other tag leave the progress dialog
		// showing.
		if (tag.equals("REQUEST_EVENT_KML_FILE")) {
			InputStream stream = (InputStream) obj;
			List<Placemark> resultPlacemark = KmlParseControl
					.parseFileFromInputStream(stream);
			List<LatLng> resultLatLag = KmlParseControl
					.getCoordinatesFromPlacemark(resultPlacemark);
			// store the parsed route points in TrackData
			TrackData.getInstance().clearTrackData();
			TrackData.getInstance().setPointArray(resultLatLag);

			// An empty route adds no markers or polyline and leaves the camera where it is; the
			// dialog is still dismissed below.
			if (resultLatLag.size() > 0) {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				if (!mActivity.isFinishing()) {
					// The first point gets the start marker and the last the finish marker; a
					// one-point route puts both at the same position.
					map.addMarker(new MarkerOptions()
							.position(resultLatLag.get(0))
							.draggable(false)
							.title(mActivity.getResources().getString(
									R.string.label_start))
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.map_start)));
					map.addMarker(new MarkerOptions()
							.position(resultLatLag.get(resultLatLag.size() - 1))
							.draggable(false)
							.title(mActivity.getResources().getString(
									R.string.label_finish))
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.map_finish)));
					for (LatLng point : resultLatLag)
						builder.include(point);

					// The bounds include every route point, with 90 pixels of padding around them.
					CameraUpdate mCameraUpdate = CameraUpdateFactory
							.newLatLngBounds(builder.build(), 90);
					map.moveCamera(mCameraUpdate);

					map.addPolyline(new PolylineOptions().addAll(resultLatLag)
							.width(10).color(Color.BLUE));
				} else {
					// While the activity is finishing, the camera is set to a fixed center and
					// zoom level instead of the route.
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(-2.548926, 118.0148634), 3.25F));
				}
			}

			// Runs for both the empty and non-empty route cases.
			if (mBar.isShowing())
				mBar.dismiss();
		}
	}

	@Override
	public void onError(Object obj, String tag) {
		// The dialog is closed for every tag, while TrackData is cleared and the fixed fallback
		// view shown only for a failed KML request; every error then goes to Utils.handleError.
		if (mBar.isShowing())
			mBar.dismiss();
		if (tag.equals("REQUEST_EVENT_KML_FILE")) {
			TrackData.getInstance().clearTrackData();
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(-2.548926, 118.0148634), 2.85F));
		}
		Utils.handleError(obj, mActivity, tag);
	}

	@Override
	public void onMapClick(LatLng arg0) {
		// Avoids starting MapActivity from an activity that is finishing.
		if (!mActivity.isFinishing()) {
			Intent startMap = new Intent(mActivity, MapActivity.class);
			startActivity(startMap);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so each return to this screen logs a new analytics event.
		Analytics.startAnalytics(mActivity, null,
				FragmentEventRoute.class.getName());
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
