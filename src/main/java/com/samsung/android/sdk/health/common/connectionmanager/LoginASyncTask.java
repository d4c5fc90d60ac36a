/*
 * Sends one HTTP POST carrying the request's entity and stores the outcome in the request
 * parameters. It follows the same cache, missing-client and status checks as the GET task. Its
 * onPostExecute ends the session whenever the outcome is a NetException, before telling the
 * handler.
 */
package com.samsung.android.sdk.health.common.connectionmanager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

class LoginASyncTask extends AbstractASyncTask{


	protected LoginASyncTask(ConnectionManager connectionManager, RequestParamameters requestparameters) {
		super(connectionManager, requestparameters);
	}

	@Override
	protected RequestParamameters doInBackground2(RequestParamameters... params) {

		Object retval = null;
		String strURL=null;
		HttpResponse httpResponse=null;
		HttpEntity httpEntity=null;
		int resCode=0;

		strURL = params[0].getUrl();
		// A null entity is allowed; the POST then goes out without a body.
		httpEntity = params[0].getHttpEntity();
        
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
			
			else
			{
				try
				{
					HttpPost httppost = new HttpPost(strURL);
					
					if(httpEntity != null)
					{
						httppost.setEntity(httpEntity);
					}
					if(httpClientManager.getHttpClient()!=null)
					{
					httpResponse = httpClientManager.getHttpClient().execute(httppost, getHttpContext());
					}
					if(httpResponse == null) {
					// No response received: report it as a NetException
					retval = new NetException(-1, -7);
					params[0].setResponse(retval);
					return params[0];
					}
	                
	                // Check if server response is valid
	    			resCode = httpResponse.getStatusLine().getStatusCode();
	                
					if(resCode == 200)
					{
						retval = processGetResponse(strURL,httpResponse);
					}
					else {
						// After draining the body this branch returns at once, with the same
						// result the shared return below would give.
						retval = NetException.createNetException(httpResponse.getStatusLine().getStatusCode(),null);
						if(httpResponse.getEntity() != null) {
							httpResponse.getEntity().consumeContent();
						}
						params[0].setResponse(retval);
						return params[0];
					}
				}
				catch (Exception ex) {
					retval = NetException.createNetException(resCode,ex);
				}
				
				params[0].setResponse(retval);
				return params[0];
			}
		}
	}

	@Override
	protected void onPostExecute(RequestParamameters result) {		
		if(result != null) {
			// The task is marked completed before any callback, and also when no handler is set.
			connectionmanager.taskCompleted(result.getRequestId());
			if(result.getResponsehandler() != null) {
				if(result.getResponse() instanceof NetException){
					// Runs for every NetException, including those built here for a missing client
					// or a missing response. It always runs before the handler hears of the error.
					connectionmanager.cleanupSession();
					// The last argument comes from getRequestParamameters() rather than from
					// result.
					result.getResponsehandler().onExceptionReceived(result.getRequestId(), result.getPrivateId(), (NetException)result.getResponse(), result.getTag(), getRequestParamameters());
				}
				else {
					result.getResponsehandler().onResponseReceived(result.getRequestId(), result.getPrivateId(), result.getResponse(), result.getTag());
				}
			}
		}
	}
}
