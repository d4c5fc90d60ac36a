/*
 * Runs one HTTP request off the UI thread and reports its outcome to a response handler.
 * doInBackground first applies the optional test delay and test exception from the connection
 * manager's test manager, and otherwise passes the stored request parameters to the subclass's
 * doInBackground2. On completion or cancellation, the connection manager is told that the request
 * id has finished, and then the matching handler callback is invoked. processGetResponse turns an
 * HTTP entity into a String or a byte array and, in recording mode, stores it in the cache under
 * the URL.
 */
package com.samsung.android.sdk.health.common.connectionmanager;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.BasicHttpContext;

abstract class AbstractASyncTask extends AsyncTask<Void, Void, RequestParamameters> {

	/**
	 * A new context is created for each task, so requests do not share HTTP state; subclasses
	 * reach it through getHttpContext.
	 */
	private BasicHttpContext context = null;
	private TestManager testManager = null;
	protected ConnectionManager connectionmanager = null;
	protected CacheManager cacheManager = null;
	protected HttpClientManager httpClientManager = null;
	private RequestParamameters requestparamameters = null;

	/**
	 * The cache, test and HTTP client managers are fetched from the connection manager once here,
	 * so a null connection manager throws a NullPointerException at the first getter call.
	 */
	protected AbstractASyncTask(ConnectionManager connectionmanager, RequestParamameters requestparamameters) {
		this.connectionmanager = connectionmanager;
		this.cacheManager = this.connectionmanager.getcacheManager();
		this.testManager = this.connectionmanager.getTestManager();
		this.httpClientManager = this.connectionmanager.getHttpClientManager();
		this.requestparamameters = requestparamameters;
		this.context = new BasicHttpContext();
	}

	protected BasicHttpContext getHttpContext() {
		return this.context;
	}

	protected RequestParamameters getRequestParamameters() {
		return this.requestparamameters;
	}

	/**
	 * Runs the actual request on the background thread and must return the parameters object whose
	 * response field onPostExecute dispatches.
	 */
	protected abstract RequestParamameters doInBackground2(RequestParamameters... params);

	@Override
	protected RequestParamameters doInBackground(Void... params) {

		// When a test manager is present, a positive delay makes the task sleep that many
		// milliseconds before the request; an interrupted sleep becomes the response.
		if (testManager != null) {
			if (testManager.gettestDelay() > 0) {
				try {
					Thread.sleep(testManager.gettestDelay());
				} catch (InterruptedException e) {
					requestparamameters.setResponse(NetException.createNetException(e));
					return requestparamameters;
				}
			}

			// A non-null test exception for this URL ends the task before doInBackground2 runs.
			NetException netException = testManager.createTestException(requestparamameters.getUrl());
			if (netException != null) {
				requestparamameters.setResponse(netException);
				return requestparamameters;
			}

		}

		return doInBackground2(requestparamameters);
	}

	@Override
	protected void onPostExecute(RequestParamameters result) {

		if (result != null) {
			// Completion is reported to the manager before any handler callback runs.
			connectionmanager.taskCompleted(result.getRequestId());

			if (result.getResponsehandler() != null) {

				// The response slot holds either a payload or a NetException, and its runtime type
				// picks the callback; exceptions thrown by a callback are printed so they do not
				// escape onto the UI thread.
				if (result.getResponse() instanceof NetException) {
					try {
						result.getResponsehandler().onExceptionReceived(result.getRequestId(), result.getPrivateId(),
								(NetException) result.getResponse(), result.getTag(), this.requestparamameters);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						result.getResponsehandler().onResponseReceived(result.getRequestId(), result.getPrivateId(),
								result.getResponse(), result.getTag());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	protected void onCancelled(RequestParamameters result) {

		// A cancelled task whose result is null reports nothing, not even completion.
		if (result != null) {
			connectionmanager.taskCompleted(result.getRequestId());

			if (result.getResponsehandler() != null) {
				result.getResponsehandler().onRequestCancelled(result.getRequestId(), result.getPrivateId(),
						this.requestparamameters, result.getTag());
			}
		}

	}

	Object processGetResponse(String URL, HttpResponse httpResponse) throws NetException {

		Object oResponse = null;
		HttpEntity httpEntity = httpResponse.getEntity();

		// The status stays -1 for the early rejections because the status line is read only after
		// the checks; each rejection throws a NetException with code -30, while an unknown length
		// of -1 passes.
		int status = -1;

		if (httpEntity == null) {
			throw (new NetException(status, -30, null, null));
		}
		Header contentTypeHeader = httpEntity.getContentType();
		int contentLength = (int) httpEntity.getContentLength();

		if (contentTypeHeader == null) {
			throw (new NetException(status, -30, null, null));
		}
		if (contentTypeHeader.getValue() == null || contentTypeHeader.getValue().length() <= 0 || contentLength == 0) {
			throw (new NetException(status, -30, null, null));
		}

		status = httpResponse.getStatusLine().getStatusCode();

		// Only an exact, case-insensitive match of that JSON type, or any type containing
		// text/plain, is read as text; a variant such as one with a space before charset goes to
		// the binary branch.
		if (contentTypeHeader.getValue().compareToIgnoreCase("application/json;charset=utf-8") == 0
				|| contentTypeHeader.getValue().contains("text/plain")) {
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
				StringBuffer response = new StringBuffer();
				String strLine;

				// readLine drops line terminators, so a multi-line body is joined without
				// newlines.
				while ((strLine = br.readLine()) != null) {
					response.append(strLine);
				}
				br.close();
				oResponse = response.toString();

				if (cacheManager != null) {
					if (cacheManager.getExecutionMode() == ExecutionMode.RECORDING) {
						cacheManager.putItem(URL, 0, response.toString().getBytes("UTF-8"), CacheManager.DataType.STRING);
					}
				}
			} catch (Exception exception) {
				// Read failures are returned as a NetException value rather than thrown, so
				// callers must check the type of the result.
				oResponse = NetException.createNetException(status, exception);
			}
		} else {
			try {
				BufferedInputStream inputStream = new BufferedInputStream(httpEntity.getContent(),
						this.httpClientManager.getBufferSize());
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];

				int total = 0;
				int len;
				// With a known length, reading stops after exactly that many bytes; for example,
				// 10000 reads 8192 and then min(8192, 1808) = 1808. With length -1, full chunks
				// are read until the stream ends.
				while (contentLength < 0 || total < contentLength) {
					int toRead = contentLength < 0 ? chunk.length : Math.min(chunk.length, contentLength - total);
					len = inputStream.read(chunk, 0, toRead);
					if (len == -1) {
						break;
					}
					outputStream.write(chunk, 0, len);
					total += len;
				}

				inputStream.close();

				byte[] byteRead = outputStream.toByteArray();
				oResponse = byteRead;

				// Binary bodies are recorded with the BINARY type, so a later read returns them as
				// a byte array.
				if (cacheManager != null) {
					if (cacheManager.getExecutionMode() == ExecutionMode.RECORDING) {
						cacheManager.putItem(URL, 0, byteRead, CacheManager.DataType.BINARY);
					}
				}

			} catch (Exception exception) {
				oResponse = NetException.createNetException(status, exception);
			}
		}

		return oResponse;
	}
}
