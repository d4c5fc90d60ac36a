/*
 * Declares the app's two custom permission names as string constants inside a nested permission
 * class.
 */
package com.dorbetec.ende;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dorbetec.ende.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.dorbetec.ende.permission.MAPS_RECEIVE";
    }
}
