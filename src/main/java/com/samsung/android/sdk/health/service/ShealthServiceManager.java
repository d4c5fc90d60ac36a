package com.samsung.android.sdk.health.service;

/**
 * The service's settings, as Util sets them.
 */
public class ShealthServiceManager {
    /**
     * Package-private statics, so there is one value for each process, visible only inside this
     * package.
     */
    static boolean isSamsungAccountLogin;
    static boolean isPRD;
    static HttpConnector.EndpointAddress endpointAddress;
}
