/*
 * Turns a list of LatLng points into a KML document holding one LineString placemark and writes it
 * to a file as UTF-8. createKmlFile calls writeKML, which wraps writePlacemark, which wraps
 * createCoordinate; createFile only builds the target path from AppConstant.FILE.
 */
package com.dorbetec.ende.utils;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * KML Creator Provide method to read Geopoint and parse this GeoPoint to KML
 * format
 */
public class KmlCreator {
	/*
	 * File Parameter
	 */
	private static final String NEWLINE = "\r\n";
	private static final String KML_ENDTAG = "</kml>";
	private static final String KML_STARTTAG = "<kml xmlns=\"http://earth.google.com/kml/2.2\">";
	private static final String XML_NAMESPACE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private static final String KML_DOCUMENTSTART = "<Document>";
	private static final String KML_DOCUMENTEND = "</Document>";
	private static final String KML_PLACEMARKSTART = "<Placemark>";
	private static final String KML_PLACEMARKEND = "</Placemark>";
	private static final String KML_LINESTRINGSTART = "<LineString>";
	private static final String KML_LINESTRINGEND = "</LineString>";
	private static final String KML_COORDINATESTART = "<coordinates>";
	private static final String KML_COORDINATEEND = "</coordinates>";
	private static final String ALTITUDE_ZERO = "0.000000";

	public void createKmlFile(File file, List<LatLng> coordinate) throws IOException {
		FileOutputStream fileout = null;
		OutputStreamWriter out = null;
		// An IOException from writing or closing is held here and rethrown after both streams have
		// been closed.
		IOException error = null;
		try {
			// Writes only when the file did not exist before; an existing file is left unchanged
			// and no error is raised.
			if (file.createNewFile()) {
				fileout = new FileOutputStream(file);
				out = new OutputStreamWriter(fileout, "UTF-8");
				String mKmlString = writeKML(coordinate);

				out.write(mKmlString);
				fileout.flush();
				out.flush();
			}
		} catch (IOException e) {
			error = e;
		} finally {
			try {
				if (fileout != null)
					fileout.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				error = e;
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		if (error != null) {
			throw error;
		}
	}

	public String writeKML(List<LatLng> coordinate) {
		StringBuilder builder = new StringBuilder();

		builder.append(XML_NAMESPACE + NEWLINE);
		builder.append(KML_STARTTAG + NEWLINE);
		builder.append(KML_DOCUMENTSTART + NEWLINE);
		builder.append(writePlacemark(coordinate));
		builder.append(KML_DOCUMENTEND + NEWLINE);
		builder.append(KML_ENDTAG + NEWLINE);

		return builder.toString();
	}

	private String writePlacemark(List<LatLng> coordinate) {
		StringBuilder builder = new StringBuilder();

		builder.append(KML_PLACEMARKSTART + NEWLINE);
		builder.append(KML_LINESTRINGSTART + NEWLINE);
		builder.append(KML_COORDINATESTART + NEWLINE);

		builder.append(createCoordinate(coordinate));

		builder.append(KML_COORDINATEEND + NEWLINE);
		builder.append(KML_LINESTRINGEND + NEWLINE);
		builder.append(KML_PLACEMARKEND + NEWLINE);

		return builder.toString();
	}

	/**
	 * Emits one longitude,latitude,altitude line per point, in KML order, so LatLng(-6.2, 106.8)
	 * gives "106.8,-6.2,0.000000"; an empty list gives an empty coordinates element.
	 */
	private String createCoordinate(List<LatLng> coordinate) {
		String node = "";

		for (LatLng item : coordinate) {
			StringBuilder builder = new StringBuilder();
			builder.append(node);
			builder.append(item.longitude);
			builder.append(",");
			builder.append(item.latitude);
			builder.append(",");
			builder.append(ALTITUDE_ZERO);
			builder.append(NEWLINE);
			node = builder.toString();
		}

		return node;
	}

	/**
	 * fileid fills the placeholder in KML_FILENAME; the file itself is not created here.
	 */
	public File createFile(String fileid) {
		File file = new File(AppConstant.FILE.KML_PATH,
				String.format(AppConstant.FILE.KML_FILENAME, fileid));
		return file;
	}
}
