package com.samsung.android.sdk.health.common.connectionmanager;

import android.os.StrictMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.message.BasicNameValuePair;

public class ConnectionManager {
    /**
     * Public and not final, so any caller can change it.
     */
    public static String CONNECTION_MANAGER_DEBUG = "CON_MGR";

    private static final int CORE_POOL_SIZE = 16;
    private static final int MAXIMUM_POOL_SIZE = 16;
    private static final int KEEP_ALIVE = 30;
	
	private String TAG;
	private long requestId = 1;
	private ConcurrentHashMap<Long, AbstractASyncTask> AsyncTaskHashMap;
	private Object requestSynchronization;
	private ConcurrentHashMap<Long, DownloadAsyncTask> downloaderMap;
	private Object downloadSynchronization;
	private ConcurrentHashMap<Long, UploadAsyncTask> uploaderMap;
	private Object uploadSynchronization;
	private CacheManager cacheManager;
	private TestManager testManager;


	private boolean isOneTimeDemoMode;
	
	public String getConnectionManagerTag(){
		return TAG;
	}

	public ConnectionManager(String TAG){
		AsyncTaskHashMap = new ConcurrentHashMap<Long, AbstractASyncTask>();
		requestSynchronization = new Object();
		downloaderMap = new ConcurrentHashMap<Long, DownloadAsyncTask>();
		downloadSynchronization = new Object();
		uploaderMap = new ConcurrentHashMap<Long, UploadAsyncTask>();
		uploadSynchronization = new Object();
		
		
		cacheManager = null;
		testManager = null;
		this.TAG =TAG;
	}
	
	/**
	 * Synchronized so concurrent callers never share an id. The counter starts at 1 and is
	 * pre-incremented, so the first id handed out is 2 and 0 stays free to mean "not placed".
	 */
	private synchronized long getRequestId(){
		return ++requestId;
	}
	
	private HttpClientManager httpClientManager = new HttpClientManager() ;

	/**
	 * @return the httpClientManager
	 */
	protected HttpClientManager getHttpClientManager() {
		return httpClientManager;
	}

	/**
	 * @param httpClientManager the httpClientManager to set
	 */
	protected void setHttpClientManager(HttpClientManager httpClientManager) {
		this.httpClientManager = httpClientManager;
	}
	
	/**
	 * Initialize Connection Manager 
	 * 
	 * @param   httpsenabled use SSL or not
	 * @param   keystore KeyStore
	 * @return  Whether the connection Manager is successfully initialized or not
	 */
	public boolean initConnectionManager(boolean httpsenabled,KeyStore keystore) throws NetException{
		// All arguments are ignored: this always initializes with HTTPS on and a null key name and
		// password, whatever httpsenabled and keystore say.
		return initConnectionManager(true, null, null);
	}
	
	public boolean initConnectionManager(int connectionTimeout, int readTimeout, boolean httpsenabled,KeyStore keystore) throws NetException{
		// The timeouts are passed through, but httpsenabled and keystore are ignored and HTTPS is
		// always requested with no key name or password.
		return initConnectionManager(connectionTimeout, readTimeout, true, null, null);
	}
	/**
	 * Initialize Connection Manager 
	 * 
	 * @param   httpsenabled use SSL or not
	 * @param   initializedKeyName KeyName
	 * @param keyStorePassword keyStorePassword
	 * @return  Whether the connection Manager is successfully initialized or not
	 */
	
	public boolean initConnectionManager(boolean httpsenabled,String initializedKeyName, String keyStorePassword)  throws NetException {
		if (this.httpClientManager == null) {
			httpClientManager = new HttpClientManager();
		}
		httpClientManager.initHttpClientManager(httpsenabled,initializedKeyName, keyStorePassword);
		/**
		 * 1. During initialization httpClientManager may throw exception
		 * 2. Installs the RejectExecutionhandler which silently ignores rejected tasks
		 */
		((ThreadPoolExecutor)requestExecutor).setRejectedExecutionHandler(rejectExecutionHandler);
		return true;
	}
	
	/**
	 * Initialize Connection Manager with connectionTimeout & readTimeout values
	 * 
	 * @param connectionTimeout in milliseconds
	 * @param readTimeout in milliseconds
	 * @param   httpsenabled use SSL or not
	 * @param   initializedKeyName KeyName
	 * @param keyStorePassword keyStorePassword
	 * @return  Whether the connection Manager is successfully initialized or not
	 */
	public boolean initConnectionManager(int connectionTimeout, int readTimeout, boolean httpsenabled,String initializedKeyName, String keyStorePassword)  throws NetException {
		if (this.httpClientManager == null) {
			httpClientManager = new HttpClientManager();
		}
		// Unlike the overload without timeouts, a NetException from initialization is caught here
		// and turns into a false return instead of propagating.
		boolean result = false;
		try {
			httpClientManager.initHttpClientManager(connectionTimeout, readTimeout, httpsenabled,initializedKeyName, keyStorePassword);
			/**
			 * 1. During initialization httpClientManager may throw exception
			 * 2. Installs the RejectExecutionhandler which silently ignores rejected tasks
			 */
			((ThreadPoolExecutor)requestExecutor).setRejectedExecutionHandler(rejectExecutionHandler);
			result =  true;
		} catch (NetException e) {
			// Initialization failure is reported through the return value

		}
		return result;

	}
	
	public boolean isHTTPSEnabled() {

		boolean result = false;
		if (httpClientManager != null) {
			result = httpClientManager.getIsHttpsEnabled();
		}
		return result;

	}

	public int getConnectionTimeout() {

		int result = -1;
		if(httpClientManager != null){
			result = httpClientManager.getConnectionTimeout();
		}
		return result;

	}

	public int getReadTimeout() {
		
		int result = -1;
		if(httpClientManager != null){
			result = httpClientManager.getReadTimeout();
		}
		return result;
	}

	/**
	 * Set host address
	 * @param   aAddress host address info( ip or host name)
	 * @param   aPort host port number
	 * @return 	Set address success or not
	 */
	public boolean setAddress(String aAddress, int aPort)  {

		boolean result = false;
		StringBuffer ipAddrStr = new StringBuffer("");
		InetAddress __addr;

		// Lets the blocking DNS lookup below run on the calling thread. The policy stays in force
		// on that thread after this method returns.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);


		try {
			__addr = InetAddress.getByName(aAddress);
			byte[] ipAddr = __addr.getAddress();

			for (int i=0; i<ipAddr.length; i++) {
				ipAddrStr.append(ipAddr[i] &0xFF);
				if (i<ipAddr.length-1){
					ipAddrStr.append(".");
				}
			}

			
			// The port is checked only after a successful lookup; an out-of-range port returns
			// false and the stored address is left unchanged.
			if ( aPort <0 || aPort >65535){
				return result;
			}

		} catch (UnknownHostException e) {

			// A failed lookup resets the target to the loopback address on port 80 instead of
			// keeping the previous one.
			if(httpClientManager != null){
				httpClientManager.setServerIp("127.0.0.1");
				httpClientManager.setPort(80);
			}

			return result;
		}
		
		//	modify IP and port
		if(httpClientManager != null){
			// The host string as given is stored, not the resolved dotted form built above.
			httpClientManager.setServerIp(aAddress);
			httpClientManager.setPort(aPort);
		}
		return true;
	}
	

	
	/**
	 * Stores the address with no lookup or port range check; it only fails when there is no client
	 * manager.
	 */
	public boolean setAddressWithoutLookUp(String aAddress, int aPort)  {
		boolean result =false;
//			modify IP and port
		if(httpClientManager != null){
			httpClientManager.setServerIp(aAddress);
			httpClientManager.setPort(aPort);
			result = true;
		}
		return result;	
	}
	
	
	/**
	 * @return the testManager
	 */
	protected TestManager getTestManager() {
		return testManager;
	}

	/**
	 * Set test mode 
	 * 
	 * @param delay delay (mili sec) which you want to execute
	 * @param errorrate  Error occurrences rate
	 * @return Set test mode success or not
	 */
	public boolean setTestMode(long delay, float errorrate) {
		boolean result = false;
		// Test mode can be set once only: a later call returns false while testManager is set. The
		// error rate must be within [0, 1].
		if (delay >= 0 && !(errorrate >1) && !(errorrate<0) && testManager == null) {

			testManager = new TestManager(delay, errorrate);
			result = true;
		}
		return result;
	}

	/**
	 * @return the cacheManager
	 */
	protected CacheManager getcacheManager() {
		return cacheManager;
	}
	
	public void setOneTimeDemoMode()
	{
		isOneTimeDemoMode = true;
	}
	

	/**
	 * Set execution mode.
	 * 
	 * @param executionMode Real, Caching or Demo
	 * @param filePath File path for Caching and Demo
	 * @return Set success or not
	 */
	public boolean setMode(ExecutionMode executionMode,  String filePath){
		boolean result = true;
		// Any previous cache manager is dropped first, so REAL mode, or a failed CacheManager
		// construction, leaves none.
		cacheManager = null;
		if(executionMode != ExecutionMode.REAL ){
			try {
				cacheManager = new CacheManager(executionMode ,filePath);
			} catch (IOException e) {
				cacheManager = null;
				result = false;
			}
		}

		return result;
	}

	/**
	 * Place login request.
	 * 
	 * @param requester requester request requester
	 * @param pid private information for user application. 
	 * @param inUri address , Actually it takes string Uniform Resource Identifier (URI)
	 * @param inRequestParam request parameter data.
	 * @param handler callback class pointer the result is handled in this.
	 * @param userData user data.
	 * @return Request ID.
	 */
	public long login(Object requester, int pid, String inUri, RequestParam inRequestParam, IOnResponseListener handler, Object userData) 
	{

		// Unlike the other request methods, a null handler is accepted here.
		if (inUri == null || inRequestParam == null) {

			return 0L;
		}
		else{
			long newId = getRequestId();
			String Url = ConnectionManagerUtils.makeUrl(this.httpClientManager.getServerIp(), this.httpClientManager.getPort(),this.httpClientManager.getIsHttpsEnabled(), inUri);

			List<NameValuePair> convertedParams = new ArrayList<NameValuePair>();
			// Parameters go into a URL-encoded form body, not the query string, because login is
			// always sent as POST.
			for (int i = 0, size = inRequestParam.size(); i < size; i++) {
				convertedParams.add(new BasicNameValuePair(inRequestParam.getKey(i), inRequestParam.getValue(i)));   			
			}

			HttpEntity httpEntity;
			try 
			{
				httpEntity = new UrlEncodedFormEntity(convertedParams);
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				return 0L;
			}
			// The demo flag is read and then reset for each request, so a single
			// setOneTimeDemoMode call affects only the next request placed, whatever its kind.
			RequestParamameters RP = new RequestParamameters(newId, pid, requester, handler, Url, MethodType.POST, httpEntity, userData,isOneTimeDemoMode);
			isOneTimeDemoMode = false;
			execute(new LoginASyncTask(this , RP) , RP);                    
			return  newId;
		}
	}

	/**
	 * Place logout request.
	 * 
	 * @param requester requester request requester
	 * @param pid private information for user application. 
	 * @param inUri address , Actually it takes string Uniform Resource Identifier (URI)
	 * @param handler callback class pointer the result is handled in this.
	 * @param userData user data.
	 * @return Request ID.
	 */
	public long logout(Object requester, int pid, String inUri, IOnResponseListener handler, Object userData) 
	{

		if (handler == null || inUri == null) {

			return  0L;

		} else{

			long newId = getRequestId();
			String Url = ConnectionManagerUtils.makeUrl(this.httpClientManager.getServerIp(), this.httpClientManager.getPort(),this.httpClientManager.getIsHttpsEnabled(), inUri);
			RequestParamameters RP = new RequestParamameters(newId, pid, requester, handler, Url, MethodType.GET, null, userData,isOneTimeDemoMode);
			isOneTimeDemoMode = false;
			// Pending requests, downloads and uploads are cleared before the logout task is
			// queued, so the logout request itself is never cancelled by this sweep.
			clearAllRequest();
			stopAllDownload();
			stopAllUpload();

			execute(new LogoutASyncTask(this, RP), RP);

			return newId;
		}
	}

	/**
	 * Place a asynchronous request.
	 * 
	 * @param requester requester request requester 
	 * @param pid private information for user application
	 * @param type method type.
	 * @param inUri address , Actually it takes string Uniform Resource Identifier (URI)
	 * @param inRequestParam request parameter data.
	 * @param handler handler callback class pointer the result is handled in this
	 * @param userData user data.
	 * @return Request ID.
	 */
	public long placeRequest(Object requester,int pid, MethodType type, String inUri, RequestParam inRequestParam, IOnResponseListener handler, Object userData){
		long requestId;

		if (inUri == null) {
			requestId =  0L;
		} 
		else{
			requestId = placeRequest(requester,pid, type, inUri, inRequestParam, null, null, handler, userData);
		}
		return requestId;
	}

	/**
	 * Place  a asynchronous request.
	 * 
	 * @param requester requester request requester 
	 * @param pid private information for user application. 
	 * @param type method type.
	 * @param inUri address , Actually it takes string Uniform Resource Identifier (URI)
	 * @param inRequestParam request parameter data.
	 * @param postingData binary data for post.
	 * @param handler handler callback class pointer the result is handled in this
	 * @param userData user data.
	 * @return Request ID.
	 */
	public long placeRequest(Object requester,int pid, MethodType type, String inUri, RequestParam inRequestParam, byte[] postingData, IOnResponseListener handler, Object userData){

		long requestId;

		if (inUri == null) {

			requestId =  0L;

		} 
		else{

			requestId = placeRequest(requester,pid, type, inUri, inRequestParam, null, postingData, handler, userData);
		}
		return requestId;

	}

	/**
	 * Place  a asynchronous request.
	 * 
	 * @param requester requester request requester
	 * @param pid private information for user application.
	 * @param type method type.
	 * @param inUri address , Actually it takes string Uniform Resource Identifier (URI)
	 * @param inRequestParam request parameter data.
	 * @param fileName file name.
	 * @param postingData binary data for post.
	 * @param handler handler callback class pointer the result is handled in this
	 * @param userData user data.
	 * @return Request ID.
	 */
	public long placeRequest(Object requester,int pid, MethodType type, String inUri, RequestParam inRequestParam, String fileName, byte[] postingData, IOnResponseListener handler, Object userData){

		long requestId;

		if (inUri == null) {

			requestId = 0;

		}
		else{

			MultipartEntity multipartEntity = null;

			if (type == MethodType.POST ||  type == MethodType.PUT ){

				if(fileName == null || fileName.length() == 0){

					// When no name is given, the current local time names the part, e.g.
					// 20240105143000.bin; two requests within the same second get the same name.
					Date date = Calendar.getInstance().getTime();
					SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
					fileName = formatter.format(date);
					fileName += ".bin";
				}

				// A missing body gives a null entity, and the request is still placed, with no
				// body.
				if (postingData != null){
					multipartEntity = new MultipartEntity();
					ByteArrayBody byteArrayBody = new ByteArrayBody(postingData, fileName);
					FormBodyPart formBodyPart = new FormBodyPart(fileName, byteArrayBody);
					multipartEntity.addPart(formBodyPart);
				}
			}
			requestId = placeRequest(requester,pid, type, inUri, inRequestParam, multipartEntity, handler, userData);
		}
		return requestId;

	}

	/**
	 * Place asynchronous request.
	 * 
	 * @param requester requester request requester.
	 * @param pid private information for user application.
	 * @param type method type.
	 * @param inUri address , Actually it takes string Uniform Resource Identifier (URI)
	 * @param inRequestParam request parameter data.
	 * @param inContentBody JSON body for post.
	 * @param handler handler callback class pointer the result is handled in this
	 * @param userData user data.
	 * @return Request ID.
	 */
	public long placeRequest(Object requester,int pid, MethodType type, String inUri, RequestParam inRequestParam, String inContentBody, IOnResponseListener handler, Object userData){

		long requestId;

		if (inUri == null) {

			requestId =  0L;

		} 
		else{

			StringEntity stringEntity = null;

			// A body is built only for POST and PUT; for GET and DELETE the content is dropped
			// without notice.
			if (type == MethodType.POST ||  type == MethodType.PUT ){

				if (inContentBody != null){

					try {

						stringEntity = new StringEntity(inContentBody, "UTF-8");
						stringEntity.setContentType("application/json;charset=utf-8");

					} catch (UnsupportedEncodingException e) {
						return 0L;
					}
				}
			}
			requestId = placeRequest(requester,pid, type, inUri, inRequestParam, stringEntity, handler, userData);
		}
		return requestId;

	}
	
	/**
	 * Place asynchronous request.
	 * 
	 * @param requester requester request requester
	 * @param pid private information for user application.
	 * @param type method type.
	 * @param inUri address , Actually it takes string Uniform Resource Identifier (URI)
	 * @param inRequestParam request parameter data.
	 * @param inContentBody JSON body for post.
	 * @param handler handler callback class pointer the result is handled in this
	 * @param userData user data.
	 * @param headervalues headers.
	 * @return Request ID.
	 */
	public long placeRequest(Object requester, int pid, MethodType type, String inUri, RequestParam inRequestParam, String inContentBody, IOnResponseListener handler, Object userData,HashMap<String, String[]> headervalues)

	{

		// This overload and the HttpEntity one return 0 for a null handler; the simpler
		// placeRequest overloads check only the URI and defer to these.
		if (inUri == null || handler == null) {
			return  0L;
		}

		StringEntity stringEntity = null;

		if (type == MethodType.POST ||  type == MethodType.PUT )
		{
			if (inContentBody != null){

				try {
					stringEntity = new StringEntity(inContentBody, "UTF-8");
					stringEntity.setContentType("application/json;charset=utf-8");
				} catch (UnsupportedEncodingException e) {
					return 0L;
				}
			}
		}

		long newId = getRequestId();
		// Query parameters are merged into the URI before the server address is prefixed, so inUri
		// should not already carry them.
		String Url = ConnectionManagerUtils.makeUrl(this.httpClientManager.getServerIp(), this.httpClientManager.getPort(),this.httpClientManager.getIsHttpsEnabled(), RequestParam.makeApiWithParam(inUri, inRequestParam));
		RequestParamameters RP = new RequestParamameters(newId, pid, requester, handler, Url, type, stringEntity, userData,isOneTimeDemoMode,headervalues);
		isOneTimeDemoMode = false;
		AbstractASyncTask AAT = getAbstractASyncTaskwithMethodType(type, RP);

		execute(AAT, RP);

		return newId;
	}

	/**
	 * Place a asynchronous request.
	 * 
	 * @param requester request requester
	 * @param pid private information for user application
	 * @param type method type.
	 * @param inUri address , Actually it takes string Uniform Resource Identifier (URI)
	 * @param inRequestParam request parameter data.
	 * @param httpEntity http entity.
	 * @param handler callback class pointer the result is handled in this
	 * @param userData user data.
	 * @return Request ID.
	 */
	public long placeRequest(Object requester,int pid, MethodType type, String inUri, RequestParam inRequestParam, HttpEntity httpEntity, IOnResponseListener handler, Object userData)

	{

		if (inUri == null || handler == null) {
			return  0L;
		}

		long newId = getRequestId();
		String Url = ConnectionManagerUtils.makeUrl(this.httpClientManager.getServerIp(), this.httpClientManager.getPort(),this.httpClientManager.getIsHttpsEnabled(), RequestParam.makeApiWithParam(inUri, inRequestParam));
		RequestParamameters RP = new RequestParamameters(newId, pid, requester, handler, Url, type, httpEntity, userData,isOneTimeDemoMode);
		isOneTimeDemoMode = false;
		AbstractASyncTask AAT = getAbstractASyncTaskwithMethodType(type, RP);

		execute(AAT, RP);

		return newId;
	}
	
	/**
	 * Retry a request with a new request id.
	 * @param rObject request parameters of the original request
	 */
	public long placeReRequest(Object rObject)
	{
		long newId = 0L;
		if (rObject != null && rObject instanceof RequestParamameters){

			RequestParamameters RP = (RequestParamameters) rObject;
			newId = getRequestId();
			// The same parameter object is reused with a new id; the old id is not removed from
			// AsyncTaskHashMap here.
			RP.setRequestId(newId);
			AbstractASyncTask AAT = getAbstractASyncTaskwithMethodType(RP.getMethodType(), RP);
			execute(AAT, RP);
		}
		return newId;
	}

	/**
	 * 
	 * Execute request (an asynchronous request).
	 * 
	 * @param AAT Abstract Async Task
	 * @param RP Request parameters
	 */
	private void execute(AbstractASyncTask AAT , RequestParamameters RP)
	{
		if(AAT != null){
			// The task is registered before it starts so cancelRequest can find it at once;
			// taskCompleted removes it again. A null task, such as one for an unhandled method
			// type, is silently dropped while the caller still gets its id back.
			AsyncTaskHashMap.put(RP.getRequestId(), AAT);
			// If the pool rejects the task, the silent handler means its entry stays in
			// AsyncTaskHashMap until a clear or cancel removes it.
			AAT.executeOnExecutor(requestExecutor,(Void[]) null);
		}
	}
	
	protected void taskCompleted(long RequestId)
	{
		AsyncTaskHashMap.remove(RequestId);
	}

	protected void uploadTaskCompleted(long RequestId)
	{
		uploaderMap.remove(RequestId);
	}

	protected void downloadTaskCompleted(long RequestId)
	{
		downloaderMap.remove(RequestId);
	}


	/**
	 * 
	 * Get Abstract Async Task with method type.
	 * 
	 * @param type method type
	 * @param rparams Request parameters
	 * @return Abstract Async Task.
	 */
	private AbstractASyncTask getAbstractASyncTaskwithMethodType(MethodType type, RequestParamameters rparams){

		// Any method type other than GET, DELETE, POST or PUT yields null, and execute then queues
		// nothing.
		AbstractASyncTask AAT=null;

		if (type == MethodType.GET){

			AAT = new GetAsyncTask(this , rparams);

		}
		else if (type == MethodType.DELETE){

			AAT = new DeleteAsyncTask(this , rparams);

		}
		else if (type == MethodType.POST){ 

			AAT = new PostAsyncTask(this , rparams);

		}        
		else if (type == MethodType.PUT){

			AAT = new PutAsyncTask(this , rparams);
		}
		return AAT;
	}

	/**
	 * Place cancel login request.
	 * 
	 * @param requester requester request requester
	 * @param pid private information for user application.
	 */
	public boolean cancelLogin(Object requester,int pid){
		return cancelRequest(requester,pid);
	}

	/**
	 * Place cancel request.
	 * 
	 * @param RequestId Request id.
	 * @return Cancel request success or not.
	 */
	public boolean cancelLogin(long RequestId){
		
		return cancelRequest(RequestId);
	}
	
	/**
	 * Place cancel request.
	 * 
	 * @param RequestId Request id. 
	 * @return Cancel request success or not. 
	 */
	public boolean cancelRequest(long RequestId) {
		AbstractASyncTask AAT = null;

		synchronized (requestSynchronization) {

			AAT = AsyncTaskHashMap.get(RequestId);
		}
		if (AAT !=null) {
			// cancel(true) may interrupt a running task; the map entry stays until the task
			// reports completion.
			return AAT.cancel(true);

		}

		return false;
	}
	
	/**
	 * Place cancel request.
	 * 
	 * @param requester requester request requester 
	 * @param pid private information for user application. 
	 * @return Cancel request success or not. 
	 */
	public boolean cancelRequest(Object requester, int pid) {

		boolean result = false;
		if (requester != null) {

			synchronized (requestSynchronization) {

				Collection<AbstractASyncTask> tasks = AsyncTaskHashMap.values();
				Iterator<AbstractASyncTask> it = tasks.iterator();

				while (it.hasNext()) {

					AbstractASyncTask AAT = it.next();
					RequestParamameters requestparameters = AAT.getRequestParamameters();

					// Only the first matching task is cancelled, even if several share this
					// requester and pid. A task with a null requester throws NullPointerException
					// here.
					if (requestparameters != null && requestparameters.getPrivateId() == pid && requestparameters.getRequester().equals(requester)) {

						result = AAT.cancel(true);
						break;

					}
				}
			}
		}
		return result;
	}


	/**
	 * Place cancel request.
	 * 
	 * @param requester requester request requester 
	 */
	public void cancelRequest(Object requester) {
		synchronized (requestSynchronization) {

			Collection<AbstractASyncTask> tasks = AsyncTaskHashMap.values();
			Iterator<AbstractASyncTask> it = tasks.iterator();

			while (it.hasNext()) {

				AbstractASyncTask AAT = it.next();
				RequestParamameters requestparameters = AAT.getRequestParamameters();

				// Unlike the pid overload, every matching task is cancelled and a null requester
				// is not guarded.
				if (requestparameters != null && requestparameters.getRequester().equals(requester)) {
					AAT.cancel(true);
				}
			}
		}
	}

	/**
	 * Clear all pending requests.
	 */
	public void clearAllRequest() {  

		synchronized (requestSynchronization) {

			Collection<AbstractASyncTask> tasks = AsyncTaskHashMap.values();
			Iterator<AbstractASyncTask> it = tasks.iterator();

			while (it.hasNext()) {

				AbstractASyncTask AAT = it.next();
				AAT.cancel(true);
			}
			// Entries are cleared at once, so tasks still winding down after cancel will not be
			// found by id.
			AsyncTaskHashMap.clear();
		}        
	}

	void cleanupSession() {  

		clearAllRequest();
		stopAllDownload();
		stopAllUpload();
		// The cookie is cleared only after all tasks are stopped, so no running task resends the
		// old session.
		httpClientManager.setCookie(null);

	}
	

	/**
	 *  Releases the connection held by the http client manager.
	 */
	@Override  
	protected void finalize() throws Throwable {
		if(this.httpClientManager != null){
			// Releases the connection only if finalization runs; nothing here guarantees when or
			// whether it will.
			this.httpClientManager.releaseConnection();
		}
		super.finalize();
	}  

	/**
	 * Download.
	 * 
	 * @param pid Private ID for user application.
	 * @param handler Please check IOnDownloadListener.
	 * @param inUri http address, if given url has query parameters use RequestParam.makeApiWithParam
	 * @param inRequestParam Request parameter
	 * @param outputStream save file stream
	 * @param userData User data.
	 * @return Long id Asynchronous Request id
	 */
	public long download(int pid, IOnDownloadListener handler, String inUri, RequestParam inRequestParam, OutputStream outputStream, Object userData)
	{
		return (inUri == null) ? 0L : 
			download(pid, handler, (RequestParam.makeApiWithParam(inUri, inRequestParam)), outputStream, userData,null);
	}
	
	/**
	 * Download.
	 * 
	 * @param pid Private ID for user application.
	 * @param handler Please check IOnDownloadListener.
	 * @param inUri http address, if given url has query parameters use RequestParam.makeApiWithParam
	 * @param inRequestParam Request parameter
	 * @param outputStream save file stream
	 * @param userData User data.
	 * @param headerNames HTTP headers.
	 * @return Long id Asynchronous Request id
	 */
	public long download(int pid, IOnDownloadListener handler, String inUri, RequestParam inRequestParam, OutputStream outputStream, Object userData,
			ArrayList<String> headerNames) {
		
		return (inUri == null) ? 0L : 
			download(pid, handler, (RequestParam.makeApiWithParam(inUri, inRequestParam)), outputStream, userData,headerNames);
	}

	/**
	 * Download.
	 * 
	 * @param pid Private ID for user application.
	 * @param handler Please check IOnDownloadListener.
	 * @param inUri http address, if given url has query parameters use RequestParam.makeApiWithParam
	 * @param outputStream save file stream
	 * @param userData User data.
	 * @return Long id Asynchronous Request id
	 */
	public long download(int pid, IOnDownloadListener handler, String inUri, OutputStream outputStream, Object userData)
	{
		return (inUri == null) ? 0L : 
			download(pid, handler, inUri, outputStream, userData,null);
	}
	
	
	/**
	 * Download.
	 * 
	 * @param pid Private ID for user application.
	 * @param handler Please check IOnDownloadListener.
	 * @param inUri http address, if given url has query parameters use RequestParam.makeApiWithParam
	 * @param outputStream save file stream
	 * @param userData User data.
	 * @param headerdatas HTTP header names.
	 * @return Long id Asynchronous Request id
	 */
	public long download(int pid, IOnDownloadListener handler, String inUri, OutputStream outputStream, Object userData,
			ArrayList<String> headerdatas)
	{
		long requestId = 0;

		// The request is skipped and 0 is returned if handler, URI or stream is null.
		if (handler != null && inUri != null && outputStream != null) {
			requestId = getRequestId();
			String Url = ConnectionManagerUtils.makeUrl(this.httpClientManager.getServerIp(), this.httpClientManager.getPort(),this.httpClientManager.getIsHttpsEnabled(), inUri);
			DownloadParameters DP = new DownloadParameters(requestId, pid, handler , Url, outputStream, userData,headerdatas);

			final DownloadAsyncTask DAT = new DownloadAsyncTask (this, DP);
			synchronized (downloadSynchronization) {
				downloaderMap.put(requestId, DAT);
			}
			DAT.executeOnExecutor(requestExecutor,DP);
		}

		return requestId;

	}
	
	/**
	 * Download web url.
	 * 
	 * @param pid Private ID for user application.
	 * @param handler Please check IOnDownloadListener.
	 * @param pubInUri public http address.
	 * @param outputStream save file stream
	 * @param userData User data.
	 * @param headerdatas HTTP header names.
	 * @return Long id Asynchronous Request id
	 */
	public long downloadPublicUrl(int pid, IOnDownloadListener handler, String pubInUri, OutputStream outputStream, Object userData,
			ArrayList<String> headerdatas)
	{
		long requestId = 0;
		if (handler != null && pubInUri != null && outputStream != null) {
			requestId = getRequestId();
			// The URI is used as given, with no server address prefixed.
			DownloadParameters DP = new DownloadParameters(requestId, pid, handler , pubInUri, outputStream, userData,headerdatas);

			final DownloadAsyncTask DAT = new DownloadAsyncTask (this, DP);
			synchronized (downloadSynchronization) {
				downloaderMap.put(requestId, DAT);
			}
			DAT.executeOnExecutor(requestExecutor,DP);
		}

		return requestId;

	}
	
	/**
	 * stop All downloads.
	 */
	public void stopAllDownload() {
		synchronized (downloadSynchronization) {

			Collection<DownloadAsyncTask> downloaders = downloaderMap.values();
			Iterator<DownloadAsyncTask> it = downloaders.iterator();

			while (it.hasNext()) {
				it. next().stopDownload(null);
			}
			// The map is cleared after each task is told to stop, so no id lookup finds a stopped
			// task.
			downloaderMap.clear();

		}
	}
	
	/**
	 * Stop the download.
	 * 
	 * @param requestId Asynchronous Request id
	 * @return Success of the stop of the download.
	 */
	public boolean stopDownload(long requestId) {
		return stopDownload(requestId, null);
	}
	
	/**
	 * Stop the downloads with private id
	 * 
	 * @param pid Private ID for user application.
	 * @return Success of the stop of the download.
	 */
	public boolean stopDownloadByPid(int pid) {
		return stopDownloadByPid(pid, null);
	}

	/**
	 * Stop the download.
	 * 
	 * @param requestId Asynchronous Request id.
	 * @param ne net Exception.
	 * @return Success of the stop of the download.
	 */
	public boolean stopDownload(long requestId, NetException ne) {

		DownloadAsyncTask downloader;

		synchronized (downloadSynchronization) {
			downloader = downloaderMap.get(requestId);
		}

		if (downloader == null) {
			return false;

		}
		downloader.stopDownload(ne);
		return true;
	}
	
	/**
	 * Stop the download.
	 * 
	 * @param pid Private ID for user application.
	 * @param ne net Exception.
	 * @return Success of the stop of the download.
	 */
	public boolean stopDownloadByPid(int pid, NetException ne) {
		DownloadAsyncTask downloader;
		int count = 0;

		synchronized (downloadSynchronization) {
			Collection<DownloadAsyncTask> downloaders = downloaderMap.values();
			Iterator<DownloadAsyncTask> it = downloaders.iterator();

			while (it.hasNext()) {
				downloader = it.next();

				if (downloader.getDownloadparameters().getPrivateId() == pid) {
					// Calls stopDownload while holding downloadSynchronization; this works because
					// Java locks are reentrant. The task stays in the map.
					stopDownload(downloader.getDownloadparameters().getRequestId(), ne);
					count++;
				}

			}
		}

		// True if at least one download with this pid was found.
		return (count == 0) ? false : true ;
	}

	/**
	 * Pause the download.
	 * 
	 * @param requestId Asynchronous Request id.
	 * @return Success of the pause of the download.
	 */
	public boolean pauseDownload(long requestId) {

		DownloadAsyncTask downloader;

		synchronized (downloadSynchronization) {
			downloader = downloaderMap.get(requestId);

		}

		if (downloader == null) {
			return false;
		}
		downloader.pauseDownload();
		return true;
	}
	
	/**
	 * Pause the downloads.
	 * 
	 * @param pid Private ID for user application.
	 * @return Success of the pause of the download.
	 */
	public boolean pauseDownloadByPid(int pid) {

		DownloadAsyncTask downloader;
		int count = 0;

		synchronized (downloadSynchronization) {
			Collection<DownloadAsyncTask> downloaders = downloaderMap.values();
			Iterator<DownloadAsyncTask> it = downloaders.iterator();

			while (it.hasNext()) {

				downloader = it.next();
				if (downloader.getDownloadparameters().getPrivateId() == pid) {
					downloader.pauseDownload();
					count++;
				}
			}
		}

		return (count == 0) ? false : true;
	}

	/**
	 * Resume the download.
	 * 
	 * @param requestId Asynchronous Request id.
	 * @return Success of the resumption of the download.
	 */
	public boolean resumeDownload(long requestId) {

		DownloadAsyncTask downloader;

		synchronized (downloadSynchronization) {
			downloader = downloaderMap.get(requestId);
		}

		if (downloader == null) {
			return false;

		}
		downloader.resumeDownload();
		return true;
	}
	
	/**
	 * Resume the downloads.
	 * 
	 * @param pid Private ID for user application.
	 * @return Success of the resumption of the download.
	 */
	public boolean resumeDownloadByPid(int pid) {

		DownloadAsyncTask downloader;
		int count = 0;

		synchronized (downloadSynchronization) {
			Collection<DownloadAsyncTask> downloaders = downloaderMap.values();
			Iterator<DownloadAsyncTask> it = downloaders.iterator();

			while (it.hasNext()) {

				downloader = it.next();
				if (downloader.getDownloadparameters().getPrivateId() == pid) {
					downloader.resumeDownload();
					count++;
				}
			}
		}
		return (count == 0) ? false : true;
	}

	/**
	 * Get downloaded size
	 * 
	 * @param requestId Asynchronous Request id.
	 * @return downloaded size.if failed, then return -1
	 */
	public long pickDownloadedSize(long requestId) {

		DownloadAsyncTask downloader;
		synchronized (downloadSynchronization) {
			downloader = downloaderMap.get(requestId);
		}
		if (downloader == null) {
			return -1;

		}
		else{
			return downloader.getDownloadedSize(); 
		}
	}
	
	/**
	 * Get downloaded size.
	 * 
	 * @param pid Private ID for user application.
	 * @return downloaded size, if failed, then return -1.
	 */
	public long pickDownloadedSizeByPid(int pid) {

		DownloadAsyncTask downloader;

		synchronized (downloadSynchronization) {
			Collection<DownloadAsyncTask> downloaders = downloaderMap.values();
			Iterator<DownloadAsyncTask> it = downloaders.iterator();

			while (it.hasNext()) {

				downloader = it.next();
				if (downloader.getDownloadparameters().getPrivateId() == pid) {
					// Only the first matching download is reported when several share a pid.
					return downloader.getDownloadedSize();
				}
			}
		}

		return -1;
	}

	

	/**
	 * Upload.
	 * @param pid Private ID for user application.
	 * @param handler Please check IOnUploadListener.
	 * @param inUri http address
	 * @param inRequestParam  Request parameter
	 * @param completefilepath File path. 
	 * @param userData User data.
	 * @return Long Asynchronous Request id.
	 */
	public long upload(int pid, IOnUploadListener handler, String inUri, RequestParam inRequestParam, String completefilepath, Object userData)
	{
		return (inUri == null) ? 0L : 
			upload(pid, handler, (RequestParam.makeApiWithParam(inUri, inRequestParam)), completefilepath, userData);
	}
	
	/**
	 * Upload.
	 * @param pid Private ID for user application.
	 * @param handler Please check IOnUploadListener.
	 * @param inUri http address
	 * @param completefilepath File path. 
	 * @param userData User data.
	 * @return Long Asynchronous Request id.
	 */
	public long upload(int pid, IOnUploadListener handler, String inUri, String completefilepath, Object userData)
	{
		long requestId;

		// An empty file path is rejected along with null arguments; the request id stays 0.
		if (handler == null || inUri == null || completefilepath == null || completefilepath.length()==0) {

			requestId = 0;

		} else{

			requestId = getRequestId();
			String Url = ConnectionManagerUtils.makeUrl(this.httpClientManager.getServerIp(), this.httpClientManager.getPort(),this.httpClientManager.getIsHttpsEnabled(), inUri);
			UploadParameters UpParams = new UploadParameters(requestId, pid, handler, Url, completefilepath, userData);

			final UploadAsyncTask UAT = new UploadAsyncTask(this, UpParams);
			synchronized (uploadSynchronization) {
				uploaderMap.put(requestId, UAT);

			}
			UAT.executeOnExecutor(requestExecutor,UpParams);

		}
		return requestId;

	}

	public long upload(int pid, IOnUploadListener handler, String inUri, String completefilepath, Object userData, String fileName, 
			String entityName, HashMap<String, String[]> headervalues )
	{
		long requestId;

		if (handler == null || inUri == null || completefilepath == null || completefilepath.length()==0) {

			requestId = 0;

		} else{

			requestId = getRequestId();
			String Url = ConnectionManagerUtils.makeUrl(this.httpClientManager.getServerIp(), this.httpClientManager.getPort(),this.httpClientManager.getIsHttpsEnabled(), inUri);
			UploadParameters UpParams = new UploadParameters(requestId, pid, handler, Url, completefilepath, userData, fileName, entityName,headervalues);

			final UploadAsyncTask UAT = new UploadAsyncTask(this, UpParams);
			synchronized (uploadSynchronization) {
				uploaderMap.put(requestId, UAT);

			}
			UAT.executeOnExecutor(requestExecutor,UpParams);

		}
		return requestId;

	}
	
	/**
	 * Get uploaded size
	 * @param requestId Asynchronous Request id.
	 * @return uploaded size, if failed, then return -1.
	 */
	public long pickUploadedSize(long requestId) {

		UploadAsyncTask uploader;

		synchronized (uploadSynchronization) {
			uploader = uploaderMap.get(requestId);
		}

		if (uploader == null) {
			return -1;
		}

		return uploader.getUploadedSize(); 
	}
	
	/**
	 * Get uploaded size
	 * @param pid Private ID for user application.
	 * @return uploaded size, if failed, then return -1.
	 */
	public long pickUploadedSizeByPid(int pid) {

		UploadAsyncTask uploader;

		synchronized (uploadSynchronization) {
			Collection<UploadAsyncTask> uploaders = uploaderMap.values();
			Iterator<UploadAsyncTask> it = uploaders.iterator();

			while (it.hasNext()) {

				uploader = it.next();
				if (uploader.getUploadparameters().getPrivateId() == pid) {
					// Only the first matching upload is reported when several share a pid.
					return uploader.getUploadedSize();
				}
			}
		}

		return -1;
	
	}
	

	/**
	 * Stop all upload.
	 */
	public void stopAllUpload() {
		synchronized (uploadSynchronization) {

			Collection<UploadAsyncTask> uploaders = uploaderMap.values();
			Iterator<UploadAsyncTask> it = uploaders.iterator();

			while (it.hasNext()) {
				it.next().stopUpload(null);
			}

			// Cleared after all tasks have been told to stop, as with downloads.
			uploaderMap.clear();

		}
	}

	/**
	 * Stop the upload.
	 * @param requestId Asynchronous Request id.
	 * @return Success of Stop the upload.
	 */
	public boolean stopUpload(long requestId) {
		return stopUpload(requestId, null);
	}

	/**
	 * Stop the upload.
	 * @param pid Private ID for user application.
	 * @return Success of Stop the upload.
	 */
	public boolean stopUploadByPid(int pid) {
		return stopUploadByPid(pid, null);
	}

	/**
	 * Stop the upload.
	 * @param requestId Asynchronous Request id. 
	 * @param ne net Exception.
	 * @return Success of Stop the upload.
	 */
	public boolean stopUpload(long requestId, NetException ne) {

		UploadAsyncTask uploader;

		synchronized (uploadSynchronization) {
			uploader = uploaderMap.get(requestId);
		}

		if (uploader == null) {
			return false;

		}

		uploader.stopUpload(ne);
		return true;

	}

	/**
	 * Stop the upload.
	 * @param pid Private ID for user application.
	 * @param ne  net Exception.
	 * @return Success of Stop the upload.
	 */
	public boolean stopUploadByPid(int pid, NetException ne) {

		UploadAsyncTask uploader;
		int count = 0;

		synchronized (uploadSynchronization) {

			Collection<UploadAsyncTask> uploaders = uploaderMap.values();
			Iterator<UploadAsyncTask> it = uploaders.iterator();

			while (it.hasNext()) {

				uploader = it.next();
				if (uploader.getUploadparameters().getPrivateId() == pid) {

					// Re-enters uploadSynchronization, which is allowed because the lock is
					// reentrant.
					stopUpload(uploader.getUploadparameters().getRequestId(), ne);
					count++;

				}
			}

		}
		return (count == 0) ? false : true;
	}

	/**
	 * Pause upload.
	 * @param requestId Asynchronous Request id.
	 * @return Success of pause upload.
	 */
	public boolean pauseUpload(long requestId) {

		UploadAsyncTask uploader;

		synchronized (uploadSynchronization) {
			uploader = uploaderMap.get(requestId);

		}

		if (uploader == null) {
			return false;
		}
		uploader.pauseUpload();
		return true;
	}
	
	/**
	 * Pause upload.
	 * @param pid Private ID for user application.
	 * @return Success of pause upload.
	 */
	public boolean pauseUploadByPid(int pid) {

		UploadAsyncTask uploader;
		int count = 0;

		synchronized (uploadSynchronization) {
			Collection<UploadAsyncTask> uploaders = uploaderMap.values();
			Iterator<UploadAsyncTask> it = uploaders.iterator();

			while (it.hasNext()) {

				uploader = it.next();
				if (uploader.getUploadparameters().getPrivateId() == pid) {
					uploader.pauseUpload();
					count++;
				}
			}
		}

		return (count == 0) ? false : true;
	}

	/**
	 * Resume upload.
	 * @param requestId Asynchronous Request id.
	 * @return Success of resume upload.
	 */
	public boolean resumeUpload(long requestId) {

		UploadAsyncTask uploader;

		synchronized (uploadSynchronization) {
			uploader = uploaderMap.get(requestId);
		}

		if (uploader == null) {
			return false;

		}
		uploader.resumeUpload();
		return true;
	}
	
	/**
	 * 
	 * Resume upload.
	 * @param pid Private ID for user application.
	 * @return Success of resume upload.
	 */
	public boolean resumeUploadByPid(int pid) {

		UploadAsyncTask uploader;
		int count = 0;

		synchronized (uploadSynchronization) {
			Collection<UploadAsyncTask> uploaders = uploaderMap.values();
			Iterator<UploadAsyncTask> it = uploaders.iterator();

			while (it.hasNext()) {

				uploader = it.next();
				if (uploader.getUploadparameters().getPrivateId() == pid) {
					uploader.resumeUpload();
					count++;
				}
			}
		}

		return (count == 0) ? false : true;
	}

	/**
	 * 	Get the supported cipher suites.
	 */
	public String[] getSupportedCipherSuites() {
		// A fixed list built on every call; it does not depend on any configuration.
		return  new String [] {"TLS_RSA_WITH_AES_256_CBC_SHA", "TLS_RSA_WITH_AES_128_CBC_SHA", "TLS_DHE_RSA_WITH_AES_256_CBC_SHA", "TLS_DHE_RSA_WITH_AES_128_CBC_SHA"};
	}

	/**
	 * Init App Truststore
	 * @param path TrustStore path.
	 * @param trustStorePassword TrustStore password.
	 * @return Success. Or not.
	 */
	public boolean initAppTrustStore(String path,String trustStorePassword)
	{
		return httpClientManager.initAppTrustStore(path, trustStorePassword);
	}

	/**
	 * Add CustomCA
	 * @param RootCert RootCert
	 * @param certificatePath certificatePath
	 * @param trustStorePassword trustStorePassword
	 * @return Success. Or not.
	 */
	public boolean addCustomCA(String RootCert, String certificatePath,String trustStorePassword) throws NetException{

		return httpClientManager.addCustomCA(RootCert, certificatePath, trustStorePassword);	
	}
	

	/**
	 * Add CustomCA
	 * @param RootCert RootCert
	 * @param caCert  RootCa Certificate
	 * @param trustStorePassword trustStorePassword
	 * @return Success. Or not.
	 */
	public boolean addCustomCA(String RootCert, Certificate caCert,String trustStorePassword) throws NetException{
		return httpClientManager.addCustomCA(RootCert, caCert, trustStorePassword);
	}


	/**
	 * Init Client Certificate Key Store
	 * @param path Path.
	 * @param keyStorePassword key Store Password.
	 * @return Success. Or not.
	 */
	public boolean initClientCertificateKeyStore(String path,String keyStorePassword)
	{
		return httpClientManager.initClientCertificateKeyStore(path, keyStorePassword);
	}

	/**
	 * Import Client Key
	 * @param alias alias
	 * @param path certificatePath
	 * @param password  Certificate PassWord
	 * @param keyStorePassword keyStorePassword
	 * @return Success. Or not.
	 */
	public boolean importClientKeys(String alias, String path, String password, String keyStorePassword) throws NetException
	{
		// Returns true whenever no NetException is thrown; failure is reported only by the
		// exception.
		httpClientManager.importClientKeys(alias, path, password, keyStorePassword);
		return true;
	}


	/**
	 * Import Client Key
	 * @param alias alias
	 * @param clientKeyPath certificatePath
	 * @param password  Certificate PassWord
	 * @param keyStorePassword keyStorePassword
	 * @return Success. Or not.
	 */
	public boolean importClientKeys(String alias, InputStream clientKeyPath, String password, String keyStorePassword) throws NetException
	{
		httpClientManager.importClientKeys(alias, clientKeyPath, password, keyStorePassword);
		return true;

	}
	
	/**
	 * Add CustomCA
	 * @param rootCA RootCert
	 * @param cert certificatePath
	 * @param trustStorePassword trustStorePassword
	 * @return Success. Or not.
	 */
	public boolean addCustomCA(String rootCA, InputStream cert, String trustStorePassword) throws NetException
	{
		return httpClientManager.addCustomCA(rootCA, cert, trustStorePassword);
	}
	
	/**
	 * Reject Execution Handler which silently ignores rejected tasks
	 * 
	 *
	 */
	class ImpRejectedExecutionHandler implements RejectedExecutionHandler {

		@Override
		public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
			// Rejected tasks are dropped

		}

	}

	ImpRejectedExecutionHandler rejectExecutionHandler = new ImpRejectedExecutionHandler();
	
	/**
	 * Each ConnectionManager has its own pool and its own thread numbering, which starts at 1.
	 */
	private final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };
    
    private final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>();
    
    
    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    public final Executor requestExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
    

}
