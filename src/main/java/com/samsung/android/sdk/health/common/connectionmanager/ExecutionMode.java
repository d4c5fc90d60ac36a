package com.samsung.android.sdk.health.common.connectionmanager;

/**
 * Enum type representing execution mode
 *
 */
public enum ExecutionMode {
	/**
	 * REAL and DEMO are the modes the tasks test for. In DEMO the GET and login tasks read from
	 * the cache manager and never touch the network.
	 */
	REAL, 		/* real mode to obtain data from the cloud server */
	RECORDING, 
	DEMO, 		/* demo mode to obtain data recorded from the real mode */
	HYBRID

}
