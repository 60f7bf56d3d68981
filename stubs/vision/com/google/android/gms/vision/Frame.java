// Stand-in for Google's vision library (com.google.android.gms.vision): one picture from the camera,
// held as a Bitmap, that CameraSource hands to a Detector.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
	private Bitmap bitmap;

	private Frame() {
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public static class Builder {
		private final Frame frame = new Frame();

		public Builder setBitmap(Bitmap image) {
			frame.bitmap = image;
			return this;
		}

		/**
		 * Builds with no bitmap set; the library throws.
		 */
		public Frame build() {
			return frame;
		}
	}
}
