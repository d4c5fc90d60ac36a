/*
 * Streams an HTTP GET body, in 4096-byte chunks on an Android background thread, into the output
 * stream held by DownloadParameters, and reports STARTED, ONGOING, DONE or STOPPED to its
 * listener. doInBackground sends the stored cookie, captures the requested response headers,
 * copies the body, and on every path stores a NetException in the parameters. Other threads can
 * pause and resume the loop through a shared monitor, or stop it by recording a reason and
 * cancelling. Both onPostExecute and onCancelled tell the ConnectionManager the request has
 * finished before notifying the listener.
 */
package com.samsung.android.sdk.health.common.connectionmanager;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;

class DownloadAsyncTask extends AsyncTask<DownloadParameters, IOnDownloadListener.Status, DownloadParameters> {

	/**
	 * Sets both the read buffer size and the BufferedInputStream buffer size.
	 */
	private final static int ChunkSize = 4096;

	/**
	 * Kept as a field so onCancelled can abort the request.
	 */
	private HttpGet httpget = null;

	/**
	 * -1 means the server gave no length; 0 is rejected before reading. This value is also the
	 * figure passed with STARTED, DONE and STOPPED.
	 */
	private long downloadContentLength = 0;
	/**
	 * Running total of bytes written to the output stream, passed with ONGOING updates.
	 */
	private long downloadedBytes = 0;

	/**
	 * Guarded by PauseSyncObject; the copy loop waits on that monitor while this is true.
	 */
	private boolean isPause = false;
	private Object PauseSyncObject = new Object();

	private BasicHttpContext context = null;

	DownloadParameters downloadparameters = null;

	private ConnectionManager connectionmanager = null;
	private HttpClientManager httpClientManager = null;
	/**
	 * Set by stopDownload just before cancelling; onCancelled passes it to the listener in place
	 * of the stored response.
	 */
	private NetException cancelledException = null;

	/**
	 * Fields, not locals, so onCancelled can close the stream.
	 */
	BufferedInputStream downloadBufferedInputStream = null;
	HttpEntity httpEntity = null;

	protected DownloadAsyncTask(ConnectionManager connectionmanager,
			DownloadParameters downloadparameters) {
		this.connectionmanager = connectionmanager;
		this.downloadparameters = downloadparameters;
		httpClientManager = this.connectionmanager.getHttpClientManager();
		context = new BasicHttpContext();
	}

	@Override
	protected DownloadParameters doInBackground(DownloadParameters... dps) {
		// Never reassigned, so every NetException built from responseCode in this method carries
		// -1.
		int responseCode = -1;
		byte[] data = new byte[ChunkSize];

		// Same -7 code the other tasks use when no client manager exists.
		if (httpClientManager == null) {

			NetException result = new NetException(-1, -7);
			downloadparameters.setResponse(result);
			return downloadparameters;
		}

		try {

			httpget = new HttpGet(downloadparameters.getUrl());
			// Add the cookie to the header if it is available
			if (httpClientManager.getCookie() != null) {
				httpget.addHeader("Cookie", httpClientManager.getCookie());
			}

			// The client is not null-checked here; a NullPointerException would land in the catch
			// below.
			HttpResponse response = httpClientManager.getHttpClient().execute(
					httpget, context);

			if (response == null) {
				// Code -30 is used for a missing response, a missing entity and a zero content
				// length.
				NetException result = new NetException(responseCode, -30, null,
						null);
				downloadparameters.setResponse(result);
				return downloadparameters;
			}

			// Non-200 responses are drained and reported with the HTTP status and code -1; headers
			// are captured only after this check passes.
			if (response.getStatusLine().getStatusCode() != 200) {
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
				downloadparameters.setResponse(new NetException(response
						.getStatusLine().getStatusCode(), -1));
				return downloadparameters;
			}

			setHeaders(response);

			httpEntity = response.getEntity();
			if (httpEntity == null) {
				NetException result = new NetException(responseCode, -30, null,
						null);
				downloadparameters.setResponse(result);
				return downloadparameters;
			}

			// getContentLength returns -1 when the length is unknown. In that case the loop below
			// reads until end of stream.
			downloadContentLength = httpEntity.getContentLength();
			if (downloadContentLength == 0) {
				NetException result = new NetException(responseCode, -30, null,
						null);
				downloadparameters.setResponse(result);
				return downloadparameters;
			}

			downloadBufferedInputStream = new BufferedInputStream(httpEntity
					.getContent(), ChunkSize);

			// The listener then gets STARTED together with the total length, on the UI thread via
			// onProgressUpdate.
			publishProgress(IOnDownloadListener.Status.STARTED);

			// With an unknown length (-1) the loop runs until read returns -1. With a known length
			// it stops once the total reaches it; for 10000 bytes, reads of 4096, 4096 and 1808
			// end the loop at 10000.
			while (downloadContentLength < 0 || downloadedBytes < downloadContentLength) {

				// Cancellation is polled once per chunk; the streams are flushed and closed here
				// before returning.
				if (isCancelled()) {
					downloadparameters.setResponse(new NetException(
							responseCode, 0));
					if (downloadBufferedInputStream != null) {
						downloadBufferedInputStream.close();
					}
					if (downloadparameters.getOutputStream() != null) {
						downloadparameters.getOutputStream().flush();
						downloadparameters.getOutputStream().close();
					}
					return downloadparameters;
				}

				synchronized (PauseSyncObject) {
					if (isPause) {
						try {
							// Blocks until resumeDownload notifies. An interrupt, for example from
							// cancel(true), is caught and ends the download with the streams
							// closed.
							PauseSyncObject.wait();
						} catch (Exception e) {

							downloadparameters
									.setResponse(NetException.createNetException(
											responseCode, e));
							if (downloadBufferedInputStream != null) {
								downloadBufferedInputStream.close();
							}
							if (downloadparameters.getOutputStream() != null) {
								downloadparameters.getOutputStream().flush();
								downloadparameters.getOutputStream().close();
							}
							return downloadparameters;
						}
					}
				}

				// Reads up to one chunk; c may be smaller than ChunkSize.
				int c = downloadBufferedInputStream.read(data, 0, ChunkSize);

				// End of stream reached
				if (c == -1) {
					break;
				}

				downloadparameters.getOutputStream().write(data, 0, c);

				// Progress is published once per chunk written.
				publishProgress(IOnDownloadListener.Status.ONGOING);

				downloadedBytes += c;
			}

			downloadBufferedInputStream.close();
			if (downloadparameters.getOutputStream() != null) {
				downloadparameters.getOutputStream().flush();
				downloadparameters.getOutputStream().close();
			}

			// Code 0 is what onPostExecute reports as DONE.
			downloadparameters.setResponse(new NetException(responseCode, 0));
			return downloadparameters;

		} catch (Exception e) {
			// Errors raised while closing the streams after a failure are only printed, so the
			// original failure stays as the response.
			downloadparameters.setResponse(NetException.createNetException(
					responseCode, e));
			try {
				if (downloadBufferedInputStream != null) {
					downloadBufferedInputStream.close();
				}
				if (downloadparameters.getOutputStream() != null) {
					downloadparameters.getOutputStream().flush();
					downloadparameters.getOutputStream().close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return downloadparameters;
	}

	protected DownloadParameters getDownloadparameters() {
		return downloadparameters;
	}

	protected long getDownloadedSize() {
		return downloadedBytes;
	}

	@Override
	protected void onProgressUpdate(IOnDownloadListener.Status... status) {
		if (downloadparameters.getListener() != null) {
			// STARTED carries the total length; every other status carries the byte count current
			// when this runs on the UI thread.
			if (status[0] == IOnDownloadListener.Status.STARTED) {
				downloadparameters.getListener().onDownload(
						downloadparameters.getRequestId(),
						downloadparameters.getPrivateId(), status[0],
						downloadContentLength,
						(NetException) downloadparameters.getResponse(),
						downloadparameters.getTag(),
						downloadparameters.getHeaderValues());
			} else {
				downloadparameters.getListener().onDownload(
						downloadparameters.getRequestId(),
						downloadparameters.getPrivateId(), status[0],
						downloadedBytes,
						(NetException) downloadparameters.getResponse(),
						downloadparameters.getTag(),
						downloadparameters.getHeaderValues());
			}
		}
	}

	@Override
	protected void onPostExecute(DownloadParameters result) {
		// The manager is told first, so it no longer tracks the request when the listener runs.
		connectionmanager.downloadTaskCompleted(result.getRequestId());
		Object obj = result.getResponse();
		if (obj instanceof NetException) {
			NetException NE = (NetException) obj;
			// Code 0 gives DONE; any other code gives STOPPED. Both pass the content length, which
			// may be -1.
			if (NE.getCode() == 0) {
				downloadparameters.getListener().onDownload(
						downloadparameters.getRequestId(),
						downloadparameters.getPrivateId(), IOnDownloadListener.Status.DONE,
						downloadContentLength, NE,
						downloadparameters.getTag(),
						downloadparameters.getHeaderValues());
			} else {
				downloadparameters.getListener().onDownload(
						downloadparameters.getRequestId(),
						downloadparameters.getPrivateId(), IOnDownloadListener.Status.STOPPED,
						downloadContentLength, NE,
						downloadparameters.getTag(),
						downloadparameters.getHeaderValues());
			}
		}
	}

	@Override
	protected void onCancelled(DownloadParameters result) {
		// Runs on the UI thread in place of onPostExecute once the task is cancelled.
		connectionmanager.downloadTaskCompleted(downloadparameters
				.getRequestId());

		// Streams are closed only if an entity was reached; close failures are ignored.
		if (httpEntity != null) {

			try {
				if (downloadBufferedInputStream != null) {
					downloadBufferedInputStream.close();
				}

				if (downloadparameters.getOutputStream() != null) {
					downloadparameters.getOutputStream().flush();
					downloadparameters.getOutputStream().close();
				}
			} catch (IOException e) {
				// closing streams on cancel; failures are ignored
			}
		}

		if (httpget != null) {
			// Aborting the GET ends the underlying connection even if the worker is still blocked
			// in a read.
			httpget.abort();
		}

		// Prefers the reason given to stopDownload; otherwise the listener gets whatever response
		// the worker had stored, which may still be null.
		if (cancelledException != null) {
			downloadparameters.getListener().onDownload(
					downloadparameters.getRequestId(),
					downloadparameters.getPrivateId(), IOnDownloadListener.Status.STOPPED,
					downloadContentLength, cancelledException,
					downloadparameters.getTag(),
					downloadparameters.getHeaderValues());
		} else {
			downloadparameters.getListener().onDownload(
					downloadparameters.getRequestId(),
					downloadparameters.getPrivateId(), IOnDownloadListener.Status.STOPPED,
					downloadContentLength,
					(NetException) downloadparameters.getResponse(),
					downloadparameters.getTag(),
					downloadparameters.getHeaderValues());
		}
	}

	/**
	 * The reason is stored before cancel(true), so onCancelled can see it.
	 */
	protected void stopDownload(NetException exception) {
		cancelledException = exception;
		cancel(true);
	}

	/**
	 * Takes effect at the next loop pass, after the chunk in progress is written.
	 */
	protected void pauseDownload() {
		synchronized (PauseSyncObject) {
			isPause = true;
		}
	}

	protected void resumeDownload() {
		synchronized (PauseSyncObject) {
			isPause = false;
			// Wakes the copy loop if it is waiting on the monitor.
			PauseSyncObject.notify();
		}
	}

	protected boolean isPaused() {
		synchronized (PauseSyncObject) {
			return isPause;
		}

	}

	/**
	 * For each requested name, collects every value the response has under that name; names absent
	 * from the response are left out. For names ["ETag","X-A"] and a response with only ETag, the
	 * map holds just ETag. The map is stored only when the name list is non-empty, so otherwise
	 * the previous header values stay.
	 */
	protected void setHeaders(HttpResponse response) {
		Header[] headers = null;
		ArrayList<String> headernames = downloadparameters.getHeaderNames();
		HashMap<String, String[]> headerValues = new HashMap<String, String[]>();

		if (headernames != null && headernames.size() > 0) {
			for (int i = 0; i < headernames.size(); i++) {
				headers = response.getHeaders(headernames.get(i));
				if (headers != null && headers.length > 0) {
					String[] headervals = new String[headers.length];
					for (int k = 0; k < headers.length; k++) {
						headervals[k] = headers[k].getValue();
					}
					headerValues.put(headernames.get(i), headervals);
				}
			}
			downloadparameters.setHeaderValues(headerValues);
		}
	}

}
