/*
 * Edits up to five free-text observations for a product line and returns them to the caller. The
 * header shows the quantity and description passed in, and the screen size level passed in can
 * enlarge the fonts and button padding. Each observation travels as an id/text pair. On return an
 * id is kept if its text is unchanged, set to 0 if the text was cleared, or set to -1 if new text
 * was typed. OK and Back return every pair with "sucesso" true, while Cancel returns only
 * "sucesso" false; both use result code 1.
 */
package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class DigitarObsProduto extends Activity {
	// Widgets usados
	private EditText editTextDescrObs1;
	private EditText editTextDescrObs2;
	private EditText editTextDescrObs3;
	private EditText editTextDescrObs4;
	private EditText editTextDescrObs5;
	private TextView labelDescrProduto;
    private Button botaoOK;
    private Button botaoCancelar;

	// Dados do produto
	public String vDescricao = "";
	public double vQtd = 0;
	// Observações
	public int vObs1Id = 0;
	public int vObs2Id = 0;
	public int vObs3Id = 0;
	public int vObs4Id = 0;
	public int vObs5Id = 0;
	public String vDescrObs1 = "";
	public String vDescrObs2 = "";
	public String vDescrObs3 = "";
	public String vDescrObs4 = "";
	public String vDescrObs5 = "";
	// Indica se utiliza layout especial
	private int vTamTelaX = 0;
	
	// Cria atividade 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent startIntent = getIntent();
        vDescricao = startIntent.getStringExtra("descricao");
        vQtd = startIntent.getDoubleExtra("qtd", 0);
        vObs1Id = startIntent.getIntExtra("obs1Id", 0);
        // trim() is called directly on each descrObs extra, so the caller must send all five
        // texts.
        vDescrObs1 = startIntent.getStringExtra("descrObs1").trim();
        vObs2Id = startIntent.getIntExtra("obs2Id", 0);
        vDescrObs2 = startIntent.getStringExtra("descrObs2").trim();
        vObs3Id = startIntent.getIntExtra("obs3Id", 0);
        vDescrObs3 = startIntent.getStringExtra("descrObs3").trim();
        vObs4Id = startIntent.getIntExtra("obs4Id", 0);
        vDescrObs4 = startIntent.getStringExtra("descrObs4").trim();
        vObs5Id = startIntent.getIntExtra("obs5Id", 0);
        vDescrObs5 = startIntent.getStringExtra("descrObs5").trim();
        vTamTelaX = startIntent.getIntExtra("tamTelaX", 0);
		setContentView(R.layout.digitarobsproduto);
        
        labelDescrProduto = (TextView) findViewById(R.id.textViewDescrProduto);
        // The quantity prefixes the description, with whole numbers shown without decimals, e.g.
        // 2.0 and "X" give "2 X".
        if (vQtd == (int)vQtd)
        	labelDescrProduto.setText(String.valueOf((int)vQtd)+" "+vDescricao);
        else
        	labelDescrProduto.setText(String.valueOf(vQtd)+" "+vDescricao);
        editTextDescrObs1 = (EditText) findViewById(R.id.editTextDescrObs1);
        editTextDescrObs1.setText(vDescrObs1);
        editTextDescrObs1.requestFocus();
        editTextDescrObs2 = (EditText) findViewById(R.id.editTextDescrObs2);
        editTextDescrObs2.setText(vDescrObs2);
        editTextDescrObs3 = (EditText) findViewById(R.id.editTextDescrObs3);
        editTextDescrObs3.setText(vDescrObs3);
        editTextDescrObs4 = (EditText) findViewById(R.id.editTextDescrObs4);
        editTextDescrObs4.setText(vDescrObs4);
        editTextDescrObs5 = (EditText) findViewById(R.id.editTextDescrObs5);
        editTextDescrObs5.setText(vDescrObs5);
		// Ajuste do tamanho de fonte e do espaçamento conforme o tamanho da tela
        if (vTamTelaX > 0) {
        	float vTamFonte = 0;
        	float vPad = 0;
            switch (vTamTelaX) {
            	case 1:
            		vTamFonte = 16;
            		vPad = 1;
            		break;
            	case 2:
	            	vTamFonte = 18;
	            	vPad = 2;
            		break;
            	case 3:
	            	vTamFonte = 22;
	            	vPad = 3;
            		break;
            	case 4:
	            	vTamFonte = 26;
	            	vPad = 4;
            		break;
            	default:
	            	vTamFonte = 14;
            		vPad = 0;
            		break;
	        }
            botaoOK = (Button) this.findViewById(R.id.botaoOK);
            botaoCancelar = (Button) this.findViewById(R.id.botaoCancelar);
			// Padding is given in millimetres and converted to pixels for this display. For
			// example, level 3 gives 3 mm of vertical padding and a text size of 22.
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, vPad, getResources().getDisplayMetrics());
			// The OK button's original left padding is the base unit. OK gets four times it on
			// each side and Cancel keeps it, and the vertical pixels are truncated to int.
			int asX = botaoOK.getPaddingLeft();
	        labelDescrProduto.setTextSize(vTamFonte);
			botaoOK.setTextSize(vTamFonte);
	        botaoOK.setPadding(asX * 4, (int)px, asX * 4, (int)px);
	        botaoCancelar.setTextSize(vTamFonte);
	        botaoCancelar.setPadding(asX, (int)px, asX, (int)px);
        }
        editTextDescrObs1.requestFocus();
    }
 
    @Override
    public void onBackPressed() {
    	RetornarDigitacao();
    }
 
	public void BotaoOkClick(View view) {
    	RetornarDigitacao();
	}

    public void RetornarDigitacao() {
    	String asDescrObs1 = editTextDescrObs1.getText().toString().trim();
    	String asDescrObs2 = editTextDescrObs2.getText().toString().trim();
    	String asDescrObs3 = editTextDescrObs3.getText().toString().trim();
    	String asDescrObs4 = editTextDescrObs4.getText().toString().trim();
    	String asDescrObs5 = editTextDescrObs5.getText().toString().trim();
    	// Comparison ignores case, so an edit that only changes case, e.g. "sal" to "Sal", counts
    	// as unchanged and keeps both the old text and the old id.
    	if (!asDescrObs1.equalsIgnoreCase(vDescrObs1)) {
    		vDescrObs1 = asDescrObs1;
			if (vDescrObs1.length() == 0)
    			vObs1Id = 0;
    		else
    			vObs1Id = -1;
    	}
    	if (!asDescrObs2.equalsIgnoreCase(vDescrObs2)) {
    		vDescrObs2 = asDescrObs2;
			if (vDescrObs2.length() == 0)
    			vObs2Id = 0;
    		else
    			vObs2Id = -1;
    	}
    	if (!asDescrObs3.equalsIgnoreCase(vDescrObs3)) {
    		vDescrObs3 = asDescrObs3;
			if (vDescrObs3.length() == 0)
    			vObs3Id = 0;
    		else
    			vObs3Id = -1;
    	}
    	if (!asDescrObs4.equalsIgnoreCase(vDescrObs4)) {
    		vDescrObs4 = asDescrObs4;
			if (vDescrObs4.length() == 0)
    			vObs4Id = 0;
    		else
    			vObs4Id = -1;
    	}
    	if (!asDescrObs5.equalsIgnoreCase(vDescrObs5)) {
    		vDescrObs5 = asDescrObs5;
			if (vDescrObs5.length() == 0)
    			vObs5Id = 0;
    		else
    			vObs5Id = -1;
    	}
    	
		// Retorna observações para Activity chamadora
    	Intent result = new Intent();
    	// The same result code is used for cancel, so the caller has to read "sucesso" to know
    	// whether the observation extras are present.
    	result.putExtra("sucesso", true);
    	result.putExtra("obs1Id", vObs1Id);
    	result.putExtra("descrObs1", vDescrObs1);
    	result.putExtra("obs2Id", vObs2Id);
    	result.putExtra("descrObs2", vDescrObs2);
    	result.putExtra("obs3Id", vObs3Id);
    	result.putExtra("descrObs3", vDescrObs3);
    	result.putExtra("obs4Id", vObs4Id);
    	result.putExtra("descrObs4", vDescrObs4);
    	result.putExtra("obs5Id", vObs5Id);
    	result.putExtra("descrObs5", vDescrObs5);
    	setResult(1, result);
    	finish();
    }

	public void BotaoCancelarClick(View view) {
	    CancelarDigitacao();
	}

	/**
	 * Discards all edits and sends back no observation extras at all.
	 */
	public void CancelarDigitacao() {
		// Cancela digitação e retorna para Activity chamadora
    	Intent result = new Intent();
    	result.putExtra("sucesso", false);
    	setResult(1, result);
    	finish();
    }

}
