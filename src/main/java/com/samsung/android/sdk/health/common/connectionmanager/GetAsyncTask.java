/*
 * Performs one HTTP GET in the background and stores the outcome in the request's parameters,
 * which it then returns. The outcome is either the processed 200 response or a NetException. Demo
 * mode, whether set globally or only for this request, reads the reply from the cache instead of
 * the network.
 */
package com.samsung.android.sdk.health.common.connectionmanager;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class GetAsyncTask extends AbstractASyncTask{


	protected GetAsyncTask(ConnectionManager connectionManager, RequestParamameters requestparameters) {
		super(connectionManager, requestparameters);
	}


	@Override
	protected RequestParamameters doInBackground2(RequestParamameters... params) {

		Object retval = null;
		String strURL=null;
		HttpResponse httpResponse=null;
		int resCode=0;
		HashMap<String, String[]> setHeaderValues = params[0].getSetHeadervalues();


		strURL = params[0].getUrl();
		// A null cacheManager skips the demo path, even when the request asks for one-time demo
		// mode.
		if(cacheManager != null && (cacheManager.getExecutionMode() == ExecutionMode.DEMO || params[0].isOneTimeDemoMode())) {
			retval = cacheManager.getItem(strURL, 0L);    		
			params[0].setResponse(retval);
			return params[0];  
		}
		else {

			if(httpClientManager == null)
			{
				retval = new NetException(-1, -7);
				params[0].setResponse(retval);
				return params[0];
			}

			else{


				try
				{
					HttpGet httpget = new HttpGet(strURL);	
					
					if(httpClientManager.getCookie() != null) {
						httpget.addHeader("Cookie", httpClientManager.getCookie());
					}
					
					// Each value becomes its own header line, so "Accept" mapped to {"a", "b"}
					// adds two Accept headers. A null array adds the name with a null value.
					if((setHeaderValues != null) && (setHeaderValues.keySet() != null)) {
						for(String key : setHeaderValues.keySet()) {
							if(key != null) {
								String[] headerValue = setHeaderValues.get(key);
								if(headerValue != null) {
									for (int x = 0; x < headerValue.length; x++) {
										httpget.addHeader(key, headerValue[x]);
									}
								} else {
									httpget.addHeader(key, null);    									
								}
							}
						}
					}
					
					// Without an HttpClient, httpResponse stays null and the check below returns
					// NetException(-1, -7).
					if(httpClientManager.getHttpClient()!=null) {
						httpResponse = httpClientManager.getHttpClient().execute(httpget, getHttpContext());
					}
					if(httpResponse == null) {
					retval = new NetException(-1, -7);
					params[0].setResponse(retval);
					return params[0];
					}

					if(httpResponse.getStatusLine().getStatusCode() == 200) {
						retval = processGetResponse(strURL,httpResponse);
					}
					else {
						retval = NetException.createNetException(httpResponse.getStatusLine().getStatusCode(),null);
						// Reading out the body of the failed reply lets the pooled connection be
						// released for reuse.
						if(httpResponse.getEntity() != null) {
							httpResponse.getEntity().consumeContent();
						}
					}
				}
				catch(Exception ex) {
					// resCode is still 0 at this point, so the exception is built with code 0
					// whatever status was received.
					retval = NetException.createNetException(resCode,ex);
				}

				params[0].setResponse(retval);
				return params[0];
			}
		}
	}
	
}
