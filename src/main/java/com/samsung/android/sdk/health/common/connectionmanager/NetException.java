/*
 * Wraps a networking failure in one checked exception that carries two numbers: an HTTP status and
 * a client error code from the ERR_CLIENT_ constants. createNetException is the usual entry point.
 * It takes any caught exception, keeps it as the cause, and picks the client code by testing its
 * type against a chain of instanceof checks, so callers such as the request tasks report every
 * failure the same way. The four constructors all pass through the one that takes status, code,
 * message and cause.
 */
package com.samsung.android.sdk.health.common.connectionmanager;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.client.ClientProtocolException;

public class NetException extends Exception {

	private static final long serialVersionUID = 11242413423412341L;

	public static final int ERR_NONE = 0;

	public static final int ERR_CLIENT_DATA_PARSING = -1;
	public static final int ERR_CLIENT_TABLE = -2;
	public static final int ERR_CLIENT_NETWORK_CONN = -3;
	public static final int ERR_CLIENT_FILEIO = -4;	
	public static final int ERR_CLIENT_RESPONSE_TIMEOUT = -5;
	public static final int ERR_CLIENT_UNEXPECTED = -6;
	public static final int ERR_CLIENT_PROTOCOL = -7;
	public static final int ERR_CLIENT_UNAUTHORIZED = -8;	
	public static final int ERR_CLIENT_MALFORMEDURL = -9;
	public static final int ERR_CLIENT_INTERNAL = -10;
	public static final int ERR_CLIENT_SOCKET = -11;
	public static final int ERR_CLIENT_NETWORKIO = -12;
	public static final int ERR_CLIENT_RETRY = -13;
	public static final int ERR_CLIENT_HOST_NOT_FOUND = -14;
	public static final int ERR_CLIENT_BIND = -15;	
	public static final int ERR_CLIENT_SESSION_TIMEOUT = -16;
	public static final int ERR_CLIENT_HTTP = -17;
	public static final int ERR_CLIENT_DIRECTORY = -18;
	public static final int ERR_CLIENT_FILENOTFOUND = -19;
	public static final int ERR_CLIENT_CONFIGCHANGED = -20;
	public static final int ERR_CLIENT_REQUEST_CANCELED = -21;
	public static final int ERR_CLIENT_USE_DUMMY_DATA = -22;
	public static final int ERR_CLIENT_GENERAL_ERROR = -23;
	public static final int ERR_CLIENT_NO_SUCH_AlGORITHM = -24;
	public static final int ERR_CLIENT_KEY_MANAGEMENT = -26;
	public static final int ERR_CLIENT_KEYSTORE = -27;
	public static final int ERR_CLIENT_UNRECOVERABLE_KEY = -28;
	public static final int ERR_CLIENT_THREAD_INTERRUPTED = -29;
	public static final int ERR_CLIENT_NO_CONTENT = -30;
	public static final int ERR_CLIENT_IO = -31;
	public static final int ERR_CLIENT_ILLEGAL_STATE = -32;
		
	private int errorCode = ERR_NONE;
	private int httpResCode;
	/**
	 * Keeps the original exception for callers through getException; it is not handed to the
	 * superclass constructor, which gets only the message.
	 */
	private Exception e;
	
	/**
	 * A status of 0 is replaced with 602 before it is stored, so getHttpResCode never returns 0.
	 * Any other value, including -1, is kept as given: a task that catches an exception while its
	 * status is still 0 ends up with 602.
	 */
	public NetException(int httpRes,int errorCode,String msg,Exception e){
	    super(msg);
	    if(httpRes == 0)
	    	httpRes = 602;
		this.httpResCode = httpRes;
		this.errorCode = errorCode;	
		this.e = e;		
	}
	public NetException(int httpRes,int errorCode){
		this(httpRes,errorCode,null,null);		
	}
	
	public NetException(int httpRes,int errorCode,Exception e){
		this(httpRes,errorCode,null,e);
	}
	
	public NetException(int httpRes,int errorCode,String msg){
	    this(httpRes,errorCode,msg,null);
	}

	public int getHttpResCode(){
		return httpResCode;
	}
	
	public int getCode(){
		return errorCode;
	}
	
	public Exception getException(){
		return e;
	}	 
	
	
	/**
	 * Uses -1 as the status, which is stored unchanged because only 0 is remapped.
	 */
	public static NetException createNetException(Exception e){
		return createNetException(-1,e);
	}
	
	/**
	 * Maps an exception to a NetException with the given status. The checks run top to bottom and
	 * the first match wins. That is why SocketTimeoutException, BindException, ConnectException
	 * and the other specific socket exceptions come before their parents SocketException and
	 * IOException. An unmatched type, such as a JSONException, becomes ERR_CLIENT_UNEXPECTED with
	 * the exception's toString as the message.
	 */
	public static NetException createNetException(int statusCode,Exception e){		
		NetException ret = null;
		// A null cause yields ERR_CLIENT_UNEXPECTED with no message; the tasks pass null when a
		// non-200 reply has no parsed error body.
		if(e == null)
			ret = new NetException(statusCode, NetException.ERR_CLIENT_UNEXPECTED,null,e);		
		else if(e instanceof NetException){
			ret = (NetException)e;
		}else if(e instanceof MalformedURLException){
			ret = new NetException(statusCode, NetException.ERR_CLIENT_MALFORMEDURL,e.toString(),e);
		}else if(e instanceof ProtocolException){
			ret = new NetException(statusCode, NetException.ERR_CLIENT_PROTOCOL,e.toString(),e);
		}else if(e instanceof SocketTimeoutException){
			ret = new NetException(statusCode, NetException.ERR_CLIENT_RESPONSE_TIMEOUT,e.toString(),e);
		}
		else if(e instanceof BindException){
			ret = new NetException(statusCode, NetException.ERR_CLIENT_BIND,e.toString(),e);
		}
		else if(e instanceof ConnectException){
			ret = new NetException(statusCode, NetException.ERR_CLIENT_NETWORK_CONN,e.toString(),e);
		}
		
		else if(e instanceof HttpRetryException){
			ret = new NetException(statusCode, NetException.ERR_CLIENT_RETRY,e.toString(),e);
		}
		else if(e instanceof NoRouteToHostException){
			ret = new NetException(statusCode, NetException.ERR_CLIENT_NETWORK_CONN,e.toString(),e);
		}
		else if(e instanceof PortUnreachableException){
			ret = new NetException(statusCode, NetException.ERR_CLIENT_NETWORK_CONN,e.toString(),e);
		}
		
		else if(e instanceof UnknownHostException){
			ret = new NetException(statusCode, NetException.ERR_CLIENT_HOST_NOT_FOUND,e.toString(),e);
		}	
		else if(e instanceof UnknownServiceException){
			ret = new NetException(statusCode, NetException.ERR_CLIENT_HOST_NOT_FOUND,e.toString(),e);
		}
		else if(e instanceof URISyntaxException){
			ret = new NetException(statusCode, NetException.ERR_CLIENT_MALFORMEDURL,e.toString(),e);
		}
		else if(e instanceof SocketException){
			ret = new NetException(statusCode, NetException.ERR_CLIENT_SOCKET,e.toString(),e);
		}
		else if(e instanceof NoSuchAlgorithmException){
			ret = new NetException(statusCode, NetException.ERR_CLIENT_NO_SUCH_AlGORITHM,e.toString(),e);
		}
		else if(e instanceof KeyManagementException){
			ret = new NetException(statusCode, NetException.ERR_CLIENT_KEY_MANAGEMENT,e.toString(),e);
		}
		else if(e instanceof KeyStoreException){
			ret = new NetException(statusCode, NetException.ERR_CLIENT_KEYSTORE,e.toString(),e);
		}
		else if(e instanceof UnrecoverableKeyException){
			ret = new NetException(statusCode, NetException.ERR_CLIENT_UNRECOVERABLE_KEY,e.toString(),e);
		}
		else if(e instanceof InterruptedException){
			ret = new NetException(statusCode, NetException.ERR_CLIENT_THREAD_INTERRUPTED,e.toString(),e);
		}
		else if(e instanceof IllegalStateException){
			ret = new NetException(statusCode, NetException.ERR_CLIENT_ILLEGAL_STATE,e.toString(),e);
		}
		else if(e instanceof IOException){
			ret = new NetException(statusCode, NetException.ERR_CLIENT_IO,e.toString(),e);
		}
		else if(e instanceof ClientProtocolException){
			ret = new NetException(statusCode, NetException.ERR_CLIENT_PROTOCOL,e.toString(),e);
		}
		
		else{
			ret = new NetException(statusCode, NetException.ERR_CLIENT_UNEXPECTED,e.toString(),e);
		}
		return ret;
	}
	
}
