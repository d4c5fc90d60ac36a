/*
 * Runs an HTTP PUT for one RequestParamameters and stores the result on it with setResponse. It
 * follows the same demo, missing-client and null-response paths as the POST task, but sends no
 * cookie or extra headers. A 200 reply yields the body decoded as UTF-8 with its line breaks
 * removed; anything else yields a NetException.
 */
package com.samsung.android.sdk.health.common.connectionmanager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPut;

class PutAsyncTask extends AbstractASyncTask {

	protected PutAsyncTask(ConnectionManager connectionManager, RequestParamameters requestparameters) {
		super(connectionManager, requestparameters);
	}

	@Override
	protected RequestParamameters doInBackground2(RequestParamameters... params) {
		HttpResponse httpResponse = null;
		int resCode = 0;
		StringBuffer resBuf = new StringBuffer();
		Object resopns = null;
		
		String strURL = params[0].getUrl();
        HttpEntity httpEntity = params[0].getHttpEntity();
        
		// As in POST, isOneTimeDemoMode is consumed only when the execution mode is not DEMO.
		if (cacheManager != null && (cacheManager.getExecutionMode() == ExecutionMode.DEMO || params[0].isOneTimeDemoMode())) {
			resopns = new Object();
			params[0].setResponse(resopns);
			return params[0];
		}

		if (httpClientManager == null) {
			resopns = new NetException(-1, NetException.ERR_CLIENT_PROTOCOL);
			params[0].setResponse(resopns);
			return params[0];
		}

		try {			
			HttpPut httpPut = new HttpPut(strURL);
			if(httpEntity!=null){
				httpPut.setEntity(httpEntity);
			}
			if(httpClientManager.getHttpClient()!=null)
				httpResponse = httpClientManager.getHttpClient().execute(httpPut, getHttpContext());
			if(httpResponse ==null){
				resopns = new NetException(-1, NetException.ERR_CLIENT_PROTOCOL);
				params[0].setResponse(resopns);
				return params[0];
			}
			// Any non-200 status, including other 2xx codes, is reported as ERR_CLIENT_UNEXPECTED
			// carrying that status; the body is discarded.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				resopns = NetException.createNetException(httpResponse.getStatusLine().getStatusCode(), null);
				HttpEntity errEntity = httpResponse.getEntity();
				if (errEntity != null) {
					// A failure while draining is swallowed, so the caller sees the status-based
					// exception already built.
					try {
						errEntity.consumeContent();
					} catch (Exception ignored) {
					}
				}
				params[0].setResponse(resopns);
				return params[0];
			}				
			HttpEntity he = httpResponse.getEntity();
			InputStream in = null;
			if (he != null) {
				in = he.getContent();
				// Decodes as UTF-8 explicitly, whereas the POST task uses the platform default
				// charset.
				BufferedReader reader = new BufferedReader(new InputStreamReader(in,"utf-8"));
				String strLine = null;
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
		} catch (Exception e) {
			// resCode stays 0, so caught exceptions are stored with status 602.
			resopns = NetException.createNetException(resCode, e);
		} 	
		params[0].setResponse(resopns);
		return params[0];
	}
}
