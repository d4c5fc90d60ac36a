package com.dorbetec.ende.utils.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Effects for event posters and thumbnails. Both methods leave the input bitmap untouched and
 * return a new one.
 */
public class ImageEffectUtil {

    /** Box blur passes; three passes of a box blur come close to a Gaussian blur. */
    private static final int BLUR_PASSES = 3;

    /**
     * Adds value to the red, green and blue channels of every pixel; a negative value darkens
     * (ThumbnailImageView uses -80). Alpha is kept.
     */
    public static Bitmap setBrightness(Bitmap src, int value) {
        // The result is always ARGB_8888, whatever the source config. ColorMatrix clamps each
        // channel to 0..255, so with -80 a red of 200 becomes 120 and a red of 50 becomes 0.
        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix(new float[] {
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0 });
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(output).drawBitmap(src, 0, 0, paint);
        return output;
    }

    /**
     * Blurs the bitmap; each pixel becomes the mean of its neighbours up to radius pixels away,
     * repeated in rows and columns. A radius below 1 returns an unblurred copy.
     */
    public static Bitmap fastblur(Bitmap sentBitmap, int radius) {
        // Copying leaves sentBitmap untouched, and the copy must be mutable so that setPixels can
        // write back into it.
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Holds the row-blurred image until the column pass reads it.
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        for (int pass = 0; pass < BLUR_PASSES; pass++) {
            // Rows go from pixels into buffer, columns from buffer back into pixels.
            boxBlur(pixels, buffer, w, h, radius, 1, w);
            // Width and height swap here: each column is h pixels long, there are w columns, and a
            // step of w moves down one row.
            boxBlur(buffer, pixels, h, w, radius, w, 1);
        }

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs lines of the image with a running sum. A line has length pixels; line i starts at
     * i * lineStep and its pixels are step apart. Pixels past the ends repeat the edge pixel.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius,
            int step, int lineStep) {
        // For example, radius 2 gives a 5-pixel window. Dividing by it truncates, and each sum
        // stays at most 255 * window.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // The first window reaches past the start, so with radius 2 it counts pixel 0 three
            // times.
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + clamp(i, length) * step];
                // The unsigned shift keeps an alpha of 255 at 255 rather than making it negative.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = ((a / window) << 24) | ((r / window) << 16)
                        | ((g / window) << 8) | (b / window);

                // Slide the window one pixel: add the one entering, drop the one leaving.
                int enter = in[base + clamp(i + radius + 1, length) * step];
                // After this step the sums cover i + 1 - radius to i + 1 + radius, which is the
                // window for the next pixel.
                int leave = in[base + clamp(i - radius, length) * step];
                a += (enter >>> 24) - (leave >>> 24);
                r += ((enter >> 16) & 0xff) - ((leave >> 16) & 0xff);
                g += ((enter >> 8) & 0xff) - ((leave >> 8) & 0xff);
                b += (enter & 0xff) - (leave & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
