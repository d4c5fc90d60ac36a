/*
 * Receives the cumulative count of bytes written so far during an upload.
 */
package com.samsung.android.sdk.health.common.connectionmanager;

interface UploadUpdateListener 
{
	void transferred(long num);
}
