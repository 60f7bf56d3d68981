/*
 * Collects a table or identified-service number and a head count, validates them, and returns them
 * to the calling activity. onCreate reads the accepted number ranges and display options from
 * intent extras, picks a layout, and can launch the camera scanner on its own. The on-screen
 * keypad sends key events to whichever of the two fields has focus. Enter first moves focus from
 * the number field to the head-count field; a second Enter (or Back) calls SairRetornandoNumMesa.
 * That method finishes only when EntradaValida accepts the input, and EntradaValida leaves its
 * parsed values in the shared v* fields that are then put into the result intent.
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

public class RetornarNumMesaFechamento extends Activity {

	/**
	 * Request code passed to startActivityForResult in Scan and checked in onActivityResult to
	 * recognise the scanner's reply.
	 */
	private static final int ACTIVITY_SCAN_BAR_CODE = 1;
	/**
	 * Static, so one generator is shared by all instances; playTone creates it lazily and a
	 * delayed task releases it and sets it back to null.
	 */
	static ToneGenerator toneG = null;
	/**
	 * Created only in scanner mode 2, where it posts mChamarScannerTask once from onCreate.
	 */
	private Handler mHandlerScanner = null; 

	TextView textViewNumMesa = null;
	EditText editTextNumMesa = null;
	EditText editTextNumPessoas = null;
	ImageButton imageButtonScan = null;
	/**
	 * vIsMesa and vIsAmbos decide which range EntradaValida accepts; vIsAmbos takes precedence,
	 * and vPedidoIsMesa is the output saying which range matched.
	 */
	private boolean vIsMesa = true;
	private boolean vIsAmbos = false;
	private boolean vPedidoIsMesa = true;
	/**
	 * Inclusive bounds: a number n is a table when vNumMesaInicial <= n <= vNumMesaFinal, and the
	 * ficha bounds below work the same way.
	 */
	private int vNumMesaInicial = 1;
	private int vNumMesaFinal = 1;
	private int vNumFichaInicial = 0;
	private int vNumFichaFinal = 0;
	/**
	 * 1 or 2 selects how many trailing check digits numbers in the ficha range must carry; any
	 * other value skips the check.
	 */
	private int vDigitoVerificadorAtId = 0;
	private int vTamTelaX = 0;
	private int vUsarDescricaoFicha = 0;
	/**
	 * 0 hides the scan button, 2 also starts the scanner automatically on open, and other values
	 * only show the button.
	 */
	private int vUsarCameraLeitorCodBarrasIdent = 0;
	/**
	 * vNumMesa, vEntregarEm and vNumPessoas are written by EntradaValida and read when the result
	 * is built; -1 marks a number that failed to parse.
	 */
	int vNumMesa = -1;
	int vEntregarEm = 0;
	int vNumPessoas = 1;
	/**
	 * Label fragment spliced into error messages; the default matches case 2 of
	 * vUsarDescricaoFicha.
	 */
	String vStrLabelAtId = "da Ficha";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Each extra falls back to the shown default when the caller omits it, e.g. a missing
		// range gives table range 1 to 1 and ficha range 0 to 0.
		vIsMesa = intent.getBooleanExtra("isMesa", true);
		vIsAmbos = intent.getBooleanExtra("isAmbos", false);
		vNumMesaInicial = intent.getIntExtra("numMesaInicial", 1);
		vNumMesaFinal = intent.getIntExtra("numMesaFinal", 1);
		vNumFichaInicial = intent.getIntExtra("numFichaInicial", 0);
		vNumFichaFinal = intent.getIntExtra("numFichaFinal", 0);
		vDigitoVerificadorAtId = intent.getIntExtra("digitoVerificadorAtId", 0);
		vUsarCameraLeitorCodBarrasIdent = intent.getIntExtra("usarCameraLeitorCodBarrasIdent", 0);
		vTamTelaX = intent.getIntExtra("tamTelaX", 0);
		vUsarDescricaoFicha = intent.getIntExtra("usarDescricaoFicha", 0);

		// Values 1 to 4 select size-specific layouts; any other value, including the default 0,
		// uses the base layout.
		switch (vTamTelaX){
			case 1: setContentView(R.layout.retornarnummesafechamento1); break;
			case 2: setContentView(R.layout.retornarnummesafechamento2); break;
			case 3: setContentView(R.layout.retornarnummesafechamento3); break;
			case 4: setContentView(R.layout.retornarnummesafechamento4); break;
			default: setContentView(R.layout.retornarnummesafechamento);
		}

		// With 0 the layout's own label text is kept; a value outside 1 to 3 sets the table
		// wording and leaves vStrLabelAtId at its default.
		if (vUsarDescricaoFicha != 0){
			textViewNumMesa = (TextView) findViewById(R.id.textViewNumMesa);
			String vStrLabelMesa = "Informe o Nº da Mesa: ";
			switch (vUsarDescricaoFicha){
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

        editTextNumMesa = (EditText) findViewById(R.id.editTextNumMesa);
        // Focus starts on the number field, so keypad presses go there until Enter moves focus to
        // the head-count field.
        editTextNumMesa.requestFocus();
        
        editTextNumPessoas = (EditText) findViewById(R.id.editTextNumPessoas);

        imageButtonScan = (ImageButton) findViewById(R.id.botaoTecladoScan);
        // INVISIBLE hides the button but keeps its space in the layout.
        if (vUsarCameraLeitorCodBarrasIdent == 0){
        	imageButtonScan.setVisibility(View.INVISIBLE);
        }

		if (vUsarCameraLeitorCodBarrasIdent == 2){
			if (mHandlerScanner == null) {
				mHandlerScanner = new Handler();
				mHandlerScanner.removeCallbacks(mChamarScannerTask);
				// Posting defers the scanner launch until after onCreate has returned, instead of
				// starting another activity mid-setup.
				mHandlerScanner.postDelayed(mChamarScannerTask, 10);
			}
		}

		// Keeps the system keyboard hidden, because input comes from the on-screen keypad buttons.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
	}


    @Override
	public void onBackPressed() {
		
		// Back does not cancel: it tries the validated return, so with bad input the alert appears
		// and the screen stays open.
		SairRetornandoNumMesa();
    }


	/**
	 * Removes any other pending copy of itself before opening the scanner, so the automatic scan
	 * runs once per post.
	 */
	private Runnable mChamarScannerTask = new Runnable() {
		@Override
		public void run() {
			mHandlerScanner.removeCallbacks(mChamarScannerTask);
			Scan();
		}
	};


	@Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // Only a successful reply with data is handled; a cancelled scan leaves the fields as they
        // were.
        if (requestCode == ACTIVITY_SCAN_BAR_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {

                	playTone();
                	final Barcode barcode = data.getParcelableExtra("barcode");
                	
                	if (vUsarCameraLeitorCodBarrasIdent == 2){
                		Toast.makeText(this,
                            "At.Id.: "
                            + barcode.displayValue.trim()
                            + " lido pela câmera",
                            Toast.LENGTH_SHORT).show();
                	}
                	
                	// Posted to the field so it runs on the UI thread. The number field is focused
                	// before BotaoEnterClick(null), so that call moves focus to the head-count
                	// field instead of submitting.
                	editTextNumMesa.post(new Runnable() {
                	       public void run() {
                	    	   editTextNumMesa.setText(barcode.displayValue.trim());
                    		   editTextNumMesa.requestFocus();
                    		   BotaoEnterClick(null);
                	       }
                	});
                	
                }
            }
        }
    }
	
	/**
	 * Plays a 500 ms prompt tone and releases the generator 600 ms later on the main looper. Any
	 * exception is swallowed, so a device that cannot create the tone just stays silent.
	 */
	private static void playTone() {
		try {
			if (toneG == null){
				toneG = new ToneGenerator( AudioManager.STREAM_MUSIC, 100 );
			}
		    toneG.startTone(ToneGenerator.TONE_PROP_PROMPT, 500); 
		    Handler handler = new Handler(Looper.getMainLooper());
		    handler.postDelayed(new Runnable() { 
				@Override
		        public void run() {
		    		if (toneG != null){
		                toneG.release(); 
		                toneG = null;
		    		}
		        }
		    }, 600);
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Each keypad button sends a down/up key pair to the head-count field if it has focus,
	 * otherwise to the number field. This lets the EditText apply the key at its cursor as if
	 * typed; Botao1Click to Botao9Click repeat the pattern with their own key codes.
	 */
	public void Botao0Click(View botao) {
        if(editTextNumPessoas.hasFocus()) {
        	editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0, 0));
            editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0, 0));
        } else {
        	editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0, 0));
            editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0, 0));
        }
    }
	
	public void Botao1Click(View botao) {
        if(editTextNumPessoas.hasFocus()) {
        	editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1, 0));
            editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1, 0));
        } else {
        	editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1, 0));
            editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1, 0));
        }        
    }
	
	public void Botao2Click(View botao) {
        if(editTextNumPessoas.hasFocus()) {
        	editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2, 0));
            editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2, 0));
        } else {
        	editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2, 0));
            editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2, 0));
        }        
    }
	
	public void Botao3Click(View botao) {
        if(editTextNumPessoas.hasFocus()) {
        	editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3, 0));
            editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3, 0));
        } else {
        	editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3, 0));
            editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3, 0));
        }        
    }
	
	public void Botao4Click(View botao) {
        if(editTextNumPessoas.hasFocus()) {
        	editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4, 0));
            editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_4, 0));
        } else {
        	editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4, 0));
            editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_4, 0));
        }        
    }
	
	public void Botao5Click(View botao) {
        if(editTextNumPessoas.hasFocus()) {
        	editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5, 0));
            editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5, 0));
        } else {
        	editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5, 0));
            editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5, 0));
        }        
    }
	
	public void Botao6Click(View botao) {
        if(editTextNumPessoas.hasFocus()) {
        	editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6, 0));
            editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_6, 0));
        } else {
        	editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6, 0));
            editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_6, 0));
        }        
    }
	
	public void Botao7Click(View botao) {
        if(editTextNumPessoas.hasFocus()) {
        	editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7, 0));
            editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7, 0));
        } else {
        	editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7, 0));
            editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7, 0));
        }        
    }
	
	public void Botao8Click(View botao) {
        if(editTextNumPessoas.hasFocus()) {
        	editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8, 0));
            editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_8, 0));
        } else {
        	editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8, 0));
            editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_8, 0));
        }        
    }
	
	public void Botao9Click(View botao) {
        if(editTextNumPessoas.hasFocus()) {
        	editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9, 0));
            editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_9, 0));
        } else {
        	editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9, 0));
            editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_9, 0));
        }        
    }
	
	/**
	 * Sends a backspace key pair, deleting the character before the cursor in the focused field.
	 */
	public void BotaoDelClick(View botao) {
        if(editTextNumPessoas.hasFocus()) {
        	editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
            editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
        } else {
        	editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
            editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
        }        
    }

	/**
	 * In the number field the period separates the table number from the 'entregar em' suffix that
	 * EntradaValida splits off; in the head-count field it makes the count fail to parse.
	 */
	public void BotaoPontoClick(View botao) {
        if(editTextNumPessoas.hasFocus()) {
        	editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD, 0));
            editTextNumPessoas.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PERIOD, 0));
        } else {
        	editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD, 0));
            editTextNumMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PERIOD, 0));
        }        
    }
		

	public void BotaoScanClick(View botao) {

		Scan();
	}


	/**
	 * Opens ScanActivity with title and colour extras; the decoded value comes back through
	 * onActivityResult under ACTIVITY_SCAN_BAR_CODE.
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
	 * Cancel uses the same RESULT_FIRST_USER code as a valid return, so the caller can tell them
	 * apart only by numMesa being -1.
	 */
	public void BotaoSairClick(View botao) {

		Intent result = new Intent();
		result.putExtra("numMesa", -1);
		setResult(Activity.RESULT_FIRST_USER, result);
		finish();
    }

	/**
	 * Two-step Enter: from the number field it moves to the head-count field, and from the
	 * head-count field it submits.
	 */
	public void BotaoEnterClick(View botao) {

    	if(editTextNumPessoas.hasFocus()) {
    		SairRetornandoNumMesa();
    	} else {
    		editTextNumPessoas.requestFocus();
    	}        
    }
	

	/**
	 * The result is set only after EntradaValida passes; otherwise EntradaValida has already shown
	 * the alert and the activity stays open.
	 */
	public void SairRetornandoNumMesa() {

		if (EntradaValida()){
			Intent result = new Intent();
			result.putExtra("numMesa", vNumMesa);
			result.putExtra("entregarEm", vEntregarEm);
			result.putExtra("numPessoas", vNumPessoas);
			result.putExtra("pedidoIsMesa", vPedidoIsMesa);
			setResult(Activity.RESULT_FIRST_USER, result);
			finish();
		}
	}

	/**
	 * Maps '1' to '9' to their values; '0' and any other character give 0.
	 */
	private int RetAlgarismo(char vDigito){
		int vRetorno = 0;
		switch (vDigito){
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
	
	/**
	 * Weighted mod-11 digit: weights 2 to 9 go right to left and wrap back to 2 after 9. The sum
	 * is multiplied by 10 and reduced mod 11, and a result of 10 maps to '0'. Example "123": 3*2 +
	 * 2*3 + 1*4 = 14, 140 % 11 = 8, giving '8'.
	 */
	private char RetDigito(String vStr){
		int vValor = 0;
		int vPeso = 2;
		char vRetorno = '0';
		for (int auxCont = (vStr.length() - 1); auxCont>= 0; auxCont--){
			vValor += RetAlgarismo(vStr.charAt(auxCont)) * vPeso;
			vPeso = vPeso + 1;
			if (vPeso > 9){ vPeso = 2; }
		}
		// Multiplying by 10 mod 11 equals 11 minus (sum mod 11), taken mod 11: for 14, 14 % 11 = 3
		// and 11 - 3 = 8.
		vValor = vValor * 10;
		vValor = (vValor % 11);
		switch (vValor){
		case 0: case 10:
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
		}		
		return vRetorno;
	}


	/**
	 * Each further digit is computed over the base with the earlier digits appended. For "123"
	 * with 2 digits, the first is '8', then "1238" gives 8*2 + 3*3 + 2*4 + 1*5 = 38, 380 % 11 = 6,
	 * so the result is "86".
	 */
	private String RetDigitoVerificadorMod11(String vStr, int vNumDigitos){
		String vRetorno = "";
		for (int cont = 1; cont <= vNumDigitos; cont++){
			vRetorno = vRetorno + RetDigito(vStr);
			vStr = vStr + vRetorno;
		}
		return  vRetorno;   
	}
	

    
	/**
	 * Splits the decimal form of vNumMesa into a base and its last vNumDigitos characters, then
	 * compares those with the digits computed from the base. Example: 1238 with 1 digit gives base
	 * "123" and check "8", which matches. A number with no more characters than vNumDigitos is
	 * always invalid.
	 */
	public boolean IsNumeroValidoMod11(int vNumDigitos){
		
		String vStr = String.valueOf(vNumMesa);
		String vAuxStr1;
		String vAuxStr2;
		boolean vRetorno = false;	
		
		if (vStr.length() > vNumDigitos){
			vAuxStr1 = vStr.substring(0, vStr.length()-vNumDigitos);			
			vAuxStr2 = vStr.substring((vStr.length() - vNumDigitos));
			
			vRetorno = vAuxStr2.contentEquals(RetDigitoVerificadorMod11(vAuxStr1, vNumDigitos));
		}
		
		return vRetorno;
	}

	
	
	
	/**
	 * Only numbers inside the ficha range are checked; anything else, such as a table number
	 * outside that range, passes.
	 */
	private boolean DigitoVerificadorValido(){
		boolean result = true;

		if ((vNumMesa >= vNumFichaInicial) && (vNumMesa <= vNumFichaFinal)){

			switch (vDigitoVerificadorAtId){
				case 1:
					result = IsNumeroValidoMod11(1);
					break;
				case 2:
					result = IsNumeroValidoMod11(2);
					break;
				default:
					// não efetua a validação
			}
		}
		
		return result;
	}


	
	/**
	 * Validates in order: suffix, number and range, check digit, then head count. Each step runs
	 * only if the earlier ones passed, so the message shown is from the first failure.
	 */
	private boolean EntradaValida() {

		boolean result = true;
		boolean vErroNumPessoas = false;
		String vStr = editTextNumMesa.getText().toString().trim();

		String vStrEntregarEm = "";
		String vStrErro = "";
		// The first period splits the text: "12.3" gives number 12 and 'entregar em' 3. "12."
		// leaves an empty suffix and "12.3.4" leaves "3.4", so both fail the suffix parse.
		int vPosicao = vStr.indexOf(".");

		if (vPosicao == -1) {
			vStrEntregarEm = "0";
		} else {
			vStrEntregarEm = vStr.substring(vPosicao + 1);
			vStr = vStr.substring(0, vPosicao);
		}

		try {
			vEntregarEm = Integer.parseInt(vStrEntregarEm);
		} catch (Exception e) {
			result = false;
			vEntregarEm = 0;
			vStrErro = "O campo 'Entregar Em', que fica após o ponto, possui um valor inválido!";
		}

		if (result == true) {

			try {
				vNumMesa = Integer.parseInt(vStr);

				// In combined mode the table range is tested first, so a number inside both ranges
				// counts as a table.
				if (vIsAmbos) {

					if ((vNumMesa >= vNumMesaInicial) && (vNumMesa <= vNumMesaFinal)) {
						vPedidoIsMesa = true;
					} else if ((vNumMesa >= vNumFichaInicial) && (vNumMesa <= vNumFichaFinal)) {
						vPedidoIsMesa = false;
					} else {
						result = false;
						vStrErro = "O número da mesa deve ser um valor entre " + vNumMesaInicial + " e "
								+ vNumMesaFinal + " ou entre " + vNumFichaInicial + " e " + vNumFichaFinal + "!";
					}
				} else {
					if (vIsMesa) {
						vPedidoIsMesa = true;
						if ((vNumMesa < vNumMesaInicial) || (vNumMesa > vNumMesaFinal)) {
							result = false;
							vStrErro = "O número da mesa deve ser um valor entre " + vNumMesaInicial + " e "
									+ vNumMesaFinal + "!";
						}
					} else {
						vPedidoIsMesa = false;
						if ((vNumMesa < vNumFichaInicial) || (vNumMesa > vNumFichaFinal)) {
							result = false;
							vStrErro = "O número " + vStrLabelAtId + " deve ser um valor entre " + vNumFichaInicial
									+ " e " + vNumFichaFinal + "!";
						}
					}
				}

			} catch (Exception e) {
				// Parse failure also covers an empty field or one made only of a period, since the
				// part before the period is then empty.
				result = false;
				vNumMesa = -1;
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
						break;
				}
			}
		}

		if (result) {
			// Runs only after the range check passed, so vNumMesa already holds the parsed number.
			if (!DigitoVerificadorValido()) {
				result = false;
				vStrErro = "O campo 'Nº " + vStrLabelAtId + "' possui um digito verificador inválido!";
			}
		}

		if (result) {

			try {

				vStr = editTextNumPessoas.getText().toString().trim();
				vNumPessoas = Integer.parseInt(vStr);
				// The head count must lie between 1 and 99 inclusive; 0 or 100 gets the range
				// message.
				if ((vNumPessoas < 1) || (vNumPessoas > 99)){
					vErroNumPessoas = true;
					result = false;
					vStrErro = "O campo 'nº de pessoas' deve ser um valor entre 1 e 99!";
				}

			} catch (Exception e) {
				vErroNumPessoas = true;
				result = false;
				vNumPessoas = 1;
				vStrErro = "O campo 'Nº de Pessoas' possui um valor inválido!";
			}
		}

		if (result == false) {

			// The dialog does not block: it is shown and the method returns false at once, and the
			// OK button only closes it.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Alerta");
			alertDialog.setMessage(vStrErro);
			alertDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {						
						}
					});
			alertDialog.show();
			// Focus goes back to the field that caused the error, so the next keypad press edits
			// that field.
			if (vErroNumPessoas) {
				editTextNumPessoas.requestFocus();
			} else {
				editTextNumMesa.requestFocus();
			}
		}

		return result;
	}


}
