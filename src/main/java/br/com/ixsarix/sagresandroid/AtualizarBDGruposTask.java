/*
 * Replaces the Grupos table of the local DBSagresAndroid database with the groups in a JSON reply,
 * working off the UI thread, then reports back to the ServerSocket activity. doInBackground
 * touches the database only when the first Mensagem entry carries CodigoRetorno 1. It then deletes
 * every row and inserts one row per Relatorio entry. The server's record count and message are
 * left in fields that onPostExecute reads on the UI thread to build a toast and a result intent
 * with code 4. The activity is then finished.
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

class AtualizarBDGruposTask extends AsyncTask<Void, Integer, Boolean> {
	private WeakReference<TextView> mUpdateView;  

	   /**
	    * Taken from the server's Resumo, not counted from the inserted rows, and left at 0 when
	    * Resumo is empty.
	    */
	   long vQtdRegistros = 0;
	   /**
	    * Holds the server's own message, or the exception text after a failure, and is shown only
	    * in the failure text.
	    */
	   String vMensagem = "";
	   ServerSocket FServerSocketActivity;
	   String FJsonString;
	   
	   public AtualizarBDGruposTask(ServerSocket vServerSocketActivity, String vJsonString) {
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
	     // Any other code skips the database and returns false. This includes the 0 left when the
	     // Mensagem array is empty, in which case the toast ends in "()".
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
	    	// The delete and all inserts share one transaction, so if any entry throws, the catch
	    	// ends it without marking success and the old groups remain.
	    	myDB.beginTransaction();
	    	myDB.execSQL("Delete from Grupos");

		    // Abre o objeto com os detalhes do relatorio
		    for (int cont = 0; cont < relatorioArray.length(); cont++) {
			  // Reading the element with getString and parsing it again accepts either a nested
			  // object or a string holding JSON text.
			  JSONObject relatorioObject = new JSONObject(relatorioArray.getString(cont));
			  // Adiciona um registro na tabela de grupos
			  valores.clear();
			  valores.put("codigo", relatorioObject.getLong("GrupoId"));
			  valores.put("descricao", relatorioObject.getString("Descricao").trim());
			  valores.put("sequencial", Long.valueOf(relatorioObject.getLong("SequenciaColetor")));
			  myDB.insert("Grupos",null,valores);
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
    	   vStr = "Sucesso na atualização da tabela: "+vQtdRegistros+" grupos inseridos.";
        } else {
    	   vStr = "Erro na atualização da tabela de grupos ("+vMensagem+")"; 	
        }
        intent.putExtra("mensagem", vStr);
        Toast.makeText(FServerSocketActivity, vStr, Toast.LENGTH_SHORT).show();
        FServerSocketActivity.setResult(4, intent);  
        // The static flag on ServerSocket is reset before finishing, after either outcome.
        ServerSocket.vFirstTime = true;
        FServerSocketActivity.finish();
    } 
}
