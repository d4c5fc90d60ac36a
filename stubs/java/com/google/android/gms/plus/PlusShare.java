// Stand-in for Google Play services 4.x plus: builds a plain share intent (ACTION_SEND) with the
// text and the link.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {
	private PlusShare() {
	}

	public static class Builder {
		private String mType;
		private String mText;
		private Uri mContentUrl;

		public Builder(Context context) {
		}

		public Builder setType(String mimeType) {
			mType = mimeType;
			return this;
		}

		public Builder setText(CharSequence text) {
			mText = text == null ? null : text.toString();
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			mContentUrl = uri;
			return this;
		}

		public Intent getIntent() {
			String text = mText == null ? "" : mText;
			if (mContentUrl != null)
				text = text.length() == 0 ? mContentUrl.toString() : text + " " + mContentUrl;
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType(mType == null ? "text/plain" : mType);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			return intent;
		}
	}
}
