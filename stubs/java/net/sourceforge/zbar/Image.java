// Stand-in for zbar: an image to scan. Its data starts with one luminance byte per pixel, row by
// row ("Y800", also the first plane of a camera's NV21 preview frame).
package net.sourceforge.zbar;

public class Image {
	private final int mWidth;
	private final int mHeight;
	private byte[] mData;

	/**
	 * The format is ignored here.
	 */
	public Image(int width, int height, String format) {
		mWidth = width;
		mHeight = height;
	}

	public void setData(byte[] data) {
		mData = data;
	}

	int getWidth() {
		return mWidth;
	}

	int getHeight() {
		return mHeight;
	}

	byte[] getData() {
		return mData;
	}
}
