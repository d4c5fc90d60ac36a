/*
 * Runs an HTTP POST for one RequestParamameters and stores the outcome on that object with
 * setResponse. On 200 it stores the body text as a String; on any failure it stores a
 * NetException; in demo mode it stores a bare Object. It relies on cacheManager, httpClientManager
 * and getHttpContext from AbstractASyncTask. Error replies with status 400, 403 or 500 have their
 * JSON body reshaped into the message of the resulting exception.
 */
package com.samsung.android.sdk.health.common.connectionmanager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

class PostAsyncTask extends AbstractASyncTask {

	protected PostAsyncTask(ConnectionManager connectionManager, RequestParamameters requestparameters) {
		super(connectionManager, requestparameters);
	}

	@Override
	protected RequestParamameters doInBackground2(RequestParamameters... params) {
		HttpResponse httpResponse = null;
		int resCode = 0;
		String strURL = params[0].getUrl();
		HttpEntity httpEntity = params[0].getHttpEntity();
		StringBuffer resBuf = new StringBuffer();
		InputStream in = null;
		HashMap<String,String[]> setHeaderValues =  params[0].getSetHeadervalues();
		Object resopns = null;

		// Demo mode sends nothing. Because of the short-circuit ||, isOneTimeDemoMode is called,
		// and so cleared, only when the execution mode is not DEMO.
		if (cacheManager != null && (cacheManager.getExecutionMode() == ExecutionMode.DEMO || params[0].isOneTimeDemoMode())) {
			resopns = new Object();
			params[0].setResponse(resopns);
			return params[0];
		}

		// Without a client manager no request can be made. The status -1 is kept as is, since only
		// 0 is remapped.
		if (httpClientManager == null) {
			resopns = new NetException(-1, NetException.ERR_CLIENT_PROTOCOL);
			params[0].setResponse(resopns);
			return params[0];
		}
		
		try {
			HttpPost httpPost = new HttpPost(strURL);
			if(httpClientManager.getCookie()!=null){
				httpPost.addHeader("Cookie", httpClientManager.getCookie());
			}
            // each value of a header key is added as its own header
            if(setHeaderValues!=null){
                
                Set<String> setKeys =  setHeaderValues.keySet();
                if( setKeys != null ){
                    for(String key: setKeys){                       
                        if(key!=null){
                            String[] values = setHeaderValues.get(key);
                            if(values!=null){
                                for(int k=0; k<values.length; k++){
                                    httpPost.addHeader(key, values[k]);
                                }
                            }else{
                                // A key whose array is null still gets one header, with a null
                                // value.
                                httpPost.addHeader(key, null);
                            }
                        }
                    }
                }
            }	
			if(httpEntity!=null)
				httpPost.setEntity(httpEntity);
			// If the manager has no HttpClient, httpResponse stays null and the check below
			// reports ERR_CLIENT_PROTOCOL.
			if(httpClientManager.getHttpClient() !=null)
				httpResponse = httpClientManager.getHttpClient().execute(httpPost, getHttpContext());
			if(httpResponse ==null){
				resopns = new NetException(-1, NetException.ERR_CLIENT_PROTOCOL);
				params[0].setResponse(resopns);
				return params[0];
			}
			int httpCode = httpResponse.getStatusLine().getStatusCode();
			if (httpCode != HttpStatus.SC_OK) {
				Exception e = null;
				// For these statuses the body is parsed as JSON. The keys httpStatus, resource and
				// requestId are dropped, then newlines go after each { and comma and before each
				// }, so {"a":1,"b":2} becomes \n{\n"a":1,\n"b":2\n}. createNetException turns that
				// plain Exception into ERR_CLIENT_UNEXPECTED with the reply's status. A non-JSON
				// body throws JSONException, which the catch maps with status 0, stored as 602.
				if (httpCode == HttpStatus.SC_BAD_REQUEST ||
						httpCode == HttpStatus.SC_FORBIDDEN ||
						httpCode == HttpStatus.SC_INTERNAL_SERVER_ERROR){
					HttpEntity he = httpResponse.getEntity();
					if (he != null) {
						in = he.getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(in));
						String strLine = null;
						while (true) {
							strLine = reader.readLine();
							if (strLine == null) {
								break;
							}
							resBuf.append(strLine);
						}
						reader.close();
						JSONObject jsonObject = new JSONObject(resBuf.toString());
						jsonObject.remove("httpStatus");
						jsonObject.remove("resource");
						jsonObject.remove("requestId");
						String strJson = jsonObject.toString();
						String formatedJsonString = strJson.replaceAll("\\{", "\n\\{\n");
						formatedJsonString = formatedJsonString.replaceAll("\\,", "\\,\n");
						formatedJsonString = formatedJsonString.replaceAll("\\}", "\n\\}");
						e = new Exception(formatedJsonString);
					}
				} else {
					// Other error statuses have their body drained unread, so the NetException
					// gets a null cause and no message.
					HttpEntity he = httpResponse.getEntity();
					if (he != null) {
						he.consumeContent();
					}
				}
				resopns = NetException.createNetException(httpResponse.getStatusLine().getStatusCode(), e);
			}else{
				HttpEntity he = httpResponse.getEntity();
				if (he != null) {
					in = he.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							in));
					String strLine = null;
					// Lines are joined without separators, so line breaks in the body are lost. A
					// reply without an entity gives an empty string.
					while (true) {
						strLine = reader.readLine();
						if (strLine == null) {
							break;
						}
						resBuf.append(strLine);
					}
					reader.close();
				}
				resopns = resBuf.toString();
			}
		} catch (Exception e) {
			resopns = NetException.createNetException(resCode, e);
		} 		
		params[0].setResponse(resopns);
		return params[0];
	}
}
