package com.dorbetec.ende.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Bitmap masks for profile pictures and badges.
 */
public class ImageMasker {

	/**
	 * Cuts the largest centred circle out of the bitmap. The result is square, with a side equal
	 * to the shorter side of the input, and transparent outside the circle.
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// Anti-aliasing softens the circle's edge.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		float radius = size / 2f;
		// With SRC_IN, the paint's colour does not matter; only the circle's coverage is kept.
		canvas.drawCircle(radius, radius, radius, paint);

		// Only the pixels inside the circle drawn above keep the picture.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The source crop is the centred square. For example, a 400x300 bitmap gives size 300,
		// left 50 and top 0.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);

		return output;
	}

	/**
	 * Scales the bitmap to the given size. Note the order: height before width. Callers pass the
	 * intrinsic size of a placeholder drawable; when that has no intrinsic size (-1) the bitmap is
	 * returned unscaled.
	 */
	public static Bitmap getResizedBitmap(Bitmap bitmap, int newHeight, int newWidth) {
		if (newHeight <= 0 || newWidth <= 0) {
			return bitmap;
		}
		// createScaledBitmap takes the width first, the reverse of this method's parameter order.
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}
}
