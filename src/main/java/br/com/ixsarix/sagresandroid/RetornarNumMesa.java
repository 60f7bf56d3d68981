/*
 * Collects a table, ticket or card number from the on-screen keypad, the hardware Enter key or a
 * camera barcode read, checks it and hands it back to the calling activity. onCreate reads the
 * configuration from the launching intent's extras and picks one of five layouts. Enter, the back
 * key and a successful scan all lead to SairRetornandoNumMesa, which runs EntradaValida and then
 * either finishes through SairRetornandoIntent or first starts ServerSocket to fetch the order
 * status. That status reply arrives in onActivityResult, which then finishes the same way.
 * EntradaValida fills the shared fields vNumMesa, vEntregarEm, vPedidoIsMesa and
 * vSubIdentificacao, which SairRetornandoIntent packs into the result with code 1.
 */
package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;

public class RetornarNumMesa extends Activity {
	/**
	 * Request codes that onActivityResult uses to tell a camera read from a status-check reply.
	 */
	private static final int ACTIVITY_SCAN_BAR_CODE = 1;
	private static final int ACTIVITY_CHECAR_STATUS_PEDIDO = 13;

	/**
	 * Shared by all instances and created lazily in playTone; it is set back to null once the
	 * delayed release runs, so the next tone builds a new generator.
	 */
	static ToneGenerator toneG = null;
	private Handler mHandlerScanner = null;

	TextView textViewTitulo = null;
	TextView textViewNumMesa = null;
	TextView textViewSubIdentificacao = null;

	EditText editTextNumMesa = null;
	EditText editTextSubIdentificacao = null;

	ImageButton imageButtonScan = null;

	/**
	 * These defaults are replaced in onCreate by the launching intent's extras; vIpServidor
	 * becomes null if the ip extra is absent.
	 */
	private String vIpServidor = "192.168.0.1";
	private int vPortaServidor = 50001;
	private int vSoftwareAutomacao = 1;
	private int vAplicativoComunicacao = 1;
	private boolean vConferir = false;
	private boolean vIsMesa = true;
	private boolean vIsAmbos = false;
	private boolean vPedidoIsMesa = true;
	private int vNumMesaInicial = 1;
	private int vNumMesaFinal = 1;
	private int vNumFichaInicial = 0;
	private int vNumFichaFinal = 0;
	private int vDigitoVerificadorAtId = 0;
	private int vTamTelaX = 0;
	/**
	 * vUsarSubIdentificacao equal to 1 shows the sub-identification field unless an order is being
	 * checked; vUsarDescricaoFicha 1 to 3 picks the wording of labels and messages;
	 * vUsarCameraLeitorCodBarrasIdent 0 hides the scan button and 2 opens the camera on entry.
	 */
	private int vUsarSubIdentificacao = 0;
	private int vUsarDescricaoFicha = 0;
	private int vUsarCameraLeitorCodBarrasIdent = 0;
	private boolean vChecarStatus = false;

	/**
	 * Results of the last EntradaValida run, read by ChecarStatusPedido and SairRetornandoIntent;
	 * vStatusPedido stays -1 unless the server reports a status.
	 */
	int vNumMesa = -1;
	int vEntregarEm = 0;
	String vSubIdentificacao = "";
	/**
	 * Wording inserted into ticket-range and check-digit error messages; onCreate changes it
	 * according to vUsarDescricaoFicha.
	 */
	String vStrLabelAtId = "da Ficha";
	long vStatusPedido = -1;

	/**
	 * Reads the configuration extras, chooses the layout from tamTelaX (1 to 4 pick a variant,
	 * anything else the default) and wires the views and the optional auto-scan.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		vIpServidor 									= intent.getStringExtra("ip");
		vPortaServidor 									= intent.getIntExtra("porta", 50001);
		vSoftwareAutomacao 								= intent.getIntExtra("softwareAutomacao", 1);
		vAplicativoComunicacao 							= intent.getIntExtra("aplicativoComunicacao", 1);
		vConferir 										= intent.getBooleanExtra("conferir", false);
		vIsMesa 										= intent.getBooleanExtra("isMesa", true);
		vIsAmbos 										= intent.getBooleanExtra("isAmbos", false);
		vNumMesaInicial 								= intent.getIntExtra("numMesaInicial", 1);
		vNumMesaFinal 									= intent.getIntExtra("numMesaFinal", 1);
		vNumFichaInicial 								= intent.getIntExtra("numFichaInicial", 0);
		vNumFichaFinal 									= intent.getIntExtra("numFichaFinal", 0);
		vDigitoVerificadorAtId 							= intent.getIntExtra("digitoVerificadorAtId", 0);
		vUsarSubIdentificacao 							= intent.getIntExtra("usarSubIdentificacao", 0);
		vUsarDescricaoFicha 							= intent.getIntExtra("usarDescricaoFicha", 0);
		vUsarCameraLeitorCodBarrasIdent 				= intent.getIntExtra("usarCameraLeitorCodBarrasIdent", 0);
		vChecarStatus 									= (intent.getIntExtra("checarStatusPedido", 0) != 0);
		vTamTelaX 										= intent.getIntExtra("tamTelaX", 0);

		switch(vTamTelaX) {
		case 1:
			setContentView(R.layout.retornarnummesa1);
			break;
		case 2:
			setContentView(R.layout.retornarnummesa2);
			break;
		case 3:
			setContentView(R.layout.retornarnummesa3);
			break;
		case 4:
			setContentView(R.layout.retornarnummesa4);
			break;
		default:
			setContentView(R.layout.retornarnummesa);
			break;
		}

		textViewTitulo = (TextView)findViewById(R.id.textViewTitulo);
		if (vConferir)
			textViewTitulo.setText("Conferir Pedido");

		// Mode 0 keeps the layout's own label and the default vStrLabelAtId; values above 3 show
		// the table wording on the label.
		if (vUsarDescricaoFicha != 0) {
			textViewNumMesa = (TextView)findViewById(R.id.textViewNumMesa);
			String vStrLabelMesa = "Informe o Nº da Mesa: ";
			switch(vUsarDescricaoFicha) {
			case 1:
				vStrLabelMesa = "Informe o Nº do At.Id.: ";
				vStrLabelAtId = "do At.Id.";
				break;
			case 2:
				vStrLabelMesa = "Informe o Nº da Ficha: ";
				vStrLabelAtId = "da Ficha";
				break;
			case 3:
				vStrLabelMesa = "Informe o Nº do Cartão: ";
				vStrLabelAtId = "do Cartão";
				break;
			}
			textViewNumMesa.setText(vStrLabelMesa);
		}

		editTextNumMesa = (EditText)findViewById(R.id.editTextNumMesa);
		editTextNumMesa.requestFocus();
		// The hardware Enter key submits at once, unlike BotaoEnterClick, which first moves focus
		// to the sub-identification field when it exists.
		editTextNumMesa.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_ENTER)) { 
					SairRetornandoNumMesa();
					return true;
				}
				return false;
			}
		});

		// Otherwise the sub-identification field stays null; the keypad handlers, BotaoEnterClick
		// and EntradaValida test for that null.
		if (!vConferir && vUsarSubIdentificacao == 1) {
			textViewSubIdentificacao = (TextView)findViewById(R.id.textViewSubIdentificacao);
			editTextSubIdentificacao = (EditText)findViewById(R.id.editTextSubIdentificacao);
			textViewSubIdentificacao.setVisibility(View.VISIBLE);
			editTextSubIdentificacao.setVisibility(View.VISIBLE);
		}

		imageButtonScan = (ImageButton)findViewById(R.id.botaoTecladoScan);
		if (vUsarCameraLeitorCodBarrasIdent == 0)
			imageButtonScan.setVisibility(View.INVISIBLE);

		// Modo 2: abre a leitura pela câmera automaticamente ao entrar na tela
		if (vUsarCameraLeitorCodBarrasIdent == 2 &&
				mHandlerScanner == null) {
			// Posting with a small delay runs Scan after onCreate returns; calling removeCallbacks
			// first leaves at most one pending scan request.
			mHandlerScanner = new Handler();
			mHandlerScanner.removeCallbacks(mChamarScannerTask);
		    mHandlerScanner.postDelayed(mChamarScannerTask, 10);
		}

		// Keeps the soft keyboard hidden; digits come from the keypad buttons, hardware keys or a
		// scan.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Back goes through the same validation as Enter, so invalid input shows the alert and the
	 * activity stays open; BotaoSairClick is the way to leave without a number.
	 */
	@Override
	public void onBackPressed() {
		SairRetornandoNumMesa();
	}

	/**
	 * Handles the camera read by typing it in and pressing Enter, and handles the status reply by
	 * finishing with whatever status it carried.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		boolean vSucesso;
		long vCodigoRetorno;
		String vMensagemRetorno;

		switch (requestCode) {
		case ACTIVITY_SCAN_BAR_CODE:
			// A cancelled or empty read does nothing and leaves the field as it was.
			if (resultCode == RESULT_OK &&
					intent != null) {
				playTone();
				final Barcode barcode = intent.getParcelableExtra("barcode");
				if (vUsarCameraLeitorCodBarrasIdent == 2)
					Toast.makeText(this, "At.Id.: " + barcode.displayValue.trim() + " lido pela câmera", Toast.LENGTH_SHORT).show();
				// Filling the field and pressing Enter is posted to the field's queue, so it runs
				// after this callback returns; BotaoEnterClick then either submits or moves focus
				// to the sub-identification field if one exists.
				editTextNumMesa.post(new Runnable() {
					@Override
					public void run() {
						editTextNumMesa.setText(barcode.displayValue.trim());
						editTextNumMesa.requestFocus();
						BotaoEnterClick(null);
					}
				});
			}
			break;
		case ACTIVITY_CHECAR_STATUS_PEDIDO:
			// Any failure, or a return code other than 1, leaves the status at -1; the activity
			// finishes with the entered number either way.
			vStatusPedido = -1;
			vSucesso = intent.getBooleanExtra("sucesso", false);
			if (vSucesso) {
				vCodigoRetorno = intent.getLongExtra("codigoRetorno", 0);
				vMensagemRetorno = intent.getStringExtra("mensagemRetorno");
				if (vCodigoRetorno == 1)
					vStatusPedido = intent.getLongExtra("statusPedido", -1);
			}
			SairRetornandoIntent();
			break;
		}
	}

	/**
	 * Plays a 500 ms prompt tone and releases the generator 600 ms later on the main looper, after
	 * the tone has ended; any exception is ignored, so a scan still proceeds without sound.
	 */
	private static void playTone() {
	    try {
	        if (toneG == null)
	            toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
	        toneG.startTone(ToneGenerator.TONE_PROP_PROMPT, 500);

	        Handler handler = new Handler(Looper.getMainLooper());
	        handler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                if (toneG != null) {
	                    toneG.release();
	                    toneG = null;
	                }
	            }
	        }, 600);
	    } catch(Exception ex) {
	    }
	}

	/**
	 * Each keypad button sends a down/up key pair for its key to the sub-identification field when
	 * that field exists and has focus, and to the number field otherwise. The field's own editing
	 * then handles the cursor and deletion.
	 */
	public void Botao0Click(View button) {
		if (editTextSubIdentificacao != null && editTextSubIdentificacao.hasFocus()) {
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0, 0));
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0, 0));
		}
		else {
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0, 0));
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0, 0));
		}
	}

	public void Botao1Click(View button) {
		if (editTextSubIdentificacao != null && editTextSubIdentificacao.hasFocus()) {
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1, 0));
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1, 0));
		}
		else {
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1, 0));
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1, 0));
		}
	}

	public void Botao2Click(View button) {
		if (editTextSubIdentificacao != null && editTextSubIdentificacao.hasFocus()) {
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2, 0));
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2, 0));
		}
		else {
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2, 0));
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2, 0));
		}
	}

	public void Botao3Click(View button) {
		if (editTextSubIdentificacao != null && editTextSubIdentificacao.hasFocus()) {
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3, 0));
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3, 0));
		}
		else {
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3, 0));
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3, 0));
		}
	}

	public void Botao4Click(View button) {
		if (editTextSubIdentificacao != null && editTextSubIdentificacao.hasFocus()) {
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4, 0));
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_4, 0));
		}
		else {
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4, 0));
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_4, 0));
		}
	}

	public void Botao5Click(View button) {
		if (editTextSubIdentificacao != null && editTextSubIdentificacao.hasFocus()) {
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5, 0));
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5, 0));
		}
		else {
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5, 0));
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5, 0));
		}
	}

	public void Botao6Click(View button) {
		if (editTextSubIdentificacao != null && editTextSubIdentificacao.hasFocus()) {
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6, 0));
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_6, 0));
		}
		else {
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6, 0));
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_6, 0));
		}
	}

	public void Botao7Click(View button) {
		if (editTextSubIdentificacao != null && editTextSubIdentificacao.hasFocus()) {
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7, 0));
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7, 0));
		}
		else {
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7, 0));
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7, 0));
		}
	}

	public void Botao8Click(View button) {
		if (editTextSubIdentificacao != null && editTextSubIdentificacao.hasFocus()) {
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8, 0));
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_8, 0));
		}
		else {
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8, 0));
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_8, 0));
		}
	}

	public void Botao9Click(View button) {
		if (editTextSubIdentificacao != null && editTextSubIdentificacao.hasFocus()) {
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9, 0));
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_9, 0));
		}
		else {
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9, 0));
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_9, 0));
		}
	}

	public void BotaoDelClick(View button) {
		if (editTextSubIdentificacao != null && editTextSubIdentificacao.hasFocus()) {
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
		}
		else {
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
		}
	}

	/**
	 * The period separates the number from the 'Entregar Em' value parsed in EntradaValida.
	 */
	public void BotaoPontoClick(View button) {
		if (editTextSubIdentificacao != null && editTextSubIdentificacao.hasFocus()) {
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD, 0));
			editTextSubIdentificacao.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PERIOD, 0));
		}
		else {
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD, 0));
			editTextNumMesa.dispatchKeyEvent(
					new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PERIOD, 0));
		}
	}

	public void BotaoScanClick(View button) {
		Scan();
	}

	/**
	 * Opens ScanActivity with titles and colours; its barcode comes back to onActivityResult under
	 * ACTIVITY_SCAN_BAR_CODE.
	 */
	public void Scan() {
		Intent intent = new Intent(this, ScanActivity.class);
		intent.putExtra("titulo", "Leitura do Nº do Atend.Identificado");
		intent.putExtra("corFundoTitulo", "#007700");
		intent.putExtra("subTitulo", "Posicione o cartão para a leitura pela câmera");
		intent.putExtra("corFundoSubTitulo", "#007700");
		startActivityForResult(intent, ACTIVITY_SCAN_BAR_CODE);
	}

	/**
	 * Leaves without validation and returns -1 as the number under the same result code 1 used for
	 * a valid entry, so only numMesa distinguishes the two.
	 */
	public void BotaoSairClick(View button) {
		Intent intent = new Intent();
		intent.putExtra("numMesa", -1);
		setResult(1, intent);
		this.finish();
	}

	/**
	 * Called by the Enter button and after a scan (with null). With no sub-identification field,
	 * or with that field focused, it submits; otherwise it moves focus to the field, so a second
	 * Enter submits.
	 */
	public void BotaoEnterClick(View button) {
		if (editTextSubIdentificacao == null)
			SairRetornandoNumMesa();

		else if (editTextSubIdentificacao.hasFocus())
			SairRetornandoNumMesa();

		else
			editTextSubIdentificacao.requestFocus();
	}

	/**
	 * Does nothing on invalid input because EntradaValida has already shown the alert; the status
	 * is checked only when enabled and not in checking mode.
	 */
	public void SairRetornandoNumMesa() {
		if (EntradaValida()){
			if (!vConferir && vChecarStatus)
				ChecarStatusPedido();
			else {
				vStatusPedido = -1;
				SairRetornandoIntent();
			}
		}
	}

	/**
	 * Starts ServerSocket with function 13, the server settings and the validated number; the
	 * reply returns to onActivityResult under ACTIVITY_CHECAR_STATUS_PEDIDO, which then finishes
	 * this activity.
	 */
	public void ChecarStatusPedido() {
		Intent intent = new Intent();
		intent.putExtra("funcao", 13);
		intent.putExtra("ip", vIpServidor);
		intent.putExtra("porta", vPortaServidor);
		intent.putExtra("numMesa", vNumMesa);
		intent.putExtra("softwareAutomacao", vSoftwareAutomacao);
		intent.putExtra("aplicativoComunicacao", vAplicativoComunicacao);
		intent.setClass(this, ServerSocket.class);
		startActivityForResult(intent, ACTIVITY_CHECAR_STATUS_PEDIDO);		
	}

	/**
	 * Packs the fields set by EntradaValida, plus the status, into the result and finishes; result
	 * code 1 is also used by BotaoSairClick.
	 */
	public void SairRetornandoIntent() {
		Intent intent = new Intent();
		intent.putExtra("numMesa", vNumMesa);
		intent.putExtra("entregarEm", vEntregarEm);
		intent.putExtra("pedidoIsMesa", vPedidoIsMesa);
		intent.putExtra("subIdentificacao", vSubIdentificacao);
		intent.putExtra("statusPedido", vStatusPedido);
		setResult(1, intent);
		this.finish();
	}

	/**
	 * Maps '1' to '9' to their values; every other character, including '0' and a minus sign,
	 * yields 0.
	 */
	private int RetAlgarismo(char vDigito){
		int vRetorno = 0;

		switch(vDigito) {
		case '1':
			vRetorno = 1;
			break;
		case '2':
			vRetorno = 2;
			break;
		case '3':
			vRetorno = 3;
			break;
		case '4':
			vRetorno = 4;
			break;
		case '5':
			vRetorno = 5;
			break;
		case '6':
			vRetorno = 6;
			break;
		case '7':
			vRetorno = 7;
			break;
		case '8':
			vRetorno = 8;
			break;
		case '9':
			vRetorno = 9;
			break;

		}
		return vRetorno;
	}

	// Dígito módulo 11: pesos de 2 a 9 aplicados da direita para a esquerda
	private char RetDigito(String vStr){
		// For "123": 3×2 + 2×3 + 1×4 = 16, then 16×10 = 160 and 160 % 11 = 6, so the digit is '6'.
		// A remainder of 10 becomes '0', so the result is always a single digit character.
		int vValor = 0, vPeso = 2, vValor1 = 0;
		char vRetorno = '0';

		for (int auxCont = vStr.length() - 1; auxCont >= 0; auxCont--){
			vValor = vValor + (RetAlgarismo(vStr.charAt(auxCont)) * vPeso);
			vPeso++;

			if (vPeso > 9) vPeso = 2;	  
		}

		vValor1 = vValor * 10;
		vValor1 = vValor1 % 11;

		switch(vValor1) {
		case 0:
			vRetorno = '0';
			break;
		case 1:
			vRetorno = '1';
			break;
		case 2:
			vRetorno = '2';
			break;
		case 3:
			vRetorno = '3';
			break;
		case 4:
			vRetorno = '4';
			break;
		case 5:
			vRetorno = '5';
			break;
		case 6:
			vRetorno = '6';
			break;
		case 7:
			vRetorno = '7';
			break;
		case 8:
			vRetorno = '8';
			break;
		case 9:
			vRetorno = '9';
			break;
		case 10:
			vRetorno = '0';
			break;
		}
		return vRetorno;
	}

	/**
	 * Builds vNumDigitos check digits, each computed over the string with the earlier digits
	 * appended. For "123" and 2 digits, the first digit is '6'; then over "1236": 6×2 + 3×3 + 2×4
	 * + 1×5 = 34, and 340 % 11 = 10 gives '0', so the result is "60".
	 */
	private String RetDigitoVerificadorMod11(String vStr, int vNumDigitos){
		String vRetorno = "";

		for (int cont = 1; cont <= vNumDigitos; cont++){
			vRetorno = vRetorno + RetDigito(vStr);
			vStr = vStr + vRetorno;
		}

		return vRetorno;
	}

	/**
	 * Splits the decimal text of vNumMesa into a body and its last vNumDigitos characters, then
	 * compares those characters with the digits computed from the body. Thus 1236 passes with one
	 * digit and 12360 with two. A number with no more characters than vNumDigitos fails.
	 */
	public boolean IsNumeroValidoMod11(int vNumDigitos){
		String vStr = String.valueOf(vNumMesa);
		boolean vRetorno = false;
		String vAuxStr1 = "", vAuxStr2 = "";

		if(vStr.length() > vNumDigitos){
			vAuxStr1 = vStr.substring(0, vStr.length() - vNumDigitos);
			vAuxStr2 = vStr.substring(vStr.length() - vNumDigitos);
			vRetorno = vAuxStr2.contentEquals(RetDigitoVerificadorMod11(vAuxStr1, vNumDigitos));
		}

		return vRetorno;
	}

	/**
	 * Check digits are required only for numbers inside the ticket range and only in mode 1 or 2;
	 * any other mode, or a number outside the range, passes.
	 */
	private boolean DigitoVerificadorValido() {
		boolean result = true;

		if (vNumMesa >= vNumFichaInicial &&
				vNumMesa <= vNumFichaFinal) {
			switch (vDigitoVerificadorAtId) {
			case 1:
				result = IsNumeroValidoMod11(1);
				break;
			case 2:
				result = IsNumeroValidoMod11(2);
				break;
			}
		}

		return result;
	}

	/**
	 * Parses the number field as number[.deliverTo]: "15.7" gives vNumMesa 15 and vEntregarEm 7,
	 * "15" gives 0 for the latter, and "15." fails because the empty text after the point does not
	 * parse. It then checks the ranges and check digits, records the sub-identification and, on
	 * any failure, shows one alert with the message of the first failing check.
	 */
	private boolean EntradaValida() {
		String vStr = editTextNumMesa.getText().toString().trim();
		String vStrErro = "";
		String vStrEntregarEm;

		// Only the first point splits; "15.7.2" leaves "7.2" after it, which fails to parse.
		int vPosicao = vStr.indexOf(".");
		if (vPosicao == -1)
			vStrEntregarEm = "0";
		else {
			vStrEntregarEm = vStr.substring(vPosicao + 1);
			vStr = vStr.substring(0, vPosicao);
		}

		boolean result = true;
		try {
			vEntregarEm = Integer.parseInt(vStrEntregarEm);
		} catch(Exception ex) {
			result = false;
			vEntregarEm = 0;
			vStrErro = "O campo 'Entregar Em', que fica após o ponto, possui um valor inválido!";
		}

		if (result) {
			try {
				vNumMesa = Integer.parseInt(vStr);
				// When both kinds are accepted, the table range is tried first, so a number inside
				// both ranges counts as a table.
				if (vIsAmbos) {
					if (vNumMesa >= vNumMesaInicial &&
							vNumMesa <= vNumMesaFinal)
						vPedidoIsMesa = true;
					else if (vNumMesa >= vNumFichaInicial &&
							vNumMesa <= vNumFichaFinal)
						vPedidoIsMesa = false;
					else {
						result = false;
						vStrErro = "O número da mesa deve ser um valor entre " + vNumMesaInicial + " e " + vNumMesaFinal + 
								" ou entre " + vNumFichaInicial + " e " + vNumFichaFinal + "!";
					}
				} else {
					// Here vPedidoIsMesa is set before the range check, and a number out of range
					// keeps its parsed value in vNumMesa; only a parse failure resets it to -1.
					if (vIsMesa) {
						vPedidoIsMesa = true;
						if (vNumMesa < vNumMesaInicial ||
								vNumMesa > vNumMesaFinal) {
							result = false;
							vStrErro = "O número da mesa deve ser um valor entre " + vNumMesaInicial + " e " + vNumMesaFinal + "!";
						}
					} else {
						vPedidoIsMesa = false;
						if (vNumMesa < vNumFichaInicial || vNumMesa > vNumFichaFinal) {
							result = false;
							vStrErro = "O número " + vStrLabelAtId + " deve ser um valor entre " + vNumFichaInicial + " e " + vNumFichaFinal + "!";
						}
					}
				}
			} catch(Exception ex) {
				result = false;
				vNumMesa = -1;
				// The message wording follows vUsarDescricaoFicha, with table wording for 0 and
				// for unknown values.
				switch (vUsarDescricaoFicha) {
				case 0:
					vStrErro = "O campo 'Nº da Mesa' possui um valor inválido!";
					break;
				case 1:
					vStrErro = "O campo 'Nº do At.Id.' possui um valor inválido!";
					break;
				case 2:
					vStrErro = "O campo 'Nº da Ficha' possui um valor inválido!";
					break;
				case 3:
					vStrErro = "O campo 'Nº do Cartão' possui um valor inválido!";
					break;
				default:
					vStrErro = "O campo 'Nº da Mesa' possui um valor inválido!";
				}
			}
		}

		if (result && !DigitoVerificadorValido()) {
			result = false;
			vStrErro = "O campo 'Nº " + vStrLabelAtId + "' possui um digito verificador inválido!";
		}

		// The sub-identification is read only after the number passes, and it may be empty.
		if (result) {
			if (editTextSubIdentificacao == null)
				vSubIdentificacao = "";
			else
				vSubIdentificacao = editTextSubIdentificacao.getText().toString().trim();
		}

		// The dialog does not block, so the method returns false at once and the activity stays
		// open with focus back on the number field.
		if (!result) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			alertDialog.setTitle("Alerta");
			alertDialog.setMessage(vStrErro);
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();

			editTextNumMesa.requestFocus();
		}

		return result;
	}

	/**
	 * Runs from the delayed post in onCreate; removing its own callbacks drops any duplicate
	 * pending post before the camera opens.
	 */
	private Runnable mChamarScannerTask = new Runnable() {
		@Override
		public void run() {
			mHandlerScanner.removeCallbacks(mChamarScannerTask);
			Scan();
		}
	};
}
