package com.samsung.android.sdk.health.common.connectionmanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;

/**
 * Loads and saves the key and trust stores kept in files.
 */
public class KeyStoreUtil {

	/**
	 * The store in the file at path, or a new empty one saved there when the file does not exist yet;
	 * null when it can't be read or written.
	 */
	public KeyStore setupKeyStore(String path, String pwd) {
		try {
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			File file = new File(path);
			if (file.exists()) {
				FileInputStream in = new FileInputStream(file);
				try {
					ks.load(in, pwd.toCharArray());
				} finally {
					in.close();
				}
			} else {
				// Loading from a null stream gives an empty store. It is saved at once so that the
				// next call finds the file and loads it.
				ks.load(null, pwd.toCharArray());
				saveKeyStore(path, ks, pwd);
			}
			return ks;
		} catch (Exception e) {
			return null;
		}
	}

	public void saveKeyStore(String path, KeyStore ks, String pwd) throws Exception {
		// Opening the stream truncates an existing file before the store is written.
		FileOutputStream out = new FileOutputStream(path);
		try {
			ks.store(out, pwd.toCharArray());
		} finally {
			out.close();
		}
	}
}
