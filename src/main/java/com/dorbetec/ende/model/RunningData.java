/*
 * Static fields share a location provider name and two Location fixes across the process.
 */
package com.dorbetec.ende.model;

import android.location.Location;

public class RunningData {
	public static String myProvider;
	public static Location locationA, locationB;
}
