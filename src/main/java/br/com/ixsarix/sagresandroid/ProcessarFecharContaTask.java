/*
 * Turns a JSON reply string into the result of the ServerSocket activity. doInBackground runs on a
 * worker thread, reads the Mensagem, Resumo and Relatorio arrays, and leaves the server message
 * and the Relatorio Retorno code in fields. onPostExecute runs on the UI thread and reads those
 * fields to choose a message. It shows that message as a toast, puts it with the success flag into
 * the activity's result, and finishes the activity. The fields are the only link between the two
 * steps. The task succeeds only when Mensagem carries CodigoRetorno 1 and Relatorio carries
 * Retorno 1.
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

class ProcessarFecharContaTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Activity that gives the toast its context and receives the result; onPostExecute also
     * finishes it.
     */
    ServerSocket FServerSocketActivity;
    /**
     * Raw reply text, parsed only in doInBackground; it must be a JSON object holding a Mensagem
     * array, or the parse error becomes the message.
     */
    String FJsonString;
    /**
     * Record count taken from Resumo; it stays 0 when Resumo is empty or the reply code is not 1.
     */
    long vQtdRegistros = 0;
    /**
     * Failure text for codes -1 and 0: the server's Mensagem, replaced by an "Erro:" text on an
     * empty Relatorio or on any exception.
     */
    String vMensagem = "";
    /**
     * Stays -1 when the reply never reaches Relatorio (bad JSON, CodigoRetorno not 1, empty
     * Relatorio), which the switch below maps to the text kept in vMensagem.
     */
    int vRetorno = -1;

    public ProcessarFecharContaTask(ServerSocket vServerSocketActivity, String vJsonString) {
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
            // From here on, any missing key or malformed text throws into the catch and leaves
            // vSucesso false.
            JSONObject json = new JSONObject(FJsonString);

            jsonMensagemArray = json.getJSONArray("Mensagem");
            // An empty Mensagem array leaves vCodigoRetorno at 0, so nothing more is read and the
            // failure message is empty.
            if (jsonMensagemArray.length() >= 1) {
                // Element 0 is read as text and parsed again as its own object; Resumo and
                // Relatorio are read the same way.
                jsonMensagemObject = new JSONObject(jsonMensagemArray.getString(0));
                vCodigoRetorno = jsonMensagemObject.getInt("CodigoRetorno");
                vMensagem = jsonMensagemObject.getString("Mensagem");
            }

            // Resumo and Relatorio are required only when the code is 1; any other code stops here
            // with the server's text in vMensagem.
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
                    // Only Retorno 1 succeeds; for example Retorno 3 gives false, and
                    // onPostExecute then shows "Erro no fechamento da conta! (Pedido encontra-se
                    // em estado de recebimento)".
                    vRetorno = jsonRelatorioObject.getInt("Retorno");

                    vSucesso = (vRetorno==1);
                }
                else {
                    vMensagem = "Erro: sem resposta do servidor";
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
        // Writes the first progress value into the view held by mUpdateView, skipping when that
        // view is gone or no value arrived.
        if(mUpdateView.get() != null && values.length > 0){
            mUpdateView.get().setText(values[0].toString());
        }
    }

    @Override
    protected void onPostExecute(Boolean vSucesso) {
        Intent intentFecharConta;
        String vStr;

        intentFecharConta = new Intent();
        intentFecharConta.putExtra("sucesso", vSucesso.booleanValue());
        if (vSucesso.booleanValue())
            vStr = "Conta fechada com sucesso!";
        else {
            String vStrErro = "";
            // Codes -1 and 0 pass on vMensagem: the server's own message, or the parse or
            // empty-reply error.
            switch (vRetorno) {
                case -1: vStrErro = vMensagem; break; // Erro Desconhecido vide msg
                case  0: vStrErro = vMensagem; break; // Erro Desconhecido vide msg
                case  1: vStrErro = ""; break; // Sucesso
                case  2: vStrErro = "Pedido não se encontra aberto"; break;
                case  3: vStrErro = "Pedido encontra-se em estado de recebimento"; break;
                case  4: vStrErro = "Pedido não possui produto obrigatório"; break;
                case  5: vStrErro = "Pedido possui menos produtos obrigatórios do que nº de pessoas"; break;
                case  6: vStrErro = "Erro reservado para futuras implementações"; break;
                case  7: vStrErro = "Erro reservado para futuras implementações"; break;
                case  8: vStrErro = "Erro reservado para futuras implementações"; break;
                case  9: vStrErro = "Erro reservado para futuras implementações"; break;
                // A code outside -1 to 9, for example 12, shows "Erro desconhecido".
                default: vStrErro = "Erro desconhecido"; break;
            }
            vStr = "Erro no fechamento da conta! (" + vStrErro + ")";
        }
        intentFecharConta.putExtra("mensagem", vStr);

        Toast.makeText(FServerSocketActivity, vStr, Toast.LENGTH_SHORT).show();
        // The result is set before finish() so that the caller receives it; offset 7 differs from
        // the 14, 13, 10 and 12 used by the other tasks here.
        FServerSocketActivity.setResult(Activity.RESULT_FIRST_USER + 7, intentFecharConta);
        // Resets the static ServerSocket.vFirstTime flag to true before the activity closes.
        ServerSocket.vFirstTime = true;
        FServerSocketActivity.finish();
    }
}
