/*
 * Parses a JSON reply about one order's status and passes the report's code, status and message to
 * the ServerSocket activity. doInBackground runs on a worker thread and copies the first Relatorio
 * row into fields. onPostExecute runs on the UI thread, sends those fields as extras with a
 * summary text, shows a toast, sets result offset 12 and finishes the activity. Success here only
 * means the reply was read; the report's own code is left for the caller to judge.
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

class ProcessarStatusPedidoTask extends AsyncTask<Void, Integer, Boolean> {
    ServerSocket FServerSocketActivity;
    String FJsonString;

    public ProcessarStatusPedidoTask(ServerSocket vServerSocketActivity, String vJsonString) {
        this.FServerSocketActivity = vServerSocketActivity;
        this.FJsonString = vJsonString;
    }
/*
    // colunas de retorno (exemplo)
    Mensagem                                             - Resumo                                       - Relatorio
    [{"CodigoRetorno":"1","Mensagem":"OK"}]              - [{"NomeRelatorio":"Status Pedido","QtdRegistros":"1"}] - [{"CodigoRetorno":"1","StatusPedido":"5","MensagemRetorno":"OK",...}]
*/
    private WeakReference<TextView> mUpdateView;
    long vQtdRegistros = 0;
    /**
     * CodigoRetorno from the Relatorio row, separate from the Mensagem code; it stays 0 when
     * parsing stops before that row.
     */
    long vCodigoRetornoRelatorio = 0;
    /**
     * StatusPedido from the report, for example 5 in the sample above; it is 0 when not read.
     */
    long vStatusPedido = 0;
    /**
     * vMensagem holds the server or error text used on failure; vMensagemRetorno is the report's
     * own message and is passed through unchanged.
     */
    String vMensagem = "", vMensagemRetorno = "";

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
            // An empty Mensagem array leaves the code at 0, so the task fails with an empty
            // message.
            if (jsonMensagemArray.length() >= 1) {
                jsonMensagemObject = new JSONObject(jsonMensagemArray.getString(0));
                vCodigoRetorno = jsonMensagemObject.getInt("CodigoRetorno");
                vMensagem = jsonMensagemObject.getString("Mensagem");
            }
            // Resumo and Relatorio are required only when the code is 1.
            if (vCodigoRetorno==1) {
                jsonResumoArray = json.getJSONArray("Resumo");
                if (jsonResumoArray.length() >= 1) {
                    jsonResumoObject = new JSONObject(jsonResumoArray.getString(0));
                    vStr = jsonResumoObject.getString("NomeRelatorio");
                    vQtdRegistros = jsonResumoObject.getInt("QtdRegistros");
                }
                jsonRelatorioArray = json.getJSONArray("Relatorio");
                if (jsonRelatorioArray.length() > 0) {
                    jsonRelatorioObject = new JSONObject(jsonRelatorioArray.getString(0));
                    // All three keys must be present in the row; a missing one throws and leaves
                    // vSucesso false, though values read before it stay set.
                    vCodigoRetornoRelatorio = jsonRelatorioObject.getLong("CodigoRetorno");
                    vStatusPedido = jsonRelatorioObject.getLong("StatusPedido");
                    vMensagemRetorno = jsonRelatorioObject.getString("MensagemRetorno");
                    // Set whatever the row's CodigoRetorno is, so a report code other than 1 still
                    // reaches the caller as sucesso true.
                    vSucesso = true;
                }
                else {
                    // An empty Relatorio leaves the three report fields at 0 and "".
                    vMensagem = "Erro: status não pode ser retornado";
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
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
        if (vSucesso.booleanValue()) {
            vStr = "Sucesso na consulta do status do pedido.";
        }
        else {
            vStr = "Erro na consulta do status do pedido (" + vMensagem + ")";
        }
        // codigoRetorno and statusPedido are put as longs, so the caller reads them with
        // getLongExtra.
        intent.putExtra("codigoRetorno", vCodigoRetornoRelatorio);
        intent.putExtra("statusPedido", vStatusPedido);
        intent.putExtra("mensagemRetorno", vMensagemRetorno);
        intent.putExtra("mensagem", vStr);

        Toast.makeText(FServerSocketActivity, vStr, Toast.LENGTH_SHORT).show();
        // Offset 12 marks this reply and is set before finish() so that the caller receives it.
        FServerSocketActivity.setResult(Activity.RESULT_FIRST_USER + 12, intent);
        ServerSocket.vFirstTime = true;
        FServerSocketActivity.finish();
    }
}
