package com.dorbetec.ende.model.kml;

/**
 * A KML Placemark; only its LineString is kept, and it stays null for placemarks without one.
 */
public class Placemark {
	/**
	 * Stays null for placemarks without a LineString; check before reading coordinates.
	 */
	private LineString linestring;

	public LineString getLinestring() {
		return linestring;
	}

	public void setLinestring(LineString linestring) {
		this.linestring = linestring;
	}
}
