/*
 * A background task that reads a JSON reply holding Mensagem, Resumo and Relatorio arrays. When
 * the reply's return code is 1, it replaces every row of the Atendentes table in the local
 * DBSagresAndroid SQLite database with the attendants listed in Relatorio. The delete and all the
 * inserts run in one transaction, so an exception part way through rolls back to the previous
 * rows. onPostExecute then runs on the UI thread. It shows a toast, hands result code 3 and the
 * extras sucesso and mensagem to the ServerSocket activity, sets ServerSocket.vFirstTime and
 * finishes the activity.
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

class AtualizarBDAtendentesTask extends AsyncTask<Void,Integer,Boolean> {

	private WeakReference<TextView> mUpdateView;
	/**
	 * The count comes from Resumo's QtdRegistros, not from the rows actually inserted, and is used
	 * only in the success message.
	 */
	long vQtdRegistros=0;
	ServerSocket FServerSocketActivity;	
	String mensagem = "";
	String FJsonString = "";

	public AtualizarBDAtendentesTask(ServerSocket vServerSocketActivity, String vJsonString) {
		FServerSocketActivity = vServerSocketActivity;
		FJsonString = vJsonString;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean sucesso = false;
		SQLiteDatabase myDB = null;
		ContentValues valores = new ContentValues();
	    long vCodigoRetorno = 0;
		try {
			// Desempacotar objetos Json
			JSONObject json = new JSONObject(FJsonString);
			JSONArray mensagemArray = json.getJSONArray("Mensagem");
			// Only the first Mensagem element is read, and it is itself a JSON string that gets
			// parsed again. If the array is empty, the return code stays 0, nothing is written and
			// the task reports failure with an empty message.
			if (mensagemArray.length()>=1) {
				JSONObject mensagemObject = new JSONObject(mensagemArray.getString(0));
				vCodigoRetorno = mensagemObject.getInt("CodigoRetorno");
				mensagem = mensagemObject.getString("Mensagem");
			}
			// Any return code other than 1 skips the database entirely, so the toast shows the
			// server's own Mensagem text.
			if (vCodigoRetorno == 1) {
				JSONArray resumoArray = json.getJSONArray("Resumo");
				if (resumoArray.length()>=1) {
					JSONObject resumoObject = new JSONObject(resumoArray.getString(0));
					resumoObject.getString("NomeRelatorio");
					vQtdRegistros = resumoObject.getInt("QtdRegistros");
				}
				JSONArray relatorioArray = json.getJSONArray("Relatorio");
				// Gravar dados no BD sqLite
				myDB = FServerSocketActivity.openOrCreateDatabase("DBSagresAndroid", ServerSocket.MODE_PRIVATE,null);
				// Início da transação
			    myDB.beginTransaction();
				// Limpar tabela
				myDB.execSQL("Delete from Atendentes");
				// Atualizar valores
				for (int cont=0; cont<relatorioArray.length();cont++) {
					JSONObject relatorioObject = new JSONObject(relatorioArray.getString(cont));
					valores.clear();
		   	        // The columns are codigo, nome and senha, and the two text values are trimmed.
		   	        // SQLiteDatabase.insert returns -1 on a failed row instead of throwing, so
		   	        // such a row does not stop the loop.
		   	        valores.put("codigo", relatorioObject.getLong("AtendenteId"));
			        valores.put("nome", relatorioObject.getString("Nome").trim());
			        valores.put("senha", relatorioObject.getString("Senha").trim());
			        myDB.insert("Atendentes", null, valores);
				}
				if (myDB.inTransaction()) {
					myDB.setTransactionSuccessful();
					myDB.endTransaction();
					sucesso = true;
				}
				myDB.close();
				sucesso = true;
			}
		} catch (Exception e) {
			// Caso ocorra exceção, fechar transação
			if (myDB != null && myDB.inTransaction()) {
				myDB.endTransaction();
			}
			if (myDB != null) myDB.close();

			e.printStackTrace();
			mensagem = "Erro: " + e.toString();
		}

		return sucesso;
	}
	
	@Override
	protected void onProgressUpdate (Integer... values){
		if (mUpdateView.get() != null)
			if (values.length > 0) {
				mUpdateView.get().setText(values[0].toString());
			}
	}
	
	@Override
	protected void onPostExecute(Boolean result){
		Intent intent = new Intent();
		// The extras sucesso and mensagem are the only data handed back to the caller.
		intent.putExtra("sucesso", result); 
		String mensagemShow="";
		if (result) {
			mensagemShow = "Sucesso na atualização da tabela: " + vQtdRegistros + " atendentes inseridos.";
		} else {
			mensagemShow = "Erro na atualização da tabela de atendentes (" + mensagem + ")";
		}
		intent.putExtra("mensagem", mensagemShow);
		Toast.makeText(FServerSocketActivity, mensagemShow, Toast.LENGTH_SHORT).show();
		// SetResult(resultCode)
		FServerSocketActivity.setResult(3,intent);
		//Fechar tela
		ServerSocket.vFirstTime=true;
		FServerSocketActivity.finish();
	}

}
