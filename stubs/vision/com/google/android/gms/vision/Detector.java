// Stand-in for Google's vision library (com.google.android.gms.vision): a detector finds items in a
// Frame and passes them, as Detections, to the Processor that the app set on it.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
	private final Object processorLock = new Object();
	private Processor<T> processor;

	/** Finds the items in one frame, keyed by an id. */
	public abstract SparseArray<T> detect(Frame frame);

	public void setProcessor(Processor<T> processor) {
		synchronized (processorLock) {
			if (this.processor != null)
				this.processor.release();
			this.processor = processor;
		}
	}

	/** Called by CameraSource for each frame: detects and hands the result on to the processor. */
	public void receiveFrame(Frame frame) {
		SparseArray<T> items = detect(frame);
		synchronized (processorLock) {
			if (processor != null)
				processor.receiveDetections(new Detections<T>(items));
		}
	}

	public void release() {
		synchronized (processorLock) {
			if (processor != null) {
				processor.release();
				processor = null;
			}
		}
	}

	public interface Processor<T> {
		void release();

		void receiveDetections(Detections<T> detections);
	}

	public static class Detections<T> {
		private final SparseArray<T> detectedItems;

		/**
		 * Unlike the library's Detections, no frame metadata or operational flag is kept.
		 */
		public Detections(SparseArray<T> detectedItems) {
			this.detectedItems = detectedItems;
		}

		public SparseArray<T> getDetectedItems() {
			return detectedItems;
		}
	}
}
