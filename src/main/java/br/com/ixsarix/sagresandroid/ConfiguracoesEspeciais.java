/*
 * Edits a handful of special settings kept in the single row of the Informacoes table of the local
 * DBSagresAndroid database. onCreate binds one spinner per setting, reads the stored row if there
 * is one and moves each spinner to the matching choice. Saving, through the OK button or Back,
 * goes through EntradaValida to read the spinners back into the fields. It then updates or inserts
 * row codigo 1 and returns the chosen values to the caller as extras before finishing. Cancel
 * returns only a false refresh flag, and the cursor and database opened in onCreate stay open
 * until onDestroy.
 */
package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableRow;

public class ConfiguracoesEspeciais extends Activity {
    /**
     * Used as the result code for both saving and cancelling, so the caller tells the two apart by
     * the refreshConfiguracoesGerais extra, not by this code.
     */
    private static int ACTIVITY_CONFIGURACOES_ESPECIAIS = 1;
    Cursor tabInformacoes;
    /**
     * Array order fixes the meaning of each stored number: this list and the next two are stored
     * as spinner position plus one, while the pedir-atendente and cadastro-rapido lists are stored
     * as the plain position.
     */
    private String[] aTiposAplicacao={"Sem C\u00F3digos", "Com C\u00F3digos", "Touch Screen/Tablet"};
    private String[] aSoftwaresAutomacao={"Sagres", "Sapac"};
    private String[] aAplicativosComunicacao={"SagresPK2", "SagresRestServer"};
    private String[] aPedirAtendente={"Apenas no in\u00EDcio", "Sempre, com senha", "Sempre, sem senha"};
    private String[] aPermitirInserirAtIdCadastroRapido={"N\u00E3o", "Sim"};

    private boolean vRefreshConfiguracoesGerais=false;
	/**
	 * Defaults kept when Informacoes has no row; under the position-plus-one mapping, 1 selects
	 * the first entry of its list.
	 */
	private int vTipoAplicacao = 1;
    private int vSoftwareAutomacao = 1;
    private int vSemprePedirAtendente = 0;
    private int vAplicativoComunicacao = 1;
    /**
     * Only read from the database here and never written back; a non-zero value shows the extra
     * cadastro-rapido row and its spinner.
     */
    private int vModuloCadastroRapido = 0;
    private int vPermitirInserirAtIdCadastroRapido = 0;
	/**
	 * Set once a stored row is found, so saving updates that row instead of inserting another.
	 */
	boolean vEdit=false;

	SQLiteDatabase myDB=null;
    Spinner SpinnerTipoAplicacao = null;
    Spinner SpinnerSoftwareAutomacao = null;
    Spinner SpinnerAplicativoComunicacao = null;
    Spinner SpinnerPedirAtendente = null;
    Spinner SpinnerPermitirInserirAtIdCadastroRapido = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		try {

			setContentView(R.layout.configuracoesespeciais);
			
			try {
				
				SpinnerTipoAplicacao = (Spinner) findViewById(R.id.spinnerTipoAplicacao);
				ArrayAdapter<String> adaptadorTipoAplicacao = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aTiposAplicacao);
				adaptadorTipoAplicacao.setDropDownViewResource(android.R.layout.simple_spinner_item);
				SpinnerTipoAplicacao.setAdapter(adaptadorTipoAplicacao);	

				SpinnerSoftwareAutomacao = (Spinner) findViewById(R.id.spinnerSoftwareAutomacao);
				ArrayAdapter<String> adaptadorSoftwareAutomacao = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aSoftwaresAutomacao);
				adaptadorSoftwareAutomacao.setDropDownViewResource(android.R.layout.simple_spinner_item);
				SpinnerSoftwareAutomacao.setAdapter(adaptadorSoftwareAutomacao);	
				
				SpinnerAplicativoComunicacao = (Spinner) findViewById(R.id.spinnerAplicativoComunicacao);
				ArrayAdapter<String> adaptadorAplicativoComunicacao = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aAplicativosComunicacao);
				adaptadorAplicativoComunicacao.setDropDownViewResource(android.R.layout.simple_spinner_item);
				SpinnerAplicativoComunicacao.setAdapter(adaptadorAplicativoComunicacao);	
				
				SpinnerPedirAtendente = (Spinner) findViewById(R.id.spinnerPedirAtendente);
				ArrayAdapter<String> adaptadorPedirAtendente = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aPedirAtendente);
				adaptadorPedirAtendente.setDropDownViewResource(android.R.layout.simple_spinner_item);
				SpinnerPedirAtendente.setAdapter(adaptadorPedirAtendente);	
				
				myDB = this.openOrCreateDatabase("DBSagresAndroid", MODE_PRIVATE, null);
				// Only the first row of the result is read; with an empty table the field defaults
				// stay in place and vEdit stays false.
				tabInformacoes=myDB.rawQuery("SELECT tipoAplicacao, softwareAutomacao, aplicativoComunicacao, semprePedirAtendente, moduloCadastroRapido, permitirInserirAtIdCadastroRapido FROM Informacoes", null);
		        if(tabInformacoes.moveToFirst()) {
	                vTipoAplicacao = tabInformacoes.getInt(0);
	                vSoftwareAutomacao = tabInformacoes.getInt(1);
	                vAplicativoComunicacao = tabInformacoes.getInt(2);
	                vSemprePedirAtendente = tabInformacoes.getInt(3);
	                vModuloCadastroRapido = tabInformacoes.getInt(4);
	                vPermitirInserirAtIdCadastroRapido = tabInformacoes.getInt(5);
	                vEdit=true;
		        }

                // The spinner is bound only in this case and stays null otherwise, so
                // EntradaValida has to test the same flag before reading it.
                if (vModuloCadastroRapido!=0) {
                    TableRow vTableRow = (TableRow) findViewById(R.id.tableRowPermitirInserirAtIdCadastroRapido);
                    vTableRow.setVisibility(View.VISIBLE);

                    SpinnerPermitirInserirAtIdCadastroRapido = (Spinner) findViewById(R.id.spinnerPermitirInserirAtIdCadastroRapido);
                    ArrayAdapter<String> adaptadorPermitirInserirAtIdCadastroRapido = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aPermitirInserirAtIdCadastroRapido);
                    adaptadorPermitirInserirAtIdCadastroRapido.setDropDownViewResource(android.R.layout.simple_spinner_item);
                    SpinnerPermitirInserirAtIdCadastroRapido.setAdapter(adaptadorPermitirInserirAtIdCadastroRapido);

                    SpinnerPermitirInserirAtIdCadastroRapido.setSelection(vPermitirInserirAtIdCadastroRapido);
                }

		        // These three are stored 1-based, e.g. tipoAplicacao 3 selects position 2, Touch
		        // Screen/Tablet; semprePedirAtendente is stored 0-based and is used as the
		        // position directly.
		        SpinnerTipoAplicacao.setSelection(vTipoAplicacao - 1);
                SpinnerSoftwareAutomacao.setSelection(vSoftwareAutomacao - 1);
                SpinnerAplicativoComunicacao.setSelection(vAplicativoComunicacao - 1);
                SpinnerPedirAtendente.setSelection(vSemprePedirAtendente);
				
			} catch (Exception e) {
				// A failure while binding or loading is only logged, and the screen stays up with
				// whatever spinners were set by then.
				Log.e ("Error", "Error", e);
			}
		} catch (Throwable e) {
			throw e;
		}

	}

	@Override
	public void onBackPressed() {
	    // Back saves and closes the screen just like the OK button.
	    GravarConfiguracoes();
	}

	// The settings cursor and the database stay open for the save, and are released here.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tabInformacoes != null) tabInformacoes.close();
		if (myDB != null) myDB.close();
	}
	
	/**
	 * Copies the spinner choices into the fields, turning positions back into stored numbers
	 * (position 2 becomes tipoAplicacao 3), and sets the cadastro-rapido permission to 0 when that
	 * module is off. It returns true in every case, so saving always goes ahead.
	 */
	public boolean EntradaValida() {
        vTipoAplicacao = SpinnerTipoAplicacao.getSelectedItemPosition() + 1;
        vSoftwareAutomacao = SpinnerSoftwareAutomacao.getSelectedItemPosition() + 1;
        vAplicativoComunicacao = SpinnerAplicativoComunicacao.getSelectedItemPosition() + 1;
        vSemprePedirAtendente = SpinnerPedirAtendente.getSelectedItemPosition();

        if (vModuloCadastroRapido!=0) {
            vPermitirInserirAtIdCadastroRapido = SpinnerPermitirInserirAtIdCadastroRapido.getSelectedItemPosition();
        } else {
            vPermitirInserirAtIdCadastroRapido = 0;
        }

	    return true;
	}
	
	public void BotaoOkClick(View button) {
        GravarConfiguracoes();

	}

	public void BotaoCancelarClick(View button) {
	    Intent it = new Intent();

        // Only the refresh flag is sent, set to false, so the caller keeps its current settings.
        it.putExtra("refreshConfiguracoesGerais", false);

	    setResult(ACTIVITY_CONFIGURACOES_ESPECIAIS, it);

	    finish();
	}

	/**
	 * Writes the fields to row codigo 1 of Informacoes and then hands the same values back to the
	 * caller; it relies on myDB still being open from onCreate.
	 */
	public void GravarConfiguracoes() {
        if (EntradaValida()) {
        	ContentValues valores = new ContentValues();
            // The row is keyed by codigo 1, the same key the update below matches on.
            valores.put("codigo", 1);
        	valores.put("tipoAplicacao", vTipoAplicacao);
            valores.put("softwareAutomacao", vSoftwareAutomacao);
            valores.put("aplicativoComunicacao", vAplicativoComunicacao);
            valores.put("semprePedirAtendente", vSemprePedirAtendente);
            valores.put("permitirInserirAtIdCadastroRapido", vPermitirInserirAtIdCadastroRapido);
        	if (vEdit)
        		myDB.update("Informacoes", valores, "codigo=?", new String[]{"1"});
        	else
        		myDB.insert("Informacoes", null, valores);

	        // Tells the caller to reload its general settings from the extras that follow.
	        vRefreshConfiguracoesGerais = true;
	        Intent it = new Intent();
	        it.putExtra("tipoAplicacao", vTipoAplicacao);
            it.putExtra("softwareAutomacao", vSoftwareAutomacao);
            it.putExtra("aplicativoComunicacao", vAplicativoComunicacao);
            it.putExtra("refreshConfiguracoesGerais", vRefreshConfiguracoesGerais);
            it.putExtra("semprePedirAtendente", vSemprePedirAtendente);
            it.putExtra("permitirInserirAtIdCadastroRapido", vPermitirInserirAtIdCadastroRapido);

	        setResult(ACTIVITY_CONFIGURACOES_ESPECIAIS, it);

	        finish();
        }
	 }

}
