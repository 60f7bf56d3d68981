package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Activity that reads a table position from the user and returns it to the caller under the
 * "posicaoMesa" extra with result code 1, the same code the other screens here use.
 */
public class RetornarPosicaoMesa extends Activity {
	
	TextView textViewTitulo = null;
	TextView textViewPosicaoMesa = null;
	EditText editTextPosicaoMesa = null;
	
    private int vTamTelaX = 0;
	private boolean vObrigatorio = false;
	/**
	 * Holds the last parsed position; -1 marks a failed parse, and it is only sent back after
	 * validation passes.
	 */
	int vPosicaoMesa = -1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
        // A missing "tamTelaX" extra gives 0, which selects the default layout below.
        vTamTelaX = intent.getIntExtra("tamTelaX", 0);
		vObrigatorio = intent.getBooleanExtra("obrigatorio", false);
		
		// Values 1 to 4 pick a size-specific layout; any other value falls back to the default
		// one. Every layout must define textViewTitulo and editTextPosicaoMesa, or the lookups
		// below return null.
		switch(vTamTelaX) {
			case 1: 
				setContentView(R.layout.retornarposicaomesa1);
				break;
			case 2: 
				setContentView(R.layout.retornarposicaomesa2);
				break;
			case 3: 
				setContentView(R.layout.retornarposicaomesa3);
				break;
			case 4: 
				setContentView(R.layout.retornarposicaomesa4);
				break;
			default:
				setContentView(R.layout.retornarposicaomesa);
				break;
		}
		
		textViewTitulo = (TextView) findViewById(R.id.textViewTitulo);
	   	editTextPosicaoMesa = (EditText) findViewById(R.id.editTextPosicaoMesa);
		
		// Para chamar o dispatchKeyEvent, o TextView deve receber o foco!
		editTextPosicaoMesa.requestFocus();
		
		// Utilizar um listener específico para interceptar o toque na tecla ENTER de
		// um teclado físico e assim poder retornar a posição na mesa.
		editTextPosicaoMesa.setOnKeyListener(new View.OnKeyListener() {
			// Only ENTER on key down is consumed, so the matching key up does not trigger a second
			// validation; all other keys return false so the field still edits normally.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Se o evento é do tipo ACTION_DOWN e a tecla pressionada é ENTER, então retorna a posição na mesa.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					SairRetornandoPosicaoMesa();
					return true;
				} else {
					return false;
				}
			}
		});
		
		// Esconder o teclado por default nas telas e permitir que o usuário exiba o teclado virtual
		// somente quando clicar no componente de edição
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Back does not close the screen on its own: it runs the same validation, so invalid or
	 * required-but-empty input keeps the user here.
	 */
	@Override
	public void onBackPressed() {
		// Sair da tela atual fazendo o retorno da posição na mesa
		SairRetornandoPosicaoMesa();
	}

	public void Botao0Click(View button) {
		// Simulando que o usuário pressionou a tecla "ZERO" no teclado
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0, 0));
		// Each on-screen button sends a down and an up event so the field handles it like a real
		// key press, including DEL and the period.
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0, 0));
	}

	public void Botao1Click(View button) {
		// Simulando que o usuário pressionou a tecla "UM" no teclado
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1, 0));
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1, 0));
	}
	
	public void Botao2Click(View button) {
		// Simulando que o usuário pressionou a tecla "DOIS" no teclado
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2, 0));
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2, 0));
	}
	
	public void Botao3Click(View button) {
		// Simulando que o usuário pressionou a tecla "TRES" no teclado
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3, 0));
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3, 0));
	}
	
	public void Botao4Click(View button) {
		// Simulando que o usuário pressionou a tecla "QUATRO" no teclado
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4, 0));
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_4, 0));
	}
	
	public void Botao5Click(View button) {
		// Simulando que o usuário pressionou a tecla "CINCO" no teclado
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5, 0));
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5, 0));
	}
	
	public void Botao6Click(View button) {
		// Simulando que o usuário pressionou a tecla "SEIS" no teclado
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6, 0));
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_6, 0));
	}
	
	public void Botao7Click(View button) {
		// Simulando que o usuário pressionou a tecla "SETE" no teclado
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7, 0));
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7, 0));
	}
	
	public void Botao8Click(View button) {
		// Simulando que o usuário pressionou a tecla "OITO" no teclado
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8, 0));
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_8, 0));
	}
	
	public void Botao9Click(View button) {
		// Simulando que o usuário pressionou a tecla "NOVE" no teclado
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9, 0));
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_9, 0));
	}
	
	public void BotaoDelClick(View button) {
		// Simulando que o usuário pressionou a tecla "DEL" no teclado
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
	}
	
	public void BotaoPontoClick(View button) {
		// Simulando que o usuário pressionou a tecla "PONTO" no teclado
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD, 0));
		editTextPosicaoMesa.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PERIOD, 0));
	}
	
	public void BotaoSairClick(View button) {
		// When input is mandatory, Sair only shows a warning and never closes the screen; a result
		// is returned only through a valid entry.
		if (vObrigatorio) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Alerta");  
			alertDialog.setMessage("É obrigatório o preenchimento da posição na mesa!"); 
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
			editTextPosicaoMesa.requestFocus();
		} else {			
			// Sair da tela atual fazendo o retorno da posição na mesa
			SairRetornandoPosicaoMesa();
		}
	}	
	
	public void BotaoEnterClick(View button) {
		// Sair da tela atual fazendo o retorno da posição na mesa
		SairRetornandoPosicaoMesa();
	}
	
	/**
	 * Closes with result code 1 only when the entry is valid; otherwise the screen stays open and
	 * the error dialog is shown.
	 */
	public void SairRetornandoPosicaoMesa() {
		if (EntradaValida()) {
			Intent intent = new Intent();
			intent.putExtra("posicaoMesa", vPosicaoMesa);
			setResult(1, intent);	
			finish();
		}
	}
	
	// Validar a entrada da posição na mesa
	private boolean EntradaValida() {
		// Leading and trailing spaces are ignored, so input that is only spaces counts as empty.
		String vStr = editTextPosicaoMesa.getText().toString().trim();	
		
		String vStrErro = "";
		boolean result = true;
		
		if(vStr.equalsIgnoreCase("")) {
			if (vObrigatorio) {
				result = false;
				vStrErro = "É obrigatório o preenchimento da posição na mesa!";
			} else {
				// An empty optional entry is treated as position 0 and returned.
				vStr = "0";
			}
		}
		
		if (result) {
			try {
				vPosicaoMesa = Integer.parseInt(vStr);
				// Accepted range is 0 to 999 inclusive; for example "1000" is rejected here even
				// though it parses.
				if (vPosicaoMesa < 0 || vPosicaoMesa > 999) {
					result = false;
					vStrErro = "A posição na mesa deve ser um valor entre 0 e 999!";
				}
			} catch(Exception e) {
				// Catches parse failures such as "1.5", which the period button makes possible, or
				// values too large for an int.
				result = false;
				vPosicaoMesa = -1;
				vStrErro = "O campo 'Posição na Mesa' possui um valor inválido!";
			}
		}
		
		if (!result) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Alerta");  
			alertDialog.setMessage(vStrErro); 
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
			editTextPosicaoMesa.requestFocus();
		}
		
		return result;
	} 
}
