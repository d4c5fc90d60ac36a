package com.samsung.android.sdk.health.common.connectionmanager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class ClientTrustStoreManager {

	private static final String TAG = "ClientTrustStoreManager";
	private KeyStoreUtil ksu;
	
	public ClientTrustStoreManager(){
		this.ksu = new KeyStoreUtil();
	}
	
	/*
	 * This method will get trust store. This method needs trust store path and trust store password.
	 */
	public KeyStore initTrustStore(String tsPath, String tsPWD) {
		// Trust stores share the keystore setup path, so the same file format and password rules
		// apply.
		return this.ksu.setupKeyStore(tsPath,tsPWD);
	}
	
	/*
	 * This method will add client CA certificate to trust store. This method needs client CA certificate alias, certificate path, trust store path, trust store and trust store password.
	 */
	public boolean addCustomCA(String alias, String caFilePath,String tsFilePath,KeyStore trustStore, String trustStorePWD) throws  NetException {
		try{
			FileInputStream  fisCACerts = new FileInputStream(caFilePath);
			BufferedInputStream bisCACerts = new BufferedInputStream(fisCACerts);
			// Only the first certificate in the file is read; any further certificates in a bundle
			// are ignored.
			CertificateFactory cfCACerts = CertificateFactory.getInstance("X509");
			Certificate caCert  = cfCACerts.generateCertificate(bisCACerts);
			// Delegates to the Certificate overload, whose NetException is caught below and
			// rethrown with the same code.
			addCustomCA(alias, caCert, tsFilePath, trustStore,trustStorePWD);				
		}catch(Exception e){
			throw new NetException(-1, -27);	
		}
		return true;
	}
	/*
	 * This method will add client CA certificate to trust store. This method needs client CA certificate alias, certificate , trust store path, trust store and trust store password.
	 */
	public boolean addCustomCA(String alias, Certificate caCert,String tsFilePath,KeyStore trustStore, String trustStorePWD) throws  NetException {
		// Built outside the try block, so a failure here is not turned into a NetException.
		KeyStore.TrustedCertificateEntry caTrustCertEntry = new KeyStore.TrustedCertificateEntry(caCert);	 
		try{
			// Trusted certificate entries take no protection parameter, hence null. An existing
			// entry with this alias is overwritten.
			trustStore.setEntry(alias, caTrustCertEntry, null);
			this.ksu.saveKeyStore(tsFilePath, trustStore, trustStorePWD);
		}catch(Exception  e){
			throw new NetException(-1, -27);
		}
		return true;
		
	}
	/*
	 * This method will add client CA certificate to trust store. This method needs client CA certificate alias, certificate , trust store path, trust store and trust store password.
	 */
	public boolean addCustomCA(String alias, InputStream caFilePath,String tsFilePath,KeyStore trustStore, String trustStorePWD) throws  NetException {
		try{
			// The stream is wrapped but never closed here; closing it stays with the caller.
			BufferedInputStream bisCACerts = new BufferedInputStream(caFilePath);
			CertificateFactory cfCACerts = CertificateFactory.getInstance("X509");
			Certificate caCert  = cfCACerts.generateCertificate(bisCACerts);
			addCustomCA(alias, caCert, tsFilePath, trustStore,trustStorePWD);				
		}catch(Exception e){
			throw new NetException(-1, -27);	
		}
		return true;
	}


}
