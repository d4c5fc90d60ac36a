package com.dorbetec.ende.model;

/**
 * One step of a workout track: the distance covered in km and the time it took in ms.
 */
public class DistanceDurationModel {
	private double distance;
	private long duration;

	/**
	 * Values are stored as given. E.g. 0.5 km with 180000 ms is half a kilometre in 3 minutes.
	 */
	public DistanceDurationModel(double distance, long duration) {
		this.distance = distance;
		this.duration = duration;
	}

	/**
	 * @return the distance in km
	 */
	public double getDistance() {
		return distance;
	}

	/**
	 * @return the duration in ms
	 */
	public long getDuration() {
		return duration;
	}
}
