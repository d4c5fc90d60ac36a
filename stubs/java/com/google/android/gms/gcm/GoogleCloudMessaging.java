// Stand-in for Google Play services 4.x gcm: the local push service. Registration needs no
// network; the id is a UUID made from the app's package name and the sender ids.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * The same app and senders always get the same id.
	 */
	public String register(String... senderIds) throws IOException {
		StringBuilder key = new StringBuilder(mContext.getPackageName());
		for (String senderId : senderIds)
			key.append(':').append(senderId);
		return UUID.nameUUIDFromBytes(key.toString().getBytes(Charset.forName("UTF-8"))).toString();
	}

	public void unregister() throws IOException {
	}

	/**
	 * The type a push intent carries in its "message_type" extra; a plain message carries none.
	 */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
