/*
 * A background task that parses a JSON settings reply and turns its first Relatorio record into
 * int and String extras on an Intent. onPostExecute hands that Intent to the ServerSocket activity
 * with result code 1, then finishes the activity. Nothing is stored in the database, so the caller
 * gets the settings only through these extras. Keys read without a has() check are required: a
 * missing or non-numeric one throws, and the whole update becomes a failure. The later keys are
 * optional and fall back to defaults. Success needs both return code 1 and a non-empty Relatorio.
 */
package br.com.ixsarix.sagresandroid;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

class AtualizarBDConfiguracoesTask extends AsyncTask<Void,Integer,Boolean> {

	private WeakReference<TextView> mUpdateView;
	long vQtdRegistros=0;
	ServerSocket FServerSocketActivity;	
	String mensagem = "";
	String FJsonString = "";
	/**
	 * The Intent is created in the constructor so that extras added in doInBackground are still
	 * there for onPostExecute. Every settings putExtra comes after all keys have been read, so a
	 * failed parse leaves the Intent with no settings extras.
	 */
	Intent intent;

	public AtualizarBDConfiguracoesTask(ServerSocket vServerSocketActivity, String vJsonString) {
		FServerSocketActivity = vServerSocketActivity;
		FJsonString = vJsonString;
		intent = new Intent();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean sucesso = false;
	    long vCodigoRetorno = 0;
		try {
			// Desempacotar objetos Json
			JSONObject json = new JSONObject(FJsonString);
			JSONArray mensagemArray = json.getJSONArray("Mensagem");
			// Only the first Mensagem element is read, and it is parsed again from its string
			// form. If the array is empty, the return code stays 0 and the task fails with an
			// empty message.
			if (mensagemArray.length()>=1) {
				JSONObject mensagemObject = new JSONObject(mensagemArray.getString(0));
				vCodigoRetorno = mensagemObject.getInt("CodigoRetorno");
				mensagem = mensagemObject.getString("Mensagem");
			}
			// Any return code other than 1 leaves sucesso false, and the toast shows the server's
			// Mensagem text.
			if (vCodigoRetorno == 1) {
				JSONArray resumoArray = json.getJSONArray("Resumo");
				if (resumoArray.length()>=1) {
					JSONObject resumoObject = new JSONObject(resumoArray.getString(0));
					// The value is thrown away, but the call still throws JSONException when
					// NomeRelatorio is absent, which fails the task.
					resumoObject.getString("NomeRelatorio");
					vQtdRegistros = resumoObject.getInt("QtdRegistros");
				}
				JSONArray relatorioArray = json.getJSONArray("Relatorio");
				// Only the first record counts. An empty array gives the fixed message below
				// instead of an exception.
				if (relatorioArray.length()>0) {
					JSONObject relatorioObject = new JSONObject(relatorioArray.getString(0));
					// getInt throws when the key is missing or its value cannot be turned into an
					// int. That jumps to the catch block, so none of the extras are added.
					int vIsMesa = relatorioObject.getInt("ModuloMesas");
					int vAmbos = relatorioObject.getInt("ModuloAmbos");
					int vNumMesaInicial = relatorioObject.getInt("MesaInicial");
					int vNumMesaFinal = relatorioObject.getInt("MesaFinal");
					int vNumFichaInicial = relatorioObject.getInt("NumAtIdInicial");
					int vNumFichaFinal = relatorioObject.getInt("NumAtIdFinal");
					int vDigitoVerificadorAtId = relatorioObject.getInt("DigitoVerificadorAtId");
					//-- Configurações da Aplicação Android
					int vOrdemProdutos = relatorioObject.getInt("OrdemProdutos");
					int vOrdemGrupos = relatorioObject.getInt("OrdemGrupos");
					int vDescrCompletaProdutos = relatorioObject.getInt("DescrCompletaProdutos");
					int vCodBarrasBalancaPorPeso = relatorioObject.getInt("CodBarrasBalancaPorPeso");
					int vNumDigitosCodProdBalanca = relatorioObject.getInt("NumDigitosCodProdBalanca");
					int vObsDesabilitadaProdComCodigo = relatorioObject.getInt("ObsDesabilitadaProdComCodigo");
					int vNumSegundosParaEnviarPedido = relatorioObject.getInt("NumSegundosParaEnviarPedido");
					int vNumSegundosParaResumoPedido = relatorioObject.getInt("NumSegundosParaResumoPedido");
					// This is the only setting read as text, and it is passed on unchanged.
					String vSenhaConfiguracoesEspeciais = relatorioObject.getString("SenhaConfiguracoesEspeciais");
					int vUsarPosicaoMesas = relatorioObject.getInt("UsarPosicaoMesas");
					int vNumColunasGrupos = relatorioObject.getInt("NumColunasGrupos");
					int vUsarSubIdentificacao = relatorioObject.getInt("UsarSubIdentificacao");
					int vFormaExibicaoConferencia = relatorioObject.getInt("FormaExibicaoConferencia");
					int vExibirMenuPrincipalBotaoLancarPedido = relatorioObject.getInt("ExibirMenuPrincipalBotaoLancarPedido");
					int vExibirMenuPrincipalBotaoFecharConta = relatorioObject.getInt("ExibirMenuPrincipalBotaoFecharConta");
					int vExibirMenuPrincipalBotaoConferirPedido = relatorioObject.getInt("ExibirMenuPrincipalBotaoConferirPedido");
					int vExibirMenuPrincipalBotaoStatusMesas = relatorioObject.getInt("ExibirMenuPrincipalBotaoStatusMesas");
					int vExibirMenuPrincipalBotaoConsultarPrecos = relatorioObject.getInt("ExibirMenuPrincipalBotaoConsultarPrecos");
					//-- Campos opcionais: valor padrão quando ausentes
					//-- Números de Ficha (números de ordenação dos pedidos dos clientes)
					int vUsarDescricaoFicha = 0;
					// The has() check lets older replies without this key go through with the
					// default 0. If the key is present with a non-numeric value, it still throws.
					if ((relatorioObject.has("UsarDescricaoFicha"))) {
						vUsarDescricaoFicha = relatorioObject.getInt("UsarDescricaoFicha");
					}
					int vModuloCadastroRapido = 0;
					if ((relatorioObject.has("ModuloCadastroRapido"))) {
						vModuloCadastroRapido = relatorioObject.getInt("ModuloCadastroRapido");
					}
					int vModuloRecebimento = 0;
					if ((relatorioObject.has("ModuloRecebimento"))) {
						vModuloRecebimento = relatorioObject.getInt("ModuloRecebimento");
					}
					int vChecarStatusPedido = 0;
					if ((relatorioObject.has("ChecarStatusPedido"))) {
						vChecarStatusPedido = relatorioObject.getInt("ChecarStatusPedido");
					}
					int vFiltrarProdutos = 0;
					if ((relatorioObject.has("FiltrarProdutos"))) {
						vFiltrarProdutos = relatorioObject.getInt("FiltrarProdutos");
					}
					//-- Módulo de Agrupamento de Produtos
					int vUsarAgrupamento = 0;
					if ((relatorioObject.has("UsarAgrupamento"))) {
						vUsarAgrupamento = relatorioObject.getInt("UsarAgrupamento");
					}
					// Both camera barcode-reader settings default to 1 rather than 0 when the key
					// is absent.
					int vUsarCameraLeitorCodBarrasProdutos = 1;
					if ((relatorioObject.has("UsarCameraLeitorCodBarrasProdutos"))) {
						vUsarCameraLeitorCodBarrasProdutos = relatorioObject.getInt("UsarCameraLeitorCodBarrasProdutos");
					}
					int vUsarCameraLeitorCodBarrasIdent = 1;
					if ((relatorioObject.has("UsarCameraLeitorCodBarrasIdent"))) {
						vUsarCameraLeitorCodBarrasIdent = relatorioObject.getInt("UsarCameraLeitorCodBarrasIdent");
					}
					//-- Cadastro rapido de cliente
					int vCadRapidoCliCampoTelefone = 1;
					if ((relatorioObject.has("CadRapidoCliCampoTelefone"))) {
						vCadRapidoCliCampoTelefone = relatorioObject.getInt("CadRapidoCliCampoTelefone");
					}
					int vCadRapidoCliCampoDDD = 1;
					if ((relatorioObject.has("CadRapidoCliCampoDDD"))) {
						vCadRapidoCliCampoDDD = relatorioObject.getInt("CadRapidoCliCampoDDD");
					}
					int vCadRapidoCliCampoDataNasc = 0;
					if ((relatorioObject.has("CadRapidoCliCampoDataNasc"))) {
						vCadRapidoCliCampoDataNasc = relatorioObject.getInt("CadRapidoCliCampoDataNasc");
					}
					int vCadRapidoCliCampoCPF = 0;
					if ((relatorioObject.has("CadRapidoCliCampoCPF"))) {
						vCadRapidoCliCampoCPF = relatorioObject.getInt("CadRapidoCliCampoCPF");
					}
					int vCadRapidoCliCampoRG = 0;
					if ((relatorioObject.has("CadRapidoCliCampoRG"))) {
						vCadRapidoCliCampoRG = relatorioObject.getInt("CadRapidoCliCampoRG");
					}
					int vCadRapidoCliCampoeMail = 0;
					if ((relatorioObject.has("CadRapidoCliCampoeMail"))) {
						vCadRapidoCliCampoeMail = relatorioObject.getInt("CadRapidoCliCampoeMail");
					}
					int vCadRapidoCliCampoObs = 0;
					if ((relatorioObject.has("CadRapidoCliCampoObs"))) {
						vCadRapidoCliCampoObs = relatorioObject.getInt("CadRapidoCliCampoObs");
					}
					int vCadRapidoCliCodApenasNumeros = 0;
					if ((relatorioObject.has("CadRapidoCliCodApenasNumeros"))) {
						vCadRapidoCliCodApenasNumeros = relatorioObject.getInt("CadRapidoCliCodApenasNumeros");
					}
					int vPedirSenhaClienteAtId = 0;
					if ((relatorioObject.has("PedirSenhaClienteAtId"))) {
						vPedirSenhaClienteAtId = relatorioObject.getInt("PedirSenhaClienteAtId");
					}
					
					// The first seven extras keep the server's capitalised key names. The rest
					// switch to a lowercase first letter, for example OrdemProdutos becomes
					// ordemProdutos, so readers of the Intent must use these exact names.
					intent.putExtra("IsMesa", vIsMesa);
					intent.putExtra("Ambos", vAmbos);
					intent.putExtra("NumMesaInicial", vNumMesaInicial);
					intent.putExtra("NumMesaFinal", vNumMesaFinal);
					intent.putExtra("NumFichaInicial", vNumFichaInicial);
					intent.putExtra("NumFichaFinal", vNumFichaFinal);
					intent.putExtra("DigitoVerificadorAtId", vDigitoVerificadorAtId);
					//-- Configurações da Aplicação Android
					intent.putExtra("ordemProdutos",vOrdemProdutos);
					intent.putExtra("ordemGrupos",vOrdemGrupos);
					intent.putExtra("descrCompletaProdutos",vDescrCompletaProdutos);
					intent.putExtra("codBarrasBalancaPorPeso",vCodBarrasBalancaPorPeso);
					intent.putExtra("numDigitosCodProdBalanca",vNumDigitosCodProdBalanca);
					intent.putExtra("obsDesabilitadaProdComCodigo",vObsDesabilitadaProdComCodigo);
					intent.putExtra("numSegundosParaEnviarPedido",vNumSegundosParaEnviarPedido);
					intent.putExtra("numSegundosParaResumoPedido",vNumSegundosParaResumoPedido);
					intent.putExtra("senhaConfiguracoesEspeciais",vSenhaConfiguracoesEspeciais);
					intent.putExtra("usarPosicaoMesas", vUsarPosicaoMesas);
					intent.putExtra("numColunasGrupos",vNumColunasGrupos);
					intent.putExtra("usarSubIdentificacao",vUsarSubIdentificacao);
					intent.putExtra("formaExibicaoConferencia",vFormaExibicaoConferencia);
					intent.putExtra("exibirMenuPrincipalBotaoLancarPedido",vExibirMenuPrincipalBotaoLancarPedido);
					intent.putExtra("exibirMenuPrincipalBotaoFecharConta",vExibirMenuPrincipalBotaoFecharConta);
					intent.putExtra("exibirMenuPrincipalBotaoConferirPedido",vExibirMenuPrincipalBotaoConferirPedido);
					intent.putExtra("exibirMenuPrincipalBotaoStatusMesas",vExibirMenuPrincipalBotaoStatusMesas);
					intent.putExtra("exibirMenuPrincipalBotaoConsultarPrecos",vExibirMenuPrincipalBotaoConsultarPrecos);
					//-- Números de Ficha (números de ordenação dos pedidos dos clientes)
					intent.putExtra("usarDescricaoFicha", vUsarDescricaoFicha);
					intent.putExtra("moduloCadastroRapido", vModuloCadastroRapido);
					intent.putExtra("moduloRecebimento", vModuloRecebimento);
					intent.putExtra("checarStatusPedido", vChecarStatusPedido);
					intent.putExtra("filtrarProdutos", vFiltrarProdutos);
					//-- Módulo de Agrupamento de Produtos
					intent.putExtra("usarAgrupamento", vUsarAgrupamento);
					intent.putExtra("usarCameraLeitorCodBarrasProdutos", vUsarCameraLeitorCodBarrasProdutos);
					intent.putExtra("usarCameraLeitorCodBarrasIdent", vUsarCameraLeitorCodBarrasIdent);
					//-- Cadastro rapido de cliente
					intent.putExtra("cadRapidoCliCampoTelefone", vCadRapidoCliCampoTelefone);
					intent.putExtra("cadRapidoCliCampoDDD", vCadRapidoCliCampoDDD);
					intent.putExtra("cadRapidoCliCampoDataNasc", vCadRapidoCliCampoDataNasc);
					intent.putExtra("cadRapidoCliCampoCPF", vCadRapidoCliCampoCPF);
					intent.putExtra("cadRapidoCliCampoRG", vCadRapidoCliCampoRG);
					intent.putExtra("cadRapidoCliCampoeMail", vCadRapidoCliCampoeMail);
					intent.putExtra("cadRapidoCliCampoObs", vCadRapidoCliCampoObs);
					intent.putExtra("cadRapidoCliCodApenasNumeros", vCadRapidoCliCodApenasNumeros);
					intent.putExtra("pedirSenhaClienteAtId", vPedirSenhaClienteAtId);
					// This is the only place sucesso becomes true, after every required key has
					// been read and every extra added.
					sucesso = true;
				} else {
					sucesso = false;
					// This covers a reply with return code 1 whose Relatorio array is empty.
					mensagem = "Erro: servidor não retornou registro de informações";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception's text becomes the message, so the toast shows which JSON problem
			// stopped the update.
			mensagem = "Erro: " + e.toString();
		}
		return sucesso;
	}
	
	@Override
	protected void onProgressUpdate (Integer... values){
		// Runs on the UI thread for each published progress value and shows only the first one,
		// and only while the weakly held view still exists.
		if (mUpdateView.get() != null)
			if (values.length > 0) {
				mUpdateView.get().setText(values[0].toString());
			}
	}
	
	@Override
	protected void onPostExecute (Boolean result){
		String mensagemShow;
		// sucesso is added in both outcomes, while the settings extras exist only when it is true.
		intent.putExtra("sucesso", result); 
		if (result) {
			// Lançar mensagem
			mensagemShow = "Sucesso na atualização da tabela de informações."; 
		} else {
			mensagemShow = "Erro na atualização da tabela de informações (" + mensagem + ")"; 
		}
		intent.putExtra("mensagem", mensagemShow);
		Toast.makeText(FServerSocketActivity, mensagemShow, Toast.LENGTH_SHORT).show();
		// SetResult(resultCode)
		FServerSocketActivity.setResult(1/*resultCode*/,intent);
		//Fechar tela
		ServerSocket.vFirstTime=true;
		FServerSocketActivity.finish();
	}

}
