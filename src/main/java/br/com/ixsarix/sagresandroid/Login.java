/*
 * Sets up the app's local SQLite database on every start and runs an operator login screen against
 * it. onCreate creates the tables if missing and keeps a single settings row in Informacoes: it
 * seeds the row from the field defaults on first run, loads it otherwise, and rebuilds the whole
 * database when the stored schema version differs. It then fills the operator spinner, keeps the
 * code field and the spinner in step, and scales text when a screen size setting is stored. The
 * fields filled in onCreate, plus vAtendenteId and asSenha set by the listeners, are read later by
 * BotaoOkClick and ChamarTelaMenuPrincipal, which pass every setting as an extra to MenuPrincipal.
 * When Produtos is empty, login is skipped and the menu opens at once.
 */
package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

public class Login extends Activity 
{
	/**
	 * Only looked up and resized when vTamTelaX is non-zero; otherwise these stay null, so code
	 * that uses them must look them up first.
	 */
	private TextView textViewNomeAplicacao, textViewTitulo, textViewCodOperador, textViewComboAtendentes, textViewSenha;
	private EditText editTextSenha;
	private Button botaoOK, botaoCancelar;

    /**
     * Each field below mirrors one column of the Informacoes row. The initializers are the values
     * written on first run, the stored row overwrites them on later runs, and
     * ChamarTelaMenuPrincipal forwards all of them.
     */
    private boolean vIsMesa = true;
    private boolean vIsAmbos = false;
    private int vNumMesaInicial = 1;
    private int vNumMesaFinal = 1;
    private int vNumFichaInicial = 0;
    private int vNumFichaFinal = 0;
    private int vDigitoVerificadorAtId = 0;
    /**
     * -1 marks "no valid operator chosen"; BotaoOkClick refuses to continue while it holds this
     * value.
     */
    private int vAtendenteId = -1;
    private int vTipoAplicacao = -1;
    private int vSoftwareAutomacao = 1;
    private int vAplicativoComunicacao = 1;
    /**
     * Current schema version; a stored versaoBD that differs from it makes onCreate copy the
     * settings, delete the database and rebuild it.
     */
    private int vVersaoBD = 7;
    private int vTamTelaX = 0;
    private int vOrdemProdutos = 1;
    private int vOrdemGrupos = 2;
    private int vDescrCompletaProdutos = 0;
    /**
     * Stays true only when the Produtos table has no rows; onCreate then opens the menu directly
     * instead of waiting for a login.
     */
    private boolean vPrecisaAtualizar = true;
    private int vSemprePedirAtendente = 0;
    private boolean vCodBarrasBalancaPorPeso = false;
    private int vNumDigitosCodProdBalanca = 5;
    private boolean vObsDesabilitadaProdComCodigo = false;
    private int vNumSegundosParaEnviarPedido = 0;
    private int vNumSegundosParaResumoPedido = 0;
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
     * Password of the operator row last chosen in the spinner; compared with the typed password in
     * BotaoOkClick.
     */
    private String asSenha = "";
    
	private String vIpServidor = "192.168.0.1";
	private int vPortaServidor = 50001;
	
	/**
	 * Set to false while onItemSelected writes the code field, so the TextWatcher does not run its
	 * search again for text the program itself set.
	 */
	private boolean asAtribuirEditTextCodigo = true;
 
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
	    	super.onCreate(savedInstanceState);
	        // The layout must be set before any findViewById call below, or those lookups return
	        // null.
	        setContentView(R.layout.main);
	        
            // The built policy carries only permitNetwork and replaces the current thread policy,
            // so network calls made on the main thread are not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
            StrictMode.setThreadPolicy(policy);
            // Declared outside the try so the finally block can close it; the migration branch
            // closes it and assigns a new handle.
            SQLiteDatabase myDB = null;
	    	try 
	    	{
			  // The same database name is passed to deleteDatabase in the migration branch, so the
			  // two must stay identical.
			  myDB = openOrCreateDatabase("DBSagresAndroid", MODE_PRIVATE, null);
			  // The reads below use positional column indexes with SELECT *, so index 0 is codigo,
			  // 8 is ipServidor, 23 is senhaConfiguracoesEspeciais and 51 is
			  // pedirSenhaClienteAtId. Adding or moving a column means changing this statement,
			  // the copy in the migration branch, the INSERT and both read blocks together.
			  myDB.execSQL("CREATE TABLE IF NOT EXISTS Informacoes " +
					         " (codigo integer, " +
				             "isMesa integer, " +
				             "isAmbos integer, " +
				             "numMesaInicial integer, " +
					         "numMesaFinal integer, " +
					         "numFichaInicial integer, " +
					         "numFichaFinal integer, " +
					         "digitoVerificadorAtId integer, " +
				             "ipServidor varchar(15), " +
				             "portaServidor integer, " +
				             "tipoAplicacao integer, " +
				             "softwareAutomacao integer, " +
				             "versaoBD integer, " +
				             "tamTelaX integer, " +
				             "ordemProdutos integer, " +
					         "ordemGrupos integer, " +
					         "descrCompletaProdutos integer, " +
					         "semprePedirAtendente integer, " +
					         "codBarrasBalancaPorPeso integer, " +
				             "numDigitosCodProdBalanca integer, " + 
				             "obsDesabilitadaProdComCodigo integer, " +
					         "numSegundosParaEnviarPedido integer, " +
					         "numSegundosParaResumoPedido integer, " +
					         "senhaConfiguracoesEspeciais varchar(20), " +
					         "usarPosicaoMesas integer, " +
					         "numColunasGrupos integer, " +
					         "usarSubIdentificacao integer, " +
					         "formaExibicaoConferencia integer, " +
					         "exibirMenuPrincipalBotaoLancarPedido integer, " +
					         "exibirMenuPrincipalBotaoFecharConta integer, " +
					         "exibirMenuPrincipalBotaoConferirPedido integer, " +
					         "exibirMenuPrincipalBotaoStatusMesas integer, " +
					         "exibirMenuPrincipalBotaoConsultarPrecos integer, " +
					         "aplicativoComunicacao integer, " +
					         "usarDescricaoFicha integer, " + 
				             "moduloCadastroRapido integer, " + 
				             "permitirInserirAtIdCadastroRapido integer, " +
					         "moduloRecebimento integer, " +
					         "checarStatusPedido integer, " +
					         "filtrarProdutos integer, " +
				             "usarAgrupamento integer, " +
				             "usarCameraLeitorCodBarrasProdutos integer, " + 
				             "usarCameraLeitorCodBarrasIdent integer, " + 
				             "cadRapidoCliCampoTelefone integer, " +
				             "cadRapidoCliCampoDDD integer, " + 
				             "cadRapidoCliCampoDataNasc integer, " +
				             "cadRapidoCliCampoCPF integer, " +
				             "cadRapidoCliCampoRG integer, " +
				             "cadRapidoCliCampoeMail integer, " +
				             "cadRapidoCliCampoObs integer, " +
				             "cadRapidoCliCodApenasNumeros integer, " +
				             "pedirSenhaClienteAtId integer);");
			  myDB.execSQL("CREATE INDEX IF NOT EXISTS Codigo on Informacoes (codigo)");

			  // Reads only the version to decide on a rebuild. An empty table means a first run,
			  // which skips the check and reaches the insert further down.
			  Cursor tabInformacoesPrecisaAtualizar = myDB.rawQuery("SELECT versaoBD FROM Informacoes", null);
			  if (tabInformacoesPrecisaAtualizar.getCount() != 0)
			  {
				  tabInformacoesPrecisaAtualizar.moveToFirst();
				  int asVersaoBD = tabInformacoesPrecisaAtualizar.getInt(0);
				  tabInformacoesPrecisaAtualizar.close();
				  // For example, a stored version of 6 against the current 7 enters this branch.
				  // The old values are copied into the fields before the file is deleted, so they
				  // survive into the new row.
				  if (asVersaoBD != vVersaoBD)
				  {
					  Cursor tabInformacoesVersaoAnterior = myDB.rawQuery("SELECT * FROM Informacoes", null);
					  if (tabInformacoesVersaoAnterior.getCount() != 0)
					  {
						  tabInformacoesVersaoAnterior.moveToFirst();
						  try
						  {
					    	  // Any exception stops the copy at that column. Values read before it
					    	  // are kept and the remaining fields keep their defaults, so a row
					    	  // with fewer columns still carries its leading settings across.
					    	  vIsMesa = (tabInformacoesVersaoAnterior.getInt(1) == 1);
					    	  vIsAmbos = (tabInformacoesVersaoAnterior.getInt(2) == 1);
					    	  vNumMesaInicial = tabInformacoesVersaoAnterior.getInt(3);
					    	  vNumMesaFinal = tabInformacoesVersaoAnterior.getInt(4);
					    	  vNumFichaInicial = tabInformacoesVersaoAnterior.getInt(5);
					    	  vNumFichaFinal = tabInformacoesVersaoAnterior.getInt(6);
					    	  vDigitoVerificadorAtId = tabInformacoesVersaoAnterior.getInt(7);
					    	  vIpServidor = tabInformacoesVersaoAnterior.getString(8);
					    	  vPortaServidor = tabInformacoesVersaoAnterior.getInt(9);
					    	  vTipoAplicacao = tabInformacoesVersaoAnterior.getInt(10);
					    	  vSoftwareAutomacao = tabInformacoesVersaoAnterior.getInt(11);
					    	  // Column 12 (versaoBD) is skipped on purpose, so vVersaoBD keeps the
					    	  // current version and the rebuilt row is stamped with it.
					    	  vTamTelaX = tabInformacoesVersaoAnterior.getInt(13);
					    	  vOrdemProdutos = tabInformacoesVersaoAnterior.getInt(14);
					    	  vOrdemGrupos = tabInformacoesVersaoAnterior.getInt(15);
					    	  vDescrCompletaProdutos = tabInformacoesVersaoAnterior.getInt(16);
					    	  vSemprePedirAtendente = tabInformacoesVersaoAnterior.getInt(17);
					    	  vCodBarrasBalancaPorPeso = (tabInformacoesVersaoAnterior.getInt(18) == 1);
					    	  vNumDigitosCodProdBalanca = tabInformacoesVersaoAnterior.getInt(19);
					    	  vObsDesabilitadaProdComCodigo = (tabInformacoesVersaoAnterior.getInt(20) == 1);
					    	  vNumSegundosParaEnviarPedido = tabInformacoesVersaoAnterior.getInt(21);
					    	  vNumSegundosParaResumoPedido = tabInformacoesVersaoAnterior.getInt(22);
					    	  vSenhaConfiguracoesEspeciais = tabInformacoesVersaoAnterior.getString(23);
					    	  vUsarPosicaoMesas = tabInformacoesVersaoAnterior.getInt(24);
					    	  vNumColunasGrupos = tabInformacoesVersaoAnterior.getInt(25);
					    	  vUsarSubIdentificacao = tabInformacoesVersaoAnterior.getInt(26);
					    	  vFormaExibicaoConferencia = tabInformacoesVersaoAnterior.getInt(27);
					    	  vExibirMenuPrincipalBotaoLancarPedido = tabInformacoesVersaoAnterior.getInt(28);
					    	  vExibirMenuPrincipalBotaoFecharConta = tabInformacoesVersaoAnterior.getInt(29);
					    	  vExibirMenuPrincipalBotaoConferirPedido = tabInformacoesVersaoAnterior.getInt(30);
					    	  vExibirMenuPrincipalBotaoStatusMesas = tabInformacoesVersaoAnterior.getInt(31);
					    	  vExibirMenuPrincipalBotaoConsultarPrecos = tabInformacoesVersaoAnterior.getInt(32);
					    	  vAplicativoComunicacao = tabInformacoesVersaoAnterior.getInt(33);
					    	  vUsarDescricaoFicha = tabInformacoesVersaoAnterior.getInt(34);
					    	  vModuloCadastroRapido = tabInformacoesVersaoAnterior.getInt(35);
					    	  vPermitirInserirAtIdCadastroRapido = tabInformacoesVersaoAnterior.getInt(36);
					    	  vModuloRecebimento = tabInformacoesVersaoAnterior.getInt(37);
					    	  vChecarStatusPedido = tabInformacoesVersaoAnterior.getInt(38);
					    	  vFiltrarProdutos = tabInformacoesVersaoAnterior.getInt(39);
					    	  vUsarAgrupamento = tabInformacoesVersaoAnterior.getInt(40);
					    	  vUsarCameraLeitorCodBarrasProdutos = tabInformacoesVersaoAnterior.getInt(41);
					    	  vUsarCameraLeitorCodBarrasIdent = tabInformacoesVersaoAnterior.getInt(42);
					    	  vCadRapidoCliCampoTelefone = tabInformacoesVersaoAnterior.getInt(43);
					    	  vCadRapidoCliCampoDDD = tabInformacoesVersaoAnterior.getInt(44);
					    	  vCadRapidoCliCampoDataNasc = tabInformacoesVersaoAnterior.getInt(45);
					    	  vCadRapidoCliCampoCPF = tabInformacoesVersaoAnterior.getInt(46);
					    	  vCadRapidoCliCampoRG = tabInformacoesVersaoAnterior.getInt(47);
					    	  vCadRapidoCliCampoeMail = tabInformacoesVersaoAnterior.getInt(48);
					    	  vCadRapidoCliCampoObs = tabInformacoesVersaoAnterior.getInt(49);
					    	  vCadRapidoCliCodApenasNumeros = tabInformacoesVersaoAnterior.getInt(50);
					    	  vPedirSenhaClienteAtId = tabInformacoesVersaoAnterior.getInt(51);
						  } catch (Exception exExc) {}
					  }
					  tabInformacoesVersaoAnterior.close(); 
					  // The database must be closed before deleteDatabase removes its file.
					  // Deleting the file also drops Produtos, Atendentes and the other tables,
					  // which are recreated empty below; vPrecisaAtualizar therefore stays true
					  // and the Supervisor row is seeded again.
					  if (myDB != null) myDB.close();
					  deleteDatabase("DBSagresAndroid");
					  // Agora recriar tabela
					  myDB = openOrCreateDatabase("DBSagresAndroid", MODE_PRIVATE, null);
					  // Must match the CREATE statement at the top column for column, because the
					  // positional reads apply to both.
					  myDB.execSQL("CREATE TABLE IF NOT EXISTS Informacoes " +
							         " (codigo integer, " +
						             "isMesa integer, " +
						             "isAmbos integer, " +
						             "numMesaInicial integer, " +
							         "numMesaFinal integer, " +
							         "numFichaInicial integer, " +
							         "numFichaFinal integer, " +
							         "digitoVerificadorAtId integer, " +
						             "ipServidor varchar(15), " +
						             "portaServidor integer, " +
						             "tipoAplicacao integer, " +
						             "softwareAutomacao integer, " +
						             "versaoBD integer, " +
						             "tamTelaX integer, " +
						             "ordemProdutos integer, " +
							         "ordemGrupos integer, " +
							         "descrCompletaProdutos integer, " +
							         "semprePedirAtendente integer, " +
							         "codBarrasBalancaPorPeso integer, " +
						             "numDigitosCodProdBalanca integer, " + 
						             "obsDesabilitadaProdComCodigo integer, " +
							         "numSegundosParaEnviarPedido integer, " +
							         "numSegundosParaResumoPedido integer, " +
							         "senhaConfiguracoesEspeciais varchar(20), " +
							         "usarPosicaoMesas integer, " +
							         "numColunasGrupos integer, " +
							         "usarSubIdentificacao integer, " +
							         "formaExibicaoConferencia integer, " +
							         "exibirMenuPrincipalBotaoLancarPedido integer, " +
							         "exibirMenuPrincipalBotaoFecharConta integer, " +
							         "exibirMenuPrincipalBotaoConferirPedido integer, " +
							         "exibirMenuPrincipalBotaoStatusMesas integer, " +
							         "exibirMenuPrincipalBotaoConsultarPrecos integer, " +
							         "aplicativoComunicacao integer, " +
							         "usarDescricaoFicha integer, " +
				    			     "moduloCadastroRapido integer, " +
				    			     "permitirInserirAtIdCadastroRapido integer, " +
							         "moduloRecebimento integer, " +
							         "checarStatusPedido integer, " +
							         "filtrarProdutos integer, " +
						             "usarAgrupamento integer, " +
						             "usarCameraLeitorCodBarrasProdutos integer, " + 
						             "usarCameraLeitorCodBarrasIdent integer, " + 
						             "cadRapidoCliCampoTelefone integer, " +
						             "cadRapidoCliCampoDDD integer, " + 
						             "cadRapidoCliCampoDataNasc integer, " +
						             "cadRapidoCliCampoCPF integer, " +
						             "cadRapidoCliCampoRG integer, " +
						             "cadRapidoCliCampoeMail integer, " +
						             "cadRapidoCliCampoObs integer, " +
						             "cadRapidoCliCodApenasNumeros integer, " +
						             "pedirSenhaClienteAtId integer);");
					  myDB.execSQL("CREATE INDEX IF NOT EXISTS Codigo on Informacoes (codigo)");
				  }
			  }
			  else tabInformacoesPrecisaAtualizar.close();
			  // After a rebuild this table is empty, so the insert branch writes the migrated
			  // field values; on a normal start the existing row is loaded instead.
			  Cursor tabInformacoes = myDB.rawQuery("SELECT * FROM Informacoes", null);
			  if (tabInformacoes.getCount() == 0)
			  {
				  // Booleans are stored as 0 or 1 and read back with == 1. The insert that follows
				  // always writes codigo 1 and binds its two ? placeholders in array order: the
				  // first takes vIpServidor and the second takes vSenhaConfiguracoesEspeciais.
				  int asIsMesa, asIsAmbos, asCodBarrasBalancaPorPeso, asObsDesabilitadaProdComCodigo;
				  if (vIsMesa) asIsMesa = 1; else asIsMesa = 0;
				  if (vIsAmbos) asIsAmbos = 1; else asIsAmbos = 0;
				  if (vCodBarrasBalancaPorPeso) asCodBarrasBalancaPorPeso = 1; else asCodBarrasBalancaPorPeso = 0;
				  if (vObsDesabilitadaProdComCodigo) asObsDesabilitadaProdComCodigo = 1; else asObsDesabilitadaProdComCodigo = 0;
				  // Textos gravados como parâmetros para não quebrar o SQL
				  myDB.execSQL("INSERT INTO Informacoes (codigo, isMesa, isAmbos, numMesaInicial, numMesaFinal, numFichaInicial, numFichaFinal, digitoVerificadorAtId, ipServidor, portaServidor, tipoAplicacao, softwareAutomacao, versaoBD, tamTelaX, ordemProdutos, ordemGrupos, descrCompletaProdutos, semprePedirAtendente, codBarrasBalancaPorPeso, numDigitosCodProdBalanca, obsDesabilitadaProdComCodigo, numSegundosParaEnviarPedido, numSegundosParaResumoPedido, senhaConfiguracoesEspeciais, usarPosicaoMesas, numColunasGrupos, usarSubIdentificacao, formaExibicaoConferencia, exibirMenuPrincipalBotaoLancarPedido, exibirMenuPrincipalBotaoFecharConta, exibirMenuPrincipalBotaoConferirPedido, exibirMenuPrincipalBotaoStatusMesas, exibirMenuPrincipalBotaoConsultarPrecos, aplicativoComunicacao, usarDescricaoFicha, moduloCadastroRapido, permitirInserirAtIdCadastroRapido, moduloRecebimento, checarStatusPedido, filtrarProdutos, usarAgrupamento, usarCameraLeitorCodBarrasProdutos, usarCameraLeitorCodBarrasIdent, cadRapidoCliCampoTelefone, cadRapidoCliCampoDDD, cadRapidoCliCampoDataNasc, cadRapidoCliCampoCPF, cadRapidoCliCampoRG, cadRapidoCliCampoeMail, cadRapidoCliCampoObs, cadRapidoCliCodApenasNumeros, pedirSenhaClienteAtId) VALUES " +
					     "                 (1," + Integer.toString(asIsMesa) + "," + Integer.toString(asIsAmbos) + "," + Integer.toString(vNumMesaInicial) + "," + Integer.toString(vNumMesaFinal) + "," + Integer.toString(vNumFichaInicial) + "," + Integer.toString(vNumFichaFinal) + "," + Integer.toString(vDigitoVerificadorAtId) +
					     ",?," + Integer.toString(vPortaServidor) + "," + Integer.toString(vTipoAplicacao) + "," + Integer.toString(vSoftwareAutomacao) + "," + Integer.toString(vVersaoBD) + "," + Integer.toString(vTamTelaX) + "," + Integer.toString(vOrdemProdutos) + "," + Integer.toString(vOrdemGrupos) + "," + Integer.toString(vDescrCompletaProdutos) + "," + Integer.toString(vSemprePedirAtendente) + "," + Integer.toString(asCodBarrasBalancaPorPeso) + "," + Integer.toString(vNumDigitosCodProdBalanca) + "," + Integer.toString(asObsDesabilitadaProdComCodigo) + "," + Integer.toString(vNumSegundosParaEnviarPedido) + "," + Integer.toString(vNumSegundosParaResumoPedido) + ",?," + Integer.toString(vUsarPosicaoMesas) + "," + Integer.toString(vNumColunasGrupos) + "," + Integer.toString(vUsarSubIdentificacao) + "," + Integer.toString(vFormaExibicaoConferencia) + "," + Integer.toString(vExibirMenuPrincipalBotaoLancarPedido) + "," + Integer.toString(vExibirMenuPrincipalBotaoFecharConta) + "," + Integer.toString(vExibirMenuPrincipalBotaoConferirPedido) + "," + Integer.toString(vExibirMenuPrincipalBotaoStatusMesas) + "," + Integer.toString(vExibirMenuPrincipalBotaoConsultarPrecos) + "," + Integer.toString(vAplicativoComunicacao) + ","  + Integer.toString(vUsarDescricaoFicha) + "," + Integer.toString(vModuloCadastroRapido) + "," + Integer.toString(vPermitirInserirAtIdCadastroRapido) + "," + Integer.toString(vModuloRecebimento) + "," + Integer.toString(vChecarStatusPedido) + "," + Integer.toString(vFiltrarProdutos) + "," + Integer.toString(vUsarAgrupamento) + "," + Integer.toString(vUsarCameraLeitorCodBarrasProdutos) + "," + Integer.toString(vUsarCameraLeitorCodBarrasIdent) + "," + Integer.toString(vCadRapidoCliCampoTelefone) + "," + Integer.toString(vCadRapidoCliCampoDDD) + "," + Integer.toString(vCadRapidoCliCampoDataNasc) + "," + Integer.toString(vCadRapidoCliCampoCPF) + "," + Integer.toString(vCadRapidoCliCampoRG) + "," + Integer.toString(vCadRapidoCliCampoeMail) + "," + Integer.toString(vCadRapidoCliCampoObs) + "," + Integer.toString(vCadRapidoCliCodApenasNumeros) + "," + Integer.toString(vPedirSenhaClienteAtId) + ")",
					     new Object[] { vIpServidor, vSenhaConfiguracoesEspeciais });
			  }
			  else
			  {
				  // Only the first row is read, so a single settings row is assumed.
				  tabInformacoes.moveToFirst();
		    	  vIsMesa = (tabInformacoes.getInt(1) == 1);
		    	  vIsAmbos = (tabInformacoes.getInt(2) == 1);
		    	  vNumMesaInicial = tabInformacoes.getInt(3);
		    	  vNumMesaFinal = tabInformacoes.getInt(4);
		    	  vNumFichaInicial = tabInformacoes.getInt(5);
		    	  vNumFichaFinal = tabInformacoes.getInt(6);
		    	  vDigitoVerificadorAtId = tabInformacoes.getInt(7);
		    	  vIpServidor = tabInformacoes.getString(8);
		    	  vPortaServidor = tabInformacoes.getInt(9);
		    	  vTipoAplicacao = tabInformacoes.getInt(10);
		    	  vSoftwareAutomacao = tabInformacoes.getInt(11);
		    	  // Unlike the migration copy, this read takes versaoBD from the row; it matches
		    	  // the current version because a mismatch would already have rebuilt the table.
		    	  vVersaoBD = tabInformacoes.getInt(12);
		    	  vTamTelaX = tabInformacoes.getInt(13);
		    	  vOrdemProdutos = tabInformacoes.getInt(14);
		    	  vOrdemGrupos = tabInformacoes.getInt(15);
		    	  vDescrCompletaProdutos = tabInformacoes.getInt(16);
		    	  vSemprePedirAtendente = tabInformacoes.getInt(17);
		    	  vCodBarrasBalancaPorPeso = (tabInformacoes.getInt(18) == 1);
		    	  vNumDigitosCodProdBalanca = tabInformacoes.getInt(19);
		    	  vObsDesabilitadaProdComCodigo = (tabInformacoes.getInt(20) == 1);
		    	  vNumSegundosParaEnviarPedido = tabInformacoes.getInt(21);
		    	  vNumSegundosParaResumoPedido = tabInformacoes.getInt(22);
		    	  vSenhaConfiguracoesEspeciais = tabInformacoes.getString(23);
		    	  vUsarPosicaoMesas = tabInformacoes.getInt(24);
		    	  vNumColunasGrupos = tabInformacoes.getInt(25);
		    	  vUsarSubIdentificacao = tabInformacoes.getInt(26);
		    	  vFormaExibicaoConferencia = tabInformacoes.getInt(27);
		    	  vExibirMenuPrincipalBotaoLancarPedido = tabInformacoes.getInt(28);
		    	  vExibirMenuPrincipalBotaoFecharConta = tabInformacoes.getInt(29);
		    	  vExibirMenuPrincipalBotaoConferirPedido = tabInformacoes.getInt(30);
		    	  vExibirMenuPrincipalBotaoStatusMesas = tabInformacoes.getInt(31);
		    	  vExibirMenuPrincipalBotaoConsultarPrecos = tabInformacoes.getInt(32);
		    	  vAplicativoComunicacao = tabInformacoes.getInt(33);
			      vUsarDescricaoFicha = tabInformacoes.getInt(34);
			      vModuloCadastroRapido = tabInformacoes.getInt(35);
			      vPermitirInserirAtIdCadastroRapido = tabInformacoes.getInt(36);
			      vModuloRecebimento = tabInformacoes.getInt(37);
			      vChecarStatusPedido = tabInformacoes.getInt(38);
			      vFiltrarProdutos = tabInformacoes.getInt(39);
			      vUsarAgrupamento = tabInformacoes.getInt(40);
		    	  vUsarCameraLeitorCodBarrasProdutos = tabInformacoes.getInt(41);
		    	  vUsarCameraLeitorCodBarrasIdent = tabInformacoes.getInt(42);
		    	  vCadRapidoCliCampoTelefone = tabInformacoes.getInt(43);
		    	  vCadRapidoCliCampoDDD = tabInformacoes.getInt(44);
		    	  vCadRapidoCliCampoDataNasc = tabInformacoes.getInt(45);
		    	  vCadRapidoCliCampoCPF = tabInformacoes.getInt(46);
		    	  vCadRapidoCliCampoRG = tabInformacoes.getInt(47);
		    	  vCadRapidoCliCampoeMail = tabInformacoes.getInt(48);
		    	  vCadRapidoCliCampoObs = tabInformacoes.getInt(49);
		    	  vCadRapidoCliCodApenasNumeros = tabInformacoes.getInt(50);
		    	  vPedirSenhaClienteAtId = tabInformacoes.getInt(51);
			  }
			  tabInformacoes.close();

			  // Prices are stored as text (varchar), so whatever reads them must parse them.
			  myDB.execSQL("CREATE TABLE IF NOT EXISTS Produtos " +
					         " (codigo VARCHAR(14), " +
						     "produtoId integer, " +
					         "descricao varchar(40), " +
						     "grupoId integer, " +
					         "preco varchar(8), " +
						     "precoPromocional varchar(8), " +
					         "sequencial integer);");
			  myDB.execSQL("CREATE INDEX IF NOT EXISTS Codigo on Produtos (codigo);");
			  myDB.execSQL("CREATE INDEX IF NOT EXISTS Descricao on Produtos (descricao);");
			  myDB.execSQL("CREATE INDEX IF NOT EXISTS Sequencial on Produtos (sequencial,descricao);");
			  myDB.execSQL("CREATE INDEX IF NOT EXISTS ProdutoId on Produtos (produtoId);");

			  Cursor tabProdutos = myDB.rawQuery("SELECT * FROM Produtos", null);
			  // Any product row means the catalog is already present, so the normal login flow
			  // runs; with no rows the flag stays true and the menu opens directly.
			  if (tabProdutos.getCount() != 0) vPrecisaAtualizar = false;
			  tabProdutos.close();
			  
		      // Rows here feed the operator spinner; senha is the password that BotaoOkClick
		      // compares.
		      myDB.execSQL("CREATE TABLE IF NOT EXISTS Atendentes " +
				               " (codigo integer, " +
				               "nome varchar(20), " +
				               "senha varchar(8));");
			  myDB.execSQL("CREATE INDEX IF NOT EXISTS Codigo on Atendentes (codigo)");
			  myDB.execSQL("CREATE INDEX IF NOT EXISTS Nome on Atendentes (nome)");

				Cursor  tabAtendentes = myDB.rawQuery("SELECT * FROM Atendentes", null);
				// Seeds one operator, code 1, with an empty password when the table is empty. On a
				// fresh install that operator logs in with the password field left blank.
				if (tabAtendentes.getCount() == 0)
				{
					myDB.execSQL("INSERT INTO Atendentes (codigo,nome,senha) VALUES (1,'Supervisor','')");
				}
			    tabAtendentes.close();
				  
			  // sequencial is indexed together with descricao, which supports ordering groups by
			  // sequence and then by name.
			  myDB.execSQL("CREATE TABLE IF NOT EXISTS Grupos " +
					         " (codigo integer, " +
					         "descricao varchar(25), " +
					         "sequencial integer);");
			  myDB.execSQL("CREATE INDEX IF NOT EXISTS Codigo on Grupos (codigo)");
			  myDB.execSQL("CREATE INDEX IF NOT EXISTS Descricao on Grupos (descricao)");
			  myDB.execSQL("CREATE INDEX IF NOT EXISTS Sequencial on Grupos (sequencial,descricao)");
			  
			  myDB.execSQL("CREATE TABLE IF NOT EXISTS Observacoes " +
					         " (codigo integer, " +
					         "descricao varchar(30));");
			  myDB.execSQL("CREATE INDEX IF NOT EXISTS Codigo on Observacoes (codigo)");
			  myDB.execSQL("CREATE INDEX IF NOT EXISTS Descricao on Observacoes (descricao)");

			  // Link table pairing groups with observations; one group can have many observations
			  // and the reverse, with an index on each side.
			  myDB.execSQL("CREATE TABLE IF NOT EXISTS ObsGrupo " +
					         " (grupoId integer, " +
					         "observacaoId integer);");
			  myDB.execSQL("CREATE INDEX IF NOT EXISTS GrupoId on ObsGrupo (grupoId)");
			  myDB.execSQL("CREATE INDEX IF NOT EXISTS ObservacaoId on ObsGrupo (observacaoId)");
	
			  Spinner comboAtendentes = (Spinner) findViewById (R.id.comboAtendentes);

			  // SimpleCursorAdapter needs a column named _id, so codigo is aliased. That same
			  // value is what getItemIdAtPosition returns to the code-field search.
			  Cursor tabAtendentes1 = myDB.rawQuery("SELECT codigo as _id, nome, senha FROM Atendentes", null);
			  // Hands the cursor's lifecycle to the activity, so it is not closed here as the
			  // other cursors are.
			  startManagingCursor(tabAtendentes1);
			  String[] from = new String[] {"nome"};
			  int[] to = new int[] { android.R.id.text1 };
			  // Only the nome column is shown, in the platform's single-line spinner item.
			  SimpleCursorAdapter AtendentesSpinnerAdapter = new SimpleCursorAdapter(this,android.R.layout.simple_spinner_item,tabAtendentes1,from,to);
			  comboAtendentes.setAdapter(AtendentesSpinnerAdapter);
			  comboAtendentes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			  {
	
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
				{
					// For a cursor adapter the item is the cursor itself, already moved to the
					// selected row.
					Cursor c = (Cursor) parent.getItemAtPosition(pos);
					vAtendenteId = c.getInt(c.getColumnIndexOrThrow("_id"));
					// The password is kept so the OK button can check it without querying again.
					asSenha = c.getString(c.getColumnIndexOrThrow("senha"));
					EditText editTextCodigo = (EditText) findViewById(R.id.editTextCodigo);
					// The flag is lowered around setText because setText fires afterTextChanged;
					// without it, the watcher would search again and could reset vAtendenteId.
					asAtribuirEditTextCodigo = false;
					editTextCodigo.setText(Integer.toString(vAtendenteId));
					// Selecting the text lets the next keystrokes replace the code instead of
					// appending to it.
					editTextCodigo.selectAll();
					asAtribuirEditTextCodigo = true;
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) 
				{
					
				}
			  });
			  
			  EditText editTextCodigoAtendente = (EditText) findViewById(R.id.editTextCodigo);
			  editTextCodigoAtendente.addTextChangedListener(new TextWatcher()
			  {
				public void afterTextChanged(Editable editable) 
				{
					if (asAtribuirEditTextCodigo)
					{
						// Empty or non-numeric text makes parseInt throw; the exception is logged
						// and the code stays -1. For example, clearing the field leads to the else
						// branch below.
						int vCodigoAtendente = -1;
						String vStrCodigo = editable.toString();
						try { vCodigoAtendente = Integer.parseInt(vStrCodigo); }
						catch (Exception exError) { Log.e("Error", "Error", exError); }
						if (vCodigoAtendente != -1)
						{
							// This is a linear search of the spinner by operator code through the
							// _id alias. If no code matches, the current selection is left
							// unchanged, but the id is cleared. A code that matches keeps that operator
							// chosen: onItemSelected runs only when the row changes, and then also
							// sets its password.
							vAtendenteId = -1;
							for (int i=0;i<comboAtendentes.getCount();i++)
							{
								// Compares the spinner's _id, which is codigo, with the typed
								// number; for example, typing "1" selects the seeded Supervisor
								// row.
								if (comboAtendentes.getItemIdAtPosition(i) == vCodigoAtendente)
								{
									comboAtendentes.setSelection(i);
									vAtendenteId = vCodigoAtendente;
									break;
								}
							}
						}
						else vAtendenteId = -1;
					}
				}
	
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		        public void onTextChanged(CharSequence s, int start, int before, int count) {}
			  });
			  
			  // Ajustar tamanho do texto conforme a variável vTamTelaX
			  if (vTamTelaX != 0)
			  {
				  // Values 1 to 4 map to sizes 16, 18, 20 and 22 with 1 to 4 mm of padding; any
				  // other non-zero value keeps 14 and no padding. For example, 3 gives size 20 and
				  // 3 mm.
				  float vTamFonte = 14;
				  float vPad = 0;
				  switch (vTamTelaX)
				  {
				    case 1: { vTamFonte = 16; vPad = 1; } break;
					case 2: { vTamFonte = 18; vPad = 2; } break;
					case 3: { vTamFonte = 20; vPad = 3; } break;
					case 4: { vTamFonte = 22; vPad = 4; } break;
				  }
				  textViewNomeAplicacao = (TextView) findViewById(R.id.textViewNomeAplicacao);
				  textViewTitulo = (TextView) findViewById(R.id.textViewTitulo);
				  textViewCodOperador = (TextView) findViewById(R.id.textViewCodOperador);
				  textViewComboAtendentes = (TextView) findViewById(R.id.textViewComboAtendentes);
				  textViewSenha = (TextView) findViewById(R.id.textViewSenha);
				  editTextSenha = (EditText) findViewById(R.id.editTextSenha);
				  botaoOK = (Button) findViewById(R.id.botaoOK);
				  botaoCancelar = (Button) findViewById(R.id.botaoCancelar);
				  // setTextSize takes scaled pixels by default, while the padding is given in
				  // millimetres and converted to pixels through the display metrics.
				  float paddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,vPad,getResources().getDisplayMetrics());
				  // Reads the OK button's current left padding as the base width. OK gets four
				  // times that width on each side and Cancel keeps it once, while both get the
				  // same vertical padding.
				  int paddingLeft = botaoOK.getPaddingLeft();
				  textViewNomeAplicacao.setTextSize(vTamFonte);
				  textViewTitulo.setTextSize(vTamFonte);
				  textViewCodOperador.setTextSize(vTamFonte);
				  editTextCodigoAtendente.setTextSize(vTamFonte);
				  textViewComboAtendentes.setTextSize(vTamFonte);
				  textViewSenha.setTextSize(vTamFonte);
				  editTextSenha.setTextSize(vTamFonte);
				  botaoOK.setTextSize(vTamFonte);
				  botaoOK.setPadding(paddingLeft * 4, (int) paddingPx, paddingLeft * 4, (int) paddingPx);
				  botaoCancelar.setTextSize(vTamFonte);
				  botaoCancelar.setPadding(paddingLeft, (int) paddingPx, paddingLeft, (int) paddingPx);
			  }
			  // Fim ajuste do tamanho de texto na tela
			  if (vPrecisaAtualizar)
			  {
				  // se não tiver produtos cadastrados ir pra primeira tela
				  ChamarTelaMenuPrincipal(); 
			  }
	    	} 
	    	catch (Exception error) { Log.e("Error", "Error", error); } 
	    	finally { if (myDB != null) myDB.close(); }	         
	}

	
    @Override
    public void onBackPressed() 
    {
    	// Leaves the login screen without opening the menu.
    	finish();
    }
    

    /**
     * Called both from onCreate when no products exist and from BotaoOkClick after a password
     * check. In the first case atendenteId carries whatever vAtendenteId holds at that moment.
     */
    public void ChamarTelaMenuPrincipal() 
    {
    	// Each extra's key is the name the receiving activity reads; note that the server address
    	// and port go out as "ip" and "porta", not under their column names.
    	Intent intent = new Intent();
		// Passar dados para a tela MenuPrincipal
	    intent.putExtra("precisaAtualizar",vPrecisaAtualizar);
	    intent.putExtra("isMesa",vIsMesa);
	    intent.putExtra("isAmbos",vIsAmbos);
		intent.putExtra("numMesaInicial",vNumMesaInicial);
	    intent.putExtra("numMesaFinal",vNumMesaFinal);
	    intent.putExtra("numFichaInicial",vNumFichaInicial);
	    intent.putExtra("numFichaFinal",vNumFichaFinal);
	    intent.putExtra("digitoVerificadorAtId",vDigitoVerificadorAtId);
	    intent.putExtra("ip",vIpServidor);
	    intent.putExtra("porta",vPortaServidor);
	    intent.putExtra("tipoAplicacao",vTipoAplicacao);
	    intent.putExtra("softwareAutomacao",vSoftwareAutomacao);
	    intent.putExtra("aplicativoComunicacao",vAplicativoComunicacao);
	    intent.putExtra("tamTelaX",vTamTelaX);
	    // Is -1 unless an operator was resolved by the spinner or by the code field.
	    intent.putExtra("atendenteId",vAtendenteId);
	    intent.putExtra("ordemProdutos",vOrdemProdutos);
	    intent.putExtra("ordemGrupos",vOrdemGrupos);
	    intent.putExtra("descrCompletaProdutos",vDescrCompletaProdutos);
	    intent.putExtra("semprePedirAtendente",vSemprePedirAtendente);
	    intent.putExtra("codBarrasBalancaPorPeso",vCodBarrasBalancaPorPeso);
	    intent.putExtra("numDigitosCodProdBalanca",vNumDigitosCodProdBalanca);
	    intent.putExtra("obsDesabilitadaProdComCodigo",vObsDesabilitadaProdComCodigo);
        intent.putExtra("numSegundosParaEnviarPedido",vNumSegundosParaEnviarPedido);
        intent.putExtra("numSegundosParaResumoPedido",vNumSegundosParaResumoPedido);
        intent.putExtra("senhaConfiguracoesEspeciais",vSenhaConfiguracoesEspeciais);
	    intent.putExtra("usarPosicaoMesas",vUsarPosicaoMesas);
        intent.putExtra("numColunasGrupos",vNumColunasGrupos);
        intent.putExtra("usarSubIdentificacao",vUsarSubIdentificacao);
        intent.putExtra("formaExibicaoConferencia",vFormaExibicaoConferencia);
	    intent.putExtra("exibirMenuPrincipalBotaoLancarPedido",vExibirMenuPrincipalBotaoLancarPedido);
	    intent.putExtra("exibirMenuPrincipalBotaoFecharConta",vExibirMenuPrincipalBotaoFecharConta);
	    intent.putExtra("exibirMenuPrincipalBotaoConferirPedido",vExibirMenuPrincipalBotaoConferirPedido);
	    intent.putExtra("exibirMenuPrincipalBotaoStatusMesas",vExibirMenuPrincipalBotaoStatusMesas);
	    intent.putExtra("exibirMenuPrincipalBotaoConsultarPrecos",vExibirMenuPrincipalBotaoConsultarPrecos);
	    intent.putExtra("usarDescricaoFicha",vUsarDescricaoFicha);
  	    intent.putExtra("moduloCadastroRapido",vModuloCadastroRapido);
	    intent.putExtra("permitirInserirAtIdCadastroRapido",vPermitirInserirAtIdCadastroRapido);
	    intent.putExtra("moduloRecebimento",vModuloRecebimento);
	    intent.putExtra("checarStatusPedido",vChecarStatusPedido);
	    intent.putExtra("filtrarProdutos",vFiltrarProdutos);
	    intent.putExtra("usarAgrupamento",vUsarAgrupamento);
	    intent.putExtra("usarCameraLeitorCodBarrasProdutos",vUsarCameraLeitorCodBarrasProdutos);
	    intent.putExtra("usarCameraLeitorCodBarrasIdent",vUsarCameraLeitorCodBarrasIdent);
	    intent.putExtra("cadRapidoCliCampoTelefone",vCadRapidoCliCampoTelefone);
	    intent.putExtra("cadRapidoCliCampoDDD",vCadRapidoCliCampoDDD);
	    intent.putExtra("cadRapidoCliCampoDataNasc",vCadRapidoCliCampoDataNasc);
	    intent.putExtra("cadRapidoCliCampoCPF",vCadRapidoCliCampoCPF);
	    intent.putExtra("cadRapidoCliCampoRG",vCadRapidoCliCampoRG);
	    intent.putExtra("cadRapidoCliCampoeMail",vCadRapidoCliCampoeMail);
	    intent.putExtra("cadRapidoCliCampoObs",vCadRapidoCliCampoObs);
	    intent.putExtra("cadRapidoCliCodApenasNumeros",vCadRapidoCliCodApenasNumeros);
	    intent.putExtra("pedirSenhaClienteAtId",vPedirSenhaClienteAtId);
        intent.setClass(this,MenuPrincipal.class);
        // finish() right after startActivity removes this screen from the back stack, so going
        // back from the menu does not return here.
        startActivity(intent);
        finish();
    }
    
    /**
     * Uses the operator and password held in vAtendenteId and asSenha from the listeners in
     * onCreate rather than querying the database again.
     */
    public void BotaoOkClick(View button)
    {
    	// -1 covers a non-numeric code, a code with no matching operator, and a screen where no
    	// selection has happened yet.
    	if (vAtendenteId == -1)
    	{
    	  AlertDialog.Builder alertDialog = new AlertDialog.Builder(Login.this);
   	      alertDialog.setTitle("Alerta");
   	      alertDialog.setMessage("Código do operador não existe!");
   	      alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
   	      public void onClick(DialogInterface dialog, int which) {}});
   	      alertDialog.show(); 
    	}
    	else
    	{
    	  EditText editTextSenha = (EditText) findViewById(R.id.editTextSenha);
    	  // The comparison ignores case, so a stored "AbC" accepts "abc". An empty stored password
    	  // accepts only an empty field.
    	  if (editTextSenha.getText().toString().equalsIgnoreCase(asSenha))
    	  {
      	    ChamarTelaMenuPrincipal(); 
    	  }
    	  else
    	  {
    	      // The dialog only informs; the typed password is left in place for another try.
    	      AlertDialog.Builder alertDialog = new AlertDialog.Builder(Login.this);
    	      alertDialog.setTitle("Alerta");
    	      alertDialog.setMessage("Senha incorreta!");
    	      alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	      public void onClick(DialogInterface dialog, int which) {}});
    	      alertDialog.show(); 
    	  }
    	}
    }
    
    public void BotaoCancelarClick(View button)
    {
    	// Closes the screen without checking the operator or opening the menu.
    	finish();
    }
    
}
