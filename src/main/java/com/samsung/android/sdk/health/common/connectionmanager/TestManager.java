/*
 * Produces simulated network failures for testing. It gathers every public int constant of
 * NetException and every SC_ status of Apache's HttpStatus by reflection. createTestException then
 * returns, with a probability set by the error rate, a NetException that pairs the next entry from
 * each list. testDelay is only stored and returned here.
 */
package com.samsung.android.sdk.health.common.connectionmanager;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.apache.http.HttpStatus;

class TestManager{
	private long testDelay; 
	private float testErrorRate;

	private ArrayList<Integer> errorList = null;
	private ArrayList<Integer> httpResList = null;
	private int testErrorCodeIndex = 0;
	private int testHttpResCodeIndex = 0;

	protected TestManager(long delay, float errorRate){
		testDelay = delay;
		testErrorRate = errorRate; 
		
		synchronized (this) {
			if(errorList==null){
				errorList = new ArrayList<Integer>();	
				try {
					// getFields returns only public fields, so the private long serialVersionUID
					// is skipped and ERR_NONE is included. The argument to getInt is ignored
					// because the fields are static.
					Field[] fields = NetException.class.getFields();
					for(Field f: fields){
						if(int.class ==f.getType()){
							errorList.add(f.getInt(errorList));
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}					
			}
			
			if(httpResList==null){
				httpResList = new ArrayList<Integer>();
				try {
					Field[] fields = HttpStatus.class.getFields();
					for(Field f: fields){
						if(f.getName().startsWith("SC_")&&int.class ==f.getType()){
							httpResList.add(f.getInt(httpResList));
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}	
			}			
		}	
	}
	protected NetException createTestException(String url){
		final byte seed[] = SecureRandom.getSeed(64);	
		SecureRandom srandom = new SecureRandom(seed);
		NetException netException = null;
		float rand = srandom.nextFloat();
		// nextFloat lies in [0,1), so a rate of 0 never fails and a rate of 1 or more always does.
		// With 0.25, about one call in four returns an exception and the rest return null. Both
		// indices advance before use, so the first exception takes entry 1 of each list, and the
		// indices wrap modulo each list's size.
		if(rand < testErrorRate ){		
			testErrorCodeIndex = (testErrorCodeIndex+1)%errorList.size();
			testHttpResCodeIndex = (testHttpResCodeIndex+1)%httpResList.size();
			netException = new NetException(httpResList.get(testHttpResCodeIndex), errorList.get(testErrorCodeIndex),"Test Exception");			
		}
		return netException;
	}
	
	
		
	protected long gettestDelay(){
		return testDelay;
	}
	protected float gettestErrorRate(){
		return testErrorRate;
	}
}
