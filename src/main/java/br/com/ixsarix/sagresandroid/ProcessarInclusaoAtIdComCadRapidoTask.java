/*
 * Parses a JSON reply that reports whether an identified client was registered, then returns the
 * outcome through the ServerSocket activity's result. doInBackground fills the shared fields on a
 * worker thread: the server message and the Relatorio Retorno code. onPostExecute runs on the UI
 * thread, turns those fields into a toast and result extras, and finishes the activity. Unlike the
 * close-account task, the numeric code is also sent to the caller.
 */
package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

class ProcessarInclusaoAtIdComCadRapidoTask extends AsyncTask<Void, Integer, Boolean> {
    ServerSocket FServerSocketActivity;
    String FJsonString;
    /**
     * Record count from Resumo; 0 unless the reply code is 1 and Resumo has a row.
     */
    long vQtdRegistros = 0;
    String vMensagem = "";
    /**
     * Retorno code from Relatorio; it stays -1 when parsing stops earlier, and the caller receives
     * it as the int extra codigoRetorno.
     */
    int vRetorno = -1;

    public ProcessarInclusaoAtIdComCadRapidoTask(ServerSocket vServerSocketActivity, String vJsonString) {
        this.FServerSocketActivity = vServerSocketActivity;
        this.FJsonString = vJsonString;
    }

    private WeakReference<TextView> mUpdateView;

    @Override
    protected Boolean doInBackground(Void... arg0) {
        boolean vSucesso = false;
        long vCodigoRetorno = 0;
        String vStr;
        JSONArray jsonMensagemArray, jsonResumoArray, jsonRelatorioArray;
        JSONObject jsonResumoObject, jsonMensagemObject, jsonRelatorioObject;

        try {
            JSONObject json = new JSONObject(FJsonString);

            jsonMensagemArray = json.getJSONArray("Mensagem");
            // An empty Mensagem array keeps vCodigoRetorno at 0, which ends parsing with vRetorno
            // -1 and an empty message.
            if (jsonMensagemArray.length() >= 1) {
                jsonMensagemObject = new JSONObject(jsonMensagemArray.getString(0));
                vCodigoRetorno = jsonMensagemObject.getInt("CodigoRetorno");
                vMensagem = jsonMensagemObject.getString("Mensagem");
            }

            // Any code other than 1 skips Resumo and Relatorio, so those keys may be absent in an
            // error reply.
            if (vCodigoRetorno==1) {  // retorno bem sucedido
                jsonResumoArray = json.getJSONArray("Resumo");
                if (jsonResumoArray.length() >= 1) {
                    jsonResumoObject = new JSONObject(jsonResumoArray.getString(0));
                    vStr = jsonResumoObject.getString("NomeRelatorio");
                    vQtdRegistros = jsonResumoObject.getInt("QtdRegistros");
                }

                jsonRelatorioArray = json.getJSONArray("Relatorio");
                if (jsonRelatorioArray.length() > 0) {
                    jsonRelatorioObject = new JSONObject(jsonRelatorioArray.getString(0));
                    vRetorno = jsonRelatorioObject.getInt("Retorno");

                    // Only Retorno 1 counts as success; for example Retorno 6 gives false and the
                    // text "Erro no envio do pedido! (Conta Bloqueada)".
                    vSucesso = (vRetorno==1);
                }
                else {
                    // An empty Relatorio keeps vRetorno at -1, so this text is what the switch
                    // shows.
                    vMensagem = "Erro: sem resposta do servidor";
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // The exception text becomes the message, and vRetorno is still -1 because nothing
            // after it is assigned can throw.
            vMensagem = "Erro: "+e.toString();
        }

        return (vSucesso);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if(mUpdateView.get() != null && values.length > 0){
            mUpdateView.get().setText(values[0].toString());
        }
    }

    @Override
    protected void onPostExecute(Boolean vSucesso) {
        Intent intent;
        String vStr;

        intent = new Intent();
        intent.putExtra("sucesso", vSucesso.booleanValue());
        if (vSucesso.booleanValue())
            vStr = "At.Identificado cadastrado com sucesso!";
        else {
            String vStrErro = "";
            // Codes -1 and 0 pass on vMensagem; codes 2 to 6 name the spending limit, missing
            // account or client, table state and blocked account.
            switch (vRetorno) {
                case -1: vStrErro = vMensagem; break; // Erro Desconhecido vide msg
                case  0: vStrErro = vMensagem; break; // Erro Desconhecido vide msg
                case  1: vStrErro = ""; break; // Sucesso
                case  2: vStrErro = "Gasto Máximo Excedido"; break;
                case  3: vStrErro = "Conta Inexistente"; break;
                case  4: vStrErro = "Cliente Inexistente"; break;
                case  5: vStrErro = "Mesa em Estado de Recebimento"; break;
                case  6: vStrErro = "Conta Bloqueada"; break;
                case  7: vStrErro = "Erro reservado para futuras implementações"; break;
                case  8: vStrErro = "Erro reservado para futuras implementações"; break;
                case  9: vStrErro = "Erro reservado para futuras implementações"; break;
                default: vStrErro = "Erro desconhecido"; break;
            }
            vStr = "Erro no envio do pedido! (" + vStrErro + ")";
        }
        // Put as an int, so the caller reads it with getIntExtra; it is -1 for parse errors and
        // empty replies.
        intent.putExtra("codigoRetorno", vRetorno);
        intent.putExtra("mensagem", vStr);

        Toast.makeText(FServerSocketActivity, vStr, Toast.LENGTH_SHORT).show();
        // setResult comes before finish() so that the caller gets offset 14 and these extras.
        FServerSocketActivity.setResult(Activity.RESULT_FIRST_USER + 14, intent);
        ServerSocket.vFirstTime = true;
        FServerSocketActivity.finish();
    }
}
