/*
 * Turns a JSON table-status reply into one string of status digits for the ServerSocket activity.
 * doInBackground runs on a worker thread, walks every Relatorio row and keeps the concatenated
 * StatusMesa values in a field. onPostExecute runs on the UI thread and returns that string as the
 * status extra with a message, shows a toast, sets result offset 10 and finishes the activity.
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

class ProcessarStatusMesasTask extends AsyncTask<Void, Integer, Boolean> {
    ServerSocket FServerSocketActivity;
    String FJsonString;

    public ProcessarStatusMesasTask(ServerSocket vServerSocketActivity, String vJsonString) {
        this.FServerSocketActivity = vServerSocketActivity;
        this.FJsonString = vJsonString;
    }
/*
    // colunas de retorno (exemplo)
    [{"CodigoRetorno":"1","Mensagem":"OK"}]    - [{"NomeRelatorio":"Status Mesa","QtdRegistros":"25"}] - [{"NumMesa":"1","StatusMesa":"1"},{"NumMesa":"2","StatusMesa":"1"},{"NumMesa":"3","StatusMesa":"1"},{"NumMesa":"4","StatusMesa":"2"},...
*/
    private WeakReference<TextView> mUpdateView;
    /**
     * Record count from Resumo; it does not limit how many Relatorio rows are read.
     */
    long vQtdRegistros = 0;
    String vMensagem = "";
    /**
     * Status values in Relatorio order, one after another; it stays "" on failure.
     */
    String vStrStatusMesas = "";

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
            if (jsonMensagemArray.length() >= 1) {
                jsonMensagemObject = new JSONObject(jsonMensagemArray.getString(0));
                // getInt also accepts the quoted numbers shown in the sample reply, because
                // org.json converts numeric strings.
                vCodigoRetorno = jsonMensagemObject.getInt("CodigoRetorno");
                vMensagem = jsonMensagemObject.getString("Mensagem");
            }
            // A code other than 1, or an empty Mensagem array that leaves it at 0, returns false
            // without reading the tables.
            if (vCodigoRetorno==1) {
                jsonResumoArray = json.getJSONArray("Resumo");
                if (jsonResumoArray.length() >= 1) {
                    jsonResumoObject = new JSONObject(jsonResumoArray.getString(0));
                    vStr = jsonResumoObject.getString("NomeRelatorio");
                    vQtdRegistros = jsonResumoObject.getInt("QtdRegistros");
                }
                jsonRelatorioArray = json.getJSONArray("Relatorio");
                StringBuilder lstr = new StringBuilder();
                // Each row adds its StatusMesa in array order; the sample rows with statuses 1, 1,
                // 1, 2 give "1112", so a character's position follows the row order, not NumMesa.
                for (int i = 0; i < jsonRelatorioArray.length(); i++) {
                    jsonRelatorioObject = new JSONObject(jsonRelatorioArray.getString(i));
                    // NumMesa is read, so every row must carry it or the whole parse fails, but
                    // only StatusMesa reaches the string.
                    int vNumMesa = jsonRelatorioObject.getInt("NumMesa");
                    int vStatusMesa = jsonRelatorioObject.getInt("StatusMesa");
                    lstr.append(vStatusMesa);
                }
                vStrStatusMesas = lstr.toString();
                // An empty Relatorio still succeeds, with an empty status string.
                vSucesso = true;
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
            vStr = "Sucesso no processamento do status das mesas.";
        }
        else {
            vStr = "Erro no processamento do status das mesas (" + vMensagem + ")";
        }
        // The caller receives "" here when parsing failed or a row lacked a key.
        intent.putExtra("status", vStrStatusMesas);
        intent.putExtra("mensagem", vStr);

        Toast.makeText(FServerSocketActivity, vStr, Toast.LENGTH_SHORT).show();
        // Offset 10 marks this reply; setResult comes before finish() so that it is delivered.
        FServerSocketActivity.setResult(Activity.RESULT_FIRST_USER + 10, intent);
        ServerSocket.vFirstTime = true;
        FServerSocketActivity.finish();
    }
}
