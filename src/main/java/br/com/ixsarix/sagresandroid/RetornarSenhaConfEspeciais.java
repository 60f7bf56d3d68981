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

/**
 * Activity that asks for the special-settings password and returns "sucesso" true or false with
 * result code 1.
 */
public class RetornarSenhaConfEspeciais extends Activity {

	EditText editTextSenhaConfEspeciais = null;
	private String vSenhaConfiguracoesEspeciais = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
        // A missing extra leaves this null; the comparison below then never matches, so every
        // attempt is reported as an invalid password.
        vSenhaConfiguracoesEspeciais = intent.getStringExtra("senhaConfiguracoesEspeciais");		
		setContentView(R.layout.retornarsenhaconfespeciais);

	   	editTextSenhaConfEspeciais = (EditText) findViewById(R.id.editTextSenhaConfEspeciais);
		editTextSenhaConfEspeciais.requestFocus();

		// Esconder o teclado por default nas telas e permitir que o usuário exiba o teclado virtual
		// somente quando clicar no componente de edição
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Back reports failure instead of closing silently, so the caller always gets a "sucesso"
	 * extra.
	 */
	@Override
	public void onBackPressed() {
		// Sair da tela atual fazendo o retorno false de sucesso
		Intent intent = new Intent();
		intent.putExtra("sucesso", false);
		setResult(1, intent);	
		finish();
	}

	public void Botao0Click(View button) {
		// Simulando que o usuário pressionou a tecla "ZERO" no teclado
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0, 0));
		// The down and up pair makes the field treat the button as a real key press.
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0, 0));
	}

	public void Botao1Click(View button) {
		// Simulando que o usuário pressionou a tecla "UM" no teclado
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1, 0));
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1, 0));
	}
	
	public void Botao2Click(View button) {
		// Simulando que o usuário pressionou a tecla "DOIS" no teclado
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2, 0));
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2, 0));
	}
	
	public void Botao3Click(View button) {
		// Simulando que o usuário pressionou a tecla "TRES" no teclado
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3, 0));
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3, 0));
	}
	
	public void Botao4Click(View button) {
		// Simulando que o usuário pressionou a tecla "QUATRO" no teclado
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4, 0));
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_4, 0));
	}
	
	public void Botao5Click(View button) {
		// Simulando que o usuário pressionou a tecla "CINCO" no teclado
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5, 0));
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5, 0));
	}
	
	public void Botao6Click(View button) {
		// Simulando que o usuário pressionou a tecla "SEIS" no teclado
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6, 0));
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_6, 0));
	}
	
	public void Botao7Click(View button) {
		// Simulando que o usuário pressionou a tecla "SETE" no teclado
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7, 0));
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7, 0));
	}
	
	public void Botao8Click(View button) {
		// Simulando que o usuário pressionou a tecla "OITO" no teclado
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8, 0));
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_8, 0));
	}
	
	public void Botao9Click(View button) {
		// Simulando que o usuário pressionou a tecla "NOVE" no teclado
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9, 0));
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_9, 0));
	}
	
	public void BotaoDelClick(View button) {
		// Simulando que o usuário pressionou a tecla "DEL" no teclado
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
	}
	
	public void BotaoPontoClick(View button) {
		// Simulando que o usuário pressionou a tecla "PONTO" no teclado
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD, 0));
		editTextSenhaConfEspeciais.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PERIOD, 0));
	}
	
	/**
	 * Leaving via Sair returns the same failure result as Back.
	 */
	public void BotaoSairClick(View button) {
		// Sair da tela atual fazendo o retorno false de sucesso
		Intent intent = new Intent();
		intent.putExtra("sucesso", false);
		setResult(1, intent);	
		finish();
	}
	
	/**
	 * A wrong password shows an alert and keeps the screen open, so the user can retry any number
	 * of times.
	 */
	public void BotaoEnterClick(View button) {
		// Caso a senha esteja correta, sair da tela atual fazendo o retorno true de sucesso
		// caso contrario informar senha inválida.
		if (ValidarSenhaConfEspeciais()) {
			Intent intent = new Intent();
			intent.putExtra("sucesso", true);
			setResult(1, intent);	
			finish();
		}
	}
	
	// Validar a senha para acessar as configurações especiais do sistema
	private boolean ValidarSenhaConfEspeciais() {
		boolean result = false;

		// The typed text is compared without trimming and ignoring case; an empty expected
		// password matches only an empty field.
		if (editTextSenhaConfEspeciais.getText().toString().equalsIgnoreCase(vSenhaConfiguracoesEspeciais)) {
			result = true;
		} else {
			// Exibir a mensagem informando senha inválida
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Alerta");  
			alertDialog.setMessage("Senha Inválida!"); 
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
			editTextSenhaConfEspeciais.requestFocus();
		}

		return result;
	}	
}
