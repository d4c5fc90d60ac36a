package com.dorbetec.ende.wearable.model.request;

/**
 * Heart-rate block of a gear activity. No field of it is read on the phone.
 */
public class HeartRate {
}
