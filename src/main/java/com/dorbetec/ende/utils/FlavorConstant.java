/*
 * Holds the server base addresses. Only HOST is public, and AppConstant.HOST takes its value from
 * it.
 */
package com.dorbetec.ende.utils;

public class FlavorConstant {

    public static final String HOST = "http://api.workout-service.example/v2";
    private static final String HOST_PRODUCTION = "http://api.workout-service.example/v2";
    private static final String HOST_STAGING = "http://api.stg.workout-service.example/v2";
    private static final String HOST_LOCAL = "http://api.dev-service.example/v2";
}
