/*
 * Counts steps from raw accelerometer events by tracking the turning points of the averaged,
 * scaled three-axis signal. Each getStep call runs detectStepsAlgorithm under the instance lock.
 * That method refreshes the threshold through setMLimit, then compares the swing between the
 * latest trough and peak with both the threshold and the previous swing. Every call returns the
 * running total rather than a per-event result.
 */
package com.dorbetec.ende.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * Android step detection implementation
 */
public class NonKitkatStepDetector implements StepDetectorInterface {
    /**
     * Step detection algorithm constants, not changeable
     */
    private static final int VALUE_NUM = 6;
    /**
     * Only ever incremented, and returned as is by every getStep call.
     */
    private int steps = 0;
    /**
     * Sensitivity threshold of step detections.
     */
    private float mLimit = 0f;
    private float[] mLastValues = new float[VALUE_NUM];
    private float[] mScale = new float[2];
    private float[] mLastDirections = new float[VALUE_NUM];
    private float mYOffset;
    /**
     * Row 0 holds the value at the last trough (direction turned upward), row 1 the value at the
     * last peak.
     */
    private float[][] mLastExtremes = {
            new float[VALUE_NUM], new float[VALUE_NUM]
    };
    private float[] mLastDiff = new float[VALUE_NUM];
    /**
     * -1 means no pending match; otherwise the extreme type (0 trough, 1 peak) at which the last
     * step was counted.
     */
    private int mLastMatch = -1;


    /**
     * Only mScale[1] is read later, because the accelerometer branch always selects index 1.
     */
    public NonKitkatStepDetector() {
        mYOffset = 480 * 0.5f;
        mScale[0] = -(480 * 0.5f * 0.05098581f);
        mScale[1] = -(480 * 0.5f * 0.016666668f);
        steps = 0;
    }

    /**
     * Nothing is registered here; events reach the detector only through getStep.
     */
    @Override
    public void startSensorStepDetector() {

    }

    @Override
    public void stopSensorStepDetector() {

    }

    @Override
    public int getStep(Sensor sensorType, SensorEvent event) {
        return detectStepsAlgorithm(sensorType, event);
    }

    private int detectStepsAlgorithm(Sensor sensorType, SensorEvent event) {

        // Non KitKat Version
        synchronized (this) {

            // Orientation events and non-accelerometer sensors leave the count unchanged, but
            // setMLimit still runs for every event that is not orientation.
            if (sensorType.getType() != Sensor.TYPE_ORIENTATION) {
                setMLimit(sensorType);
                int j = (sensorType.getType() == Sensor.TYPE_ACCELEROMETER) ? 1 : 0;
                if (j == 1) {
                    float vSum = 0;
                    for (int i = 0; i < 3; i++) {
                        final float v = mYOffset + event.values[i]
                                * mScale[j];
                        vSum += v;
                    }
                    int k = 0;
                    // The sum covers all three axes, so v is their mean after scaling and
                    // offsetting.
                    float v = vSum / 3;

                    float direction = (v > mLastValues[k] ? 1
                            : (v < mLastValues[k] ? -1 : 0));
                    // A direction opposite to the last one means the previous sample,
                    // mLastValues[k], was a turning point.
                    if (direction == -mLastDirections[k]) {
                        // Direction changed
                        int extType = (direction > 0 ? 0 : 1);
                        mLastExtremes[extType][k] = mLastValues[k];
                        float diff = Math.abs(mLastExtremes[extType][k]
                                - mLastExtremes[1 - extType][k]);

                        if (diff > mLimit) {

                            boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[k] * 2 / 3);
                            boolean isPreviousLargeEnough = mLastDiff[k] > (diff / 3);
                            // After a step counted at a trough, the next qualifying peak is
                            // rejected and resets mLastMatch to -1, so the one after can count
                            // again.
                            boolean isNotContra = (mLastMatch != 1 - extType);

                            // Example: previous swing 30 and new swing 25 gives 25 > 20 and 30 >
                            // 8.3, so a step counts if 25 also exceeds mLimit.
                            if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough
                                    && isNotContra) {
                                steps++;
                                mLastMatch = extType;
                            } else {
                                mLastMatch = -1;
                            }
                        }
                        // Stored even when the swing is below the limit, so the next comparison
                        // uses the latest swing.
                        mLastDiff[k] = diff;
                    }
                    mLastDirections[k] = direction;
                    mLastValues[k] = v;
                }
            }
        }
        return steps;
    }

    /**
     * Sets the threshold for the step counter depending on device. Decreasing
     * the limit will increase the steps counted and vice versa.
     */
    public void setMLimit(Sensor sensorType) {
        // The cast truncates, so a range of 39.2 matches 39; the first matching branch wins, and
        // 21 is used when none match.
        int maxRange = (int) sensorType.getMaximumRange();

        double resolution = sensorType.getResolution();
        if ((maxRange == 19) && (Double.compare(resolution, 0.0005) > 0)) {
            mLimit = 18;
        } else if ((maxRange == 39) && (Double.compare(resolution, 0.153) >= 0)) {
            mLimit = 18;
        } else if ((maxRange == 19) && (Double.compare(resolution, 0.0047) >= 0)
                && (Double.compare(resolution, 0.095) <= 0)) {
            mLimit = 19;
        } else if ((maxRange == 156) && (Double.compare(resolution, 0.009) >= 0)) {
            mLimit = 18.5f;
        } else {
            mLimit = 21;
        }
    }
}
