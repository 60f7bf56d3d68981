// Stand-in for Google's vision library (com.google.android.gms.vision): no real camera; it "sees" the
// image file named by the system property camera.imagem (unset: nothing) and sends it to the detector every 100 ms.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CameraSource {
	/**
	 * The library follows the camera's frame rate; this stub sends at most ten frames a second.
	 */
	private static final long FRAME_INTERVAL_MS = 100;

	private final Detector<?> detector;
	private Thread frameThread;
	private volatile boolean running;

	private CameraSource(Detector<?> detector) {
		this.detector = detector;
	}

	/** Reads the picture "in front of the camera"; null when there is none or it can't be read. */
	private static Bitmap lerImagem(String path) {
		if (path == null || path.isEmpty())
			return null;
		try (InputStream in = new FileInputStream(path)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				bytes.write(buffer, 0, n);
			return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
		} catch (IOException e) {
			return null;
		}
	}

	/** Starts sending frames to the detector; the preview surface is not drawn on. */
	public synchronized CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
		if (frameThread != null)
			return this;
		running = true;
		frameThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					String path = System.getProperty("camera.imagem");
					Bitmap picture = lerImagem(path);
					if (picture != null && running)
						detector.receiveFrame(new Frame.Builder().setBitmap(picture).build());
					try {
						Thread.sleep(FRAME_INTERVAL_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "CameraSource");
		frameThread.setDaemon(true);
		frameThread.start();
		return this;
	}

	public synchronized void stop() {
		running = false;
		Thread thread = frameThread;
		frameThread = null;
		if (thread != null && thread != Thread.currentThread()) {
			thread.interrupt();
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public void release() {
		stop();
	}

	public static class Builder {
		private final Detector<?> detector;

		/**
		 * Context is unused here.
		 */
		public Builder(Context context, Detector<?> detector) {
			this.detector = detector;
		}

		/** Kept for the real camera; the stand-in has no focus to set. */
		public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
			return this;
		}

		public CameraSource build() {
			return new CameraSource(detector);
		}
	}
}
