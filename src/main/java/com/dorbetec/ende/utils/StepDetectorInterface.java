/*
 * Contract for step detectors: start, feed sensor events to getStep for a count, then stop.
 */
package com.dorbetec.ende.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * Common contract for step detector implementations
 */
public interface StepDetectorInterface  {

	void startSensorStepDetector();
	
	int getStep(Sensor sensor, SensorEvent sensorEvent); 

	void stopSensorStepDetector();


}
