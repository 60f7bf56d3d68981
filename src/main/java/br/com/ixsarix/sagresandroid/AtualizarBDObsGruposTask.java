/*
 * Rebuilds the ObsGrupo table, which pairs group ids with observation ids, from a JSON reply on a
 * background thread. doInBackground first reads the status in Mensagem. Only on CodigoRetorno 1
 * does it read Resumo and then swap the table contents for the Relatorio entries in one
 * transaction. onPostExecute turns the boolean result and the fields set in the background into a
 * toast and a result intent with code 6 for the ServerSocket activity, then finishes that
 * activity.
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

class AtualizarBDObsGruposTask extends AsyncTask<Void, Integer, Boolean> {
	private WeakReference<TextView> mUpdateView;  

	   long vQtdRegistros = 0;
	   String vMensagem = "";
	   /**
	    * The activity serves as the Context for opening the database and as the target of
	    * setResult and finish, so it must not be null.
	    */
	   ServerSocket FServerSocketActivity;
	   String FJsonString;
	   
	   public AtualizarBDObsGruposTask(ServerSocket vServerSocketActivity, String vJsonString) {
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
	     if (mensagemArray.length() >= 1) { 
	        JSONObject mensagemObject = new JSONObject(mensagemArray.getString(0));
	        vCodigoRetorno = mensagemObject.getInt("CodigoRetorno");
	        vMensagem = mensagemObject.getString("Mensagem");
	     }
	     // A missing CodigoRetorno or Mensagem key throws instead, and the catch turns the
	     // exception text into vMensagem.
	     if (vCodigoRetorno==1) {
	        // Pego o Objeto de resumo
	        JSONArray resumoArray = json.getJSONArray("Resumo");
	        if (resumoArray.length() >= 1) {
	           JSONObject resumoObject = new JSONObject(resumoArray.getString(0));
	           // The name is not kept, but getString throws when the key is absent, so a Resumo
	           // without NomeRelatorio fails the whole update.
	           resumoObject.getString("NomeRelatorio");
	           vQtdRegistros = resumoObject.getInt("QtdRegistros");
	        }

	        // Pego o Objeto do relatorio
	        JSONArray relatorioArray = json.getJSONArray("Relatorio");
	    	// Initialize a new instance of db
	        myDB = FServerSocketActivity.openOrCreateDatabase("DBSagresAndroid",FServerSocketActivity.MODE_PRIVATE, null);
	    	myDB.beginTransaction();
	    	// The wipe happens inside the transaction, so a failure in the loop rolls it back
	    	// together with any rows already inserted.
	    	myDB.execSQL("Delete from ObsGrupo");

		    // Abre o objeto com os detalhes do relatorio
		    for (int cont = 0; cont < relatorioArray.length(); cont++) {
			  JSONObject relatorioObject = new JSONObject(relatorioArray.getString(cont));
			  // Adiciona um registro na tabela de observações de grupos
			  valores.clear();
			  valores.put("grupoId", relatorioObject.getLong("GrupoId"));
			  // Each row needs both GrupoId and ObsProdId; if either is missing, the entry throws
			  // and the table keeps its previous contents.
			  valores.put("observacaoId", relatorioObject.getLong("ObsProdId"));
			  myDB.insert("ObsGrupo",null,valores);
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
		// myDB is still null if parsing failed before the database was opened, which is why each
		// cleanup step checks it.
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
    	   vStr = "Sucesso na atualização da tabela: "+vQtdRegistros+" observações de grupos inseridas.";
        } else {
    	   vStr = "Erro na atualização da tabela de observações de grupos ("+vMensagem+")"; 	
        }
        intent.putExtra("mensagem", vStr);
        Toast.makeText(FServerSocketActivity, vStr, Toast.LENGTH_SHORT).show();
        FServerSocketActivity.setResult(6, intent);  
        ServerSocket.vFirstTime = true; 
        FServerSocketActivity.finish();
    } 
}
