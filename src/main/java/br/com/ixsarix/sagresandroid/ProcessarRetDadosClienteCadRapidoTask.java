/*
 * Parses a JSON reply holding a client record and returns every field to the ServerSocket activity
 * as result extras. doInBackground runs on a worker thread and copies the first Relatorio row into
 * fields. onPostExecute runs on the UI thread and sends those fields back, whether the task
 * succeeded or failed. It also shows a toast, sets result offset 13 and finishes the activity.
 * Success needs CodigoRetorno 1 and a non-empty Relatorio, whatever clienteExiste says.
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

class ProcessarRetDadosClienteCadRapidoTask extends AsyncTask<Void, Integer, Boolean> {
    ServerSocket FServerSocketActivity;
    String FJsonString;

    public ProcessarRetDadosClienteCadRapidoTask(ServerSocket vServerSocketActivity, String vJsonString) {
        this.FServerSocketActivity = vServerSocketActivity;
        this.FJsonString = vJsonString;
    }

    private WeakReference<TextView> mUpdateView;
    /**
     * Record count from Resumo, read only when the reply code is 1.
     */
    long vQtdRegistros = 0;
    /**
     * Mensagem code; put into the result as a long, so the caller reads it with getLongExtra.
     */
    long vCodigoRetorno = 0;
    Boolean vClienteExiste = false;
    /**
     * Client fields default to empty strings, so the caller gets "" for any field not parsed;
     * vMensagem starts as "OK", so an empty Mensagem array yields the failure text "(OK)".
     */
    String vMensagem = "OK", vNomeCliente = "", vDDD = "", vTelefone = "",
           vCPF = "", vRG = "", vDataNascimento = "", vEMail = "", vObsCliente = "";

    @Override
    protected Boolean doInBackground(Void... arg0) {
        boolean vSucesso = false;
        JSONArray jsonMensagemArray, jsonResumoArray, jsonRelatorioArray;
        JSONObject jsonResumoObject, jsonMensagemObject, jsonRelatorioObject;

        try {
            JSONObject json = new JSONObject(FJsonString);
            jsonMensagemArray = json.getJSONArray("Mensagem");
            if (jsonMensagemArray.length() >= 1) {
                jsonMensagemObject = new JSONObject(jsonMensagemArray.getString(0));
                vCodigoRetorno = jsonMensagemObject.getInt("CodigoRetorno");
                vMensagem = jsonMensagemObject.getString("Mensagem");
            }
            // Only code 1 goes on to Resumo and Relatorio; any other code returns false with the
            // server's message.
            if (vCodigoRetorno==1) {
                jsonResumoArray = json.getJSONArray("Resumo");
                if (jsonResumoArray.length() >= 1) {
                    jsonResumoObject = new JSONObject(jsonResumoArray.getString(0));
                    String vStr = jsonResumoObject.getString("NomeRelatorio");
                    vQtdRegistros = jsonResumoObject.getInt("QtdRegistros");
                }
                jsonRelatorioArray = json.getJSONArray("Relatorio");
                if (jsonRelatorioArray.length() > 0) {
                    jsonRelatorioObject = new JSONObject(jsonRelatorioArray.getString(0));
                    int vClienteExisteInt = jsonRelatorioObject.getInt("clienteExiste");

                    // Only the integer 1 means the client exists; 0 or any other value gives
                    // false. The fields below are read either way, so each key must be present
                    // even for an unknown client.
                    if (vClienteExisteInt==1)
                        vClienteExiste = true;
                    else
                        vClienteExiste = false;

                    // A missing key such as rg throws after the earlier fields are stored, so the
                    // extras then carry partial data with sucesso false.
                    vNomeCliente = jsonRelatorioObject.getString("nomeCliente");
                    vDDD = jsonRelatorioObject.getString("DDD");
                    vTelefone = jsonRelatorioObject.getString("telefone");
                    vCPF = jsonRelatorioObject.getString("cpf");
                    vRG = jsonRelatorioObject.getString("rg");
                    vDataNascimento = jsonRelatorioObject.getString("dataNascimento");
                    vEMail = jsonRelatorioObject.getString("eMail");
                    vObsCliente = jsonRelatorioObject.getString("obsCliente");

                    vCodigoRetorno = 1;
                    // Success depends on the row being fully read, not on clienteExiste.
                    vSucesso = true;
                }
                else {
                    // Replaces the server's message, so the caller sees this text in place of the
                    // earlier "OK" or server text.
                    vMensagem = "Erro: dados do cliente não pode ser retornado";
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
            // On failure vMensagem holds the server text, the empty-Relatorio text or the
            // exception text.
            vStr = "Erro na consulta do status do pedido (" + vMensagem + ")";
        }
        intent.putExtra("codigoRetorno", vCodigoRetorno);
        // Both mensagemRetorno and mensagem carry this same text.
        intent.putExtra("mensagemRetorno", vStr);
        intent.putExtra("mensagem", vStr);
        // Client extras are sent on failure too, holding whatever was parsed or their empty
        // defaults.
        intent.putExtra("clienteExiste", vClienteExiste);
        intent.putExtra("nomeCliente", vNomeCliente);
        intent.putExtra("DDD", vDDD);
        intent.putExtra("telefone", vTelefone);
        intent.putExtra("cpf", vCPF);
        intent.putExtra("rg", vRG);
        intent.putExtra("dataNascimento", vDataNascimento);
        intent.putExtra("eMail", vEMail);
        intent.putExtra("obsCliente", vObsCliente);

        Toast.makeText(FServerSocketActivity, vStr, Toast.LENGTH_SHORT).show();
        // Offset 13 identifies this reply to the caller and is set before finish() so that it is
        // delivered.
        FServerSocketActivity.setResult(Activity.RESULT_FIRST_USER + 13, intent);
        ServerSocket.vFirstTime = true;
        FServerSocketActivity.finish();
    }
}
