package com.dorbetec.ende.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Track helpers for static map URLs: the encoded polyline format and Douglas-Peucker
 * simplification.
 */
public class PolyUtil {

	/**
	 * Mean earth radius in metres.
	 */
	private static final double EARTH_RADIUS_M = 6371009;

	/**
	 * Encodes the points in the encoded polyline format: coordinates rounded to 1e-5 degrees,
	 * each one stored as the difference to the previous point, in 5-bit chunks offset by 63.
	 */
	public static String encode(List<LatLng> path) {
		// Starting from 0 writes the first point as its absolute value.
		long lastLat = 0;
		long lastLng = 0;
		StringBuffer result = new StringBuffer();

		for (LatLng point : path) {
			// Each point is rounded before the difference is taken, so rounding errors do not add
			// up along the path.
			long lat = Math.round(point.latitude * 1e5);
			long lng = Math.round(point.longitude * 1e5);
			encodeValue(lat - lastLat, result);
			encodeValue(lng - lastLng, result);
			lastLat = lat;
			lastLng = lng;
		}
		return result.toString();
	}

	private static void encodeValue(long v, StringBuffer result) {
		// The sign goes into the lowest bit, and negative values are inverted.
		v = v < 0 ? ~(v << 1) : v << 1;
		// The lowest 5 bits go first, and 0x20 marks that another chunk follows. For example, 5 is
		// written as the single character 5 + 63 = 68 ('D').
		while (v >= 0x20) {
			// Each chunk is below 64, so the character stays in 63..126 and the int cast loses
			// nothing.
			result.append(Character.toChars((int) ((0x20 | (v & 0x1f)) + 63)));
			v >>= 5;
		}
		result.append(Character.toChars((int) (v + 63)));
	}

	/**
	 * Douglas-Peucker simplification. Keeps the first and last point and, between two kept
	 * points, the point farthest from the line joining them while that distance is more than
	 * tolerance metres. Lists of fewer than three points are returned as a copy.
	 */
	public static List<LatLng> gDouglasPeucker(List<LatLng> points, double tolerance) {
		int n = points.size();
		if (n < 3) {
			return new ArrayList<LatLng>(points);
		}

		// Flags rather than a growing list, so the kept points come out in input order.
		boolean[] keep = new boolean[n];
		keep[0] = true;
		keep[n - 1] = true;

		// Segments still to check, as {first, last} index pairs. A stack instead of recursion,
		// since tracks may hold tens of thousands of points.
		Deque<int[]> stack = new ArrayDeque<int[]>();
		stack.push(new int[] { 0, n - 1 });
		while (!stack.isEmpty()) {
			int[] segment = stack.pop();
			int first = segment[0];
			int last = segment[1];
			double maxDistance = 0;
			int index = 0;
			// A segment of two adjacent points has no interior points, so nothing is pushed for
			// it.
			for (int i = first + 1; i < last; i++) {
				double d = distanceToSegment(points.get(i), points.get(first), points.get(last));
				if (d > maxDistance) {
					maxDistance = d;
					index = i;
				}
			}
			// Both halves share the split point as an end, so it is measured no further.
			if (maxDistance > tolerance) {
				keep[index] = true;
				stack.push(new int[] { first, index });
				stack.push(new int[] { index, last });
			}
		}

		List<LatLng> result = new ArrayList<LatLng>();
		for (int i = 0; i < n; i++) {
			if (keep[i]) {
				result.add(points.get(i));
			}
		}
		return result;
	}

	/**
	 * Distance in metres from p to the segment a-b, on a flat projection centred on a. That is
	 * close enough over the few hundred metres between track points.
	 */
	private static double distanceToSegment(LatLng p, LatLng a, LatLng b) {
		// Longitude is shrunk by cos(latitude). At 60 degrees, for example, one degree of
		// longitude is half as long as one of latitude.
		double cosLat = Math.cos(Math.toRadians(a.latitude));
		double bx = Math.toRadians(b.longitude - a.longitude) * cosLat * EARTH_RADIUS_M;
		double by = Math.toRadians(b.latitude - a.latitude) * EARTH_RADIUS_M;
		double px = Math.toRadians(p.longitude - a.longitude) * cosLat * EARTH_RADIUS_M;
		double py = Math.toRadians(p.latitude - a.latitude) * EARTH_RADIUS_M;

		double lengthSquared = bx * bx + by * by;
		double t = 0;
		// When a and b are the same place, t stays 0 and the distance is measured to a.
		if (lengthSquared > 0) {
			// t is p's projection onto a-b as a fraction of its length. It is clamped to 0..1, so
			// points beyond an end measure to that end.
			t = Math.max(0, Math.min(1, (px * bx + py * by) / lengthSquared));
		}
		double dx = px - t * bx;
		double dy = py - t * by;
		return Math.sqrt(dx * dx + dy * dy);
	}
}
