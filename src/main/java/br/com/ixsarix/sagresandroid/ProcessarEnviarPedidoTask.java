/*
 * Background task that parses the JSON reply to sending an order and reports the outcome to the
 * ServerSocket activity. Success needs CodigoRetorno 1 in the first Mensagem entry and Retorno 1
 * in the first Relatorio row. onPostExecute maps other Retorno codes to Portuguese messages, shows
 * a toast, sets result 7 on the activity, sets its vFirstTime flag and finishes it.
 */
package br.com.ixsarix.sagresandroid;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

class ProcessarEnviarPedidoTask extends AsyncTask<Void, Integer, Boolean> {

    long vQtdRegistros = 0;
    String vMensagem = "";
    /**
     * Stays -1 when no Retorno was read, that is when CodigoRetorno is not 1, Relatorio is empty
     * or parsing threw; onPostExecute then shows vMensagem.
     */
    int vRetorno = -1;
    private WeakReference<TextView> mUpdateView;
    ServerSocket FServerSocketActivity;
    String FJsonString;

    public ProcessarEnviarPedidoTask(ServerSocket vServerSocketActivity, String vJsonString) {
        FServerSocketActivity = vServerSocketActivity;
        FJsonString = vJsonString;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean vSucesso = false;
        long vCodigoRetorno = 0;
        try {
            JSONObject json = new JSONObject(FJsonString);

            JSONArray arrayMensagem = json.getJSONArray("Mensagem");
            // With an empty Mensagem array the code stays 0, so nothing else is read.
            if (arrayMensagem.length() >= 1) {
                JSONObject jMensagem = new JSONObject(arrayMensagem.getString(0));
                vCodigoRetorno = jMensagem.getInt("CodigoRetorno");
                vMensagem = jMensagem.getString("Mensagem");
            }

            if (vCodigoRetorno == 1) {
                JSONArray arrayResumo = json.getJSONArray("Resumo");
                if (arrayResumo.length() >= 1) {
                    JSONObject jResumo = new JSONObject(arrayResumo.getString(0));
                    String vNomeRelatorio = jResumo.getString("NomeRelatorio");
                    vQtdRegistros = jResumo.getInt("QtdRegistros");
                }

                JSONArray arrayRelatorio = json.getJSONArray("Relatorio");
                if (arrayRelatorio.length() > 0) {
                    JSONObject jRelatorio = new JSONObject(arrayRelatorio.getString(0));
                    vRetorno = jRelatorio.getInt("Retorno");
                    // Any other value stays in vRetorno so onPostExecute can explain it.
                    vSucesso = vRetorno == 1 ? true : false;
                }
                else
                    vMensagem = "Erro: sem resposta do servidor";
            }
        }
        catch (Exception e) {
            // Parse failures also keep vRetorno at -1 when they happen before Retorno is read, so
            // this text reaches the toast.
            e.printStackTrace();
            vMensagem = "Erro: " + e.toString();
        }
        return vSucesso;

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mUpdateView.get() != null && values.length > 0)
            mUpdateView.get().setText(values[0].toString());
    }

    @Override
    protected void onPostExecute(Boolean vSucesso) {
        Intent intentEnviarPedido = new Intent();
        intentEnviarPedido.putExtra("sucesso", vSucesso);
        String vStr = "";
        if (vSucesso)
            vStr = "Pedido enviado com sucesso!";
        else {
            String vStrErro = "Erro desconhecido";
            // -1 and 0 show vMensagem, 2 to 12 show fixed texts, and any code outside the cases
            // keeps "Erro desconhecido". Example: Retorno 3 gives "Erro no envio do pedido! (Conta
            // Inexistente)".
            switch (vRetorno) {
                case -1:
                    vStrErro = vMensagem;
                    break;
                case 0:
                    vStrErro = vMensagem;
                    break;
                case 1:
                    vStrErro = "Erro desconhecido";
                    break;
                case 2:
                    vStrErro = "Gasto Máximo Excedido";
                    break;
                case 3:
                    vStrErro = "Conta Inexistente";
                    break;
                case 4:
                    vStrErro = "Cliente Inexistente";
                    break;
                case 5:
                    vStrErro = "Mesa em Estado de Recebimento";
                    break;
                case 6:
                    vStrErro = "Conta Bloqueada";
                    break;
                case 7:
                    vStrErro = "Erro reservado para futuras implementações";
                    break;
                case 8:
                    vStrErro = "Erro reservado para futuras implementações";
                    break;
                case 9:
                    vStrErro = "Erro reservado para futuras implementações";
                    break;
                case 10:
                    vStrErro = "Senha do cliente incorreta";
                    break;
                case 11:
                    vStrErro = "Aplicativo não enviou a senha de cliente";
                    break;
                case 12:
                    vStrErro = "Pedido não possui um cliente identificado";
                    break;
            }
            vStr = "Erro no envio do pedido! (" + vStrErro + ")";
        }
        // The same text goes to the caller and to the toast.
        intentEnviarPedido.putExtra("mensagem", vStr);

        Toast.makeText(FServerSocketActivity, vStr, Toast.LENGTH_SHORT).show();
        // Result code 7 marks an order-send reply, on success and on failure alike.
        FServerSocketActivity.setResult(7, intentEnviarPedido);

        FServerSocketActivity.vFirstTime = true;
        FServerSocketActivity.finish();
    }
}
