package com.samsung.android.sdk.health.common.connectionmanager;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart entity whose bytes go through a counting stream that can be paused.
 */
class UploadMultipartEntity extends MultipartEntity
{
	private UploadOutputStream COS = null;
	private final UploadUpdateListener listener;

	public UploadMultipartEntity(final UploadUpdateListener listener) 
	{
		super();
		this.listener = listener;
	}

	/**
	 * Creates an instance using the specified {@link HttpMultipartMode}.
	 * @param mode
	 */
	public UploadMultipartEntity(final HttpMultipartMode mode , final UploadUpdateListener listener) 
	{
		super(mode);
		this.listener = listener;
	}

	/**
	 * Creates an instance using the specified {@link HttpMultipartMode},
	 * boundary and charset.
	 * 
	 * @param mode
	 * @param boundary
	 * @param charset the charset or <code>null</code> if none.
	 */
	public UploadMultipartEntity(final HttpMultipartMode mode,
			final String boundary, final Charset charset, final UploadUpdateListener listener) 
	{
		super(mode, boundary, charset);
		this.listener = listener;
	}
	
	/**
	 * This has no effect until writeTo has created the stream.
	 */
	public void pauseUpload()
	{
		if(this.COS != null)
		this.COS.pauseUpload();
	}
	
	public void resumeUpload()
	{
		if(this.COS != null)
		this.COS.resumeUpload();
	}
	
	@Override
	public void writeTo(OutputStream outstream) throws IOException 
	{
		// The wrapper is created once, on the first write. A later writeTo reuses it, even if a
		// different stream is passed in.
		if(this.COS == null)
		{
			this.COS = new UploadOutputStream(outstream,listener);
		}
		super.writeTo(this.COS);
	}
	
}
