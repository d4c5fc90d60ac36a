package com.samsung.android.sdk.health.common.connectionmanager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;

public class ClientKeyStoreManager {

	private static final String TAG = "ClientKeyStoreManager";
	private KeyStoreUtil ksu;
	
	public ClientKeyStoreManager(){
		this.ksu = new KeyStoreUtil();
	}
	
	/*
	 * This method will get key store. This method needs keystore path and keystore password.
	 */
	public KeyStore initKeyStore(String ksPath, String ksPWD) {
		return this.ksu.setupKeyStore(ksPath,ksPWD);
	}

	/*
	 * This method will add client key to key store. This method needs client ssl alias, key file path(key.p12), key file type (pkcs12), key file password, keystore path, keystore and keystore password.
	 */
	public boolean addClientKey(String alias, String keyfilePath,String keyfileType,String keyfilePWD,String ksFilePath,KeyStore ks, String ksPWD) throws NetException {
		try{		
			//Open the client specified key file
			FileInputStream kis = new FileInputStream(keyfilePath);	 
			
			//Get cert content from client keystore		
			KeyStore inputKS = KeyStore.getInstance(keyfileType );
			// The same password unlocks both the source file and the private key inside it, so the
			// key entry must be protected with the file password.
			inputKS.load(kis, keyfilePWD.toCharArray());
			// The alias must match the entry name inside the source file; the same alias is then
			// reused as the entry name in the target keystore.
			java.security.cert.Certificate[] chain = inputKS.getCertificateChain(alias);
			Key key = inputKS.getKey(alias, keyfilePWD.toCharArray());
			
			//set cert content and save keystore file in specified path		 
			ks.setKeyEntry(alias, key, ksPWD.toCharArray(), chain);
			// The whole keystore is written out, so every entry already in ks is persisted along
			// with the new one.
			this.ksu.saveKeyStore(ksFilePath, ks, ksPWD);
			kis.close();
		}catch(Exception e){
			// Any failure, whether opening, loading, a wrong password or saving, is reported as
			// the same NetException code pair (-1, -27).
			throw new NetException(-1, -27);	
		}	
		return true;	
	}
	/*
	 * This method will add client key to key store. This method needs client ssl alias, key file (key.p12), key file type (pkcs12), key file password, keystore path, keystore and keystore password.
	 */
	public boolean addClientKey(String alias, InputStream keyfilePath,String keyfileType,String keyfilePWD,String ksFilePath,KeyStore ks, String ksPWD) throws NetException {
		try{		
			//Get cert content from client keystore		
			KeyStore inputKS = KeyStore.getInstance(keyfileType );
			// Reads the caller's stream fully; the stream is closed here only after the save
			// succeeds.
			inputKS.load(keyfilePath, keyfilePWD.toCharArray());
			Certificate[] chain = inputKS.getCertificateChain(alias);
			Key key = inputKS.getKey(alias, keyfilePWD.toCharArray());
			
			//set cert content and save keystore file in specified path		 
			ks.setKeyEntry(alias, key, ksPWD.toCharArray(), chain);
			this.ksu.saveKeyStore(ksFilePath, ks, ksPWD);
			keyfilePath.close();
		}catch(Exception e){
			throw new NetException(-1, -27);	
		}	
		return true;
	}
	
	

}
