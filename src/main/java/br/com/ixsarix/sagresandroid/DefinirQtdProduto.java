/*
 * Lets the user set a product quantity with an on-screen keypad and plus/minus buttons, then hands
 * it back to the calling Activity as the "qtd" extra with result code 1. The digit, delete and
 * separator buttons send key events to the single EditText. The plus, minus and return paths first
 * call EntradaValida, which re-reads the text into vQtd, so vQtd always reflects the field before
 * it is stepped or returned. Back, Sair and Enter all go through RetornarQtd, so the screen closes
 * only once the field holds a quantity above 0 and below 1000.
 */
package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class DefinirQtdProduto extends Activity {
	EditText editTextQtd = null;
	/**
	 * Becomes false only if parsing "1.5" throws, and decides whether the separator button sends a
	 * period or a comma key.
	 */
	boolean vPonto = true;
	/**
	 * Last quantity read or stepped; EntradaValida overwrites it from the text and resets it to 1
	 * when the text is rejected.
	 */
	double vQtd = 1;
	private int vTamTelaX = 0;

    /** Chamado quando a atividade é criada pela primeira vez. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startIntent = getIntent();
        vQtd = startIntent.getDoubleExtra("qtd", 1);
        vTamTelaX = startIntent.getIntExtra("tamTelaX", 0);
        // Values 1 to 4 pick a screen-size-specific layout; 0, a missing extra or any other value
        // use the default layout.
        switch (vTamTelaX) {
	        case 1:
		        setContentView(R.layout.definirqtdproduto1);
	        	break;
	        case 2:
		        setContentView(R.layout.definirqtdproduto2);
	        	break;
	        case 3:
		        setContentView(R.layout.definirqtdproduto3);
	        	break;
	        case 4:
		        setContentView(R.layout.definirqtdproduto4);
	        	break;
	        default: 
		        setContentView(R.layout.definirqtdproduto);
        		break;
        }
        editTextQtd = (EditText) findViewById(R.id.editTextQtdProduto);
        // Whole numbers are shown without a decimal part, e.g. 3.0 is shown as "3" while 0.5 stays
        // "0.5".
        if (vQtd == (int)vQtd)
        	editTextQtd.setText(String.valueOf((int)vQtd));
        else
        	editTextQtd.setText(String.valueOf(vQtd));
        editTextQtd.requestFocus();
        // Verifica o separador decimal utilizado
        try {
	    	Double.parseDouble("1.5");
        } catch (Exception e) {
        	vPonto = false;
        }
    }
    
    @Override
    public void onBackPressed() {
    	RetornarQtd();
    }

    public void Botao0Click(View view) {
    	// A down/up pair makes the EditText insert the digit at the cursor, so after selectAll the
    	// next digit replaces the whole value.
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0, 0));
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0, 0));
    }

    public void Botao1Click(View view) {
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1, 0));
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1, 0));
    }

    public void Botao2Click(View view) {
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2, 0));
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2, 0));
    }

    public void Botao3Click(View view) {
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3, 0));
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3, 0));
    }

    public void Botao4Click(View view) {
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4, 0));
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_4, 0));
    }

    public void Botao5Click(View view) {
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5, 0));
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5, 0));
    }

    public void Botao6Click(View view) {
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6, 0));
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_6, 0));
    }

    public void Botao7Click(View view) {
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7, 0));
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7, 0));
    }

    public void Botao8Click(View view) {
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8, 0));
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_8, 0));
    }

    public void Botao9Click(View view) {
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9, 0));
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_9, 0));
    }

    public void BotaoDelClick(View view) {
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
    	editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
    }
    
    public void BotaoPontoClick(View view) {
    	if (vPonto) {
    		editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD, 0));
    		editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PERIOD, 0));
    	} else {
    		editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_COMMA, 0));
    		editTextQtd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_COMMA, 0));
    	}
    }

    /**
     * Steps up through fixed fractions and then whole units: at or below 0.25 gives 0.333, at or
     * below 0.34 gives 0.5, at or below 0.501 gives 1, anything larger adds 1. Example: 0.25 →
     * 0.333 → 0.5 → 1 → 2. There is no cap here; 999 becomes 1000, which the next validation
     * rejects.
     */
    public void BotaoMaisClick(View view) {
    	if (EntradaValida()) {
    		if (vQtd <= 0.250)
    			vQtd = 0.333;
    		else if (vQtd <= 0.340)
    			vQtd = 0.5;
    		else if (vQtd <= 0.501)
    			vQtd = 1;
    		else
    			vQtd = vQtd + 1;
    		if (vQtd == (int)vQtd)
    			editTextQtd.setText(String.valueOf((int)vQtd));
    		else
        		editTextQtd.setText(String.valueOf(vQtd));
    	}
    	// Runs even when validation failed, so whatever is in the field is selected and the next
    	// key press replaces it.
    	editTextQtd.selectAll();
    }

    /**
     * Mirrors the plus steps downward: 2 or more subtracts 1, then 1.001 or more gives 1, 0.501 or
     * more gives 0.5, 0.35 or more gives 0.333, 0.26 or more gives 0.25. Anything below 0.26 stays
     * as it is. Example: 1.5 → 1 → 0.5 → 0.333 → 0.25 → 0.25.
     */
    public void BotaoMenosClick(View view) {
    	if (EntradaValida()) {
    		if (vQtd >= 2.0)
    			vQtd = vQtd - 1;
    		else if (vQtd >= 1.001)
    			vQtd = 1;
    		else if (vQtd >= 0.501)
    			vQtd = 0.5;
    		else if (vQtd >= 0.350)
    			vQtd = 0.333;
    		else if (vQtd >= 0.260)
    			vQtd = 0.25;
    		if (vQtd == (int)vQtd)
    			editTextQtd.setText(String.valueOf((int)vQtd));
    		else
        		editTextQtd.setText(String.valueOf(vQtd));
    	}
    	editTextQtd.selectAll();
    }

    public void BotaoSairClick(View view) {
    	RetornarQtd();
    }

    public void BotaoEnterClick(View view) {
    	RetornarQtd();
    }

    /**
     * When validation fails, the alert stays open and the Activity keeps running, so the user must
     * correct the field before leaving.
     */
    public void RetornarQtd() {
    	if (EntradaValida()) {
	    	// passa numero informado para Activity chamadora
	    	Intent result = new Intent();
	    	result.putExtra("qtd", vQtd);
	    	setResult(1, result);
	    	finish();
    	}
    }
    
    // Valida qtd informado
    private boolean EntradaValida() {
    	// An empty or blank field makes parseDouble throw, so it gets the invalid-value message.
    	String vStr = editTextQtd.getText().toString().trim();
        String vStrErro = "";
        boolean result = true;
    	try {
    		vQtd = Double.parseDouble(vStr);
    		// Both bounds are exclusive: 0 and 1000 are rejected, while 0.001 and 999.999 pass.
    		if (vQtd <= 0 || vQtd >= 1000) {
    			result = false;
    	    	vStrErro = "A quantidade deve ser um valor entre 1 e 999!";
    			// Only vQtd is reset; the text field keeps the rejected input for the user to
    			// correct.
    			vQtd = 1;
    		}
		} catch (Exception e) {
			result = false;
	    	vStrErro = "O campo 'quantidade' possui um valor inválido!";
			vQtd = 1;
		}
        if (!result) {
        	// Informa erro encontrado
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Alerta");
            alertDialog.setMessage(vStrErro);
            // The listener does nothing; pressing OK only closes the dialog.
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // Mostra caixa de mensagem
            alertDialog.show();
            // Set focus
            editTextQtd.requestFocus();
        }
        return result;
    }
}
