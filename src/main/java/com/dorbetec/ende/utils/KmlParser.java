package com.dorbetec.ende.utils;

import android.util.Xml;

import com.dorbetec.ende.model.kml.LineString;
import com.dorbetec.ende.model.kml.Placemark;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the Placemarks of a KML document, such as the tracks KmlCreator writes and the routes of
 * events. Only LineString coordinates are kept: each "lon,lat[,alt]" tuple becomes one String of
 * the Placemark's LineString. Several LineStrings in one Placemark (a MultiGeometry) are joined
 * in document order; a Placemark without any keeps a null LineString.
 */
public class KmlParser {
	private static final String PLACEMARK = "Placemark";
	private static final String LINESTRING = "LineString";
	private static final String COORDINATES = "coordinates";

	/**
	 * Parses the whole stream. The stream is not closed here.
	 */
	public List<Placemark> parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		// With namespaces off, names keep any prefix such as "kml:"; localName strips it before
		// comparing.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		// A null encoding lets the parser take it from the XML declaration.
		parser.setInput(in, null);

		List<Placemark> placemarks = new ArrayList<Placemark>();
		Placemark placemark = null;
		boolean inLineString = false;

		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = localName(parser.getName());
				if (PLACEMARK.equals(name)) {
					// A Placemark that starts before the previous one has ended replaces it, and
					// the earlier one is never added.
					placemark = new Placemark();
				} else if (LINESTRING.equals(name)) {
					inLineString = true;
				} else if (COORDINATES.equals(name) && inLineString && placemark != null) {
					if (placemark.getLinestring() == null) {
						placemark.setLinestring(new LineString());
					}
					// nextText leaves the parser on the closing coordinates tag, so the loop's
					// next() continues after it.
					addCoordinates(parser.nextText(), placemark.getLinestring().getCoordinates());
				}
			} else if (event == XmlPullParser.END_TAG) {
				String name = localName(parser.getName());
				// A closing Placemark tag with no open Placemark adds nothing.
				if (PLACEMARK.equals(name) && placemark != null) {
					placemarks.add(placemark);
					placemark = null;
				} else if (LINESTRING.equals(name)) {
					inLineString = false;
				}
			}
		}
		return placemarks;
	}

	/**
	 * KML separates the tuples with any white space (KmlCreator puts one per line, other files
	 * use spaces).
	 */
	private void addCoordinates(String text, List<String> coordinates) {
		// Trimming first keeps leading white space from yielding an empty first tuple. For
		// example, "\n 1,2,0\n 3,4,0 " gives "1,2,0" and "3,4,0".
		for (String tuple : text.trim().split("\\s+")) {
			// Empty or all-white text splits into one empty string, which is skipped here.
			if (tuple.length() > 0) {
				coordinates.add(tuple);
			}
		}
	}

	/** Drops a namespace prefix such as "kml:". */
	private String localName(String name) {
		int colon = name.indexOf(':');
		// Only the part before the first colon is dropped.
		return colon < 0 ? name : name.substring(colon + 1);
	}
}
