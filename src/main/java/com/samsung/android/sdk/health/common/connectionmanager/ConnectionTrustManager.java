/*
 * Checks a TLS server in stages on top of the platform's default X.509 trust manager. The
 * constructor gets that default manager from a TrustManagerFactory. checkServerTrusted requires an
 * RSA or ECDHE_RSA auth type, lets the default manager validate the chain, compares the leaf
 * certificate's encoded public key with a fixed hex string, and requires the leaf subject's CN and
 * O to equal fixed values. Each stage throws on mismatch, so later stages run only when earlier
 * ones pass.
 */
package com.samsung.android.sdk.health.common.connectionmanager;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class ConnectionTrustManager implements X509TrustManager {
	
	/**
	 * Assigned only in the constructor; the constructor throws rather than finish without it, so
	 * checkServerTrusted can call it without a null check.
	 */
	private X509TrustManager defaultTrustManager = null;
	
	//public key to verify
	private static String PUB_KEY = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100e27c141c444278e98081e4832553361737079bed4aa1e6ab55101703643093fb2b1bc44e0abb7e984185fd5333b8b9eeaefa3d1e7191a37307a629905559f812a4610ed47ffa4d02d020567da4110cb07ca5a8d4fa8e4675a9bcb352f9bcc6bb9b86beccc06abc2ca4dd3a6ddbe48e6229fca0a63a4bd5d2106ab179987d2de1401eef40779b17623f3f8f5a0aac92c691296772f06d7d3117cc64d894784b890d7b35030854ab728c9a7cb67e362d31ff18066bffaedbe18e3f2d1f32e0d4855d8ca2bb5cd12f55f1b3c5eed652f28b77f4530827c4bcf8fff4c0dbf847abdf84235186498e85b0e21c9752198466b4bdcbe5404bcfee043dc5ffd771a6e8150203010001";
	
	//CN of Principal
	private static String X500PRINCIPAL_CN = "*.service.example";
	
	//O of Principal
	private static String X500PRINCIPAL_O  = "Example Organization";
	
	
	protected ConnectionTrustManager() throws NetException{

		try 
		{
			// init system default trust manager
			TrustManagerFactory defaultfactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust anchors.
			defaultfactory.init((KeyStore) null);
			// Takes the first manager the factory returns; a failed cast or empty array is caught
			// below and wrapped like any other failure.
			defaultTrustManager = (X509TrustManager) defaultfactory.getTrustManagers()[0];
		} 
		catch (Exception ex) 
		{
			System.out.println(" Problem with the Creation of the TrustManager");
			throw NetException.createNetException(ex);
		}
	}
	
	
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		
		// Check Server Key to see if it matches one stored in client
		
		String[] arrpri = null;
		RSAPublicKey pubkey = null;
		String encoded = null;
		boolean expected = false;
		HashMap<String,String> elements = null;
		
		
		//check for null CertChain
		if(chain == null)
		{
			// Null or empty chains are rejected with an unchecked IllegalArgumentException, not a
			// CertificateException.
			throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
		}

		//check for empty Cert Chain
		if(chain.length <= 0)
		{
			throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
		}
		
		//check for valid authentication type
		if(authType == null || (!authType.equalsIgnoreCase("RSA") && !authType.equalsIgnoreCase("ECDHE_RSA")))
		{
			// Comparison ignores case, so "ecdhe_rsa" passes while "ECDHE_ECDSA" or a null type
			// fails.
			throw new CertificateException("checkServerTrusted: AuthType is not RSA");
		}
		
		//Check with public trust store
		try
		{
			// Any failure of the default chain validation is rewrapped as a CertificateException
			// before the pinning checks run.
			defaultTrustManager.checkServerTrusted(chain, authType); //default system trust manager validates the chain
		}
		catch (Exception e) 
		{
			throw new CertificateException(e);
		}
		
		
		//Check the Public Key
		pubkey = (RSAPublicKey) chain[0].getPublicKey();
		// Signum 1 keeps the DER bytes positive; toString(16) gives lowercase hex and drops a
		// leading zero nibble, so {0x0a, 0x01} becomes "a01".
		encoded = new BigInteger(1 /* positive */, pubkey.getEncoded()).toString(16);
		// Only the leaf certificate chain[0] is compared, ignoring case.
		expected = ConnectionTrustManager.PUB_KEY.equalsIgnoreCase(encoded);
		if(!expected)
		{
			throw new CertificateException("checkServerTrusted: Expected public key");
		}
		
		//Check for expected CN and Org in certificate subject
		arrpri = chain[0].getSubjectX500Principal().getName().replaceAll("\\\\,", "%").split(",");
		// Before splitting on commas, the subject name has its escaped commas ("\,") swapped for
		// "%", so a value containing a comma stays in one piece.
		elements = new HashMap<String,String>();
		String[] arrtemp;
		
		for (String s : arrpri) 
		{
			// Restores the commas, so "CN=a\,b" yields key "CN" with value "a,b". Pieces without
			// "=" are skipped, and a repeated key keeps its last value.
			arrtemp = s.replaceAll("%", ",").split("=");
			if ( arrtemp!= null && arrtemp.length > 1)
			{
				elements.put(arrtemp[0], arrtemp[1]);
			}
		}
		// A missing attribute fails the same way as a wrong one; both CN and O are compared
		// ignoring case.
		if (elements.get("CN") == null || !ConnectionTrustManager.X500PRINCIPAL_CN.equalsIgnoreCase(elements.get("CN"))) 
		{
			throw new CertificateException("checkServerTrusted: not CN");

		}
		if (elements.get("O") == null || !ConnectionTrustManager.X500PRINCIPAL_O.equalsIgnoreCase(elements.get("O"))) 
		{
			throw new CertificateException("checkServerTrusted: not O");

		}
		
	
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

}
