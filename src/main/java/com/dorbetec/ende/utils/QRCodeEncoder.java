package com.dorbetec.ende.utils;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws a barcode of some text as a square bitmap, with zxing core. ScanQRCodeActivity shows the
 * user's own id this way.
 */
public class QRCodeEncoder {

	/** The only content type handled: data is encoded as the plain text given. */
	public static final String TEXT_TYPE = "TEXT_TYPE";

	/**
	 * Opaque ARGB colours.
	 */
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	private String contents;
	private final BarcodeFormat format;
	private final int dimension;

	/**
	 * @param data      the text to encode
	 * @param bundle    not read; plain text needs no extra data
	 * @param type      the content type; anything but TEXT_TYPE leaves nothing to encode
	 * @param format    a BarcodeFormat name, such as BarcodeFormat.QR_CODE.toString()
	 * @param dimension width and height of the bitmap, in pixels
	 */
	public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
		// Enum.valueOf throws IllegalArgumentException for a name that is no BarcodeFormat
		// constant, and NullPointerException for null.
		this.format = BarcodeFormat.valueOf(format);
		this.dimension = dimension;
		// Null or empty data, or another type, leaves contents null, and encodeAsBitmap then
		// returns null.
		if (TEXT_TYPE.equals(type) && data != null && data.length() > 0) {
			contents = data;
		}
	}

	/**
	 * Returns the code in black on white, or null when there is nothing to encode (for example no
	 * user id is stored).
	 */
	public Bitmap encodeAsBitmap() throws WriterException {
		if (contents == null) {
			return null;
		}
		// The bitmap takes its size from the matrix rather than from dimension, since the writer
		// may return a larger matrix than asked for.
		BitMatrix result = new MultiFormatWriter().encode(contents, format, dimension, dimension);
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		// Rows are laid out one after another, width pixels each, which matches the stride given
		// to setPixels below.
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
