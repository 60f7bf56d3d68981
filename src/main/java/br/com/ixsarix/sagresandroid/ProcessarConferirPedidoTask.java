package br.com.ixsarix.sagresandroid;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

class ProcessarConferirPedidoTask extends AsyncTask<Void, Integer, Boolean> {

    long vQtdRegistros = 0;
    /**
     * Number of lines written, which is also the 1-based index of the last one; it is sent as
     * numProdutosInseridos so the receiver knows how many descricaoN/qtdN/valorUnitarioN/subTotalN
     * keys to read.
     */
    int vNumProdutosInseridos = 0;
    String vMensagem = "";
    /**
     * Set only when Resumo asks for product subtotals and Relatorio was read without an exception.
     */
    boolean vPossuiSubTotal = false;
    private WeakReference<TextView> mUpdateView;
    ServerSocket FServerSocketActivity;
    String FJsonString;
    Intent intentConferir;

    public ProcessarConferirPedidoTask(ServerSocket vServerSocketActivity, String vJsonString) {
        FServerSocketActivity = vServerSocketActivity;
        FJsonString = vJsonString;
        // Filled in doInBackground and sent in onPostExecute; AsyncTask runs the second only after
        // the first returns, so the extras are complete by then.
        intentConferir = new Intent();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean vSucesso = false;
        long vCodigoRetorno = 0;
        boolean vExibirValorPagar = false;
        boolean vExibirSubTotalProdutos = false;
        double vValorPagar = 0;
        try {
            // Each array element is fetched with getString and parsed again as its own JSONObject.
            JSONObject json = new JSONObject(FJsonString);

            JSONArray arrayMensagem = json.getJSONArray("Mensagem");
            // An empty Mensagem array leaves vCodigoRetorno at 0, so nothing else is read and the
            // task fails with an empty message.
            if (arrayMensagem.length() >= 1) {
                JSONObject jMensagem = new JSONObject(arrayMensagem.getString(0));
                vCodigoRetorno = jMensagem.getInt("CodigoRetorno");
                vMensagem = jMensagem.getString("Mensagem");
            }

            // Any code other than 1 ends with vSucesso false and the server's Mensagem text.
            if (vCodigoRetorno == 1) {
                JSONArray arrayResumo = json.getJSONArray("Resumo");
                if (arrayResumo.length() >= 1) {
                    JSONObject jResumo = new JSONObject(arrayResumo.getString(0));
                    String vNomeRelatorio = jResumo.getString("NomeRelatorio");
                    vQtdRegistros = jResumo.getInt("QtdRegistros");
                    // A flag is on only when its value is 1.
                    vExibirValorPagar = jResumo.getInt("ExibirValorPagar") == 1 ? true
                            : false;
                    vExibirSubTotalProdutos = jResumo.getInt("ExibirSubTotalProdutos") == 1 ? true
                            : false;
                    vValorPagar = jResumo.getDouble("ValorPagar");
                }

                JSONArray arrayRelatorio = json.getJSONArray("Relatorio");

                // Incluir Valor a Pagar do Resumo como primeira linha do
                // Relatorio
                if (vExibirValorPagar) {
                    int vLinha = ++vNumProdutosInseridos;
                    intentConferir.putExtra("descricao" + String.valueOf(vLinha),
                            "Valor a Pagar: " + String.format("%15.2f", vValorPagar));
                    // Zero quantity and values mark this as a text-only line.
                    intentConferir.putExtra("qtd" + String.valueOf(vLinha), 0D);
                    intentConferir.putExtra("valorUnitario" + String.valueOf(vLinha), 0D);
                    intentConferir.putExtra("subTotal" + String.valueOf(vLinha), 0D);
                }

                // Extrair informacoes da venda e incluir no intent de
                // retorno
                for (int cont = 0; cont < arrayRelatorio.length(); cont++) {
                    JSONObject jRelatorio = new JSONObject(arrayRelatorio.getString(cont));
                    long vProdutoId = jRelatorio.getLong("ProdutoId");
                    String vCodigoProduto = jRelatorio.getString("CodigoProduto");
                    String vDescricao = jRelatorio.getString("Descricao");
                    String vDescrResumida = jRelatorio.getString("DescrResumida");
                    String vUnidade = jRelatorio.getString("Unidade");
                    Double vQtd = jRelatorio.getDouble("Qtd");
                    Double vValorUnitario = jRelatorio.getDouble("ValorUnitario");
                    Double vSubTotal = jRelatorio.getDouble("SubTotal");

                    int vLinha = ++vNumProdutosInseridos;
                    intentConferir.putExtra("descricao" + String.valueOf(vLinha), vDescricao);
                    intentConferir.putExtra("qtd" + String.valueOf(vLinha), vQtd);
                    // Without the flag, unit price and subtotal are sent as 0, so every line still
                    // carries all four keys.
                    if (vExibirSubTotalProdutos) {
                        intentConferir.putExtra("valorUnitario" + String.valueOf(vLinha),
                                vValorUnitario);
                        intentConferir.putExtra("subTotal" + String.valueOf(vLinha), vSubTotal);
                    } else {
                        intentConferir.putExtra("valorUnitario" + String.valueOf(vLinha), 0D);
                        intentConferir.putExtra("subTotal" + String.valueOf(vLinha), 0D);
                    }
                } // next

                if (vExibirSubTotalProdutos)
                    vPossuiSubTotal = true;

                // Somento retorna com sucesso se os dados do Relatorio
                // foram carregador corretamente
                vSucesso = true;
            }
        }
        catch (Exception e) {
            // Lines already written stay in intentConferir, and numProdutosInseridos still counts
            // them.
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
        // These extras are written on success and on failure alike.
        intentConferir.putExtra("numProdutosInseridos", vNumProdutosInseridos);
        intentConferir.putExtra("possuiSubTotal", vPossuiSubTotal);
        intentConferir.putExtra("sucesso", vSucesso);
        String vStr = "";
        if (vSucesso)
            vStr = "Conta conferida com sucesso!";
        else
            vStr = "Erro na conferência da conta! (" + vMensagem + ")";
        intentConferir.putExtra("mensagem", vStr);

        Toast.makeText(FServerSocketActivity, vStr, Toast.LENGTH_SHORT).show();
        FServerSocketActivity.setResult(10, intentConferir);

        // The activity's flag is set before it is finished.
        FServerSocketActivity.vFirstTime = true;
        FServerSocketActivity.finish();
    }
}
