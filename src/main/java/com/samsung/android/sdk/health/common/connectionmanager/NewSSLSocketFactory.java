/*
 * Adapts a caller-supplied SSLContext to Apache HttpClient's SSLSocketFactory type, so connections
 * are built from that context rather than from the parent's. When ConnectionManagerFactory.TLSv12
 * is set, each socket it creates is limited to TLSv1.2.
 */
package com.samsung.android.sdk.health.common.connectionmanager;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

class NewSSLSocketFactory extends SSLSocketFactory {
		SSLContext sslContext = null; 
		private final String[] enabledProtocols = new String[]{"TLSv1.2"};

	public NewSSLSocketFactory(SSLContext context)
			throws KeyManagementException, NoSuchAlgorithmException,
			KeyStoreException, UnrecoverableKeyException {
		super((KeyStore) null);	
		this.sslContext = context;		
	}

	/**
	 * Layers TLS over an already connected socket. The flag is read on every call, so changing it
	 * affects only sockets created afterwards. Each call also logs the flag's current value.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		
		
		SSLSocket s = (SSLSocket) sslContext.getSocketFactory().createSocket(
				socket, host, port, autoClose);
		if (ConnectionManagerFactory.TLSv12) {
			s.setEnabledProtocols(enabledProtocols);
		}
		Log.v("SDK", "TLSv1.2 : "
				+ ConnectionManagerFactory.TLSv12);
		return s; 
	}
	
	
	/**
	 * Creates an unconnected socket with the same protocol rule; unlike the layered variant, it
	 * logs nothing.
	 */
	@Override
	public Socket createSocket() throws IOException{			
		SSLSocket s = (SSLSocket) sslContext.getSocketFactory().createSocket();
		if (ConnectionManagerFactory.TLSv12) {
			s.setEnabledProtocols(enabledProtocols);
		}
		return s;
	}		
	
	}
