/*
 * Uploads one file as a multipart HTTP POST on an AsyncTask background thread and reports progress
 * and the outcome to the listener held in the upload parameters. doInBackground builds the request
 * headers and a file part inside an UploadMultipartEntity that has this task as its progress
 * listener. While the client streams the body, transferred receives running byte counts and either
 * publishes ONGOING progress or marks the upload complete. The result is stored as a NetException
 * in the parameters. onPostExecute or onCancelled then notifies the connection manager and sends
 * DONE or STOPPED. pauseUpload, resumeUpload and stopUpload are called from other threads and act
 * on the entity and the request.
 */
package com.samsung.android.sdk.health.common.connectionmanager;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONException;
import org.json.JSONObject;

import com.samsung.android.sdk.health.common.connectionmanager.IOnUploadListener.Status;
import com.samsung.android.sdk.health.common.connectionmanager.IOnUploadListener.UploadProgressStatus;

class UploadAsyncTask extends AsyncTask<UploadParameters, UploadProgressStatus, UploadParameters> implements UploadUpdateListener
{
	private HttpPost httppost = null;
	private UploadMultipartEntity entity = null;
	private BasicHttpContext context = null;
	private HttpResponse httpresponse = null;
	private UploadParameters uploadparameters = null;
	private ConnectionManager connectionmanager = null;
	private HttpClientManager httpClientManager = null;
	/**
	 * Last byte count below totalSize seen by transferred; STOPPED callbacks report this value.
	 */
	private long uploadedBytes = 0;
	/**
	 * Holds only the file length. The multipart body also carries boundaries and part headers, so
	 * the written count reaches this value before the body is fully sent.
	 */
	private long totalSize = 0;
	private boolean uploadComplete = false;
	/**
	 * Set by stopUpload just before cancelling; onCancelled reports it in preference to the stored
	 * response.
	 */
	private NetException cancelledException = null;
	private String responseBody = null;
	
	protected UploadAsyncTask(ConnectionManager connectionmanager, UploadParameters uploadparameters){
		this.connectionmanager = connectionmanager;
		this.uploadparameters = uploadparameters;
		this.httpClientManager = this.connectionmanager.getHttpClientManager();
		context = new BasicHttpContext();
	}
	
	@Override
	protected UploadParameters doInBackground(UploadParameters... params) 
	{
		// Remains -1 if an exception is thrown before any response arrives, and is passed as -1 to
		// createNetException.
		int eStatuscode = -1;
		StringBuffer strBuffer = new StringBuffer();
		// For verify the Input parameter.
		if (this.uploadparameters.getCompleteFilePath() == null){
			return null;
		}
		// Requires at least one element in params.
		HashMap<String, String[]> setHeaderValues = params[0].getSetHeadervalues();
		if(this.httpClientManager == null)
		{
			// With no client manager the task records a failure and returns without any network
			// activity.
			NetException neException = new NetException(-1, -7);
			params[0].setResponse(neException);
			return params[0];
		}
		File file = new File(params[0].getCompleteFilePath());
		// File.length() returns 0 for a missing file. Any later progress count then sets
		// uploadComplete.
		this.totalSize = file.length();
		try 
		{
			if(this.uploadparameters.getCompleteFilePath() == null || this.uploadparameters.getCompleteFilePath().length() == 0)
			{
				return null;
			}
			Log.e("SDK","upload strURL : " + this.uploadparameters.getUrl());
			this.httppost = new HttpPost(this.uploadparameters.getUrl());
			// Null keys are skipped. A null value array adds one header with a null value. Each
			// array element adds its own header of the same name, so {"Accept": ["a","b"]} adds
			// two Accept headers.
			if(setHeaderValues != null)
			{
				Set<Entry<String, String[]>> headerEntries = setHeaderValues.entrySet();
				Iterator<Entry<String,String []>> hashitr = headerEntries.iterator();
				while (hashitr.hasNext()) 
				{
					Entry<String, String[] > entry = hashitr.next();
					String key = entry.getKey();
					if(key == null)
					{
						continue;
					}
					String[] value = entry.getValue();
					if(value == null)
					{
						httppost.addHeader(key, null);
					}
					else
					{
						for (int i = 0; i < value.length; i++) 
						{
							httppost.addHeader(key, value[i]);
						}
					}
				}
			}
			// Passing this task as the listener routes byte counts from the output stream back
			// into transferred.
			this.entity = new UploadMultipartEntity(this); 
			FileBody fileBody;
			// A given file name is sent with an octet-stream content type; otherwise FileBody's
			// defaults apply.
			if(this.uploadparameters.getFileName() != null)
			{
				fileBody = new FileBody(file,this.uploadparameters.getFileName(),"application/octet-stream",null);
			}
			else
			{
				fileBody = new FileBody(file);
			}
			// The form field name falls back to "file".
			if(this.uploadparameters.getEntityName() != null)
			{
				this.entity.addPart(this.uploadparameters.getEntityName(), fileBody);
			}
			else
			{
				this.entity.addPart("file", fileBody);
			}
			this.httppost.setEntity(this.entity);
			// STARTED is published before the request runs, so the listener hears it before any
			// ONGOING update.
			UploadProgressStatus progressstatus = new UploadProgressStatus();
			progressstatus.status = IOnUploadListener.Status.STARTED; 
			progressstatus.sizeUploaded = this.totalSize;
			this.publishProgress(progressstatus);
			// Blocks while the body is streamed on this thread, so transferred is also called
			// here. Pausing the entity stalls this call until it is resumed.
			this.httpresponse = this.httpClientManager.getHttpClient().execute(this.httppost, context);
			eStatuscode = this.httpresponse.getStatusLine().getStatusCode();
			HttpEntity response = httpresponse.getEntity();
			// Lines are joined with no separators, so the body's line breaks are lost.
			if (response != null) 
			{
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getContent(),"utf-8"));
				String strLine = null;
				while ((strLine = reader.readLine()) != null) 
				{
					strBuffer.append(strLine);
				}
				reader.close();
				responseBody = strBuffer.toString();

				// Valid JSON has three keys removed and line breaks inserted. {"a":1,"b":2}
				// becomes "\n{\n\"a\":1,\n\"b\":2\n}". Commas inside string values are split as
				// well. A body that is not JSON is kept as read.
				try {
					JSONObject inputJson = new JSONObject(responseBody); 
					inputJson.remove("httpStatus");
					inputJson.remove("resource");
					inputJson.remove("requestId");
					String temp = inputJson.toString();
					responseBody = temp.replaceAll( "\\{", "\n\\{\n"). replaceAll( "\\,", "\\,\n").replaceAll("\\}", "\n\\}");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Any status other than 200, including other 2xx codes, is recorded as a failure
			// together with the body.
			if(eStatuscode != HttpURLConnection.HTTP_OK)
			{
				this.uploadparameters.setResponse(new NetException(eStatuscode, -1,responseBody));
				return this.uploadparameters;
			}
		} 
		catch (ClientProtocolException e) 
		{
			// Exceptions here include the failure caused by httppost.abort() in stopUpload.
			this.uploadparameters.setResponse(NetException.createNetException(eStatuscode,e));
			return this.uploadparameters;
		} 
		catch (IOException e) 
		{
			this.uploadparameters.setResponse(NetException.createNetException(eStatuscode,e));
			return this.uploadparameters;
		}
		// On success, 0 is the second value. onPostExecute reports DONE only when getCode() is 0
		// and uploadComplete is set.
		this.uploadparameters.setResponse(new NetException(httpresponse.getStatusLine().getStatusCode(),0,responseBody));
		return this.uploadparameters;
	}

	@Override
	protected void onProgressUpdate(UploadProgressStatus... uploadprogressstatus) 
	{
		// Runs on the UI thread. STARTED reports the total size; every other update reports
		// ONGOING with its byte count.
		if(this.uploadparameters.getListener() != null)
		{
			if(uploadprogressstatus[0].status == IOnUploadListener.Status.STARTED)
			{
				this.uploadparameters.getListener().onUpload(this.uploadparameters.getRequestId(),uploadparameters.getPrivateId(),IOnUploadListener.Status.STARTED, this.totalSize, null,this.uploadparameters.getTag(),responseBody);
			}
			else
			{
				this.uploadparameters.getListener().onUpload(this.uploadparameters.getRequestId(),uploadparameters.getPrivateId(),IOnUploadListener.Status.ONGOING, uploadprogressstatus[0].sizeUploaded,  null,this.uploadparameters.getTag(),responseBody);
			}
		}
	}
	
	@Override
	protected void onPostExecute(UploadParameters result) 
	{
		// The manager is told the request finished before the listener is called.
		this.connectionmanager.uploadTaskCompleted(result.getRequestId());
		Object obj = result.getResponse();
		if(obj instanceof NetException)
		{
			NetException NE = (NetException)obj;
			// DONE needs both a zero code and a written count that reached the file length;
			// otherwise STOPPED reports the last partial count.
			if(NE.getCode() == 0 && this.uploadComplete == true)
			{
				result.getListener().onUpload(result.getRequestId(),result.getPrivateId(),IOnUploadListener.Status.DONE, this.totalSize, NE,result.getTag(),responseBody);
			}
			else
			{
				result.getListener().onUpload(result.getRequestId(),result.getPrivateId(),IOnUploadListener.Status.STOPPED, this.uploadedBytes, NE,result.getTag(),responseBody);
			}
		}
	}
	
	@Override
	protected void onCancelled(UploadParameters result) 
	{
		// Runs after cancel(true) instead of onPostExecute. The order is: a completed write gives
		// DONE, then any exception from stopUpload, then whatever response doInBackground had
		// stored, which may be null.
		this.connectionmanager.uploadTaskCompleted(this.uploadparameters.getRequestId());
		if(this.uploadComplete == true)
		{
			this.uploadparameters.getListener().onUpload(this.uploadparameters.getRequestId(),this.uploadparameters.getPrivateId(),IOnUploadListener.Status.DONE, this.totalSize,(NetException) this.uploadparameters.getResponse()	,this.uploadparameters.getTag(),responseBody);
		}
		else if(this.cancelledException != null)
		{
			this.uploadparameters.getListener().onUpload(this.uploadparameters.getRequestId(),this.uploadparameters.getPrivateId(),IOnUploadListener.Status.STOPPED, this.uploadedBytes,this.cancelledException,this.uploadparameters.getTag(),responseBody);
		}
		else
		{
			this.uploadparameters.getListener().onUpload(this.uploadparameters.getRequestId(),this.uploadparameters.getPrivateId(),IOnUploadListener.Status.STOPPED, this.uploadedBytes,(NetException) this.uploadparameters.getResponse(),this.uploadparameters.getTag(),responseBody);
		}
	}
	
	protected UploadParameters getUploadparameters()
	{
		return this.uploadparameters;
	}
	
	@Override
	public void transferred(long num) 
	{
		// num is cumulative. Once it reaches totalSize only the flag is set, so no ONGOING update
		// ever carries the full size, and uploadedBytes keeps its last smaller value.
		if(num >= this.totalSize)
		{
			this.uploadComplete = true;
		}
		else
		{
			this.uploadedBytes = num;
			UploadProgressStatus progressstatus = new UploadProgressStatus();
			progressstatus.status = IOnUploadListener.Status.ONGOING; 
			progressstatus.sizeUploaded = num;
			publishProgress(progressstatus);
		}
	}
	
	protected long getUploadedSize()
	{
		return this.uploadedBytes;
	}
	
	/**
	 * The entity exists only after doInBackground builds it; before that, pause and resume have no
	 * effect.
	 */
	protected synchronized void pauseUpload()
	{
		if(this.entity != null)
		{
			this.entity.pauseUpload();
		}
	}
	
	protected synchronized void resumeUpload()
	{
		if(this.entity != null)
		{
			this.entity.resumeUpload();
		}
	}
	
	/**
	 * Runs on its own thread so the caller does not wait on abort. Aborting makes the blocked
	 * execute fail. The exception is stored before cancel(true) so onCancelled can report it.
	 */
	protected void stopUpload(final NetException ex)
	{
		new Thread()
		{
			final NetException temp = ex;
			public void run() 
			{
				if(UploadAsyncTask.this.httppost != null)
				{
					UploadAsyncTask.this.httppost.abort();
				}
				UploadAsyncTask.this.cancelledException = this.temp; 
				UploadAsyncTask.this.cancel(true); 
			}
		}.start();
	}
}
