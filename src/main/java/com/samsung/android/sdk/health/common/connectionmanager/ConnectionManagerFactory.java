package com.samsung.android.sdk.health.common.connectionmanager;

import java.util.concurrent.ConcurrentHashMap;

public class ConnectionManagerFactory {
	
	/**
	 * The connection manager factory is a factory class that provides access to a ConnectionManager. The factory supports
	 * a temporary singlton instance when no parameters are specified. If a process needs a specific case connection manager
	 * a TAG can be provided that specifies a particular instance that will be returned. No validaton on the TAG is done
	 * and is left to the client. 
	 */
	
	private static ConcurrentHashMap<String,ConnectionManager> connectionHashMap =new ConcurrentHashMap<String,ConnectionManager>();
	
	/**
	 * This is a public mutable static, so it is shared by every connection manager in the process.
	 */
	public static boolean TLSv12 = true;
	
	private static String DEFAULT_TAG = "Adv. Con. Mgr"; 
	
	/**
	 * The no-argument variants all act on one shared default tag, so the default-tag instance is
	 * shared process-wide.
	 */
	public synchronized static ConnectionManager createInstance() {
		return ConnectionManagerFactory.createInstance(ConnectionManagerFactory.DEFAULT_TAG);
	}
	
	public synchronized static void destoryInstance(){
		ConnectionManagerFactory.destoryInstance(ConnectionManagerFactory.DEFAULT_TAG);
	}
	
	public synchronized static ConnectionManager getInstance(){
		return ConnectionManagerFactory.getInstance(ConnectionManagerFactory.DEFAULT_TAG);
	}
	
	
	public synchronized static ConnectionManager createInstance(String TAG) {
		
		// Creating with an existing tag first cleans up and removes the old instance, so its
		// pending requests are cancelled rather than left orphaned.
		if(connectionHashMap.containsKey(TAG)){
			ConnectionManagerFactory.destoryInstance(TAG);
		}
		
		ConnectionManager conman = new ConnectionManager(TAG);
		connectionHashMap.put(TAG, conman);
		return conman;
		

	}
	
	/**
	 * A tag that is unknown or already removed is a no-op.
	 */
	public synchronized static void destoryInstance(String TAG){
		
		ConnectionManager conman = connectionHashMap.get(TAG);
		if(conman != null){
			conman.cleanupSession(); // cancel any left over requests
		}
		
		connectionHashMap.remove(TAG);
		
	}
	
	/**
	 * Returns null when no instance exists for the tag; nothing is created on demand.
	 */
	public synchronized static ConnectionManager getInstance(String TAG){
		ConnectionManager conman = connectionHashMap.get(TAG);
		return conman;
		
	}

}
