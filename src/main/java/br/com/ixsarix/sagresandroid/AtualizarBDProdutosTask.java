/*
 * Loads the product catalogue into the Produtos table of DBSagresAndroid from a JSON reply and
 * reports the outcome to the ServerSocket activity. Work is split across the AsyncTask threads.
 * doInBackground parses the reply and, only when the first Mensagem entry has CodigoRetorno 1,
 * replaces every product row inside one transaction, with one row per Relatorio entry.
 * onPostExecute then builds the toast and the result intent with code 2 from the returned flag and
 * the message and count fields.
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

class AtualizarBDProdutosTask extends AsyncTask<Void, Integer, Boolean> {
	private WeakReference<TextView> mUpdateView;  

	   /**
	    * Written on the background thread and read in onPostExecute; AsyncTask makes these writes
	    * visible on the UI thread.
	    */
	   long vQtdRegistros = 0;
	   String vMensagem = "";
	   ServerSocket FServerSocketActivity;
	   String FJsonString;
	   
	   public AtualizarBDProdutosTask(ServerSocket vServerSocketActivity, String vJsonString) {
		   FServerSocketActivity = vServerSocketActivity;
		   FJsonString = vJsonString;
	   }
	   
	   protected Boolean doInBackground(Void... params) {
	   boolean vSucesso = false;
	   SQLiteDatabase myDB = null;
	   ContentValues valores = new ContentValues();

	   long vCodigoRetorno=0;
	   try {
	     // An unparsable reply throws here, before any database work, so the table is left
	     // untouched.
	     JSONObject json = new JSONObject(FJsonString);

	     // Pego o Objeto de Mensagens
	     JSONArray mensagemArray = json.getJSONArray("Mensagem");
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
	    	// The old catalogue is deleted inside the transaction, so a failure on any product
	    	// restores it instead of leaving a partial list.
	    	myDB.execSQL("Delete from Produtos");
	    	
		    // Abre o objeto com os detalhes do relatorio
		    for (int cont = 0; cont < relatorioArray.length(); cont++) {
			  JSONObject relatorioObject = new JSONObject(relatorioArray.getString(cont));
			  // Adiciona um registro na tabela de produtos
			  valores.clear();
			  // The code is stored as trimmed text, while ProdutoId is stored separately as a
			  // number.
			  valores.put("codigo", relatorioObject.getString("Codigo").trim());
			  valores.put("produtoid", Long.valueOf(relatorioObject.getLong("ProdutoId")));
			  valores.put("descricao", relatorioObject.getString("Descricao").trim());
			  // Both prices are stored as doubles; an entry missing Preco or PrecoPromocional
			  // throws and cancels the whole update.
			  valores.put("preco", Double.valueOf(relatorioObject.getDouble("Preco")));
			  valores.put("precoPromocional", Double.valueOf(relatorioObject.getDouble("PrecoPromocional")));
			  // GrupoId links the product to a row of the Grupos table, which another task fills.
			  valores.put("grupoid", relatorioObject.getLong("GrupoId"));
			  valores.put("sequencial", relatorioObject.getLong("SequenciaColetor"));
			  myDB.insert("Produtos",null,valores);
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
		// Cleanup on failure closes the database and keeps the exception text, so the failure
		// message shows "Erro: " followed by the exception.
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
    	   // For example, a Resumo with QtdRegistros 120 produces "Sucesso na atualização da
    	   // tabela: 120 produtos inseridos.".
    	   vStr = "Sucesso na atualização da tabela: "+vQtdRegistros+" produtos inseridos.";
        } else {
    	   vStr = "Erro na atualização da tabela de produtos ("+vMensagem+")"; 	
        }
        intent.putExtra("mensagem", vStr);
        Toast.makeText(FServerSocketActivity, vStr, Toast.LENGTH_SHORT).show();
        FServerSocketActivity.setResult(2, intent);  
        ServerSocket.vFirstTime = true; 
        FServerSocketActivity.finish();
    }
}
