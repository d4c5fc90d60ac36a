/*
 * Declares workout start and finish calls, plus event variants that also take an event id.
 */
package com.dorbetec.ende.control;

public interface WorkoutControlInterface {
    void requestStartActivity();

    void requestStartEventActivity(String eventId);

    void requestFinishActivity(String fileNameToUpload);

    void requestFinishEventActivity(String eventId, String fileNameToUpload);
}
