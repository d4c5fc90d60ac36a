// Stand-in for zbar: scans an image's luminance bytes with zxing (pure Java) instead of zbar's
// native decoder. zxing reads every pixel, so the density settings change nothing.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.List;

public class ImageScanner {
	private final MultiFormatReader mReader = new MultiFormatReader();
	private List<Symbol> mResults = new ArrayList<Symbol>();

	public void setConfig(int symbology, int config, int value) {
	}

	/**
	 * Returns the number of barcodes found: 0 or 1.
	 */
	public int scanImage(Image image) {
		mResults = new ArrayList<Symbol>();
		byte[] data = image.getData();
		int width = image.getWidth();
		int height = image.getHeight();
		if (data == null || width <= 0 || height <= 0 || data.length < width * height)
			return 0;
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		try {
			String text = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
			mResults.add(new Symbol(text));
		} catch (ReaderException e) {
			// nothing readable in this image
		} finally {
			mReader.reset();
		}
		return mResults.size();
	}

	public SymbolSet getResults() {
		return new SymbolSet(mResults);
	}
}
