/*
 * Robolectric tests for reading barcodes with the camera. In these tests the camera reads the
 * image file named by the camera.imagem property, so a test writes a Code 128 PNG and points the
 * property at it. The table screen's scan button starts ScanActivity for a result; the test starts
 * that activity itself, brings up its preview surface, waits for it to finish and hands its result
 * back. Other tests cover cancelling a scan and the automatic rescan after each product on a
 * re-created product screen.
 */
package br.com.ixsarix.sagresandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import automacao.ServidorAutomacao;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeituraCodBarrasTest {

	/** The camera stand-in "sees" the image file named by camera.imagem. */
	@After
	public void tearDown() {
		// Clearing the property keeps one test's image path from reaching the next test.
		System.clearProperty("camera.imagem");
	}

	/** Opens RetornarNumMesa (tables 1..50, scan button shown) and presses the scan button. */
	private RetornarNumMesa abrirMesaEScan(IntentForResult[] scan) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RetornarNumMesa.class)
				.putExtra("isMesa", true).putExtra("numMesaInicial", 1).putExtra("numMesaFinal", 50)
				.putExtra("usarCameraLeitorCodBarrasIdent", 1).putExtra("checarStatusPedido", 0);
		RetornarNumMesa mesa = Robolectric.buildActivity(RetornarNumMesa.class, intent).setup().get();
		mesa.findViewById(R.id.botaoTecladoScan).performClick();
		// The started intent goes out through the one-slot array, since the method already returns
		// the screen.
		scan[0] = shadowOf(mesa).getNextStartedActivityForResult();
		assertEquals(ScanActivity.class.getName(), scan[0].intent.getComponent().getClassName());
		return mesa;
	}

	/** Starts ScanActivity with the camera permission and its preview surface created. */
	private ScanActivity abrirScan(Intent intent) {
		// The camera permission is granted before setup, so the activity finds it when it starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
		SurfaceView surface = scan.findViewById(R.id.cameraView);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Each registered callback's surfaceCreated is called by hand, as the platform would once
		// a real preview surface existed.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		return scan;
	}

	@Test
	public void leituraPelaCameraPreencheEDevolveAMesa() throws Exception {
		// The text "12" is encoded into a 300×120 Code 128 bit matrix.
		BitMatrix matriz = new Code128Writer().encode("12", BarcodeFormat.CODE_128, 300, 120);
		File png = File.createTempFile("codbarras", ".png");
		png.deleteOnExit();
		BufferedImage imagem = new BufferedImage(matriz.getWidth(), matriz.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Every set module becomes a black pixel and every other one white.
		for (int y = 0; y < matriz.getHeight(); y++)
			for (int x = 0; x < matriz.getWidth(); x++)
				imagem.setRGB(x, y, matriz.get(x, y) ? 0x000000 : 0xFFFFFF);
		ImageIO.write(imagem, "png", png);
		System.setProperty("camera.imagem", png.getAbsolutePath());

		IntentForResult[] pedido = new IntentForResult[1];
		RetornarNumMesa mesa = abrirMesaEScan(pedido);
		ScanActivity scan = abrirScan(pedido[0].intent);
		// Up to 100 rounds of 50 ms, about 5 seconds, give the reader time to finish; idling the
		// main looper runs whatever it posted.
		for (int i = 0; i < 100 && !scan.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("ScanActivity did not read the barcode", scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

		shadowOf(mesa).receiveResult(pedido[0].intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("12", ((EditText) mesa.findViewById(R.id.editTextNumMesa)).getText().toString());
		assertTrue(mesa.isFinishing());
		// The table screen closes with result code 1 and the scanned number 12 in numMesa.
		assertEquals(1, shadowOf(mesa).getResultCode());
		assertEquals(12, shadowOf(mesa).getResultIntent().getIntExtra("numMesa", -1));
	}

	/** Setting 2 scans again after each product, also on a product screen re-created (a rotation). */
	@Test
	public void leituraAutomaticaSegueAposTelaRecriada() {
		// This test starts its own server and stops it in finally, since the class keeps no server
		// field.
		ServidorAutomacao servidor = Loja.servidor();
		try {
			servidor.configurar("usarCameraLeitorCodBarrasProdutos", "2");
			LancarPedido pedido = Loja.lancarPedido(Loja.pronta(servidor, 2, Loja.TCP, 1), "5");
			IntentForResult inclusao = shadowOf(pedido).getNextStartedActivityForResult();
			IncluirProdutosParaLancamentoComCodigo produtos =
					Robolectric.buildActivity(IncluirProdutosParaLancamentoComCodigo.class, inclusao.intent).setup().recreate().get();
			Loja.teclarNoFoco(produtos, "101\n\n\n");
			// A short idle lets the delayed rescan run after the product is entered.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			assertEquals(ScanActivity.class.getName(),
					shadowOf(produtos).getNextStartedActivityForResult().intent.getComponent().getClassName());

			Telas.clicar(produtos, R.id.botaoTecladoSair);
			shadowOf(pedido).receiveResult(inclusao.intent, shadowOf(produtos).getResultCode(), shadowOf(produtos).getResultIntent());
			Loja.enviar(pedido);
			assertEquals("[Item[101,201,1.0,[],0]]", servidor.itens(5).toString());
		} finally {
			servidor.parar();
		}
	}

	@Test
	public void cancelarNaoAlteraOCampo() {
		// With no image named, the camera reads nothing and only the cancel button ends the scan.
		System.clearProperty("camera.imagem"); // nothing in front of the camera
		IntentForResult[] pedido = new IntentForResult[1];
		RetornarNumMesa mesa = abrirMesaEScan(pedido);
		ScanActivity scan = abrirScan(pedido[0].intent);
		scan.findViewById(R.id.botaoCancelarLeituraCodBarras).performClick();
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());

		shadowOf(mesa).receiveResult(pedido[0].intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", ((EditText) mesa.findViewById(R.id.editTextNumMesa)).getText().toString());
		// After a cancelled scan, the table field stays empty and the table screen stays open.
		assertTrue(!mesa.isFinishing());
	}
}
