/*
 * Key names for tracked points, where idTrack's value is "number"; Short_query gathers all four in
 * declaration order.
 */
package com.dorbetec.ende.model;

public interface TrackerQuery {
	String idTrack = "number";
	String totalTime = "totalTime";
	String longitude = "longitude";
	String latitude = "latitude";

	String[] Short_query = { idTrack, totalTime, longitude, latitude };
}
