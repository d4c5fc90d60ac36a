/*
 * Key names for a location record; QUERY_SHORT gathers all four in declaration order.
 */
package com.dorbetec.ende.model;

public interface LocationQuery {
	String locationId = "locationId";
	String locationName = "locationName";
	String locLatitude = "locLatitude";
	String locLongtitude = "locLongtitude";

	String[] QUERY_SHORT = { locationId, locationName, locLatitude,
			locLongtitude };
}
