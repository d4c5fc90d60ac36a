/*
 * Constant key names for a finished run, which Short_query gathers into one array.
 */
package com.dorbetec.ende.model;

public interface FinishRun {
	String route = "route";
	String routeID = "routeID";
	String distance = "distance";
	String duration = "duration";
	String speed = "speed";
	String pace = "pace";
	String eventID = "eventID";
	String archievedGoal = "false";
	/**
	 * Holds all eight constants in declaration order, so code indexing into it relies on that
	 * order.
	 */
	String[] Short_query = { route, routeID, distance, duration, speed, pace,
			eventID, archievedGoal };

}
