// Stand-in for Facebook SDK 3.x: a Graph request. The only one, a photo upload, goes nowhere and
// completes at once.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;

public class Request {
	private final Callback mCallback;
	private Bundle mParameters = new Bundle();

	private Request(Callback callback) {
		mCallback = callback;
	}

	public static Request newUploadPhotoRequest(Session session, File file, Callback callback)
			throws FileNotFoundException {
		if (!file.isFile())
			throw new FileNotFoundException(file.getPath());
		return new Request(callback);
	}

	public Bundle getParameters() {
		return mParameters;
	}

	public void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	/**
	 * The callback, if any, gets an empty Response on the main thread.
	 */
	public void executeAsync() {
		if (mCallback == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mCallback.onCompleted(new Response());
			}
		});
	}

	public interface Callback {
		void onCompleted(Response response);
	}
}
