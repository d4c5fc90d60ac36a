/*
 * Wraps an output stream, counts the bytes written through it and passes the running total to a
 * listener after each write. While paused it blocks writers until resumed.
 */
package com.samsung.android.sdk.health.common.connectionmanager;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class UploadOutputStream extends FilterOutputStream
{
	// variable used to count the number of bytes transferred
	private long transferred;
	// listener that receives data about the upload progress
	private UploadUpdateListener listener = null;
	private boolean isPause =  false;
	private Object PauseSyncObject = new Object();

	public UploadOutputStream(OutputStream out, UploadUpdateListener listener) 
	{
		super(out);
		this.listener = listener;
		transferred=0;
	}

	/**
	 * Overridden so a chunk is forwarded in one call and counted once, instead of going through
	 * write(int) one byte at a time.
	 */
	@Override
	public void write(byte[] b, int off, int len) throws IOException 
	{
		// A pause takes effect only at the next write call. An interrupt is printed and the wait
		// continues while still paused.
		synchronized(PauseSyncObject)
		{
			while(this.isPause){
				try 
				{
					PauseSyncObject.wait();
				} catch (InterruptedException ex) 
				{
					ex.printStackTrace();
				}
			}
		}
		out.write(b, off, len);
        transferred += len;
	    listener.transferred(transferred);
	}

	public void write(int b) throws IOException 
	{
		synchronized(PauseSyncObject)
		{
			while(this.isPause){
				try 
				{
					PauseSyncObject.wait();
				} catch (InterruptedException ex) 
				{
					ex.printStackTrace();
				}
			}
		}
		out.write(b);
        transferred += 1;
	    listener.transferred(transferred);
	}
	
	public void pauseUpload()
	{
		synchronized(PauseSyncObject)
		{
			this.isPause = true;
		}
	}
	
	public void resumeUpload()
	{
		synchronized(PauseSyncObject)
		{
			this.isPause = false;
			// Only one waiting writer is woken.
			PauseSyncObject.notify();
		}
	}
}
