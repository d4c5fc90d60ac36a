/*
 * Sends an HTTP DELETE for the first request descriptor in params and stores the outcome back into
 * that descriptor, which is then returned. On status 200 the stored result is the response body as
 * a string. On other statuses or errors it is a NetException. In demo mode it is a bare Object and
 * no request is sent. It uses cacheManager, httpClientManager and getHttpContext() inherited from
 * AbstractASyncTask.
 */
package com.samsung.android.sdk.health.common.connectionmanager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;

class DeleteAsyncTask extends AbstractASyncTask {

	protected DeleteAsyncTask(ConnectionManager connectionManager,RequestParamameters requestparameters){
		
		super(connectionManager, requestparameters);
	}
	
	@Override
	protected RequestParamameters doInBackground2(RequestParamameters... params) {
		
		HttpDelete httpdelete=null;
		HttpResponse httpResponse=null;
		BufferedReader rd=null;
		
		int responseCode = 0;
		
		String strURL=params[0].getUrl();
		String strLine;
		StringBuffer response=new StringBuffer();
		HttpEntity httpEntity=null;
		
		HashMap<String,String[]> setHeaderValues=params[0].getSetHeadervalues();
		
		
		// Checked before the client manager, so demo mode works even when no HTTP client manager
		// exists.
		if(cacheManager!=null && ( cacheManager.getExecutionMode() == ExecutionMode.DEMO || params[0].isOneTimeDemoMode())){
			// demo mode: return a placeholder response without contacting the server
			Object result = new Object();
			params[0].setResponse(result);
			return params[0];
		}
		
		
		if(httpClientManager==null){
			
			// Code -7 also marks the case where no response comes back.
			NetException result = new NetException(-1, -7);
			params[0].setResponse(result);
			return params[0];
			
		}
		
		
		try{
			
	
			httpdelete=new HttpDelete(strURL);
			
			// Add the cookie to the header if it is available
			if(httpClientManager.getCookie()!=null){
				httpdelete.addHeader("Cookie", httpClientManager.getCookie());
			}
		
			
			// Add client assigned header values to the request
			if(setHeaderValues!=null && setHeaderValues.keySet()!=null){
				
				// Null keys are skipped. Each array element becomes its own header line, so one
				// name can repeat, and a null array adds the name with a null value.
				for(String key: setHeaderValues.keySet()){
					if(key==null){
						continue;
					}
					
					String[] value=setHeaderValues.get(key);
					if(value!=null){
						for(int k=0;k<value.length;k++){
							httpdelete.addHeader(key, value[k]);
						}
					}
					else{
						httpdelete.addHeader(key, null);
					}
				}
			}
				
			//execute the request
			if(httpClientManager.getHttpClient()!=null){
				// If getHttpClient() is null, httpResponse stays null, so the check below throws
				// and the catch turns it into a NetException.
				httpResponse=httpClientManager.getHttpClient().execute(httpdelete,getHttpContext());
			}
			
			if(httpResponse==null){
				throw new NetException(-1, -7);
			}
			
			//get the response code
			responseCode=httpResponse.getStatusLine().getStatusCode();
			
			//check the response code
			if(responseCode!=200){
				
				NetException result = NetException.createNetException(httpResponse.getStatusLine().getStatusCode(),null);
				if(httpResponse.getEntity() != null){
					// Drains the body of a failed response before returning the status-based
					// NetException.
					httpResponse.getEntity().consumeContent();
				}
				params[0].setResponse(result);
				return params[0];
			}
			
			//Get the Entity
			httpEntity=httpResponse.getEntity();
			if(httpEntity!=null){
				
				// Lines are joined without separators, so a body of "a\nb" is stored as "ab"; the
				// reader uses the platform default charset.
				rd=new BufferedReader(new InputStreamReader(httpEntity.getContent()));
				
				//Read from the stream and build the response string
				while((strLine=rd.readLine()) != null){
					response.append(strLine);
				}
				
				rd.close();
			}
		
			
		}
		catch(Exception ex){
			// responseCode is still 0 when the failure happens before a status line is read.
			NetException netex = NetException.createNetException(responseCode, ex);
			params[0].setResponse(netex);
			return params[0];
		}
		
		params[0].setResponse(response.toString());
		return params[0];
	}

}
