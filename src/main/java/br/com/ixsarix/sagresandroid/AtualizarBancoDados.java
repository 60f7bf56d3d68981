/*
 * Activity that keeps a full copy of the app's settings, read from the launching Intent, and hands
 * it back to the caller when it closes. From its buttons it opens the general settings screen, a
 * password screen that guards the special settings, and five data-update runs of ServerSocket.
 * Each run gets only the connection settings and a task code. The v fields are the shared state:
 * onCreate fills them, onActivityResult overwrites all or some of them, and Sair writes them back
 * as extras. The special settings screen opens only after the password screen returns sucesso.
 */
package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class AtualizarBancoDados extends Activity {

	// VARIAVEIS RELACIONADAS
	// ACTIVITY
	private static final int ACTIVITY_CONFIGURACOES_GERAIS = 1;
	private static final int ACTIVITY_ATUALIZAR_PRODUTOS = 2;
	private static final int ACTIVITY_ATUALIZAR_ATENDENTES = 3;
	private static final int ACTIVITY_ATUALIZAR_GRUPOS = 4;
	private static final int ACTIVITY_ATUALIZAR_OBSERVACOES = 5;
	private static final int ACTIVITY_ATUALIZAR_OBS_GRUPOS = 6;
	private static final int ACTIVITY_CONFIGURACOES_ESPECIAIS = 7;
	/**
	 * Request code for the password screen. Only a successful result from it leads
	 * AcessarConfEspecias to start ACTIVITY_CONFIGURACOES_ESPECIAIS.
	 */
	private static final int ACTIVITY_RETORNAR_SENHA_CONFIGURACOES_ESPECIAIS = 8;

	// MAPEADORAS
	private boolean vRefreshConfiguracoesGerais = false;

	/**
	 * Each setting lives in four places: this field, its read in onCreate, its read in the general
	 * settings result, and its write in Sair. The getIntExtra defaults there repeat these
	 * initializers, so a new setting must be added to all four with the same key and default.
	 */
	private boolean vIsMesa = true;
	private boolean vIsAmbos = false;
	private int vNumMesaInicial = 1;
	private int vNumMesaFinal = 1;
	private int vNumFichaInicial = 0;
	private int vNumFichaFinal = 0;
	private int vDigitoVerificadorAtId = 0;
	/**
	 * The initializer holds only until onCreate. There, getStringExtra has no default and gives
	 * null when the "ip" key is absent, not this value.
	 */
	private String vIpServidor = "192.168.0.1";
	private int vPortaServidor = 50001;
	private int vTipoAplicacao = 1;
	private int vSoftwareAutomacao = 1;
	private int vAplicativoComunicacao = 1;
	private int vTamTelaX = 0;
	private int vOrdemProdutos = 1;
	private int vOrdemGrupos = 2;
	private int vDescrCompletaProdutos = 0;
	private int vSemprePedirAtendente = 0;
	private boolean vCodBarrasBalancaPorPeso = false;
	private int vNumDigitosCodProdBalanca = 5;
	private boolean vObsDesabilitadaProdComCodigo = false;
	private int vNumSegundosParaEnviarPedido = 0;
	private int vNumSegundosParaResumoPedido = 0;
	/**
	 * Like the server address, this is replaced in onCreate by getStringExtra, which gives null
	 * when the key is missing. The value is only handed to the password screen; it is never
	 * compared here.
	 */
	private String vSenhaConfiguracoesEspeciais = "1234";
	private int vUsarPosicaoMesas = 0;
	private int vNumColunasGrupos = 1;
	private int vUsarSubIdentificacao = 0;
	private int vFormaExibicaoConferencia = 0;

	private int vExibirMenuPrincipalBotaoLancarPedido = 1;
	private int vExibirMenuPrincipalBotaoFecharConta = 1;
	private int vExibirMenuPrincipalBotaoConferirPedido = 1;
	private int vExibirMenuPrincipalBotaoStatusMesas = 1;
	private int vExibirMenuPrincipalBotaoConsultarPrecos = 1;
	private int vUsarDescricaoFicha = 0;
	private int vModuloCadastroRapido = 0;
	private int vPermitirInserirAtIdCadastroRapido = 0;
	
	private int vModuloRecebimento = 0;
	
	private int vChecarStatusPedido = 0;
	private int vFiltrarProdutos = 1;
	private int vUsarAgrupamento = 0;
	
	private int vUsarCameraLeitorCodBarrasProdutos = 1;
	private int vUsarCameraLeitorCodBarrasIdent = 1;
	
	private int vCadRapidoCliCampoTelefone = 1;
	private int vCadRapidoCliCampoDDD = 1;
	private int vCadRapidoCliCampoDataNasc = 0;
	private int vCadRapidoCliCampoCPF = 0;
	private int vCadRapidoCliCampoRG = 0;
	private int vCadRapidoCliCampoeMail = 0;
	private int vCadRapidoCliCampoObs = 0;
	private int vCadRapidoCliCodApenasNumeros = 1;
	
	private int vPedirSenhaClienteAtId = 0;

	/**
	 * Reads every setting from the launching Intent. The keys match the ones Sair writes, so if
	 * nothing changes, the caller gets back what it sent plus refreshConfiguracoesGerais.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 

		Intent it = getIntent();

		vIsMesa = it.getBooleanExtra("isMesa", true);
		vIsAmbos = it.getBooleanExtra("isAmbos", false);
		vNumMesaInicial = it.getIntExtra("numMesaInicial", 1);
		vNumMesaFinal = it.getIntExtra("numMesaFinal", 1);
		vNumFichaInicial = it.getIntExtra("numFichaInicial", 0);
		vNumFichaFinal = it.getIntExtra("numFichaFinal", 0);
		vDigitoVerificadorAtId = it.getIntExtra("digitoVerificadorAtId", 0);
		// No fallback here, unlike the int reads beside it.
		vIpServidor = it.getStringExtra("ip");
		vPortaServidor = it.getIntExtra("porta", 50001);
		vTipoAplicacao = it.getIntExtra("tipoAplicacao", 1);
		vSoftwareAutomacao = it.getIntExtra("softwareAutomacao", 1);
		vAplicativoComunicacao = it.getIntExtra("aplicativoComunicacao", 1);
		vTamTelaX = it.getIntExtra("tamTelaX", 0);
		vOrdemProdutos = it.getIntExtra("ordemProdutos", 1);
		vOrdemGrupos = it.getIntExtra("ordemGrupos", 2);
		vDescrCompletaProdutos = it.getIntExtra("descrCompletaProdutos", 0);
		vSemprePedirAtendente = it.getIntExtra("semprePedirAtendente", 0);
		vCodBarrasBalancaPorPeso = it.getBooleanExtra("codBarrasBalancaPorPeso", false);
		vNumDigitosCodProdBalanca = it.getIntExtra("numDigitosCodProdBalanca", 5);
		vObsDesabilitadaProdComCodigo = it.getBooleanExtra("obsDesabilitadaProdComCodigo", false);
		vNumSegundosParaEnviarPedido = it.getIntExtra("numSegundosParaEnviarPedido", 0);
		vNumSegundosParaResumoPedido = it.getIntExtra("numSegundosParaResumoPedido", 0);
		vSenhaConfiguracoesEspeciais = it.getStringExtra("senhaConfiguracoesEspeciais");
		vUsarPosicaoMesas = it.getIntExtra("usarPosicaoMesas", 0);
		vNumColunasGrupos = it.getIntExtra("numColunasGrupos", 1);
		vUsarSubIdentificacao = it.getIntExtra("usarSubIdentificacao", 0);
		vFormaExibicaoConferencia = it.getIntExtra("formaExibicaoConferencia", 0);

		vExibirMenuPrincipalBotaoLancarPedido = it.getIntExtra("exibirMenuPrincipalBotaoLancarPedido", 1);
		vExibirMenuPrincipalBotaoFecharConta = it.getIntExtra("exibirMenuPrincipalBotaoFecharConta", 1);
		vExibirMenuPrincipalBotaoConferirPedido = it.getIntExtra("exibirMenuPrincipalBotaoConferirPedido", 1);
		vExibirMenuPrincipalBotaoStatusMesas = it.getIntExtra("exibirMenuPrincipalBotaoStatusMesas", 1);
		vExibirMenuPrincipalBotaoConsultarPrecos = it.getIntExtra("exibirMenuPrincipalBotaoConsultarPrecos", 1);
		vUsarDescricaoFicha = it.getIntExtra("usarDescricaoFicha", 0);
		vModuloCadastroRapido = it.getIntExtra("moduloCadastroRapido", 0);
		vPermitirInserirAtIdCadastroRapido = it.getIntExtra("permitirInserirAtIdCadastroRapido", 0);
		
		vModuloRecebimento = it.getIntExtra("moduloRecebimento", 0);
		
		vChecarStatusPedido = it.getIntExtra("checarStatusPedido", 0);
		vFiltrarProdutos = it.getIntExtra("filtrarProdutos", 1);
		vUsarAgrupamento = it.getIntExtra("usarAgrupamento", 0);
		
		vUsarCameraLeitorCodBarrasProdutos = it.getIntExtra("usarCameraLeitorCodBarrasProdutos", 1);
		vUsarCameraLeitorCodBarrasIdent = it.getIntExtra("usarCameraLeitorCodBarrasIdent", 1);
		
		vCadRapidoCliCampoTelefone = it.getIntExtra("cadRapidoCliCampoTelefone", 1);
		vCadRapidoCliCampoDDD = it.getIntExtra("cadRapidoCliCampoDDD", 1);
		vCadRapidoCliCampoDataNasc = it.getIntExtra("cadRapidoCliCampoDataNasc", 0);
		vCadRapidoCliCampoCPF = it.getIntExtra("cadRapidoCliCampoCPF", 0);
		vCadRapidoCliCampoRG = it.getIntExtra("cadRapidoCliCampoRG", 0);
		vCadRapidoCliCampoeMail = it.getIntExtra("cadRapidoCliCampoeMail", 0);
		vCadRapidoCliCampoObs = it.getIntExtra("cadRapidoCliCampoObs", 0);
		vCadRapidoCliCodApenasNumeros = it.getIntExtra("cadRapidoCliCodApenasNumeros", 1);
		
		vPedirSenhaClienteAtId = it.getIntExtra("pedirSenhaClienteAtId", 0);

		// The layout is set only after every field is filled, so any handler it triggers sees the
		// incoming settings.
		setContentView(R.layout.atualizarbancodados);
	}

	/**
	 * Routes Back through Sair, so the settings are returned with RESULT_FIRST_USER instead of the
	 * default finish with RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		Sair();
	}

	/**
	 * Sends no extras, so the general settings screen gets none of the values held here. Its
	 * answer is applied in the ACTIVITY_CONFIGURACOES_GERAIS case.
	 */
	public void BotaoConfiguracoesGeraisClick(View v) {

		Intent it = new Intent();

		it.setClass(this, ConfiguracoesGerais.class);

		startActivityForResult(it, ACTIVITY_CONFIGURACOES_GERAIS);
	}
	
	/**
	 * Passes the stored password to the checking screen. This activity relies only on the
	 * "sucesso" flag that comes back.
	 */
	public void BotaoConfiguracoesEspeciaisClick(View v) {

		Intent it = new Intent();
		
		it.putExtra("senhaConfiguracoesEspeciais", vSenhaConfiguracoesEspeciais);

		it.setClass(this, RetornarSenhaConfEspeciais.class);

		startActivityForResult(it, ACTIVITY_RETORNAR_SENHA_CONFIGURACOES_ESPECIAIS);
	}

	/**
	 * Sends only the connection data the update needs: address, port and the two integration
	 * codes. "funcao" tells ServerSocket which data to update, and the same code routes the result
	 * to the sucesso check.
	 */
	public void BotaoAtualizarProdutosClick(View v) {
		Intent it = new Intent();

		it.putExtra("funcao", ACTIVITY_ATUALIZAR_PRODUTOS);
		it.putExtra("ip", vIpServidor);
		it.putExtra("porta", vPortaServidor);
		it.putExtra("softwareAutomacao", vSoftwareAutomacao);
		it.putExtra("aplicativoComunicacao", vAplicativoComunicacao);

		it.setClass(this, ServerSocket.class);

		startActivityForResult(it, ACTIVITY_ATUALIZAR_PRODUTOS);
	}

	/**
	 * Same pattern as the products update, with code 3 for attendants as both funcao and request
	 * code.
	 */
	public void BotaoAtualizarAtendentesClick(View v) {
		Intent it = new Intent();

		it.putExtra("funcao", ACTIVITY_ATUALIZAR_ATENDENTES);
		it.putExtra("ip", vIpServidor);
		it.putExtra("porta", vPortaServidor);
		it.putExtra("softwareAutomacao", vSoftwareAutomacao);
		it.putExtra("aplicativoComunicacao", vAplicativoComunicacao);

		it.setClass(this, ServerSocket.class);

		startActivityForResult(it, ACTIVITY_ATUALIZAR_ATENDENTES);
	}

	/**
	 * Same pattern, with code 4 for groups.
	 */
	public void BotaoAtualizarGruposClick(View v) {
		Intent it = new Intent();

		it.putExtra("funcao", ACTIVITY_ATUALIZAR_GRUPOS);
		it.putExtra("ip", vIpServidor);
		it.putExtra("porta", vPortaServidor);
		it.putExtra("softwareAutomacao", vSoftwareAutomacao);
		it.putExtra("aplicativoComunicacao", vAplicativoComunicacao);

		it.setClass(this, ServerSocket.class);

		startActivityForResult(it, ACTIVITY_ATUALIZAR_GRUPOS);
	}

	/**
	 * Same pattern, with code 5 for observations.
	 */
	public void BotaoAtualizarObservacoesClick(View v) {
		Intent it = new Intent();

		it.putExtra("funcao", ACTIVITY_ATUALIZAR_OBSERVACOES);
		it.putExtra("ip", vIpServidor);
		it.putExtra("porta", vPortaServidor);
		it.putExtra("softwareAutomacao", vSoftwareAutomacao);
		it.putExtra("aplicativoComunicacao", vAplicativoComunicacao);

		it.setClass(this, ServerSocket.class);

		startActivityForResult(it, ACTIVITY_ATUALIZAR_OBSERVACOES);
	}

	/**
	 * Same pattern, with code 6 for group observations.
	 */
	public void BotaoAtualizarObsGruposClick(View v) {
		Intent it = new Intent();

		it.putExtra("funcao", ACTIVITY_ATUALIZAR_OBS_GRUPOS);
		it.putExtra("ip", vIpServidor);
		it.putExtra("porta", vPortaServidor);
		it.putExtra("softwareAutomacao", vSoftwareAutomacao);
		it.putExtra("aplicativoComunicacao", vAplicativoComunicacao);

		it.setClass(this, ServerSocket.class);

		startActivityForResult(it, ACTIVITY_ATUALIZAR_OBS_GRUPOS);
	}

	public void BotaoSairClick(View v) {
		Sair();
	}

	/**
	 * Packs every setting back under the key it was read with, plus refreshConfiguracoesGerais,
	 * which was never received. It then closes the screen. Both the Sair button and Back end here.
	 */
	public void Sair() {

		Intent it = new Intent();

		it.putExtra("isMesa", vIsMesa);
		it.putExtra("isAmbos", vIsAmbos);
		it.putExtra("numMesaInicial", vNumMesaInicial);
		it.putExtra("numMesaFinal", vNumMesaFinal);
		it.putExtra("numFichaInicial", vNumFichaInicial);
		it.putExtra("numFichaFinal", vNumFichaFinal);
		it.putExtra("digitoVerificadorAtId", vDigitoVerificadorAtId);
		it.putExtra("ip", vIpServidor);
		it.putExtra("porta", vPortaServidor);
		it.putExtra("tipoAplicacao", vTipoAplicacao);
		it.putExtra("softwareAutomacao", vSoftwareAutomacao);
		it.putExtra("aplicativoComunicacao", vAplicativoComunicacao);
		it.putExtra("tamTelaX", vTamTelaX);
		it.putExtra("ordemProdutos", vOrdemProdutos);
		it.putExtra("ordemGrupos", vOrdemGrupos);
		it.putExtra("descrCompletaProdutos", vDescrCompletaProdutos);
		it.putExtra("semprePedirAtendente", vSemprePedirAtendente);
		it.putExtra("codBarrasBalancaPorPeso", vCodBarrasBalancaPorPeso);
		it.putExtra("numDigitosCodProdBalanca", vNumDigitosCodProdBalanca);
		it.putExtra("obsDesabilitadaProdComCodigo", vObsDesabilitadaProdComCodigo);
		it.putExtra("numSegundosParaEnviarPedido", vNumSegundosParaEnviarPedido);
		it.putExtra("numSegundosParaResumoPedido", vNumSegundosParaResumoPedido);
		it.putExtra("senhaConfiguracoesEspeciais", vSenhaConfiguracoesEspeciais);
		// Tells the caller whether a settings screen returned new values during this visit.
		// Example: if only product updates ran, this stays false.
		it.putExtra("refreshConfiguracoesGerais", vRefreshConfiguracoesGerais);
		it.putExtra("usarPosicaoMesas", vUsarPosicaoMesas);
		it.putExtra("numColunasGrupos", vNumColunasGrupos);
		it.putExtra("usarSubIdentificacao", vUsarSubIdentificacao);
		it.putExtra("formaExibicaoConferencia", vFormaExibicaoConferencia);

		it.putExtra("exibirMenuPrincipalBotaoLancarPedido", vExibirMenuPrincipalBotaoLancarPedido);
		it.putExtra("exibirMenuPrincipalBotaoFecharConta", vExibirMenuPrincipalBotaoFecharConta);
		it.putExtra("exibirMenuPrincipalBotaoConferirPedido", vExibirMenuPrincipalBotaoConferirPedido);
		it.putExtra("exibirMenuPrincipalBotaoStatusMesas", vExibirMenuPrincipalBotaoStatusMesas);
		it.putExtra("exibirMenuPrincipalBotaoConsultarPrecos", vExibirMenuPrincipalBotaoConsultarPrecos);
		it.putExtra("usarDescricaoFicha", vUsarDescricaoFicha);
		it.putExtra("moduloCadastroRapido", vModuloCadastroRapido);
		it.putExtra("permitirInserirAtIdCadastroRapido", vPermitirInserirAtIdCadastroRapido);
		
		it.putExtra("moduloRecebimento", vModuloRecebimento);

		it.putExtra("checarStatusPedido", vChecarStatusPedido);
		it.putExtra("filtrarProdutos", vFiltrarProdutos);
		it.putExtra("usarAgrupamento", vUsarAgrupamento);

		it.putExtra("usarCameraLeitorCodBarrasProdutos", vUsarCameraLeitorCodBarrasProdutos);
		it.putExtra("usarCameraLeitorCodBarrasIdent", vUsarCameraLeitorCodBarrasIdent);

		it.putExtra("cadRapidoCliCampoTelefone", vCadRapidoCliCampoTelefone);
		it.putExtra("cadRapidoCliCampoDDD", vCadRapidoCliCampoDDD);
		it.putExtra("cadRapidoCliCampoDataNasc", vCadRapidoCliCampoDataNasc);
		it.putExtra("cadRapidoCliCampoCPF", vCadRapidoCliCampoCPF);
		it.putExtra("cadRapidoCliCampoRG", vCadRapidoCliCampoRG);
		it.putExtra("cadRapidoCliCampoeMail", vCadRapidoCliCampoeMail);
		it.putExtra("cadRapidoCliCampoObs", vCadRapidoCliCampoObs);
		it.putExtra("cadRapidoCliCodApenasNumeros", vCadRapidoCliCodApenasNumeros);
		
		it.putExtra("pedirSenhaClienteAtId", vPedirSenhaClienteAtId);

		// RESULT_FIRST_USER (1), not RESULT_OK, is the code the caller gets with these extras.
		// setResult must come before finish for the result to be delivered.
		setResult(RESULT_FIRST_USER, it);

		finish();
	}

	/**
	 * Shows the failure text returned by an update run. The OK listener is empty, so pressing it
	 * only closes the dialog. show() does not block, so onActivityResult returns at once.
	 */
	private void MensagemErro(String vMensagem) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Erro");
		alertDialog.setMessage(vMensagem);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alertDialog.show();
	}
	
	/**
	 * Called only from the password result, after RetornarSenhaConfEspeciais reports sucesso. No
	 * extras are sent.
	 */
	private void AcessarConfEspecias(){
		Intent it = new Intent();

		it.setClass(this, ConfiguracoesEspeciais.class);

		startActivityForResult(it, ACTIVITY_CONFIGURACOES_ESPECIAIS);
	}

	/**
	 * resultCode is never checked. Each case decides from the returned extras alone whether to
	 * act.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Replaces every setting with what ConfiguracoesGerais returned. A key missing from the
		// result falls back to the getIntExtra default, not to the value held before. A Cancel
		// returns no settings (no "ip") and leaves them as they were.
		case (ACTIVITY_CONFIGURACOES_GERAIS):
			// A returned "ip" is the sign that the screen sent settings back. Without it, the rest
			// of the case is skipped.
			if (!data.hasExtra("ip"))
				break;
			vIsMesa = data.getBooleanExtra("isMesa", true);
			vIsAmbos = data.getBooleanExtra("isAmbos", false);
			vNumMesaInicial = data.getIntExtra("numMesaInicial", 1);
			vNumMesaFinal = data.getIntExtra("numMesaFinal", 1);
			vNumFichaInicial = data.getIntExtra("numFichaInicial", 0);
			vNumFichaFinal = data.getIntExtra("numFichaFinal", 0);
			vDigitoVerificadorAtId = data.getIntExtra("digitoVerificadorAtId", 0);
			// Unlike the int reads, this has no default. If "ip" is present with a null value, the
			// address held here becomes null.
			vIpServidor = data.getStringExtra("ip");
			vPortaServidor = data.getIntExtra("porta", 50001);
			vTipoAplicacao = data.getIntExtra("tipoAplicacao", 1);
			vSoftwareAutomacao = data.getIntExtra("softwareAutomacao", 1);
			vAplicativoComunicacao = data.getIntExtra("aplicativoComunicacao", 1);
			vTamTelaX = data.getIntExtra("tamTelaX", 0);
			vOrdemProdutos = data.getIntExtra("ordemProdutos", 1);
			vOrdemGrupos = data.getIntExtra("ordemGrupos", 2);
			vDescrCompletaProdutos = data.getIntExtra("descrCompletaProdutos", 0);
			vSemprePedirAtendente = data.getIntExtra("semprePedirAtendente", 0);
			vCodBarrasBalancaPorPeso = data.getBooleanExtra("codBarrasBalancaPorPeso", false);
			vNumDigitosCodProdBalanca = data.getIntExtra("numDigitosCodProdBalanca", 5);
			vObsDesabilitadaProdComCodigo = data.getBooleanExtra("obsDesabilitadaProdComCodigo", false);
			vNumSegundosParaEnviarPedido = data.getIntExtra("numSegundosParaEnviarPedido", 0);
			vNumSegundosParaResumoPedido = data.getIntExtra("numSegundosParaResumoPedido", 0);
			vSenhaConfiguracoesEspeciais = data.getStringExtra("senhaConfiguracoesEspeciais");
			// Defaults to true. Example: a result that has "ip" but no refresh key still marks the
			// settings as changed. Once true, the flag stays true until a later result sets it
			// false.
			vRefreshConfiguracoesGerais = data.getBooleanExtra("refreshConfiguracoesGerais", true);
			vUsarPosicaoMesas = data.getIntExtra("usarPosicaoMesas", 0);
			vNumColunasGrupos = data.getIntExtra("numColunasGrupos", 1);
			vUsarSubIdentificacao = data.getIntExtra("usarSubIdentificacao", 0);
			vFormaExibicaoConferencia = data.getIntExtra("formaExibicaoConferencia", 0);

			vExibirMenuPrincipalBotaoLancarPedido = data.getIntExtra("exibirMenuPrincipalBotaoLancarPedido", 1);
			vExibirMenuPrincipalBotaoFecharConta = data.getIntExtra("exibirMenuPrincipalBotaoFecharConta", 1);
			vExibirMenuPrincipalBotaoConferirPedido = data.getIntExtra("exibirMenuPrincipalBotaoConferirPedido", 1);
			vExibirMenuPrincipalBotaoStatusMesas = data.getIntExtra("exibirMenuPrincipalBotaoStatusMesas", 1);
			vExibirMenuPrincipalBotaoConsultarPrecos = data.getIntExtra("exibirMenuPrincipalBotaoConsultarPrecos", 1);
			vUsarDescricaoFicha = data.getIntExtra("usarDescricaoFicha", 0);
			vModuloCadastroRapido = data.getIntExtra("moduloCadastroRapido", 0);
			vPermitirInserirAtIdCadastroRapido = data.getIntExtra("permitirInserirAtIdCadastroRapido", 0);
			
			vModuloRecebimento = data.getIntExtra("moduloRecebimento", 0);
			
			vChecarStatusPedido = data.getIntExtra("checarStatusPedido", 0);
			vFiltrarProdutos = data.getIntExtra("filtrarProdutos", 1);
			vUsarAgrupamento = data.getIntExtra("usarAgrupamento", 0);
			
			vUsarCameraLeitorCodBarrasProdutos = data.getIntExtra("usarCameraLeitorCodBarrasProdutos", 1);
			vUsarCameraLeitorCodBarrasIdent = data.getIntExtra("usarCameraLeitorCodBarrasIdent", 1);
			
			vCadRapidoCliCampoTelefone = data.getIntExtra("cadRapidoCliCampoTelefone", 1);
			vCadRapidoCliCampoDDD = data.getIntExtra("cadRapidoCliCampoDDD", 1);
			vCadRapidoCliCampoDataNasc = data.getIntExtra("cadRapidoCliCampoDataNasc", 0);
			vCadRapidoCliCampoCPF = data.getIntExtra("cadRapidoCliCampoCPF", 0);
			vCadRapidoCliCampoRG = data.getIntExtra("cadRapidoCliCampoRG", 0);
			vCadRapidoCliCampoeMail = data.getIntExtra("cadRapidoCliCampoeMail", 0);
			vCadRapidoCliCampoObs = data.getIntExtra("cadRapidoCliCampoObs", 0);
			vCadRapidoCliCodApenasNumeros = data.getIntExtra("cadRapidoCliCodApenasNumeros", 1);
			
			vPedirSenhaClienteAtId = data.getIntExtra("pedirSenhaClienteAtId", 0);

			break;
		// A missing "sucesso" counts as failure, and the returned "mensagem" is shown. A
		// successful update shows nothing. The next four cases apply the same rule to the other
		// update codes.
		case ACTIVITY_ATUALIZAR_PRODUTOS:
			if (!data.getBooleanExtra("sucesso", false))
				MensagemErro(data.getStringExtra("mensagem"));
			break;
		case ACTIVITY_ATUALIZAR_ATENDENTES:
			if (!data.getBooleanExtra("sucesso", false))
				MensagemErro(data.getStringExtra("mensagem"));
			break;
		case ACTIVITY_ATUALIZAR_GRUPOS:
			if (!data.getBooleanExtra("sucesso", false))
				MensagemErro(data.getStringExtra("mensagem"));
			break;
		case ACTIVITY_ATUALIZAR_OBSERVACOES:
			if (!data.getBooleanExtra("sucesso", false))
				MensagemErro(data.getStringExtra("mensagem"));
			break;
		case ACTIVITY_ATUALIZAR_OBS_GRUPOS:
			if (!data.getBooleanExtra("sucesso", false))
				MensagemErro(data.getStringExtra("mensagem"));
			break;
		// The special settings screen updates only these six fields. Every other setting keeps the
		// value it had before. A Cancel (refreshConfiguracoesGerais false) changes none of them.
		case ACTIVITY_CONFIGURACOES_ESPECIAIS:
			// A result without the key counts as a change, because the default is true.
			if (!data.getBooleanExtra("refreshConfiguracoesGerais", true))
				break;
			vTipoAplicacao = data.getIntExtra("tipoAplicacao", 1);
			vSoftwareAutomacao = data.getIntExtra("softwareAutomacao", 1);
			vAplicativoComunicacao = data.getIntExtra("aplicativoComunicacao", 1);
			vSemprePedirAtendente = data.getIntExtra("semprePedirAtendente", 0);
			vPermitirInserirAtIdCadastroRapido = data.getIntExtra("permitirInserirAtIdCadastroRapido", 0);
			// Only reached when the check above did not break. The key is then true or absent, so
			// this always stores true.
			vRefreshConfiguracoesGerais = data.getBooleanExtra("refreshConfiguracoesGerais", true);
			break;
		// Only a returned sucesso of true opens the special settings. A failed or missing flag
		// does nothing and shows no error.
		case ACTIVITY_RETORNAR_SENHA_CONFIGURACOES_ESPECIAIS:
			if (data.getBooleanExtra("sucesso", false))
				AcessarConfEspecias();
			break;
		// Results for any other request code are ignored.
		default:
			break;
		}
	}
}
