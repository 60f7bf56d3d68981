/*
 * Shows a camera preview on a SurfaceView, feeds its frames to a barcode detector and finishes
 * with the first barcode found. onCreate wires three pieces: the detector's processor, which hands
 * a detection to the UI thread; the surface callback, which starts and stops the CameraSource
 * along with the surface; and the run-time permission request. IniciarCamera is reached both from
 * surfaceCreated and from the permission result, and starts the camera only when both the surface
 * and the permission are there. The flags cameraIniciada and vLido are shared by all these paths,
 * so the camera starts at most once and never restarts after the activity has decided to leave.
 */
package br.com.ixsarix.sagresandroid;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * Reads a barcode with the camera. Receives the String extras titulo, corFundoTitulo, subTitulo
 * and corFundoSubTitulo ("#RRGGBB"), and returns the first barcode read as the Parcelable extra
 * "barcode" with RESULT_OK. Cancel or Back return RESULT_CANCELED.
 */
public class ScanActivity extends Activity {
	private static final int REQUEST_CAMERA_PERMISSION = 1;

	SurfaceView cameraView = null;
	TextView textViewTitulo = null;
	TextView textViewSubTitulo = null;

	private BarcodeDetector barcodeDetector = null;
	private CameraSource cameraSource = null;
	private SurfaceHolder surfaceHolder = null;
	/**
	 * True only between a successful cameraSource.start and the next PararCamera, so start and
	 * stop are never repeated.
	 */
	private boolean cameraIniciada = false;
	/**
	 * Set on every exit path (barcode or cancel); once set, IniciarCamera refuses to start and
	 * later detections are dropped.
	 */
	private boolean vLido = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);

		Intent intent = getIntent();

		textViewTitulo = (TextView)findViewById(R.id.textViewTitulo);
		textViewSubTitulo = (TextView)findViewById(R.id.textViewSubTitulo);
		MostrarTexto(textViewTitulo, intent.getStringExtra("titulo"), intent.getStringExtra("corFundoTitulo"));
		MostrarTexto(textViewSubTitulo, intent.getStringExtra("subTitulo"), intent.getStringExtra("corFundoSubTitulo"));

		// Canceled is the default, so any way out that never reaches SairRetornandoBarcode, such
		// as the system finishing the activity, reports no barcode.
		setResult(RESULT_CANCELED);

		barcodeDetector = new BarcodeDetector.Builder(this).build();
		barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
			@Override
			public void release() {
			}

			// Runs on the camera's thread; the result is handed to the UI thread.
			@Override
			public void receiveDetections(Detector.Detections<Barcode> detections) {
				SparseArray<Barcode> barcodes = detections.getDetectedItems();
				if (barcodes != null && barcodes.size() > 0) {
					// Takes the value at index 0 of the SparseArray, which is not necessarily the
					// detection with key 0.
					final Barcode barcode = barcodes.valueAt(0);
					if (barcode != null && barcode.displayValue != null) {
						// Several frames can post runnables before finish takes effect; the vLido
						// check in SairRetornandoBarcode keeps only the first.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SairRetornandoBarcode(barcode);
							}
						});
					}
				}
			}
		});

		cameraSource = new CameraSource.Builder(this, barcodeDetector)
				.setAutoFocusEnabled(true)
				.build();

		cameraView = (SurfaceView)findViewById(R.id.cameraView);
		cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Kept so that a permission granted after the surface exists can still start the
				// camera from onRequestPermissionsResult.
				surfaceHolder = holder;
				IniciarCamera();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Cleared before stopping so a late IniciarCamera call cannot start on a destroyed
				// surface.
				surfaceHolder = null;
				PararCamera();
			}
		});

		// From API 23 on the CAMERA permission is granted at run time; the camera starts once it is.
		if (!PermissaoCameraConcedida() && Build.VERSION.SDK_INT >= 23)
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
	}

	/**
	 * A null text or colour leaves the layout's value; the colour must be a form Color.parseColor
	 * accepts, e.g. "#FF0000".
	 */
	private void MostrarTexto(TextView textView, String vTexto, String vCorFundo) {
		if (textView == null)
			return;
		if (vTexto != null)
			textView.setText(vTexto);
		if (vCorFundo != null) {
			try {
				textView.setBackgroundColor(Color.parseColor(vCorFundo));
			} catch (IllegalArgumentException ex) {
				// An invalid colour keeps the layout's background.
			}
		}
	}

	private boolean PermissaoCameraConcedida() {
		// Below API 23 permissions are granted at install, so the check always passes there.
		if (Build.VERSION.SDK_INT < 23)
			return true;
		return checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_CAMERA_PERMISSION)
			return;
		// An empty grantResults, as from an interrupted request, counts as a refusal and leaves
		// with RESULT_CANCELED.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			IniciarCamera();
		else {
			Toast.makeText(this, "Sem permissão para usar a câmera", Toast.LENGTH_SHORT).show();
			SairCancelando();
		}
	}

	/** Starts the camera when both the preview surface and the permission are there. */
	private void IniciarCamera() {
		if (cameraIniciada || vLido || surfaceHolder == null || cameraSource == null || !PermissaoCameraConcedida())
			return;
		try {
			// On either exception cameraIniciada stays false, so a later surfaceCreated or
			// permission result can try again; the activity stays open and only shows a toast.
			cameraSource.start(surfaceHolder);
			cameraIniciada = true;
		} catch (IOException ex) {
			Toast.makeText(this, "Não foi possível abrir a câmera", Toast.LENGTH_SHORT).show();
		} catch (SecurityException ex) {
			Toast.makeText(this, "Sem permissão para usar a câmera", Toast.LENGTH_SHORT).show();
		}
	}

	private void PararCamera() {
		// Guarded by cameraIniciada so it can be called repeatedly from surfaceDestroyed, the exit
		// methods and onDestroy.
		if (cameraSource != null && cameraIniciada) {
			cameraSource.stop();
			cameraIniciada = false;
		}
	}

	/** Only the first barcode read is returned; later detections are ignored. */
	private void SairRetornandoBarcode(Barcode barcode) {
		// vLido is also set by SairCancelando, so a detection queued after Cancel or Back cannot
		// replace the canceled result.
		if (vLido || isFinishing())
			return;
		vLido = true;
		PararCamera();
		Intent intent = new Intent();
		intent.putExtra("barcode", barcode);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void SairCancelando() {
		// Setting vLido here also stops a permission result arriving afterwards from starting the
		// camera.
		vLido = true;
		PararCamera();
		setResult(RESULT_CANCELED);
		finish();
	}

	public void BotaoCancelarLeituraCodBarrasClick(View button) {
		SairCancelando();
	}

	@Override
	public void onBackPressed() {
		SairCancelando();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopped before release; nulling the fields makes IniciarCamera and a second onDestroy do
		// nothing afterwards.
		PararCamera();
		if (cameraSource != null) {
			cameraSource.release();
			cameraSource = null;
		}
		if (barcodeDetector != null) {
			barcodeDetector.release();
			barcodeDetector = null;
		}
	}
}
