package com.dorbetec.ende.model;

/**
 * The reply to finishing a workout. Nothing of it is read on the phone.
 */
public class FinishRunning {
}
