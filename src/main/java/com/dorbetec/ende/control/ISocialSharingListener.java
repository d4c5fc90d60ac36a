/*
 * Callbacks reporting that a named social provider was connected or disconnected.
 */
package com.dorbetec.ende.control;

public interface ISocialSharingListener {
    public void onConnect(String provider);
    public void onDisconnect(String provider);
}
