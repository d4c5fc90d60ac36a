package com.samsung.android.sdk.health.common.connectionmanager;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * This class is responsible for setting up a http connection
 *
 */
class HttpClientManager {

	/**
	 * Sets up the Apache HttpClient with its timeouts, connection pool limits and an optional
	 * HTTPS scheme that uses custom trust and client keys.
	 */
	private static final String TAG = "Adv.Con.Manager";
	private static final String SSLCTX_PROTO_NAME = "TLS";
	private static final String SSLCTX_PROTO_NAME_TLS12 = "TLSv1.2";
	private static final String PRIVATEKEY_INPUT_FORMAT = "PKCS12";
	
	Context mAppCtx;

	//the Default connection timeout
	private static final int default_connectionTimeout = 30*1000;

	//the Default read timeout
	private static final int default_readTimeout = 60*1000;

	private boolean isHttpsEnabled = false;
	private int connectionTimeout = default_connectionTimeout;
	private int readTimeout = default_readTimeout;
	private int bufferSize = 8 * 1024;
	private String cookie = null;
	private HttpClient httpClient = null;
	private int port = 80;
	private ClientConnectionManager cm = null;
	private ConnectionTrustManager connectionTrustManager=null;

	//Parameters to be set for SchemeRegistry	
	private String ServerIp;		//the ip for the server
	/**
	 * Per-route and total limits are equal, so one host can use the whole pool of 16 connections.
	 */
	private int MAX_CON_PER_ROUTE = 16;
	private int MAX_TOTAL_CON = 16;
	
	//Parameters for initializing the client trust store manager
	private String mTrustStorePath;
	private String mTrustStoreDirPath;
	private KeyStore mTrustStore = null;
	
	//Parameters for initializing the client key store manager
	private String mKeyStorePath;
	private String mKeyStoreDirPath;
	private KeyStore mClientKeyStore = null;
	
	// SSL context used to build the custom SSLSocketFactory
    private SSLContext mSSLContext = null;
	
	// Client Trust Store Manager
	private ClientTrustStoreManager ctsm  = new ClientTrustStoreManager();
	
    // Client KeyStore Manager
    private ClientKeyStoreManager cksm = new ClientKeyStoreManager();


	private NewSSLSocketFactory mCustomSF = null;
	

	protected  HttpClientManager() {

		//Initialize the connection and read timeouts to default values.
		// The application can call the set method to over write these values
		connectionTimeout = default_connectionTimeout;
		readTimeout = default_readTimeout;

	}
	
	/**
	 * Timeouts must be set before delegating, because the overload below reads them into the HTTP
	 * parameters.
	 */
	void initHttpClientManager(int connTimeout, int rdTimeout, boolean isHttpsEnabled,
			String keyStoreName, String keyStorePwd) 
					throws NetException{
		connectionTimeout = connTimeout;
		readTimeout = rdTimeout;
		initHttpClientManager(isHttpsEnabled, keyStoreName, keyStorePwd);
	}
	
    /**
     * Creates a new client on every call and does not shut down the one it replaces. Call
     * releaseConnection() first to free the old pool.
     */
    void initHttpClientManager( boolean isHttpsEnabled,
            String keyStoreName, String keyStorePwd) 
                            throws NetException{

            //Initialise http parameters
            HttpParams params = new BasicHttpParams();
            // Values are in milliseconds; the defaults are a 30000 ms connect timeout and a 60000
            // ms read timeout.
            params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, readTimeout);
            params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectionTimeout);
            params.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, bufferSize);

            ConnPerRoute connPerRoutebean = new ConnPerRouteBean(MAX_CON_PER_ROUTE);
            ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoutebean);
            ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CON);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            Scheme httpsScheme = null;
            this.isHttpsEnabled = isHttpsEnabled;

                    // https and http are registered on the same getPort() value, so both schemes
                    // use one port number.
                    if(isHttpsEnabled) {    //The application is configured to use https
                            setupSSLSocketFactory(keyStoreName, keyStorePwd);
                            httpsScheme = new Scheme("https", mCustomSF, getPort());
                            schemeRegistry.register(httpsScheme); //register https supporting this port
                    }
   
            // Set the http scheme
            Scheme http = new Scheme("http",PlainSocketFactory.getSocketFactory(), getPort());
            schemeRegistry.register(http);       //register http supporting this port

            // Create an HttpClient with the ThreadSafeClientConnManager.
            this.setClientConnectionManager(new ThreadSafeClientConnManager(params, schemeRegistry));
            this.setHttpClient(new DefaultHttpClient(getClientConnectionManager(), params));


    }



	
	protected int getBufferSize() {
		return bufferSize;
	}


	protected void setBufferSize (int bufferSize) {
		this.bufferSize = bufferSize;
	}


	/**
	 * Shuts down the pooled connections and clears the client, connection manager and cookie. A
	 * later request then fails with -7 until init runs again.
	 */
	protected void releaseConnection() {

		//Release the connection manager and set http client, CM to null 
		if((getHttpClient() !=null)  && (getHttpClient().getConnectionManager() != null)){
			getHttpClient().getConnectionManager().shutdown();
		}

		//Reset it to default values
		this.setHttpClient(null);    	
		this.setClientConnectionManager(null);
		this.setCookie(null);
	}


	protected void setCookie(String cookie) {
		this.cookie = cookie;
	}

	protected String getCookie() {
		return this.cookie;
	}

	protected ConnectionTrustManager getConnectionTrustManager() {
		return connectionTrustManager;
	}


	protected void setClientConnectionManager(ClientConnectionManager cm) {
		this.cm = cm;
	}

	protected ClientConnectionManager getClientConnectionManager() {
		return this.cm;
	}

	protected void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	protected HttpClient getHttpClient() {
		return this.httpClient;
	}

	protected void setHttpsEnabled(boolean isHttpsEnabled) {
		this.isHttpsEnabled = isHttpsEnabled;
	}


	protected boolean getIsHttpsEnabled() {
		return this.isHttpsEnabled;
	}


	protected String getServerIp() {
		return ServerIp;
	}


	protected void setServerIp(String serverIp) {
		ServerIp = serverIp;
	}


	protected int getPort() {
		return port;
	}


	protected void setPort(int port) {
		this.port = port;
	}


	protected int getConnectionTimeout() {
		return connectionTimeout;
	}

	protected void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}


	protected int getReadTimeout() {
		return readTimeout;
	}


	protected void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public String[] getSupportedCipherSuites(){
		String[] supportedSuites = { "TLS_RSA_WITH_AES_256_CBC_SHA", "TLS_RSA_WITH_AES_128_CBC_SHA",
				"TLS_DHE_RSA_WITH_AES_256_CBC_SHA", "TLS_DHE_RSA_WITH_AES_128_CBC_SHA" };
    	return supportedSuites;
    }


	/*
	 * Initialize Application Trust Store - receive truststore file path as input parameter
	 * 
	 */  
	public boolean initAppTrustStore(String trustStoreDirPath, String trustStorePwd) {

		mTrustStoreDirPath = trustStoreDirPath;
		mTrustStorePath = mTrustStoreDirPath + "/trustStore";
		mTrustStore = ctsm.initTrustStore(mTrustStorePath,trustStorePwd);
		
		return true;
	}

	  /*
     * Initialize Client Private-Key Store - receive keystore file path as input parameter
     * 
     */  
    public boolean initClientCertificateKeyStore(String keyStoreDirPath, String keyStorePwd) {

         mKeyStoreDirPath = keyStoreDirPath;
         mKeyStorePath = mKeyStoreDirPath + "/keyStore";
         mClientKeyStore = cksm.initKeyStore(mKeyStorePath,keyStorePwd);
        
         return true;
    }


    /*
	 * Import the custom CA (server trust) certificates from a given path
	 */	
	public boolean addCustomCA ( String alias,  String filePath, String trustStorePwd) 
			throws NetException {
		
		ctsm.addCustomCA(alias,filePath,mTrustStorePath,mTrustStore,trustStorePwd);
		
		return true;
	}
	

	public boolean addCustomCA( String alias,  Certificate cert, String trustStorePwd) 
			throws NetException {

		return ctsm.addCustomCA(alias,cert,mTrustStorePath,mTrustStore,trustStorePwd);
		
	}

	/*
	 * Import the client key/certificates 
	 */
	
	
	public boolean importClientKeys(String alias, String clientKeyFilePath,
                                                        String clientKeyPwd, String keyStorePwd) 
    		throws NetException{
		
    	cksm.addClientKey(alias, clientKeyFilePath, PRIVATEKEY_INPUT_FORMAT,
    			clientKeyPwd, mKeyStorePath, mClientKeyStore, keyStorePwd);
    	
		return true;
	}
	
    /**
     * Builds the SSL context. Without an app trust store it falls back to the platform default
     * trust anchors. A client key is offered only when a key store, an alias and a password are
     * all present.
     */
    public void setupSSLSocketFactory(String clientAliasName, String keyStorePwd) 
	        	throws NetException{


		try{
			KeyManager[] km = null;
			TrustManager[] tm;
			
						
			// To support only TLS 1.2
			if (ConnectionManagerFactory.TLSv12)
			{
				mSSLContext = SSLContext.getInstance(SSLCTX_PROTO_NAME_TLS12);
			}
			// To support TLS and other versions
			else
			{
				mSSLContext = SSLContext.getInstance(SSLCTX_PROTO_NAME);
			}
			
			if(mTrustStore != null){	
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(
						TrustManagerFactory.getDefaultAlgorithm());
				
				tmf.init(mTrustStore);
				tm = tmf.getTrustManagers();
			 	
			} else {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(
						TrustManagerFactory.getDefaultAlgorithm());
				
				tmf.init((KeyStore) null);
				tm = tmf.getTrustManagers();
			}
			
			if(mClientKeyStore != null && clientAliasName != null && keyStorePwd != null) {					  
		
				 KeyManagerFactory kmf = KeyManagerFactory.getInstance(
						 	   KeyManagerFactory.getDefaultAlgorithm());
		
				 kmf.init(mClientKeyStore, keyStorePwd.toCharArray());

				 KeyManager[] defKM = kmf.getKeyManagers();
				 km = new KeyManager[] { new LocalX509KeyManager(defKM,
						 	   clientAliasName, mClientKeyStore,keyStorePwd)};

			}

			// The null third argument makes SSLContext use its default SecureRandom.
			mSSLContext.init(km, tm, null);
			// Each call builds the socket factory on the new context, so a later init uses the
			// trust store and client keys as they are now.
			mCustomSF = new NewSSLSocketFactory(mSSLContext);

		} catch (Exception ex) {
			// Every setup failure is collapsed into NetException(-1, -27), and the cause is
			// dropped.
			throw new NetException(-1, -27);
		}
	}



	public boolean importClientKeys(String alias,
                                      InputStream clientKeyStream,String clientKeyPwd, String keyStorePwd) throws NetException
	{

		cksm.addClientKey(alias, clientKeyStream, PRIVATEKEY_INPUT_FORMAT,
				clientKeyPwd, mKeyStorePath, mClientKeyStore, keyStorePwd);
		return true;
	}
	
	

	/*
	 * Import the custom CA (server trust) certificates from a given stream
	 */
	public boolean addCustomCA(String alias, InputStream clientCert,
			String trustStorePwd) throws NetException {

		return ctsm.addCustomCA(alias, clientCert, mTrustStorePath,
				mTrustStore, trustStorePwd);
	}
	
}
