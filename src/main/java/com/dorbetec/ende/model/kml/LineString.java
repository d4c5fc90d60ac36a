package com.dorbetec.ende.model.kml;

import java.util.ArrayList;
import java.util.List;

/**
 * A KML LineString: its coordinates as written in the file, one "lon,lat[,alt]" String per
 * point, in order.
 */
public class LineString {
	/**
	 * Starts empty rather than null; the getter hands out this list itself, so callers add points
	 * to it directly.
	 */
	private List<String> coordinates = new ArrayList<String>();

	public List<String> getCoordinates() {
		return coordinates;
	}
}
