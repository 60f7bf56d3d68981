// Stand-in for Google's vision library (com.google.android.gms.vision): decodes each frame for real
// with ZXing (com.google.zxing:core) and returns the barcode found, if any.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Each frame is decoded with ZXing in this stub, giving at most one barcode, always under key 0,
 * unlike the real detector, which can report several barcodes from one frame.
 */
public final class BarcodeDetector extends Detector<Barcode> {
	private final MultiFormatReader reader = new MultiFormatReader();

	private BarcodeDetector() {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	@Override
	public synchronized SparseArray<Barcode> detect(Frame frame) {
		SparseArray<Barcode> barcodes = new SparseArray<Barcode>();
		Bitmap bitmap = frame.getBitmap();
		if (bitmap == null)
			return barcodes;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		try {
			Result result = reader.decodeWithState(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
			Barcode barcode = new Barcode();
			barcode.rawValue = result.getText();
			barcode.displayValue = result.getText();
			barcodes.append(0, barcode);
		} catch (ReaderException e) {
			// Nothing readable in this frame.
		} finally {
			reader.reset();
		}
		return barcodes;
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public BarcodeDetector build() {
			return new BarcodeDetector();
		}
	}
}
