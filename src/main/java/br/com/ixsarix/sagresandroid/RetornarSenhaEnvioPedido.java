package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * Activity that collects a password for order sending and returns it under "senha" together with
 * "sucesso", always with result code 1.
 */
public class RetornarSenhaEnvioPedido extends Activity {
	
	EditText editTextSenha = null;
	private String vSenha = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// The incoming intent is not read; this screen takes no parameters.
		getIntent();
		setContentView(R.layout.retornarsenhaenviopedido);

	   	editTextSenha = (EditText) findViewById(R.id.editTextSenha);
		editTextSenha.requestFocus();

		// Esconder o teclado por default nas telas e permitir que o usuário exiba o teclado virtual
		// somente quando clicar no componente de edição
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Back returns "sucesso" false and no "senha" extra, so the caller must check "sucesso" before
	 * reading the password.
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
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0, 0));
		// The down and up pair makes the field treat the button as a real key press.
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0, 0));
	}

	public void Botao1Click(View button) {
		// Simulando que o usuário pressionou a tecla "UM" no teclado
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1, 0));
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1, 0));
	}
	
	public void Botao2Click(View button) {
		// Simulando que o usuário pressionou a tecla "DOIS" no teclado
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2, 0));
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2, 0));
	}
	
	public void Botao3Click(View button) {
		// Simulando que o usuário pressionou a tecla "TRES" no teclado
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3, 0));
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3, 0));
	}
	
	public void Botao4Click(View button) {
		// Simulando que o usuário pressionou a tecla "QUATRO" no teclado
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4, 0));
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_4, 0));
	}
	
	public void Botao5Click(View button) {
		// Simulando que o usuário pressionou a tecla "CINCO" no teclado
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5, 0));
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5, 0));
	}
	
	public void Botao6Click(View button) {
		// Simulando que o usuário pressionou a tecla "SEIS" no teclado
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6, 0));
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_6, 0));
	}
	
	public void Botao7Click(View button) {
		// Simulando que o usuário pressionou a tecla "SETE" no teclado
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7, 0));
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7, 0));
	}
	
	public void Botao8Click(View button) {
		// Simulando que o usuário pressionou a tecla "OITO" no teclado
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8, 0));
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_8, 0));
	}
	
	public void Botao9Click(View button) {
		// Simulando que o usuário pressionou a tecla "NOVE" no teclado
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9, 0));
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_9, 0));
	}
	
	public void BotaoDelClick(View button) {
		// Simulando que o usuário pressionou a tecla "DEL" no teclado
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
	}
	
	public void BotaoPontoClick(View button) {
		// Simulando que o usuário pressionou a tecla "PONTO" no teclado
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD, 0));
		editTextSenha.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PERIOD, 0));
	}
	
	public void BotaoSairClick(View button) {
		// Sair da tela atual fazendo o retorno false de sucesso
		Intent intent = new Intent();
		intent.putExtra("sucesso", false);
		setResult(1, intent);	
		finish();
	}
	
	public void BotaoEnterClick(View button) {
		// Sair da tela atual fazendo o retorno true de sucesso
		if (ValidarSenha()) {
			Intent intent = new Intent();
			intent.putExtra("sucesso", true);
			intent.putExtra("senha", vSenha);
			setResult(1, intent);	
			finish();
		}
	}
	
	// Validar a entrada da senha da tela de envio de pedido
	private boolean ValidarSenha() {
		boolean result = true;
		// Leading and trailing spaces are removed before the password is returned.
		vSenha = editTextSenha.getText().toString().trim();		
		return result;
	} 
}
