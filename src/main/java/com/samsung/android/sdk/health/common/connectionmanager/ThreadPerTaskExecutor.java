/*
 * Runs each submitted task on a new thread that it starts at once.
 */
package com.samsung.android.sdk.health.common.connectionmanager;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor implements Executor {

	public void execute(Runnable r) {
		new Thread(r).start();
	}
	
}
