package com.samsung.android.sdk.health.common.connectionmanager;

/**
 * Enum type representing types of Http methods
 *
 */
public enum MethodType {
	/**
	 * Values map one-to-one onto the HTTP verbs of the same name.
	 */
	GET, 		/* Request a representation of a specified resource */
	POST, 		/* Used to upload or create a representation of the specified resource */
	PUT, 		/* Used to update a representation of the specified resource */
	DELETE 		/* Remove a specified resource or its representations */
}
