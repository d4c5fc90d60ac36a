package com.samsung.android.sdk.health.common.connectionmanager;

import java.util.HashMap;

/**
 * Callback interface used by {@link ConnectionManager} class
 * to deliver the download result in asynchronous manner
 *
 */
public interface IOnDownloadListener {

	/**
	 * Download progress states; DONE means totalDownloaded is the final size.
	 */
	enum Status {
		IDLE,
		STARTED,
		ONGOING,
		DONE,
		STOPPED,
	}

	/**
	 * called back when onDownload() is called 
	 * @param requestId : request ID against which progress is requested
	 * @param privateId : private ID as set by caller
	 * @param state: current state
	 * @param totalDownloaded	: total downloaded till now. Upon success of download, which is notified by state being DONE, this value is the size of downloaded data 
	 * @param error: error object, Null in case of no error
	 */
	void onDownload(long requestId, int privateId, Status state, long totalDownloaded, NetException error, Object tag, HashMap<String, String[]> headerValues);
}
