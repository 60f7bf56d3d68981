/*
 * Runs one HTTP exchange with the server off the UI thread and hands the response text to a
 * follow-up task chosen by a numeric function code. The constructor picks the verb from that code:
 * 7, 8 and 15 POST FContent as a UTF-8 body, and every other code sends a GET with no body.
 * doInBackground returns the whole response body, or null after a non-200 POST status or any
 * exception, and leaves the reason in vStrErro. onPostExecute then starts the matching processing
 * task with the body and the ServerSocket activity. On null it shows the error instead, reports it
 * as the activity result and closes that activity.
 */
package br.com.ixsarix.sagresandroid;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpRequest extends AsyncTask<Void, Void, String> {

    public static final String POST_METHOD = "POST";
    public static final String GET_METHOD = "GET";
    /**
     * Both timeouts are in milliseconds, so connecting and each read may each wait up to 15
     * seconds before an exception ends the request as a failure.
     */
    public static final int CONNECTION_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 15000;

    String FURL;
    String FContent = "";
    /**
     * Function code that selects both the HTTP verb in the constructor and the follow-up task in
     * onPostExecute; it is also the result code given to the activity on failure.
     */
    int FFuncao;
    /**
     * 1 means GET and 2 means POST; only the constructor changes it from the default.
     */
    int FRequest = 1;
    /**
     * Error text filled on the worker thread and extended with an operation label in
     * onPostExecute; it stays empty on success.
     */
    String vStrErro = "";

    /**
     * Activity that receives the follow-up tasks, serves as the Context for the error Toast and is
     * finished on failure.
     */
    ServerSocket FServerSocketActivity;

    public HttpRequest(ServerSocket vServerSocketActivity, String vURL, String vContent, int vFuncao) {
        FServerSocketActivity = vServerSocketActivity;
        FURL = vURL;
        FContent = vContent;
        FFuncao = vFuncao;

        // Codes that send data to the server switch to POST; any code not listed here, including
        // unknown ones, stays on GET.
        switch (vFuncao) {
            case 7:
            case 8:
            case 15:
                FRequest = 2;
                break;
        }

    }

    /**
     * Executed on the AsyncTask worker thread. Lines of the body are concatenated without their
     * line breaks, so a two-line reply "A" and "B" comes back as "AB".
     */
    @Override
    protected String doInBackground(Void... params) {
        String url = FURL;
        String data = "";
        boolean vContinua = true;
        HttpURLConnection httpURLConnection = null;

        try {
            URL myUrl = new URL(url);

            httpURLConnection = (HttpURLConnection) myUrl.openConnection();

            if (FRequest == 2) {
                httpURLConnection.setRequestMethod(POST_METHOD);
                httpURLConnection.setDoOutput(true);
            } else {
                httpURLConnection.setRequestMethod(GET_METHOD);
            }

            httpURLConnection.setReadTimeout(READ_TIMEOUT);
            httpURLConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            // The same text/plain header is sent on GET requests too, where there is no body.
            httpURLConnection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");

            httpURLConnection.connect();

            if (FRequest == 2) {
                //---- envia o conteúdo p/ o servidor
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));

                // The body must be written, flushed and closed before getResponseCode, which
                // completes the request and waits for the status line.
                bufferedWriter.write(FContent);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                //----

                //---- analisa resultado (response code) enviado pelo servidor
                int HttpResult = httpURLConnection.getResponseCode();
                // Only POST checks the status here: a 404 leaves vStrErro ending in "Response Code
                // = 404" and data null. For GET, an error status makes getInputStream throw, so
                // that failure reaches the catch block instead.
                if (HttpResult != HttpURLConnection.HTTP_OK) {
                    vContinua = false;
                    vStrErro = "Servidor retornou um erro: Response Code = " + HttpResult;
                }
                //----
            }

            if (vContinua) {
                InputStream inputStream = httpURLConnection.getInputStream();

                // No charset is given, so the body is decoded with the platform default charset.
                InputStreamReader streamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();

                String inputStr;
                while ((inputStr = bufferedReader.readLine()) != null)
                    stringBuilder.append(inputStr);

                bufferedReader.close();
                streamReader.close();
                data = stringBuilder.toString();
            } else data = null;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from a malformed URL to a timeout, becomes a null result with the
            // exception text as the message.
            vStrErro = "Erro ao acessar servidor: " + e.toString();
            data = null;
        } finally {
            // Runs on success and failure alike, releasing the connection.
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }

        return data;
    }


    /**
     * Runs on the UI thread with the value returned by doInBackground. Null is the only failure
     * signal, so an empty body from a successful request still counts as success.
     */
    @Override
    protected void onPostExecute(String result) {
        boolean vSucesso = false;

        if (result != null) vSucesso = true;

        super.onPostExecute(result);

        // Each case passes the body to its own task and starts it; on failure it only appends a
        // label naming the operation to vStrErro. Codes without a case here, such as 9, do nothing
        // on success and fail with an unlabelled message.
        switch (FFuncao) {
            case 1:  // atualizar tabela de configurações
                if (vSucesso) {
                    AtualizarBDConfiguracoesTask vAtualizarBDConfiguracoesTask = new AtualizarBDConfiguracoesTask(FServerSocketActivity, result);
                    vAtualizarBDConfiguracoesTask.execute();
                } else {
                    vStrErro = vStrErro+" (atualização da tabela de configurações de coletores)";
                }
                break;
            case 2:  // atualizar tabela de produtos
                if (vSucesso) {
                    AtualizarBDProdutosTask vAtualizarBDProdutosTask = new AtualizarBDProdutosTask(FServerSocketActivity, result);
                    vAtualizarBDProdutosTask.execute();
                } else {
                    vStrErro = vStrErro+" (atualização da tabela de produtos)";
                }
                break;
            case 3:  // atualizar tabela de atendentes
                if (vSucesso) {
                    AtualizarBDAtendentesTask vAtualizarBDAtendentesTask = new AtualizarBDAtendentesTask(FServerSocketActivity, result);
                    vAtualizarBDAtendentesTask.execute();
                } else {
                    vStrErro = vStrErro+" (atualização da tabela de atendentes)";
                }
                break;
            case 4:  // atualizar tabela de grupos
                if (vSucesso) {
                    AtualizarBDGruposTask vAtualizarBDGruposTask = new AtualizarBDGruposTask(FServerSocketActivity, result);
                    vAtualizarBDGruposTask.execute();
                } else {
                    vStrErro = vStrErro+" (atualização da tabela de grupos)";
                }
                break;
            case 5:  // atualizar tabela de observações dos produtos
                if (vSucesso) {
                    AtualizarBDObservacoesTask vAtualizarBDObservacoesTask = new AtualizarBDObservacoesTask(FServerSocketActivity, result);
                    vAtualizarBDObservacoesTask.execute();
                } else {
                    vStrErro = vStrErro+" (atualização da tabela de observações dos produtos)";
                }
                break;
            case 6:  // atualizar tabela de observações dos grupos
                if (vSucesso) {
                    AtualizarBDObsGruposTask vAtualizarBDObsGruposTask = new AtualizarBDObsGruposTask(FServerSocketActivity, result);
                    vAtualizarBDObsGruposTask.execute();
                } else {
                    vStrErro = vStrErro+" (atualização da tabela de observações dos grupos)";
                }
                break;
            case 7:  // enviar pedido p/ servidor
                if (vSucesso) {
                    ProcessarEnviarPedidoTask vProcessarEnviarPedidoTask = new ProcessarEnviarPedidoTask(FServerSocketActivity, result);
                    vProcessarEnviarPedidoTask.execute();
                } else {
                    vStrErro = vStrErro+" (enviar pedido)";
                }
                break;
            case 8:  // fechar a Conta
                if (vSucesso) {
                    ProcessarFecharContaTask vProcessarFecharContaTask = new ProcessarFecharContaTask(FServerSocketActivity, result);
                    vProcessarFecharContaTask.execute();
                } else {
                    vStrErro = vStrErro+" (fechar conta)";
                }
                break;
            case 10:  // conferir pedido
                if (vSucesso) {
                    ProcessarConferirPedidoTask vProcessarConferirPedidoTask = new ProcessarConferirPedidoTask(FServerSocketActivity, result);
                    vProcessarConferirPedidoTask.execute();
                } else {
                    vStrErro = vStrErro+" (conferir pedido)";
                }
                break;
            case 11:  // consulta ao status das mesas
                if (vSucesso) {
                    ProcessarStatusMesasTask vProcessarStatusMesasTask = new ProcessarStatusMesasTask(FServerSocketActivity, result);
                    vProcessarStatusMesasTask.execute();
                } else {
                    vStrErro = vStrErro+" (consulta ao status das mesas)";
                }
                break;
            case 12:  // consultar preço do produto
                if (vSucesso) {
                    ProcessarConsultarPrecoTask vProcessarConsultarPrecoTask = new ProcessarConsultarPrecoTask(FServerSocketActivity, result);
                    vProcessarConsultarPrecoTask.execute();
                } else {
                    vStrErro = vStrErro+" (consultar preço)";
                }
                break;
            case 13:  // status do pedido
                if (vSucesso) {
                    ProcessarStatusPedidoTask vProcessarStatusPedidoTask = new ProcessarStatusPedidoTask(FServerSocketActivity, result);
                    vProcessarStatusPedidoTask.execute();
                } else {
                    vStrErro = vStrErro+" (status pedido)";
                }
                break;
            case 14:  // dados do cliente p/ cad.rápido
                if (vSucesso) {
                    ProcessarRetDadosClienteCadRapidoTask vProcessarRetDadosClienteCadRapidoTask = new ProcessarRetDadosClienteCadRapidoTask(FServerSocketActivity, result);
                    vProcessarRetDadosClienteCadRapidoTask.execute();
                } else {
                    vStrErro = vStrErro+" (dados do cliente p/cad.rápido)";
                }
                break;
            case 15:  // inclusão de at.id.com cad.rápido
                if (vSucesso) {
                    ProcessarInclusaoAtIdComCadRapidoTask vProcessarInclusaoAtIdComCadRapidoTask = new ProcessarInclusaoAtIdComCadRapidoTask(FServerSocketActivity, result);
                    vProcessarInclusaoAtIdComCadRapidoTask.execute();
                } else {
                    vStrErro = vStrErro+" (inclusão de at.id.com cad.rápido)";
                }
                break;
        }

        // The failure path returns result code FFuncao with extras "sucesso" (false) and
        // "mensagem", sets the static ServerSocket.vFirstTime flag and closes the activity. On
        // success the started task is left to continue the flow.
        if (vSucesso == false) {
            Intent intent = new Intent();
            intent.putExtra("sucesso", vSucesso);
            intent.putExtra("mensagem", vStrErro);

            Toast.makeText(FServerSocketActivity, vStrErro,Toast.LENGTH_SHORT).show();

            FServerSocketActivity.setResult(FFuncao, intent);
            ServerSocket.vFirstTime = true;
            FServerSocketActivity.finish();
        }

    }


}
