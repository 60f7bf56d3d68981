/*
 * Background task that parses a JSON price-lookup reply and returns the price to the ServerSocket
 * activity. It succeeds only when CodigoRetorno is 1 and the ProdutoId of the first Relatorio row
 * equals the activity intent's produtoId extra. onPostExecute turns the price into a digit string
 * without a decimal separator, shows a toast, sets result 12 and finishes the activity.
 */
package br.com.ixsarix.sagresandroid;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

class ProcessarConsultarPrecoTask extends AsyncTask<Void, Integer, Boolean> {

    long vQtdRegistros = 0;
    String vMensagem = "";
    double vPreco = 0;
    private WeakReference<TextView> mUpdateView;
    ServerSocket FServerSocketActivity;
    String FJsonString;

    public ProcessarConsultarPrecoTask(ServerSocket vServerSocketActivity, String vJsonString) {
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
            // An empty Mensagem array leaves the code at 0, so the task fails with an empty
            // message.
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
                    long vProdutoId = jRelatorio.getLong("ProdutoId");
                    // The long id is compared with the int extra; a missing extra reads as 0.
                    if (vProdutoId == FServerSocketActivity.intent.getIntExtra("produtoId", 0)) {
                        vPreco = jRelatorio.getDouble("Preco");
                        vSucesso = true;
                    } else
                        vMensagem = "Erro: produto não localizado no cadastro";
                }
                else
                    vMensagem = "Erro: produto não localizado no cadastro";
            }
        }
        catch (Exception e) {
            // A missing key or bad JSON lands here, leaving vPreco at 0.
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
        Intent intent = new Intent();
        intent.putExtra("sucesso", vSucesso);
        String vStr = "";
        if (vSucesso)
            vStr = "Sucesso na consulta do preço do produto.";
        else
            vStr = "Erro na consulta do preço do produto (" + vMensagem + ")";
        // Zero padding to width 15 puts the separator at index 12 for prices under 10^12. Example:
        // 12.5 becomes 000000000012.50; the substrings give 000000000012 and 50, so 00000000001250
        // is sent, 14 digits in cents. A failed lookup sends fourteen zeros.
        String vStrPreco = String.format("%015.2f", vPreco);
        // Remove o separador decimal
        vStrPreco = vStrPreco.substring(0, 12) + vStrPreco.substring(13, 15);
        intent.putExtra("preco", vStrPreco);
        intent.putExtra("mensagem", vStr);

        Toast.makeText(FServerSocketActivity, vStr, Toast.LENGTH_SHORT).show();
        // Result code 12 marks a price reply, on success and on failure alike.
        FServerSocketActivity.setResult(12, intent);

        FServerSocketActivity.vFirstTime = true;
        FServerSocketActivity.finish();
    }
}
