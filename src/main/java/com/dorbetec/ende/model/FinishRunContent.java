/*
 * Static fields hold one finished run's summary as process-wide state that any code can read or
 * overwrite.
 */
package com.dorbetec.ende.model;

public class FinishRunContent {
	public static String currentDate, startTime, endTime, city, distance,
			calorieBurn, duration;
	public static String avgPace, avgSpeed, steps, typeRun,kmlfileName;
	public static boolean archievedGoal;
	public static long runnSpace;
}
