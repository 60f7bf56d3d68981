/*
 * Downloads product observations into the Observacoes table of DBSagresAndroid from a JSON reply,
 * using the same flow as the other table updates. The background step checks that the first
 * Mensagem entry has CodigoRetorno 1 and records QtdRegistros from Resumo. In one transaction it
 * deletes the old rows and inserts a code and a trimmed description for each Relatorio entry. The
 * UI-thread step shows the outcome in a toast and returns it to the ServerSocket activity with
 * result code 5.
 */
package br.com.ixsarix.sagresandroid;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

class AtualizarBDObservacoesTask extends AsyncTask<Void, Integer, Boolean> {
	private WeakReference<TextView> mUpdateView;  

	   long vQtdRegistros = 0;
	   String vMensagem = "";
	   ServerSocket FServerSocketActivity;
	   String FJsonString;
	   
	   public AtualizarBDObservacoesTask(ServerSocket vServerSocketActivity, String vJsonString) {
		   FServerSocketActivity = vServerSocketActivity;
		   FJsonString = vJsonString;
	   }
	   
	   protected Boolean doInBackground(Void... params) {
	   boolean vSucesso = false;
	   SQLiteDatabase myDB = null;
	   ContentValues valores = new ContentValues();

	   long vCodigoRetorno=0;
	   try {
	     JSONObject json = new JSONObject(FJsonString);

	     // Pego o Objeto de Mensagens
	     JSONArray mensagemArray = json.getJSONArray("Mensagem");
	     // Only the first message entry counts; later ones are ignored.
	     if (mensagemArray.length() >= 1) { 
	        JSONObject mensagemObject = new JSONObject(mensagemArray.getString(0));
	        vCodigoRetorno = mensagemObject.getInt("CodigoRetorno");
	        vMensagem = mensagemObject.getString("Mensagem");
	     }
	     if (vCodigoRetorno==1) {
	        // Pego o Objeto de resumo
	        JSONArray resumoArray = json.getJSONArray("Resumo");
	        if (resumoArray.length() >= 1) {
	           JSONObject resumoObject = new JSONObject(resumoArray.getString(0));
	           resumoObject.getString("NomeRelatorio");
	           vQtdRegistros = resumoObject.getInt("QtdRegistros");
	        }

	        // Pego o Objeto do relatorio
	        JSONArray relatorioArray = json.getJSONArray("Relatorio");
	    	// Initialize a new instance of db
	        myDB = FServerSocketActivity.openOrCreateDatabase("DBSagresAndroid",FServerSocketActivity.MODE_PRIVATE, null);
	    	myDB.beginTransaction();
	    	// Every existing observation is removed before the new ones are inserted, so after
	    	// success the table holds exactly the received set.
	    	myDB.execSQL("Delete from Observacoes");

		    // Abre o objeto com os detalhes do relatorio
		    for (int cont = 0; cont < relatorioArray.length(); cont++) {
			  JSONObject relatorioObject = new JSONObject(relatorioArray.getString(cont));
			  // Adiciona um registro na tabela de observações
			  valores.clear();
			  valores.put("codigo", relatorioObject.getLong("ObsProdId"));
			  // Surrounding spaces are trimmed from the description before storing; for example, "
			  // Sem gelo " is stored as "Sem gelo".
			  valores.put("descricao", relatorioObject.getString("Descricao").trim());
			  myDB.insert("Observacoes",null,valores);
		    }
		    if (myDB.inTransaction()) {
			   myDB.setTransactionSuccessful();
	           myDB.endTransaction();
	           vSucesso = true;
		    }
		    myDB.close();
		    vSucesso = true;
	     }
	  } catch (Exception e) {
		// Ending a transaction that was never marked successful discards the delete and the
		// partial inserts.
		if (myDB != null && myDB.inTransaction()) {  
		   myDB.endTransaction();
	    }
		if (myDB != null) myDB.close();
		e.printStackTrace();
		vMensagem = "Erro: "+e.toString();
	  }

      return vSucesso;
	}

    @Override  
    protected void onProgressUpdate(Integer... values) {  
        if (mUpdateView.get() != null && values.length > 0) {  
            mUpdateView.get().setText(values[0].toString());  
        }  
    }  
 
    @Override  
    protected void onPostExecute(Boolean vSucesso) {  
        Intent intent = new Intent();
        intent.putExtra("sucesso", vSucesso);
        String vStr = "";
        if (vSucesso) {	
    	   // The count reported here is the server's QtdRegistros, so it can differ from the
    	   // number of Relatorio entries actually inserted.
    	   vStr = "Sucesso na atualização da tabela: "+vQtdRegistros+" observações de produtos inseridas.";
        } else {
    	   vStr = "Erro na atualização da tabela de observações de produtos ("+vMensagem+")"; 	
        }
        intent.putExtra("mensagem", vStr);
        Toast.makeText(FServerSocketActivity, vStr, Toast.LENGTH_SHORT).show();
        // This result code sets this update apart from the groups (4), group observations (6) and
        // products (2) updates.
        FServerSocketActivity.setResult(5, intent);  
        ServerSocket.vFirstTime = true; 
        FServerSocketActivity.finish();
    } 
}
