package com.samsung.android.sdk.health.common.connectionmanager;

/**
 * Callback interface used by {@link ConnectionManager} class
 * to deliver the upload result in asynchronous manner
 *
 */
public interface IOnUploadListener {

	/**
	 * Upload progress states. On DONE, sizeUploaded is the total number of bytes sent.
	 */
	enum Status {
		IDLE,
		STARTED,
		ONGOING,
		DONE,
		STOPPED,
	}

	/**
	 * Pairs an upload status with the byte count reached so far.
	 */
	class UploadProgressStatus {
		Status status;
		long sizeUploaded;
	}

	/**
	 * This callback is invoked after onUpload() is called 
	 * <pre>
	 * Upon success of upload, which is notified by state being DONE, sizeUploaded has the total size of data sent to server 
	 * </pre>
	 * @param requestId : request ID
	 * @param privateId : Application private ID as set through request
	 * @param state: current state
	 * @param sizeUploaded	: total size uploaded till now. Upon success of upload, which is notified by state being DONE, this value is the size of data sent to server 
	 * @param exception: error object, Null in case of no error
	 */
	void onUpload(long requestId, int privateId, Status state, long sizeUploaded, NetException exception, Object tag, Object jsonObject);
}
