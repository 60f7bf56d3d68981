package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

public class ConfiguracoesGerais extends Activity {
	
	/**
	 * Used both as the request code for the server test and as the "funcao" extra sent to it.
	 */
	private static int ACTIVITY_CONFIGURACOES_GERAIS = 1; //Tipo fixo de retorno
	//Variaveis Gerais
	Cursor tabInformacoes;
	/**
	 * The order of these arrays defines the stored codes. Inserting or reordering entries changes
	 * the meaning of values already saved.
	 */
	private String aTiposAplicacao[]={"Sem Códigos","Com Códigos", "Touch Screen/Tablet"}; //Coloca todos os tipos de aplicacao diferente em um array para ser consultado pelo spinner
	private String aSoftwaresAutomacao[]={"Sagres","Sapac"}; //Coloca todos os softwares de automacao disponiveis em um array para ser consultado pelo spinner
	private String aAplicativosComunicacao[]={"SagresPK2","SagresPDVRestServer"}; //Coloca todos os aplicativos de comunicacao disponiveis em um array para ser consultado pelo spinner
	private String aTamTelas[]={"Bem Pequena","Pequena","Média","Grande","Extra Grande"}; //Opcoes de tamanho de tela para o spinner
	/**
	 * Becomes true once a successful server test has been saved, and is sent back on both exit
	 * paths.
	 */
	private boolean vRefreshConfiguracoesGerais = false; //Variavel para informar se deve recarregar a tela de configuracoes gerais

	//Variaveis Referentes aos campos da tabela Informacoes
	int vCodigo = 1;
	/**
	 * The fields below mirror the columns of the single Informacoes row. Their initializers act as
	 * the defaults when no row exists or an extra is missing.
	 */
	int vIsMesa = 1; //1 = Sim / 0 = Não (Indica se estamos trabalhando com lançamento de mesas / fichas)
	int vIsAmbos = 0; //1 = Sim / 0 = Não (Indica se estamos trabalhando com lançamento mesas e fichas simultaneamente)
	int vNumMesaInicial = 1;
	int vNumMesaFinal = 1;
	int vNumFichaInicial = 0;
	int vNumFichaFinal = 0;
	int vDigitoVerificadorAtId = 0;
	String vIpServidor = "192.168.0.1";
	int vPortaServidor = 50001;
	int vTipoAplicacao = 1; //1 = Sem Códigos / 2 = Com Códigos / 3 = Touch Screen/Tablet
	private int vSoftwareAutomacao = 1; //1 = Sagres / 2 = Sapac
	private int vAplicativoComunicacao = 1; //1 = SagresPK2, 2 = SagresPDVRestServer
	private int vTamTelaX = 0; //Conteudo deve ser referente as opcoes disponiveis em aTamTelas
	private int vOrdemProdutos = 1;
	private int vOrdemGrupos = 2;			//Indica como deve ser ordenada a exibição dos grupos
	private int vDescrCompletaProdutos = 0;

	private int vSemprePedirAtendente = 0;
	private int vCodBarrasBalancaPorPeso = 0;
	private int vNumDigitosCodProdBalanca = 5;
	private int vObsDesabilitadaProdComCodigo = 0;	//(1=Sim e 0=Não)
	private int vNumSegundosParaEnviarPedido = 0;
	private int vNumSegundosParaResumoPedido = 0;
	private String vSenhaConfiguracoesEspeciais = "1234";
	
	private int vUsarPosicaoMesas = 0;					
	private int vNumColunasGrupos = 1;					
	private int vUsarSubIdentificacao = 0;					
		
	private int vFormaExibicaoConferencia = 0;
	private int vExibirMenuPrincipalBotaoLancarPedido = 1;	//			0=Não 1=Sim
	private int vExibirMenuPrincipalBotaoFecharConta = 1;	//			0=Não 1=Sim
	private int vExibirMenuPrincipalBotaoConferirPedido = 1;	//			0=Não 1=Sim
	private int vExibirMenuPrincipalBotaoStatusMesas = 1;	//			0=Não 1=Sim
	private int vExibirMenuPrincipalBotaoConsultarPrecos = 1;	//			0=Não 1=Sim
	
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
	 * True only when onCreate loaded an existing row. It decides between update and insert.
	 */
	boolean vEdit = false;
	SQLiteDatabase myDB = null; //Declara o acesso ao banco de dados

	EditText EditTextIpServidor = null;
	EditText EditTextPorta = null;
	Spinner SpinnerTipoAplicacao = null; //Declara o Spinner para inicializar o mesmo mais tarde de acordo com o array  aTiposAplicacao
	Spinner SpinnerSoftwareAutomacao = null;
	Spinner SpinnerAplicativoComunicacao = null;
	Spinner SpinnerTamTelaX = null; //Declara o Spinner para inicializar o mesmo mais tarde de acordo com o array  aTamTelas
	@Override
	public void onCreate(Bundle savedInstanceState) {
		/** Called when the activity is first created. */
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuracoesgerais);

        try{
	        EditTextIpServidor=(EditText)findViewById(R.id.editTextIPServidor);
	    	EditTextIpServidor.requestFocus();//coloca o focus no campo de entrada
	        EditTextPorta=(EditText)findViewById(R.id.editTextPorta);
	        
	        SpinnerTipoAplicacao =(Spinner)findViewById(R.id.spinnerTipoAplicacao);//Captura a id do spinner do layout     
	        ArrayAdapter<String> adaptadorTipoAplicacao; //Define o objeto do array  
	        adaptadorTipoAplicacao = new ArrayAdapter<String>( //Instancia o objeto inicializando um array de strings 
												        this, 
												        android.R.layout.simple_spinner_item,
												        aTiposAplicacao);
	        adaptadorTipoAplicacao.setDropDownViewResource(android.R.layout.simple_spinner_item); //Define o tipo de lista que queremos exibir
	        SpinnerTipoAplicacao.setAdapter(adaptadorTipoAplicacao); //Seta o spinner para a opcao personalizada
	        
	        SpinnerSoftwareAutomacao =(Spinner)findViewById(R.id.spinnerSoftwareAutomacao);//Captura a id do spinner do layout     
	        ArrayAdapter<String> adaptadorSoftwareAutomacao; //Define o objeto do array  
	        adaptadorSoftwareAutomacao = new ArrayAdapter<String>( //Instancia o objeto inicializando um array de strings 
												        this, 
												        android.R.layout.simple_spinner_item,
												        aSoftwaresAutomacao);
	        adaptadorSoftwareAutomacao.setDropDownViewResource(android.R.layout.simple_spinner_item); //Define o tipo de lista que queremos exibir
	        SpinnerSoftwareAutomacao.setAdapter(adaptadorSoftwareAutomacao); //Seta o spinner para a opcao personalizada
	        
	        SpinnerAplicativoComunicacao =(Spinner)findViewById(R.id.spinnerAplicativoComunicacao);//Captura a id do spinner do layout     
	        ArrayAdapter<String> adaptadorAplicativoComunicacao; //Define o objeto do array  
	        adaptadorAplicativoComunicacao = new ArrayAdapter<String>( //Instancia o objeto inicializando um array de strings 
												        this, 
												        android.R.layout.simple_spinner_item,
												        aAplicativosComunicacao);
	        adaptadorAplicativoComunicacao.setDropDownViewResource(android.R.layout.simple_spinner_item); //Define o tipo de lista que queremos exibir
	        SpinnerAplicativoComunicacao.setAdapter(adaptadorAplicativoComunicacao); //Seta o spinner para a opcao personalizada
	        
	        SpinnerTamTelaX =(Spinner)findViewById(R.id.spinnerTamTelaX);//Captura a id do spinner do layout     
	        ArrayAdapter<String> adaptadorTamTelaX; //Define o objeto do array  
	        adaptadorTamTelaX = new ArrayAdapter<String>( //Instancia o objeto inicializando um array de strings 
												        this, 
												        android.R.layout.simple_spinner_item,
												        aTamTelas);
	        adaptadorTamTelaX.setDropDownViewResource(android.R.layout.simple_spinner_item); //Define o tipo de lista que queremos exibir
	        SpinnerTamTelaX.setAdapter(adaptadorTamTelaX); //Seta o spinner para a opcao personalizada
	        
			// Any failure from here on, such as a missing table or column, is caught below and
			// only logged. The screen then shows the field defaults, and a row that was never read
			// is not updated.
			myDB = this.openOrCreateDatabase("DBSagresAndroid", MODE_PRIVATE, null); //Cria o banco de dados do aplicativo, se ja nao houver...
			tabInformacoes = myDB.rawQuery(
						"SELECT codigo,isMesa, isAmbos, numMesaInicial,numMesaFinal,numFichaInicial,numFichaFinal,digitoVerificadorAtId,ipServidor, portaServidor, tipoAplicacao, softwareAutomacao, versaoBD, tamTelaX, ordemProdutos, ordemGrupos, descrCompletaProdutos, semprePedirAtendente, codBarrasBalancaPorPeso, numDigitosCodProdBalanca, obsDesabilitadaProdComCodigo, numSegundosParaEnviarPedido, numSegundosParaResumoPedido, senhaConfiguracoesEspeciais, usarPosicaoMesas, numColunasGrupos, usarSubIdentificacao, formaExibicaoConferencia, exibirMenuPrincipalBotaoLancarPedido, exibirMenuPrincipalBotaoFecharConta, exibirMenuPrincipalBotaoConferirPedido, exibirMenuPrincipalBotaoStatusMesas, exibirMenuPrincipalBotaoConsultarPrecos, aplicativoComunicacao,usarDescricaoFicha, moduloCadastroRapido, permitirInserirAtIdCadastroRapido, moduloRecebimento, checarStatusPedido, filtrarProdutos, usarAgrupamento, usarCameraLeitorCodBarrasProdutos, usarCameraLeitorCodBarrasIdent, cadRapidoCliCampoTelefone, cadRapidoCliCampoDDD, cadRapidoCliCampoDataNasc, cadRapidoCliCampoCPF, cadRapidoCliCampoRG, cadRapidoCliCampoeMail, cadRapidoCliCampoObs, cadRapidoCliCodApenasNumeros, pedirSenhaClienteAtId FROM Informacoes", null);  //Verifica as informacoes iniciais			
			
			
			
			// Only the first row is read. With an empty table every field keeps its initializer
			// default and vEdit stays false, so the next save inserts instead of updating.
			if(tabInformacoes.moveToFirst()) //Se possuir registros, atribui valores as variaveis
			{
				vCodigo = tabInformacoes.getInt(0);
				vIsMesa = tabInformacoes.getInt(1);
				vIsAmbos = tabInformacoes.getInt(2);			
				vNumMesaInicial = tabInformacoes.getInt(3);
				vNumMesaFinal = tabInformacoes.getInt(4);
				vNumFichaInicial = tabInformacoes.getInt(5);
				vNumFichaFinal = tabInformacoes.getInt(6);
				vDigitoVerificadorAtId = tabInformacoes.getInt(7);
				vIpServidor = tabInformacoes.getString(8);
				vPortaServidor = tabInformacoes.getInt(9);
				vTipoAplicacao = tabInformacoes.getInt(10);
				vSoftwareAutomacao = tabInformacoes.getInt(11);
				// Index 12 (versaoBD) is selected but not read. The indexes below depend on the
				// column order in the SELECT, so adding or moving a column there shifts every
				// getInt that follows.
				vTamTelaX = tabInformacoes.getInt(13);
				vOrdemProdutos = tabInformacoes.getInt(14);
				vOrdemGrupos = tabInformacoes.getInt(15);
				vDescrCompletaProdutos = tabInformacoes.getInt(16);
				vSemprePedirAtendente = tabInformacoes.getInt(17);
				vCodBarrasBalancaPorPeso = tabInformacoes.getInt(18);
				vNumDigitosCodProdBalanca = tabInformacoes.getInt(19);
				vObsDesabilitadaProdComCodigo = tabInformacoes.getInt(20);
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
				vEdit = true;
			}
			EditTextIpServidor.setText(vIpServidor);
			EditTextPorta.setText(Integer.toString(vPortaServidor));
			// A stored code outside 1..3 for this spinner, or outside the array length for the
			// others, gives an out-of-range position. It is not clamped here.
			SpinnerTipoAplicacao.setSelection(vTipoAplicacao-1);
			SpinnerSoftwareAutomacao.setSelection(vSoftwareAutomacao-1);
			SpinnerAplicativoComunicacao.setSelection(vAplicativoComunicacao-1);
			// Unlike the three spinners above, no offset is applied here because tamTelaX is
			// stored 0-based.
			SpinnerTamTelaX.setSelection(vTamTelaX);
        }catch(Exception e){
        	Log.e("Error","Error", e);  
        }
	}
	
    /**
     * The back button goes through the same validate-and-test path as OK. The default back
     * behaviour is not called, so the screen stays open while the input is invalid.
     */
    @Override
    public void onBackPressed() {
    	GravarConfiguracoes();
    }	

    // The settings cursor and the database stay open for the save, and are released here.
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (tabInformacoes != null) tabInformacoes.close();
    	if (myDB != null) myDB.close();
    }
    
	/**
	 * Validates the IP and port and, on success, copies the IP, port and spinner choices into the
	 * fields. Returns false after showing an alert and focusing the faulty field.
	 */
	public boolean EntradaValida(){
		boolean vEntradaValida = false;
		// A blank or whitespace-only IP blocks the save. The port is not checked in this case.
		if(EditTextIpServidor.getText().toString().trim().equalsIgnoreCase("")){ //Se o campo IP estiver em branco
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(ConfiguracoesGerais.this);
			alertDialog.setTitle("Alerta");
			alertDialog.setMessage("IP do servidor não pode ser um valor em branco!");
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
			// The alert does not block, so the selection and focus are set while the dialog is
			// still showing.
			EditTextIpServidor.selectAll(); //Seleciona o texto inteiro pra quando ele for digitar os números apagarem sozinho
			EditTextIpServidor.requestFocus();//coloca o focus no campo de entrada
		}else{
			vIpServidor = EditTextIpServidor.getText().toString().trim();
			// Only the port parse can throw here, so a non-numeric or out-of-int-range port ends
			// the method with false. Any int is accepted, including 0 or negative values.
			try{//Se a porta não puder ser convertida para um número avisa.. Ou seja, se não entrou na excecao então a entrada é válida!
				vPortaServidor = Integer.parseInt(EditTextPorta.getText().toString().trim());
				// The spinner position is 0-based while the stored codes start at 1. For example,
				// "Com Códigos" at position 1 is saved as tipoAplicacao 2. onCreate subtracts 1
				// again, so both sides must change together.
				vTipoAplicacao = SpinnerTipoAplicacao.getSelectedItemPosition()+1; //+1 Porque na coleta de dados vai ser 0.. Assim, o que está marcado como 1 na base de dados vai ser 0!
				vSoftwareAutomacao = SpinnerSoftwareAutomacao.getSelectedItemPosition()+1; //+1 Porque na coleta de dados vai ser 0.. Assim, o que está marcado como 1 na base de dados vai ser 0!
				vAplicativoComunicacao = SpinnerAplicativoComunicacao.getSelectedItemPosition()+1; //+1 Porque na coleta de dados vai ser 0.. Assim, o que está marcado como 1 na base de dados vai ser 0!
				// tamTelaX is stored 0-based, straight from the position in aTamTelas. For
				// example, "Média" is 2.
				vTamTelaX = SpinnerTamTelaX.getSelectedItemPosition(); //Ja vai ser o que foi escolhido
				// vEntradaValida is set last, so it is true only when every read above has
				// succeeded.
				vEntradaValida = true;			
			}catch(Exception e){
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ConfiguracoesGerais.this);
				alertDialog.setTitle("Alerta");
				alertDialog.setMessage("Porta do servidor contém um valor inválido!");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
				EditTextPorta.selectAll(); //Seleciona o texto inteiro pra quando ele for digitar os números apagarem sozinho
				EditTextPorta.requestFocus();//coloca o focus no campo de entrada
			}
		}
		return vEntradaValida;
	}
	
    public void BotaoOkClick(View button) {
    	GravarConfiguracoes();    
    }
    
    /**
     * Starts ServerSocket with the entered connection data. The screen closes only from
     * onActivityResult, after that test returns.
     */
    public void GravarConfiguracoes(){
    	if(EntradaValida()){
			//Abrir a tela para testar o servidor solicitado
			Intent intent = new Intent();
			// The same constant is sent as "funcao" and used as the request code, which lets
			// onActivityResult recognise this round trip.
			intent.putExtra("funcao",ACTIVITY_CONFIGURACOES_GERAIS);
			intent.putExtra("ip", vIpServidor); //Envia o ip
			intent.putExtra("porta", vPortaServidor); //Envia a porta
			intent.putExtra("softwareAutomacao", vSoftwareAutomacao); //Envia o tipo de integração
			intent.putExtra("aplicativoComunicacao", vAplicativoComunicacao); //Envia o aplicativo de comunicação a ser usado
			intent.putExtra("tamTelaX", vTamTelaX); //Envia o tamanho de tela
			intent.setClass(this, ServerSocket.class);
			startActivityForResult(intent, ACTIVITY_CONFIGURACOES_GERAIS);
		}
    }
    
    @Override
    protected void onActivityResult(int codigo, int resultado, Intent intent) { //Chamado quando voltar pra essa Activity. Ou seja, o resultado da tela de teste do servidor. 
    	super.onActivityResult(codigo, resultado, intent);
    	// This branch covers both OK and back, since both start the server test with this same
    	// request code, so the screen never closes before that test returns.
    	if(codigo==ACTIVITY_CONFIGURACOES_GERAIS){
    		// Only a result whose "sucesso" extra is true saves anything; otherwise the fields
    		// keep their loaded values and the screen still closes below with them.
    		if(intent.getBooleanExtra("sucesso",false)){//Se o IP e porta do servidor estiverem corretos, entra aqui! 
    			// The defaults given here match the field initializers, so a missing extra gives
    			// the same value as a fresh install.
    			vIsMesa = intent.getIntExtra("IsMesa",1);
    			vIsAmbos = intent.getIntExtra("Ambos",0);
				vNumMesaInicial = intent.getIntExtra("NumMesaInicial",1);
				vNumMesaFinal = intent.getIntExtra("NumMesaFinal",1);
				vNumFichaInicial = intent.getIntExtra("NumFichaInicial",0);
				vNumFichaFinal = intent.getIntExtra("NumFichaFinal",0);
				vDigitoVerificadorAtId = intent.getIntExtra("DigitoVerificadorAtId",0);
				vOrdemProdutos = intent.getIntExtra("ordemProdutos",1);
				vOrdemGrupos = intent.getIntExtra("ordemGrupos",2);
				vDescrCompletaProdutos = intent.getIntExtra("descrCompletaProdutos",0);
				vCodBarrasBalancaPorPeso = intent.getIntExtra("codBarrasBalancaPorPeso",0);
				vNumDigitosCodProdBalanca = intent.getIntExtra("numDigitosCodProdBalanca",5);
				vObsDesabilitadaProdComCodigo = intent.getIntExtra("obsDesabilitadaProdComCodigo",0);
				vNumSegundosParaEnviarPedido = intent.getIntExtra("numSegundosParaEnviarPedido",0);
				vNumSegundosParaResumoPedido = intent.getIntExtra("numSegundosParaResumoPedido",0);
				// getStringExtra has no default, so a missing extra stores null for this value,
				// unlike the int extras, which fall back to the same defaults as the fields.
				vSenhaConfiguracoesEspeciais = intent.getStringExtra("senhaConfiguracoesEspeciais");
				vUsarPosicaoMesas = intent.getIntExtra("usarPosicaoMesas",0);
				vNumColunasGrupos = intent.getIntExtra("numColunasGrupos",1);
				vUsarSubIdentificacao = intent.getIntExtra("usarSubIdentificacao",0);
				vFormaExibicaoConferencia = intent.getIntExtra("formaExibicaoConferencia",0);
				vExibirMenuPrincipalBotaoLancarPedido = intent.getIntExtra("exibirMenuPrincipalBotaoLancarPedido",1);
				vExibirMenuPrincipalBotaoFecharConta = intent.getIntExtra("exibirMenuPrincipalBotaoFecharConta",1);
				vExibirMenuPrincipalBotaoConferirPedido = intent.getIntExtra("exibirMenuPrincipalBotaoConferirPedido",1);
				vExibirMenuPrincipalBotaoStatusMesas = intent.getIntExtra("exibirMenuPrincipalBotaoStatusMesas",1);
				vExibirMenuPrincipalBotaoConsultarPrecos = intent.getIntExtra("exibirMenuPrincipalBotaoConsultarPrecos",1);
				vUsarDescricaoFicha = intent.getIntExtra("usarDescricaoFicha",0);						
				vModuloCadastroRapido = intent.getIntExtra("moduloCadastroRapido",0);	
				// Turning the quick-register module off also clears its AtId permission, so a
				// stored 1 never outlives the module. When the module is on, the stored value is
				// kept, because no extra for it is read here.
				if (vModuloCadastroRapido == 0)
					vPermitirInserirAtIdCadastroRapido = 0;
				vModuloRecebimento = intent.getIntExtra("moduloRecebimento",0);							
				vChecarStatusPedido = intent.getIntExtra("checarStatusPedido",0);

				vFiltrarProdutos = intent.getIntExtra("filtrarProdutos",1);					
				vUsarAgrupamento = intent.getIntExtra("usarAgrupamento",0);					

				vUsarCameraLeitorCodBarrasProdutos = intent.getIntExtra("usarCameraLeitorCodBarrasProdutos",1);				
				vUsarCameraLeitorCodBarrasIdent = intent.getIntExtra("usarCameraLeitorCodBarrasIdent",1);				

				vCadRapidoCliCampoTelefone = intent.getIntExtra("cadRapidoCliCampoTelefone",1);								
				vCadRapidoCliCampoDDD = intent.getIntExtra("cadRapidoCliCampoDDD",1);								
				vCadRapidoCliCampoDataNasc = intent.getIntExtra("cadRapidoCliCampoDataNasc",0);								
				vCadRapidoCliCampoCPF = intent.getIntExtra("cadRapidoCliCampoCPF",0);								
				vCadRapidoCliCampoRG = intent.getIntExtra("cadRapidoCliCampoRG",0);								
				vCadRapidoCliCampoeMail = intent.getIntExtra("cadRapidoCliCampoeMail",0);								
				vCadRapidoCliCampoObs = intent.getIntExtra("cadRapidoCliCampoObs",0);								
				vCadRapidoCliCodApenasNumeros = intent.getIntExtra("cadRapidoCliCodApenasNumeros",1);								

				vPedirSenhaClienteAtId = intent.getIntExtra("pedirSenhaClienteAtId",0);								

				ContentValues valores = new ContentValues();
	            // vCodigo is 1 unless the loaded row held a different value; the update below
	            // still matches on the literal "1".
	            valores.put("codigo", vCodigo); //Nunca vai ser alterado
	            valores.put("isMesa", vIsMesa);
	            valores.put("isAmbos", vIsAmbos);
	            valores.put("numMesaInicial", vNumMesaInicial);
	            valores.put("numMesaFinal", vNumMesaFinal);
	            valores.put("numFichaInicial", vNumFichaInicial);
	            valores.put("numFichaFinal", vNumFichaFinal);
	            valores.put("digitoVerificadorAtId", vDigitoVerificadorAtId);
				valores.put("ipServidor", vIpServidor); //Recebe o IP do servidor
				valores.put("portaServidor", vPortaServidor);
				valores.put("tipoAplicacao", vTipoAplicacao); //Recebe o tipo de aplicacao
				valores.put("softwareAutomacao",vSoftwareAutomacao); //Recebe o número referente ao software de automacao que foi escolhido
				valores.put("aplicativoComunicacao",vAplicativoComunicacao); //Recebe o número referente a aplicativo que foi escolhido
				valores.put("tamTelaX",vTamTelaX); //Recebe o número referente ao tamanho de tela escolhido
				valores.put("ordemProdutos",vOrdemProdutos); //Recebe o número referente a ordem em que os produtos vao ser exibidos
				valores.put("ordemGrupos",vOrdemGrupos); //Recebe o número referente a ordem em que os grupos vao ser exibidos
				valores.put("descrCompletaProdutos",vDescrCompletaProdutos); //Recebe o número referente ao modo como os itens serão exibidos
				valores.put("semprePedirAtendente",vSemprePedirAtendente);
				valores.put("codBarrasBalancaPorPeso",vCodBarrasBalancaPorPeso);
				valores.put("numDigitosCodProdBalanca",vNumDigitosCodProdBalanca);
				valores.put("obsDesabilitadaProdComCodigo",vObsDesabilitadaProdComCodigo);
				valores.put("numSegundosParaEnviarPedido",vNumSegundosParaEnviarPedido); 
				valores.put("numSegundosParaResumoPedido",vNumSegundosParaResumoPedido);
				valores.put("senhaConfiguracoesEspeciais",vSenhaConfiguracoesEspeciais); 
				valores.put("usarPosicaoMesas",vUsarPosicaoMesas); 			
				valores.put("numColunasGrupos",vNumColunasGrupos); 			
				valores.put("usarSubIdentificacao",vUsarSubIdentificacao); 			
				valores.put("formaExibicaoConferencia",vFormaExibicaoConferencia); 			
				valores.put("exibirMenuPrincipalBotaoLancarPedido",vExibirMenuPrincipalBotaoLancarPedido); 			
				valores.put("exibirMenuPrincipalBotaoFecharConta",vExibirMenuPrincipalBotaoFecharConta); 			
				valores.put("exibirMenuPrincipalBotaoConferirPedido",vExibirMenuPrincipalBotaoConferirPedido); 			
				valores.put("exibirMenuPrincipalBotaoStatusMesas",vExibirMenuPrincipalBotaoStatusMesas); 			
				valores.put("exibirMenuPrincipalBotaoConsultarPrecos",vExibirMenuPrincipalBotaoConsultarPrecos); 			

				valores.put("usarDescricaoFicha",vUsarDescricaoFicha); 								
				valores.put("moduloCadastroRapido",vModuloCadastroRapido); 								
				valores.put("permitirInserirAtIdCadastroRapido",vPermitirInserirAtIdCadastroRapido); 									
				valores.put("moduloRecebimento",vModuloRecebimento); 								
				valores.put("checarStatusPedido",vChecarStatusPedido); 								

				valores.put("filtrarProdutos",vFiltrarProdutos); 								
				valores.put("usarAgrupamento",vUsarAgrupamento); 								

				valores.put("usarCameraLeitorCodBarrasProdutos",vUsarCameraLeitorCodBarrasProdutos); 										
				valores.put("usarCameraLeitorCodBarrasIdent",vUsarCameraLeitorCodBarrasIdent); 										

				valores.put("cadRapidoCliCampoTelefone",vCadRapidoCliCampoTelefone); 														
				valores.put("cadRapidoCliCampoDDD",vCadRapidoCliCampoDDD); 														
				valores.put("cadRapidoCliCampoDataNasc",vCadRapidoCliCampoDataNasc); 														
				valores.put("cadRapidoCliCampoCPF",vCadRapidoCliCampoCPF); 														
				valores.put("cadRapidoCliCampoRG",vCadRapidoCliCampoRG); 														
				valores.put("cadRapidoCliCampoeMail",vCadRapidoCliCampoeMail); 														
				valores.put("cadRapidoCliCampoObs",vCadRapidoCliCampoObs); 														
				valores.put("cadRapidoCliCodApenasNumeros",vCadRapidoCliCodApenasNumeros); 														

				valores.put("pedirSenhaClienteAtId",vPedirSenhaClienteAtId); 														
				
				// The table is treated as holding a single row. vEdit is true only when onCreate
				// found a row, so the first save inserts and later saves update the row with
				// codigo 1.
				if(vEdit)
					myDB.update("Informacoes", valores, "codigo=?", new String[] {"1"});
				else
					myDB.insert("Informacoes", null, valores);
				// The flag is set only after a successful save. It travels back in both the OK
				// result and the cancel result.
				vRefreshConfiguracoesGerais = true; //Informa que deve-se reabrir a tela de configuracoes Gerais, para que estas possam ser atualizadas
	        }
	        //Retornar para a tela principal!
			Intent it = new Intent();
			// These two, codBarrasBalancaPorPeso and obsDesabilitadaProdComCodigo are sent as
			// booleans derived from 0/1, while the other flags go back as raw ints. The receiver
			// has to read each one with the matching type.
			it.putExtra("isMesa",vIsMesa==1);
			it.putExtra("isAmbos",vIsAmbos==1);
			it.putExtra("numMesaInicial",vNumMesaInicial);
			it.putExtra("numMesaFinal",vNumMesaFinal);
			it.putExtra("numFichaInicial",vNumFichaInicial);
			it.putExtra("numFichaFinal",vNumFichaFinal);
			it.putExtra("digitoVerificadorAtId",vDigitoVerificadorAtId);
			it.putExtra("ip", vIpServidor); //Envia o valor do ip de volta para a MainActivity
		    it.putExtra("porta", vPortaServidor); //Envia o valor da porta de volta para a MainActivity	
		    it.putExtra("tipoAplicacao", vTipoAplicacao); //Envia o valor do tipo de aplicacao de volta para a MainActivity	
		    it.putExtra("softwareAutomacao", vSoftwareAutomacao); //Envia o valor do software de automacao de volta para a MainActivity	
		    it.putExtra("aplicativoComunicacao", vAplicativoComunicacao); //Envia o valor do aplicativo de comunicacao de volta para a MainActivity	
		    it.putExtra("tamTelaX", vTamTelaX); //Envia o valor do tamanho de tela de volta para a MainActivity	
			it.putExtra("refreshConfiguracoesGerais", vRefreshConfiguracoesGerais); //Envia o valor do refresh para questionar se uma mensagem de alerta deve ser exibida ou não na MainActivity
			it.putExtra("ordemProdutos", vOrdemProdutos); //Envia o valor para a MainActivity	
			it.putExtra("ordemGrupos", vOrdemGrupos); //Envia o valor para a MainActivity	
			it.putExtra("descrCompletaProdutos", vDescrCompletaProdutos); //Envia o valor para a MainActivity	
			it.putExtra("semprePedirAtendente", vSemprePedirAtendente); //Envia o valor para a MainActivity
			it.putExtra("codBarrasBalancaPorPeso", vCodBarrasBalancaPorPeso==1); //Envia o valor para a MainActivity
			it.putExtra("numDigitosCodProdBalanca", vNumDigitosCodProdBalanca); //Envia o valor para a MainActivity
			// This flag is also converted to a boolean here, unlike the similar 0/1 fields around
			// it.
			it.putExtra("obsDesabilitadaProdComCodigo", vObsDesabilitadaProdComCodigo==1); //Envia o conteudo para a MainActivity
			it.putExtra("numSegundosParaEnviarPedido", vNumSegundosParaEnviarPedido); 		//Envia o valor para a MainActivity
			it.putExtra("numSegundosParaResumoPedido", vNumSegundosParaResumoPedido); 		//Envia o valor para a MainActivity
			it.putExtra("senhaConfiguracoesEspeciais", vSenhaConfiguracoesEspeciais); 	//Envia o conteudo para a MainActivity
			it.putExtra("usarPosicaoMesas", vUsarPosicaoMesas); 	//Envia o conteudo para a MainActivity
			it.putExtra("numColunasGrupos", vNumColunasGrupos); 	//Envia o conteudo para a MainActivity
			it.putExtra("usarSubIdentificacao", vUsarSubIdentificacao); 	//Envia o conteudo para a MainActivity			
			it.putExtra("formaExibicaoConferencia", vFormaExibicaoConferencia); 	//Envia o conteudo para a MainActivity			
			it.putExtra("exibirMenuPrincipalBotaoLancarPedido", vExibirMenuPrincipalBotaoLancarPedido); 	//Envia o conteudo para a MainActivity			
			it.putExtra("exibirMenuPrincipalBotaoFecharConta", vExibirMenuPrincipalBotaoFecharConta); 	//Envia o conteudo para a MainActivity			
			it.putExtra("exibirMenuPrincipalBotaoConferirPedido", vExibirMenuPrincipalBotaoConferirPedido); 	//Envia o conteudo para a MainActivity			
			it.putExtra("exibirMenuPrincipalBotaoStatusMesas", vExibirMenuPrincipalBotaoStatusMesas); 	//Envia o conteudo para a MainActivity			
			it.putExtra("exibirMenuPrincipalBotaoConsultarPrecos", vExibirMenuPrincipalBotaoConsultarPrecos); 	//Envia o conteudo para a MainActivity			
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

			// The result code 1 is the same for save and cancel. The receiver tells them apart by
			// which extras are present.
			setResult(1, it);
			finish(); //Fecha a tela de configuracoes gerais
    	}
    }
    
    /**
     * Cancel returns only the refresh flag, so an earlier successful save in this session is still
     * reported. Nothing is written to the database here.
     */
    public void BotaoCancelarClick(View button) {
    	Intent intent = new Intent();
		// This is true only if a server test succeeded and saved before the user cancelled.
		intent.putExtra("refreshConfiguracoesGerais", vRefreshConfiguracoesGerais);
		setResult(1, intent);
		finish();		
    }
    
   
}
