/*
 * Shows the recorded route from the shared TrackData point list on a Google map. onCreate takes
 * the map from the layout fragment, registers for the loaded callback and limits gestures to zoom
 * and scroll. Once the map has loaded, onMapLoaded adds start and finish markers and a blue line
 * through every point, then fits the camera to them all. When the list is empty it moves to a
 * fixed default view instead.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dorbetec.ende.model.TrackData;
import com.dorbetec.ende.utils.Factory;

import java.util.List;

public class MapActivity extends Activity implements OnMapLoadedCallback {

	private GoogleMap map;

	private Bitmap start;
	private Bitmap finish;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.fragment_activity_map_googlemap);
		// The map is taken from the fragment directly; the loaded callback defers all drawing
		// until the map is ready.
		map = mapFragment.getMap();
		map.setOnMapLoadedCallback(this);
		
		UiSettings settings = map.getUiSettings();
		// Only zoom and scroll gestures stay enabled. Rotation, tilt, the compass, the my-location
		// button and the zoom buttons are all off.
		settings.setRotateGesturesEnabled(false);
		settings.setTiltGesturesEnabled(false);
		settings.setZoomGesturesEnabled(true);
		settings.setScrollGesturesEnabled(true);
		settings.setCompassEnabled(false);
		settings.setMyLocationButtonEnabled(false);
		settings.setZoomControlsEnabled(false);
		
		// Renders the start and finish labels, upper-cased, as text bitmaps kept in fields.
		start = createBitmapText(getString(R.string.label_start).toUpperCase());
		finish = createBitmapText(getString(R.string.label_finish).toUpperCase());
	}

	@Override
	public void onMapLoaded() {
		List<LatLng> points = TrackData.getInstance().getPointArray();
		if(points.size() > 0) {
			
			// The first point gets the start marker and the last gets the finish marker. A
			// single-point track puts both markers at the same place.
			map.addMarker(new MarkerOptions()
			.position(points.get(0))
			.draggable(false)
			.title(getString(R.string.label_start).toUpperCase())
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_start)));
			
			map.addMarker(new MarkerOptions()
			.position(points.get(points.size()-1))
			.draggable(false)
			.title(getString(R.string.label_finish).toUpperCase())
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_finish)));
			
			map.addPolyline(new PolylineOptions()
			.addAll(points)
			.color(Color.BLUE)
			.width(10F));
	
			// The bounds include every point, and the camera fits them with 10 pixels of padding.
			// Fitting bounds needs the map's size, which is known once the map has loaded.
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for(LatLng point : points) {
				builder.include(point);
			}
			CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 10);
			map.moveCamera(mCameraUpdate);
			
		} else {
			// No track recorded: show a wide default view
			LatLng mylocation = new LatLng(-2.548926,
					118.0148634);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(mylocation, 3.25f));			
		}
	}
	
	/**
	 * Lays out a wrap-content TextView in the app's regular Roboto typeface, draws it into its
	 * drawing cache, and returns the cached bitmap.
	 */
	private Bitmap createBitmapText(String text) {
		TextView tv = new TextView(this);
		tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tv.setTypeface(Factory.getInstance(this).getRobotoRegular());
		tv.setText(text);
	    tv.setDrawingCacheEnabled(true);
	    tv.buildDrawingCache();
	    return tv.getDrawingCache();
	}
}
