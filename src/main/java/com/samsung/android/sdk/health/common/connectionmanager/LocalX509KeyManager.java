package com.samsung.android.sdk.health.common.connectionmanager;

import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.X509KeyManager;

/**
 * Class to get the correct client key depending on the configured client alias
 *
 */
public class LocalX509KeyManager implements X509KeyManager
{
	/**
	 * Wraps the default X509 key manager but always presents the configured alias as the client
	 * identity. The private key is read straight from the client key store.
	 */
	private String TAG = "Adv.Con.Mgr";
	
	private X509KeyManager mDefX509KM = null;
	private String mAlias = null;
	private KeyStore mClientKeyStore;
	private String mKeyStorePassword;


	/**
	 * Constructor to be used during https connection establishment to get client key
	 * from on of the available clients keys which are stored in client keystore
	 * 
	 * @param km - key manager array obtained from default factory entries
	 * @param clientAliasName  - to identify application which stored in client keychain 
	 * @param keyStorePwd 
	 * @param clientKS 
	 */
	
	public LocalX509KeyManager(KeyManager[] km, String clientAliasName,
							   KeyStore clientKS, String keyStorePwd)
	{
		this.mAlias = clientAliasName;
		this.mClientKeyStore = clientKS;
		this.mKeyStorePassword = keyStorePwd;
		// Only the first X509KeyManager in the array is used. If there is none, mDefX509KM stays
		// null and the delegating methods throw NullPointerException.
		for (KeyManager k : km)
		{
			if (k instanceof X509KeyManager)
			{
				this.mDefX509KM = (X509KeyManager)k;
				break;
			}
		}
	}

	/**
	 * Get matching aliases for authenticating the server
	 * 
	 * @param keyType Type of key, "RSA"
	 * @param issuers List of client certificate 
	 * @return alias Name
	 */
	
	public String[] getServerAliases(String keyType, Principal[] issuers)
	{
		return mDefX509KM.getServerAliases(keyType, issuers);
	}

	/**
	 * Get the private key by alias
	 * 
	 * @param alias Name which identify the applications
	 * @return privateKey client private key as required 
	 */
	public PrivateKey getPrivateKey(String alias)
	{

  
		PrivateKey key = null;
		try {
			// Returns null when the key cannot be recovered or read. The handshake then has no
			// client key.
			key = (PrivateKey) this.mClientKeyStore.getKey(alias, mKeyStorePassword.toCharArray());
		} catch (UnrecoverableKeyException e) {
			e.toString();
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.toString();
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.toString();
			e.printStackTrace();
		}

		return key;
	}

	/**
	 * Get matching aliases for authenticating the client
	 * 
	 * @param keyType Type of key, "RSA"
	 * @param issuers List of client certificate
	 * @return alias Name
	 */
	public String[] getClientAliases(String keyType, Principal[] issuers)
	{
		return mDefX509KM.getClientAliases(keyType, issuers);

	}

	/**
	 * Get certificates by alias
	 * 
	 * @param alias Name
	 * @return certificate X509Certificate[]
	 */
	public X509Certificate[] getCertificateChain(String alias)
	{
		return mDefX509KM.getCertificateChain(alias);

	}
  
	/**
	 * Select the best-signing certificate chain based on a client/key type
	 * and certificate authorities.
	 * 
	 * @param keyType Type of key, "RSA"
	 * @param issuers List of client certificate
	 * @param socket 
	 * @return The alias name
	 */
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
	{
		return mDefX509KM.chooseServerAlias(keyType, issuers, socket);
	}

	/**
	 * Select the best-fit certificate chain for authenticating with the server
	 * 
	 * @param keyType Type of key, "RSA"
	 * @param issuers List of client certificate
	 * @param socket
	 * @return alias  key chain alias or null
	 */
	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket)
	{
		String alias = null;
		alias = mAlias;

		return alias;
	}
	
}
