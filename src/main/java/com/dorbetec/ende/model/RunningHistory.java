package com.dorbetec.ende.model;

/**
 * A finished workout in another user's history; the same fields as SelfHistory.
 */
public class RunningHistory extends SelfHistory {
}
