/*
 * Runs the main menu of an ordering client for tables and tickets. It receives a large set of
 * settings as intent extras, keeps them in fields, and forwards the relevant ones to each screen
 * it opens. Every menu action is a chain of startActivityForResult calls: the request code routes
 * the result back into onActivityResult, which reads the returned extras and often starts the next
 * screen (a table number first, then the order screen). The settings fields are the shared state:
 * onCreate fills them, the database update screen can replace them all, and each launcher reads
 * them when it builds its intent. RedesenharControles and AjustarVisibilidadeBotoes both
 * dereference the button fields, so they must run after the view lookups in onCreate.
 */
package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MenuPrincipal extends Activity {
	
	
	// Variaveis de controle das atividades 
	private static final int ACTIVITY_LANCAR_PEDIDO_SEM_CODIGO_RETORNAR_NUM_MESA			= 2;
	/**
	 * Request codes. Each startActivityForResult call passes one, and onActivityResult switches on
	 * it to know which screen returned, so every value must stay distinct. Code 2 marks the
	 * table-number prompt opened for a new order; its result then starts the order screen under
	 * ACTIVITY_LANCAR_PEDIDO.
	 */
	private static final int ACTIVITY_LANCAR_PEDIDO																= 3;
	/**
	 * Marks the number prompt for closing a bill; its result starts the server call under
	 * ACTIVITY_FECHAR_CONTA.
	 */
	private static final int ACTIVITY_FECHAR_CONTA_RETORNAR_NUM_MESA											= 4;
	/**
	 * Used twice: as the request code of the server call that closes the bill and as that call's
	 * "funcao" extra. ServerSocket therefore receives this number as the operation to run, and
	 * changing it changes what that screen is asked to do.
	 */
	private static final int ACTIVITY_FECHAR_CONTA																= 8;
	/**
	 * Opens the same RetornarNumMesa screen as a new order does, told apart only by this code and
	 * the "conferir" extra, so the result opens ConferirPedido instead of LancarPedido.
	 */
	private static final int ACTIVITY_CONFERIR_PEDIDO_RETORNAR_NUM_MESA										= 9;
	private static final int ACTIVITY_CONFERIR_PEDIDO															= 10;
	/**
	 * Also sent as the "funcao" extra to ServerSocket, like ACTIVITY_FECHAR_CONTA. A successful
	 * result carries the status text that StatusMesas displays.
	 */
	private static final int ACTIVITY_RETORNAR_STATUS_MESAS													= 11;
	/**
	 * StatusMesas returns under this code. A true "refresh" extra repeats the server query, so the
	 * two codes form a loop that lasts until StatusMesas returns without asking to refresh.
	 */
	private static final int ACTIVITY_STATUS_MESAS 															= 12;
	/**
	 * Attendant picker. A returned id above 0 is stored in vAtendenteId, and then the order flow
	 * starts.
	 */
	private static final int ACTIVITY_RETORNAR_ATENDENTE													 	= 13;
	/**
	 * No case in onActivityResult handles this code, so whatever the price lookup returns is
	 * dropped.
	 */
	private static final int ACTIVITY_CONSULTAR_PRECOS														 	= 14;
	/**
	 * No case in onActivityResult handles this code either, so the quick registration screen's
	 * result is not read.
	 */
	private static final int ACTIVITY_INCLUIR_AT_ID_COM_CADASTRO_RAPIDO										= 15;

	/**
	 * The database update screen returns the full settings set under this code, and
	 * onActivityResult copies it back into the fields.
	 */
	private static final int ACTIVITY_ATUALIZAR_BANCO_DADOS													= 99;	
	
	// Variaveis para guardar as Configuracoes Gerais
	private boolean vPrecisaAtualizar								= false;	
	/**
	 * Settings fields. onCreate overwrites each one's initializer from the extra of the same name,
	 * using the getXxxExtra default when the extra is missing. The ACTIVITY_ATUALIZAR_BANCO_DADOS
	 * case overwrites them again, so in practice the initializers rarely survive.
	 */
	private boolean vIsMesa											= true;
	private boolean vIsAmbos										= false;
	/**
	 * Not read from the launch intent. It is set only from what RetornarNumMesa or
	 * RetornarNumMesaFechamento return (true when that extra is missing) and is forwarded to the
	 * next screen of the same flow.
	 */
	private boolean vPedidoIsMesa									= true;
	private int		vNumMesaInicial									= 1;
	private int		vNumMesaFinal									= 1;
	private int		vNumFichaInicial								= 0;
	private int		vNumFichaFinal									= 0;	
	private int 	vDigitoVerificadorAtId							= 0;
	/**
	 * getStringExtra gives null for a missing key. So when "ip" is not passed, this field holds
	 * null after onCreate rather than the initializer; the same holds for
	 * vSenhaConfiguracoesEspeciais.
	 */
	private String	vIpServidor										= "192.168.0.1";
	private int		vPortaServidor 									= 50001;
	private int		vTipoAplicacao 									= 1;
	private int		vSoftwareAutomacao 								= 1;
	private int		vAplicativoComunicacao							= 1;
	/**
	 * Screen-size level read by RedesenharControles: 1 to 4 select fixed font and padding steps,
	 * any other positive value selects the smallest step, and 0 or less keeps the layout's own
	 * sizes. Most launchers forward it so the next screen can size itself from the same level.
	 */
	private int		vTamTelaX										= 0;
	
	/**
	 * Attendant id sent with new orders, bill closing, order checks and quick registration. The
	 * attendant picker can replace it, and the new value then stays for every later launch from
	 * this activity instance.
	 */
	private int 	vAtendenteId									= 1;	
	
	private int		vOrdemProdutos									= 1;
	private int		vOrdemGrupos									= 2;
	private int		vDescrCompletaProdutos							= 0;

	/**
	 * At 0, a new order starts right away. Any other value routes it through the attendant picker
	 * first (see BotaoLancarPedidoClick).
	 */
	private int		vSemprePedirAtendente 							= 0;
	
	private boolean vCodBarrasBalancaPorPeso						= false;
	private int		vNumDigitosCodProdBalanca						= 5;

	private boolean vObsDesabilitadaProdComCodigo					= false;

	private int 	vNumSegundosParaEnviarPedido					= 0;	
	private int 	vNumSegundosParaResumoPedido					= 0;	
	
	private int		vUsarPosicaoMesas								= 0;
	
	private String	vSenhaConfiguracoesEspeciais					= "1234";
	
	/**
	 * Filled only from the table-number prompt's result for a new order and passed on to
	 * LancarPedido. It becomes null when the prompt returns no "subIdentificacao" extra.
	 */
	private String	vSubIdentificacao								= "";
	
	private int		vNumColunasGrupos								= 1;
	
	private int		vUsarSubIdentificacao							= 0;
	
	private int		vFormaExibicaoConferencia						= 0;

	/**
	 * Display flags. Only a value of exactly 1 shows the matching button; any other value hides it
	 * with GONE, which also removes its space from the layout (see AjustarVisibilidadeBotoes).
	 */
	private int		vExibirMenuPrincipalBotaoLancarPedido			= 1;
	private int 	vExibirMenuPrincipalBotaoFecharConta			= 1;
	private int 	vExibirMenuPrincipalBotaoConferirPedido			= 1;
	private int 	vExibirMenuPrincipalBotaoStatusMesas			= 1;
	private int 	vExibirMenuPrincipalBotaoConsultarPrecos		= 1;

	private int		vUsarDescricaoFicha								= 0;
	
	private int		vModuloCadastroRapido							= 0;
	/**
	 * This flag, not vModuloCadastroRapido, decides whether the quick registration button appears
	 * at all; 1 shows it.
	 */
	private int		vPermitirInserirAtIdCadastroRapido				= 0;
	
	private int		vModuloRecebimento								= 0;
	
	private int		vChecarStatusPedido								= 0;
	
	private int		vFiltrarProdutos 								= 1;

	private int		vUsarAgrupamento 								= 0;
	
	private int		vUsarCameraLeitorCodBarrasProdutos				= 1;
	private int		vUsarCameraLeitorCodBarrasIdent					= 1;
	
	/**
	 * Quick registration field switches. This class only forwards them: to
	 * IncluirAtIdComCadastroRapido and to the database update screen, which sends them back.
	 */
	private int		vCadRapidoCliCampoTelefone 						= 1;
	private int		vCadRapidoCliCampoDDD 							= 1;
	private int		vCadRapidoCliCampoDataNasc 						= 0;
	private int		vCadRapidoCliCampoCPF 							= 0;
	private int		vCadRapidoCliCampoRG 							= 0;
	private int		vCadRapidoCliCampoeMail 						= 0;	
	private int		vCadRapidoCliCampoObs 							= 0;	
	private int		vCadRapidoCliCodApenasNumeros 					= 1;	
	
	private int		vPedirSenhaClienteAtId							= 0;	
	
	// Controles da Activity
	private Button BotaoLancarPedido;
	/**
	 * View references set in onCreate by findViewById. RedesenharControles and
	 * AjustarVisibilidadeBotoes dereference them, so neither method may run before those lookups.
	 */
	private Button BotaoFecharConta;
	private Button BotaoConferirPedido;
	private Button BotaoIncluirAtIdComCadastroRapido;
	private Button BotaoStatusMesas;
	private Button BotaoConsultarPrecos;
	private Button BotaoAtualizarBancoDados;
	private Button BotaoFinalizarPrograma;
	private TextView TextViewTitulo;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every setting is read from the launch intent before the layout is built, so the values
        // are already in place when RedesenharControles and AjustarVisibilidadeBotoes use them
        // further down.
        super.onCreate(savedInstanceState);
        
        // Obtem os parametros passados para a activity
        Intent vIntentParams = getIntent();
 		// When true, the caller has no general settings yet. The flag is read only in the button
 		// setup below and nowhere else in this class.
 		vPrecisaAtualizar 				= vIntentParams.getBooleanExtra("precisaAtualizar", false);
 		vIsMesa 						= vIntentParams.getBooleanExtra("isMesa", true);
 		vIsAmbos 						= vIntentParams.getBooleanExtra("isAmbos", false);
 		// The table and ticket number ranges are not checked here. They are only forwarded to the
 		// number prompts and to the update screen.
 		vNumMesaInicial 				= vIntentParams.getIntExtra("numMesaInicial", 1);
 		vNumMesaFinal 					= vIntentParams.getIntExtra("numMesaFinal", 1);
 		vNumFichaInicial 				= vIntentParams.getIntExtra("numFichaInicial", 0);
 		vNumFichaFinal 					= vIntentParams.getIntExtra("numFichaFinal", 0);
 		vDigitoVerificadorAtId			= vIntentParams.getIntExtra("digitoVerificadorAtId", 0);
 		vIpServidor						= vIntentParams.getStringExtra("ip");
 		vPortaServidor					= vIntentParams.getIntExtra("porta", 50001);
 		vAtendenteId					= vIntentParams.getIntExtra("atendenteId", 1);
 		vTipoAplicacao 					= vIntentParams.getIntExtra("tipoAplicacao", 1);
 		vSoftwareAutomacao 				= vIntentParams.getIntExtra("softwareAutomacao", 1);
 		vAplicativoComunicacao 			= vIntentParams.getIntExtra("aplicativoComunicacao", 1);
 		// Defaults to 0, which makes RedesenharControles leave the layout's sizes untouched.
 		vTamTelaX 						= vIntentParams.getIntExtra("tamTelaX", 0);
 		vOrdemProdutos					= vIntentParams.getIntExtra("ordemProdutos", 1);
 		vOrdemGrupos					= vIntentParams.getIntExtra("ordemGrupos", 2);
 		vDescrCompletaProdutos			= vIntentParams.getIntExtra("descrCompletaProdutos", 0);
 		vSemprePedirAtendente			= vIntentParams.getIntExtra("semprePedirAtendente", 0);
 		vCodBarrasBalancaPorPeso		= vIntentParams.getBooleanExtra("codBarrasBalancaPorPeso", false);
 		vNumDigitosCodProdBalanca		= vIntentParams.getIntExtra("numDigitosCodProdBalanca", 5);
 		vObsDesabilitadaProdComCodigo	= vIntentParams.getBooleanExtra("obsDesabilitadaProdComCodigo", false);
 		vNumSegundosParaEnviarPedido 	= vIntentParams.getIntExtra("numSegundosParaEnviarPedido", 0);	
 		vNumSegundosParaResumoPedido 	= vIntentParams.getIntExtra("numSegundosParaResumoPedido", 0);
 		vSenhaConfiguracoesEspeciais	= vIntentParams.getStringExtra("senhaConfiguracoesEspeciais");
 		vUsarPosicaoMesas				= vIntentParams.getIntExtra("usarPosicaoMesas", 0);
 		vNumColunasGrupos				= vIntentParams.getIntExtra("numColunasGrupos", 1);
 		vUsarSubIdentificacao			= vIntentParams.getIntExtra("usarSubIdentificacao", 0);
 		vFormaExibicaoConferencia		= vIntentParams.getIntExtra("formaExibicaoConferencia", 0);
 		vExibirMenuPrincipalBotaoLancarPedido		= vIntentParams.getIntExtra("exibirMenuPrincipalBotaoLancarPedido", 1);
 		vExibirMenuPrincipalBotaoFecharConta		= vIntentParams.getIntExtra("exibirMenuPrincipalBotaoFecharConta", 1);
 		vExibirMenuPrincipalBotaoConferirPedido		= vIntentParams.getIntExtra("exibirMenuPrincipalBotaoConferirPedido", 1);
 		vExibirMenuPrincipalBotaoStatusMesas		= vIntentParams.getIntExtra("exibirMenuPrincipalBotaoStatusMesas", 1);
 		vExibirMenuPrincipalBotaoConsultarPrecos	= vIntentParams.getIntExtra("exibirMenuPrincipalBotaoConsultarPrecos", 1);
 		vUsarDescricaoFicha 						= vIntentParams.getIntExtra("usarDescricaoFicha", 0);
 		vModuloCadastroRapido						= vIntentParams.getIntExtra("moduloCadastroRapido", 0);
 		vPermitirInserirAtIdCadastroRapido			= vIntentParams.getIntExtra("permitirInserirAtIdCadastroRapido", 0);
 		vModuloRecebimento							= vIntentParams.getIntExtra("moduloRecebimento", 0);
 		vChecarStatusPedido							= vIntentParams.getIntExtra("checarStatusPedido", 0);
 		vFiltrarProdutos							= vIntentParams.getIntExtra("filtrarProdutos", 1);
 		vUsarAgrupamento 							= vIntentParams.getIntExtra("usarAgrupamento", 0);
 		vUsarCameraLeitorCodBarrasProdutos 			= vIntentParams.getIntExtra("usarCameraLeitorCodBarrasProdutos", 1);
 		vUsarCameraLeitorCodBarrasIdent				= vIntentParams.getIntExtra("usarCameraLeitorCodBarrasIdent", 1);
 		vCadRapidoCliCampoTelefone 					= vIntentParams.getIntExtra("cadRapidoCliCampoTelefone", 1);
 		vCadRapidoCliCampoDDD 						= vIntentParams.getIntExtra("cadRapidoCliCampoDDD", 1);
 		vCadRapidoCliCampoDataNasc 					= vIntentParams.getIntExtra("cadRapidoCliCampoDataNasc", 0);
 		vCadRapidoCliCampoCPF 						= vIntentParams.getIntExtra("cadRapidoCliCampoCPF", 0);
 		vCadRapidoCliCampoRG 						= vIntentParams.getIntExtra("cadRapidoCliCampoRG", 0);
 		vCadRapidoCliCampoeMail 					= vIntentParams.getIntExtra("cadRapidoCliCampoeMail", 0);
 		vCadRapidoCliCampoObs 						= vIntentParams.getIntExtra("cadRapidoCliCampoObs", 0);
 		vCadRapidoCliCodApenasNumeros 				= vIntentParams.getIntExtra("cadRapidoCliCodApenasNumeros", 1);
 		// Last setting read. It is forwarded only to the order screen and to the database update
 		// screen.
 		vPedirSenhaClienteAtId						= vIntentParams.getIntExtra("pedirSenhaClienteAtId", 0);
 		
 		// Exibe a tela principal do aplicativo
        setContentView(R.layout.menuprincipal);

        // Cria os Links para os controles da activity
        TextViewTitulo 					= (TextView) 	this.findViewById(R.id.textViewTitulo);
        TextViewTitulo.setText("Menu Principal - v.2.80b");

        // These lookups must follow setContentView; before it, findViewById would find none of
        // these views.
        BotaoLancarPedido 				= (Button) 		this.findViewById(R.id.botaoLancarPedido);
        BotaoFecharConta 				= (Button) 		this.findViewById(R.id.botaoFecharConta);
        BotaoConferirPedido 			= (Button) 		this.findViewById(R.id.botaoConferirPedido);
        BotaoIncluirAtIdComCadastroRapido 	= (Button) 	this.findViewById(R.id.botaoIncluirAtIdComCadastroRapido);
        BotaoStatusMesas 				= (Button) 		this.findViewById(R.id.botaoStatusMesas);
        BotaoConsultarPrecos 			= (Button) 		this.findViewById(R.id.botaoConsultarPrecos);
        BotaoAtualizarBancoDados 		= (Button) 		this.findViewById(R.id.botaoAtualizarBancoDados);
        BotaoFinalizarPrograma 			= (Button) 		this.findViewById(R.id.botaoFinalizarPrograma);
       
     	// ***************** R E D E S E N H A   O S   C O N T R O L E S *******************************    
    	//
    	RedesenharControles();
        // **************************************************************************************** 
    	//
        
        // Configura para desabilitar os botoes de acesso enquanto nao obtiver as configuracoes gerais do computador
        if (vPrecisaAtualizar) {
        	// While settings are missing, the five action buttons are greyed out but stay visible,
        	// and the quick registration button is removed outright. The database update and exit
        	// buttons stay usable, so settings can still be fetched; a later update result calls
        	// AjustarVisibilidadeBotoes, which enables the five buttons again.
        	BotaoLancarPedido.setEnabled(false);
        	BotaoFecharConta.setEnabled(false);
        	BotaoConferirPedido.setEnabled(false);
        	BotaoIncluirAtIdComCadastroRapido.setVisibility(View.GONE);
        	BotaoStatusMesas.setEnabled(false);
        	BotaoConsultarPrecos.setEnabled(false);
        } else
        	AjustarVisibilidadeBotoes();
        
    }
    
    
    // *************************** E V E N T O S   D A   A C T I V I T Y ******************************* 
    
	// Ao pressionar o botao "back", encerrar a activity
  	@Override
	public void onBackPressed() {
		//
    	finish();	
    	//		
    }

    
    
    // **********************  C U S T O M I Z A C O E S   N A   T E L A ***********************************     

    public void AjustarVisibilidadeBotoes()
    {
    	// Re-enables first, because onCreate may have disabled these buttons. The quick
    	// registration button is never disabled, only hidden, so it needs no setEnabled call.
    	BotaoLancarPedido.setEnabled(true);
    	BotaoFecharConta.setEnabled(true);
    	BotaoConferirPedido.setEnabled(true);
    	BotaoStatusMesas.setEnabled(true);
    	BotaoConsultarPrecos.setEnabled(true);
    	// Each flag is compared with exactly 1, so 0, 2 or a negative value all hide the button.
    	// Example: exibirMenuPrincipalBotaoFecharConta = 0 makes the bill button GONE while the
    	// other buttons follow their own flags.
    	if (vExibirMenuPrincipalBotaoLancarPedido==1)
    		BotaoLancarPedido.setVisibility(View.VISIBLE);
    	else
    		BotaoLancarPedido.setVisibility(View.GONE);

    	if (vExibirMenuPrincipalBotaoFecharConta==1)
    		BotaoFecharConta.setVisibility(View.VISIBLE);
    	else
    		BotaoFecharConta.setVisibility(View.GONE);

    	if (vExibirMenuPrincipalBotaoConferirPedido==1)
    		BotaoConferirPedido.setVisibility(View.VISIBLE);
    	else
    		BotaoConferirPedido.setVisibility(View.GONE);

    	// Controlled by vPermitirInserirAtIdCadastroRapido. vModuloCadastroRapido is only
    	// forwarded by this class and never decides visibility.
    	if (vPermitirInserirAtIdCadastroRapido==1)
    		BotaoIncluirAtIdComCadastroRapido.setVisibility(View.VISIBLE);
    	else
    		BotaoIncluirAtIdComCadastroRapido.setVisibility(View.GONE);
    	
    	if (vExibirMenuPrincipalBotaoStatusMesas==1)
    		BotaoStatusMesas.setVisibility(View.VISIBLE);
    	else
    		BotaoStatusMesas.setVisibility(View.GONE);
    	
    	if (vExibirMenuPrincipalBotaoConsultarPrecos==1)
    		BotaoConsultarPrecos.setVisibility(View.VISIBLE);
    	else
    		BotaoConsultarPrecos.setVisibility(View.GONE);
    }

    /**
     * Called from onCreate, and again after a settings reload that changes vTamTelaX. When
     * vTamTelaX is 0 or less nothing is touched, so sizes set by an earlier call stay as they
     * were.
     */
    public void RedesenharControles()
    {
    	float   vTamFonte;
    	float   vPad;
        
    	// Se TamTelaX for maior que 0, aplicar o tamanho de fonte e o espacamento correspondentes
    	if (vTamTelaX>0)
    	{
			// Example: vTamTelaX = 3 gives 22 sp text and 3 mm of vertical padding. Both 5 and any
			// other unlisted positive value fall to the default of 14 sp and no padding.
			switch (vTamTelaX)
			{
				case 1:
					vTamFonte = 16;
					vPad = 1;
					break;
				case 2:
					vTamFonte = 18;
					vPad = 2;
					break;
				case 3:
					vTamFonte = 22;
					vPad = 3;
					break;
				case 4:
					vTamFonte = 26;
					vPad = 4;
					break;
				default:
					vTamFonte = 14;
					vPad = 0;
			}

			// Converts the padding from millimetres to pixels using the screen's density. At an
			// xdpi of 160, 1 mm is about 6.3 px, so vPad 3 yields about 18.9, which the int casts
			// below cut to 18.
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, vPad, getResources().getDisplayMetrics());
        	
    		// The horizontal padding comes from this one button's left padding and is applied to
    		// both sides of every button, so all buttons get the same left and right inset. Only
    		// the top and bottom come from vPad.
    		int asX = BotaoLancarPedido.getPaddingLeft();

    		// setTextSize with a plain float works in scaled pixels, so the user's system
    		// font-size setting still scales these values.
    		TextViewTitulo.setTextSize(vTamFonte);
    		//
    		BotaoLancarPedido.setTextSize(vTamFonte);
    		BotaoLancarPedido.setPadding(asX, (int)px, asX, (int)px);
    		//
    		BotaoFecharConta.setTextSize(vTamFonte);
    		BotaoFecharConta.setPadding(asX, (int)px, asX, (int)px);
    		//
    		BotaoConferirPedido.setTextSize(vTamFonte);
    		BotaoConferirPedido.setPadding(asX, (int)px, asX, (int)px);
    		//
    		BotaoIncluirAtIdComCadastroRapido.setTextSize(vTamFonte);
    		BotaoIncluirAtIdComCadastroRapido.setPadding(asX, (int)px, asX, (int)px);
    		//
    		BotaoStatusMesas.setTextSize(vTamFonte);
    		BotaoStatusMesas.setPadding(asX, (int)px, asX, (int)px);
    		//
    		BotaoConsultarPrecos.setTextSize(vTamFonte);
    		BotaoConsultarPrecos.setPadding(asX, (int)px, asX, (int)px);
    		//
    		BotaoAtualizarBancoDados.setTextSize(vTamFonte);
    		BotaoAtualizarBancoDados.setPadding(asX, (int)px, asX, (int)px);

    		// The update and exit buttons are resized as well, even though no display flag
    		// controls them.
    		BotaoFinalizarPrograma.setTextSize(vTamFonte);
    		BotaoFinalizarPrograma.setPadding(asX, (int)px, asX, (int)px);
    	}
	}
    
    // ******************************** C L I C K   D O S   B O T O E S ********************************       

    public void BotaoLancarPedidoClick(View v) {
    	  
    	// Funcao para lancar pedido
    	if (vSemprePedirAtendente==0)
    		LancarPedido();
    	else
    		RetornarAtendente();
    }

    
    /**
     * Sends only the screen size and the attendant rule. The chosen id comes back under
     * ACTIVITY_RETORNAR_ATENDENTE, and only an id above 0 continues to LancarPedido, so a result
     * without a usable id ends the flow.
     */
    public void RetornarAtendente() {

    	// Funcao para retornar o atendente
    	Intent i = new Intent();
    	i.putExtra("tamTelaX", vTamTelaX);
    	i.putExtra("semprePedirAtendente", vSemprePedirAtendente);
    	i.setClass(this, RetornarAtendente.class);
		startActivityForResult(i, ACTIVITY_RETORNAR_ATENDENTE);
 	
	}

    
    /**
     * First step of a new order: it only asks for the table or ticket number, with "conferir"
     * false. onActivityResult starts the order screen itself once a number comes back, adding the
     * ordering settings at that point.
     */
    public void LancarPedido() {
    
    	// Funcao para lancar o pedido, chama tela para o usuario retornar o numero da mesa/entrega
    	Intent i = new Intent();
    	i.putExtra("ip", vIpServidor);
    	i.putExtra("porta", vPortaServidor);
    	i.putExtra("softwareAutomacao", vSoftwareAutomacao);
    	i.putExtra("aplicativoComunicacao", vAplicativoComunicacao);
    	i.putExtra("conferir", false);
	    i.putExtra("isMesa", vIsMesa);
    	i.putExtra("isAmbos", vIsAmbos);
	   	i.putExtra("numMesaInicial", vNumMesaInicial);
	    i.putExtra("numMesaFinal", vNumMesaFinal);
    	i.putExtra("numFichaInicial", vNumFichaInicial);
    	i.putExtra("numFichaFinal", vNumFichaFinal);
    	i.putExtra("digitoVerificadorAtId", vDigitoVerificadorAtId);
	    i.putExtra("tamTelaX", vTamTelaX);
	    i.putExtra("usarSubIdentificacao", vUsarSubIdentificacao);
	    i.putExtra("usarDescricaoFicha", vUsarDescricaoFicha);
	   	i.putExtra("usarCameraLeitorCodBarrasIdent", vUsarCameraLeitorCodBarrasIdent);
	   	i.putExtra("checarStatusPedido", vChecarStatusPedido);
	    i.setClass(this, RetornarNumMesa.class);
		startActivityForResult(i, ACTIVITY_LANCAR_PEDIDO_SEM_CODIGO_RETORNAR_NUM_MESA);

 	}
    
	/**
	 * Bill closing also starts at a number prompt, a different screen that returns a count of
	 * people as well. No ip or port goes to this prompt; they are added only when onActivityResult
	 * builds the server call.
	 */
	public void BotaoFecharContaClick(View v) {
    
    	// Funcao para fechar conta, chama tela para o usuario retornar o numero da mesa/entrega e num. pessoas (opcional)
    	Intent i = new Intent();
	    i.putExtra("isMesa", vIsMesa);
    	i.putExtra("isAmbos", vIsAmbos);
	   	i.putExtra("numMesaInicial", vNumMesaInicial);
	    i.putExtra("numMesaFinal", vNumMesaFinal);
    	i.putExtra("numFichaInicial", vNumFichaInicial);
    	i.putExtra("numFichaFinal", vNumFichaFinal);
    	i.putExtra("digitoVerificadorAtId", vDigitoVerificadorAtId);
	    i.putExtra("tamTelaX", vTamTelaX);
	    i.putExtra("usarDescricaoFicha", vUsarDescricaoFicha);
	   	i.putExtra("usarCameraLeitorCodBarrasIdent", vUsarCameraLeitorCodBarrasIdent);
	    i.setClass(this, RetornarNumMesaFechamento.class);
		startActivityForResult(i, ACTIVITY_FECHAR_CONTA_RETORNAR_NUM_MESA);

 	}

	
	/**
	 * Uses the same prompt and extras as LancarPedido except that "conferir" is true and the
	 * request code differs. The request code is what sends the result to ConferirPedido.
	 */
	public void BotaoConferirPedidoClick(View v) {
    
    	// Funcao para conferir o pedido, chama tela para o usuario retornar o numero da mesa
    	Intent i = new Intent();
    	i.putExtra("ip", vIpServidor);
    	i.putExtra("porta", vPortaServidor);
    	i.putExtra("softwareAutomacao", vSoftwareAutomacao);
    	i.putExtra("aplicativoComunicacao", vAplicativoComunicacao);
    	i.putExtra("conferir", true);
	    i.putExtra("isMesa", vIsMesa);
    	i.putExtra("isAmbos", vIsAmbos);
	   	i.putExtra("numMesaInicial", vNumMesaInicial);
	    i.putExtra("numMesaFinal", vNumMesaFinal);
    	i.putExtra("numFichaInicial", vNumFichaInicial);
    	i.putExtra("numFichaFinal", vNumFichaFinal);
    	i.putExtra("digitoVerificadorAtId", vDigitoVerificadorAtId);
	    i.putExtra("tamTelaX", vTamTelaX);
	    i.putExtra("usarDescricaoFicha", vUsarDescricaoFicha);
	    i.putExtra("usarCameraLeitorCodBarrasIdent", vUsarCameraLeitorCodBarrasIdent);
	    i.putExtra("checarStatusPedido", vChecarStatusPedido);
	    i.setClass(this, RetornarNumMesa.class);
		startActivityForResult(i, ACTIVITY_CONFERIR_PEDIDO_RETORNAR_NUM_MESA);
 	
	}
	
	/**
	 * Passes the quick registration field switches together with the numbering ranges, attendant
	 * and server connection. The result comes back under
	 * ACTIVITY_INCLUIR_AT_ID_COM_CADASTRO_RAPIDO, which onActivityResult does not handle, so
	 * nothing here depends on what that screen returns.
	 */
	public void BotaoIncluirAtIdComCadastroRapidoClick(View v) 
	{
		// Funcao para incluir atendente id (codigo do cliente) com cadastro rapido
		Intent i = new Intent();
		i.putExtra("ip", vIpServidor);
		i.putExtra("porta", vPortaServidor);
		i.putExtra("softwareAutomacao", vSoftwareAutomacao);
		i.putExtra("aplicativoComunicacao", vAplicativoComunicacao);
		i.putExtra("tamTelaX", vTamTelaX);
		i.putExtra("isMesa", vIsMesa);
		i.putExtra("isAmbos", vIsAmbos);
		i.putExtra("numMesaInicial", vNumMesaInicial);
		i.putExtra("numMesaFinal", vNumMesaFinal);
		i.putExtra("numFichaInicial", vNumFichaInicial);
		i.putExtra("numFichaFinal", vNumFichaFinal);
		i.putExtra("digitoVerificadorAtId", vDigitoVerificadorAtId);
		i.putExtra("tamTelaX", vTamTelaX);
		i.putExtra("usarSubIdentificacao", vUsarSubIdentificacao);
		i.putExtra("usarDescricaoFicha", vUsarDescricaoFicha);
		i.putExtra("atendenteId", vAtendenteId);
		i.putExtra("cadRapidoCliCampoTelefone", vCadRapidoCliCampoTelefone);
		i.putExtra("cadRapidoCliCampoDDD", vCadRapidoCliCampoDDD);
		i.putExtra("cadRapidoCliCampoDataNasc", vCadRapidoCliCampoDataNasc);
		i.putExtra("cadRapidoCliCampoCPF", vCadRapidoCliCampoCPF);
		i.putExtra("cadRapidoCliCampoRG", vCadRapidoCliCampoRG);
		i.putExtra("cadRapidoCliCampoeMail", vCadRapidoCliCampoeMail);
		i.putExtra("cadRapidoCliCampoObs", vCadRapidoCliCampoObs);
		i.putExtra("cadRapidoCliCodApenasNumeros", vCadRapidoCliCodApenasNumeros);
		i.putExtra("usarCameraLeitorCodBarrasIdent", vUsarCameraLeitorCodBarrasIdent);

		i.setClass(this, IncluirAtIdComCadastroRapido.class);
		startActivityForResult(i, ACTIVITY_INCLUIR_AT_ID_COM_CADASTRO_RAPIDO);

	}

	/**
	 * Asks ServerSocket for the table status. "funcao" tells it which operation to run, and the
	 * same number used as the request code brings the answer back to the matching case in
	 * onActivityResult. Also called again when StatusMesas asks for a refresh.
	 */
	public void DoStatusMesas()
	{
		// Funcao para recuperar status das mesas
    	Intent i = new Intent();
    	i.putExtra("funcao", ACTIVITY_RETORNAR_STATUS_MESAS);
    	i.putExtra("ip", vIpServidor);
    	i.putExtra("porta", vPortaServidor);
    	i.putExtra("softwareAutomacao", vSoftwareAutomacao);
    	i.putExtra("aplicativoComunicacao", vAplicativoComunicacao);
    	i.setClass(this, ServerSocket.class);
		startActivityForResult(i, ACTIVITY_RETORNAR_STATUS_MESAS);

	}
	
	/**
	 * Table status is requested directly from the server; no number prompt comes before it.
	 */
	public void BotaoStatusMesasClick(View v) 
	{
		DoStatusMesas();
	}

	
	/**
	 * Forwards every setting this activity holds, so the update screen can return a complete set.
	 * The keys match those read in onCreate and in the ACTIVITY_ATUALIZAR_BANCO_DADOS case. A new
	 * setting has to be added in all three places, or it falls back to its default after an
	 * update.
	 */
	public void BotaoAtualizarBancoDadosClick(View v) {
    
    	// Funcao para atualizar as tabelas do banco de dados mantidas locais
    	Intent i = new Intent();
    	i.putExtra("isMesa", vIsMesa);
    	i.putExtra("isAmbos", vIsAmbos);
    	i.putExtra("numMesaInicial", vNumMesaInicial);
    	i.putExtra("numMesaFinal", vNumMesaFinal);
    	i.putExtra("numFichaInicial", vNumFichaInicial);
    	i.putExtra("numFichaFinal", vNumFichaFinal);
    	i.putExtra("digitoVerificadorAtId", vDigitoVerificadorAtId);
    	i.putExtra("ip", vIpServidor);
    	i.putExtra("porta", vPortaServidor);
		i.putExtra("tipoAplicacao", vTipoAplicacao);
		i.putExtra("softwareAutomacao", vSoftwareAutomacao);
    	i.putExtra("aplicativoComunicacao", vAplicativoComunicacao);
    	i.putExtra("tamTelaX", vTamTelaX);
    	i.putExtra("ordemProdutos", vOrdemProdutos);
    	i.putExtra("ordemGrupos", vOrdemGrupos);
    	i.putExtra("descrCompletaProdutos", vDescrCompletaProdutos);
    	i.putExtra("semprePedirAtendente", vSemprePedirAtendente);
    	i.putExtra("codBarrasBalancaPorPeso", vCodBarrasBalancaPorPeso);
    	i.putExtra("numDigitosCodProdBalanca", vNumDigitosCodProdBalanca);
    	i.putExtra("obsDesabilitadaProdComCodigo", vObsDesabilitadaProdComCodigo);
    	i.putExtra("numSegundosParaEnviarPedido", vNumSegundosParaEnviarPedido);
    	i.putExtra("numSegundosParaResumoPedido", vNumSegundosParaResumoPedido);
    	i.putExtra("senhaConfiguracoesEspeciais", vSenhaConfiguracoesEspeciais);
    	i.putExtra("usarPosicaoMesas", vUsarPosicaoMesas);
    	i.putExtra("numColunasGrupos", vNumColunasGrupos);
    	i.putExtra("usarSubIdentificacao", vUsarSubIdentificacao);
    	i.putExtra("formaExibicaoConferencia", vFormaExibicaoConferencia);
    	i.putExtra("exibirMenuPrincipalBotaoLancarPedido", vExibirMenuPrincipalBotaoLancarPedido);
    	i.putExtra("exibirMenuPrincipalBotaoFecharConta", vExibirMenuPrincipalBotaoFecharConta);
    	i.putExtra("exibirMenuPrincipalBotaoConferirPedido", vExibirMenuPrincipalBotaoConferirPedido);
    	i.putExtra("exibirMenuPrincipalBotaoStatusMesas", vExibirMenuPrincipalBotaoStatusMesas);
    	i.putExtra("exibirMenuPrincipalBotaoConsultarPrecos", vExibirMenuPrincipalBotaoConsultarPrecos);
    	i.putExtra("usarDescricaoFicha", vUsarDescricaoFicha);
    	i.putExtra("moduloCadastroRapido", vModuloCadastroRapido);
    	i.putExtra("permitirInserirAtIdCadastroRapido", vPermitirInserirAtIdCadastroRapido);
		i.putExtra("moduloRecebimento", vModuloRecebimento);
		i.putExtra("checarStatusPedido", vChecarStatusPedido);
		i.putExtra("filtrarProdutos", vFiltrarProdutos );
		i.putExtra("usarAgrupamento", vUsarAgrupamento );
		i.putExtra("usarCameraLeitorCodBarrasProdutos", vUsarCameraLeitorCodBarrasProdutos);
		i.putExtra("usarCameraLeitorCodBarrasIdent", vUsarCameraLeitorCodBarrasIdent);
		i.putExtra("cadRapidoCliCampoTelefone", vCadRapidoCliCampoTelefone);
		i.putExtra("cadRapidoCliCampoDDD", vCadRapidoCliCampoDDD);
		i.putExtra("cadRapidoCliCampoDataNasc", vCadRapidoCliCampoDataNasc);
		i.putExtra("cadRapidoCliCampoCPF", vCadRapidoCliCampoCPF);
		i.putExtra("cadRapidoCliCampoRG", vCadRapidoCliCampoRG);
		i.putExtra("cadRapidoCliCampoeMail", vCadRapidoCliCampoeMail);
		i.putExtra("cadRapidoCliCampoObs", vCadRapidoCliCampoObs);
		i.putExtra("cadRapidoCliCodApenasNumeros", vCadRapidoCliCodApenasNumeros);
		i.putExtra("pedirSenhaClienteAtId", vPedirSenhaClienteAtId);
    	i.setClass(this, AtualizarBancoDados.class);
		startActivityForResult(i, ACTIVITY_ATUALIZAR_BANCO_DADOS);

 	}

	/**
	 * Ends only this activity, exactly as the back key does; nothing is saved first.
	 */
	public void BotaoFinalizarClick(View v) {
	    // Funcao para Finalizar o Aplicativo
		finish();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, 
                                    Intent intent) {
       super.onActivityResult(requestCode, resultCode, intent);
       // A screen left without a result (e.g. the server call's screen closed with back) hands
       // back no intent, and there is nothing to read.
       if (intent == null)
           return;
       
       // Shared by the cases that check a "sucesso" flag. A missing flag reads as false, so a
       // reply without it is shown as an error.
       boolean vSucesso = false;
       String  vMensagem = "";
       
       // Avalia o requestcode de retorno das activities
       switch(requestCode) {
            
            // Request codes without a case here, such as the price lookup and quick registration,
            // leave the switch without any action.
            case ACTIVITY_LANCAR_PEDIDO:
             
             break;
            
            case ACTIVITY_LANCAR_PEDIDO_SEM_CODIGO_RETORNAR_NUM_MESA:
                // -1 is the default when the prompt sent no number, and it stops the chain. Any
                // other number, including 0, goes on to the order screen.
                int vNumMesa = intent.getIntExtra("numMesa", -1);
                if (vNumMesa != -1)
                {
                	// Pegar os outros parametros de retorno de RetornarNumMesa
                	int vEntregarEm = intent.getIntExtra("entregarEm", -1);
                	// The order's kind comes from the prompt's answer, not from vIsMesa; true is
                	// assumed when the answer lacks it.
                	vPedidoIsMesa = intent.getBooleanExtra("pedidoIsMesa", true);
                	vSubIdentificacao = intent.getStringExtra("subIdentificacao");
                	// Read as a long, with -1 when absent, and passed to LancarPedido unchanged
                	// alongside checarStatusPedido.
                	long vStatusPedido = intent.getLongExtra("statusPedido", -1);
                	// Configura o intent de retorno para a funcao de lancar pedido
                	Intent i = new Intent();
                	i.putExtra("ip", vIpServidor);
                	i.putExtra("porta", vPortaServidor);
                	i.putExtra("atendenteId", vAtendenteId);
                	i.putExtra("numMesa", vNumMesa);
                	i.putExtra("entregarEm", vEntregarEm);
                	i.putExtra("pedidoIsMesa", vPedidoIsMesa);
                	i.putExtra("subIdentificacao", vSubIdentificacao);
                	i.putExtra("softwareAutomacao", vSoftwareAutomacao);
                	i.putExtra("aplicativoComunicacao", vAplicativoComunicacao);
                	i.putExtra("tipoAplicacao", vTipoAplicacao);
                	i.putExtra("tamTelaX", vTamTelaX);
                	i.putExtra("ordemProdutos", vOrdemProdutos);
                	i.putExtra("ordemGrupos", vOrdemGrupos);
                	i.putExtra("codBarrasBalancaPorPeso", vCodBarrasBalancaPorPeso);
                	i.putExtra("numDigitosCodProdBalanca", vNumDigitosCodProdBalanca);
                	i.putExtra("obsDesabilitadaProdComCodigo", vObsDesabilitadaProdComCodigo);
                	i.putExtra("numSegundosParaEnviarPedido", vNumSegundosParaEnviarPedido);
                	i.putExtra("numSegundosParaResumoPedido", vNumSegundosParaResumoPedido);
                	i.putExtra("usarPosicaoMesas", vUsarPosicaoMesas);
                	i.putExtra("numColunasGrupos", vNumColunasGrupos);
                	i.putExtra("usarSubIdentificacao", vUsarSubIdentificacao);
					// Configura a POSICAOMESAFIXA: por padrao e -1, substituido pelo valor de EntregarEm quando este for diferente de 0
                	int vPosicaoMesaFixa = -1;
                	// Together the two tests set the position to vEntregarEm whenever it is
                	// nonzero, whatever vIsMesa is. Example: 7 gives 7, 0 gives -1, and a missing
                	// extra gives -1 either way, since its default is also -1.
                	if ((vIsMesa) && (vEntregarEm!=0))
                		vPosicaoMesaFixa = vEntregarEm; else
                	if ((!vIsMesa) && (vEntregarEm!=0))
                		vPosicaoMesaFixa = vEntregarEm;
                	i.putExtra("posicaoMesaFixa", vPosicaoMesaFixa);
                	// *****************************
                	i.putExtra("usarCameraLeitorCodBarrasProdutos", vUsarCameraLeitorCodBarrasProdutos );
					i.putExtra("checarStatusPedido", vChecarStatusPedido);
					i.putExtra("statusPedido", vStatusPedido);
					i.putExtra("pedirSenhaClienteAtId", vPedirSenhaClienteAtId);
                	i.setClass(this, LancarPedido.class);
                	// The result returns under ACTIVITY_LANCAR_PEDIDO, whose case does nothing, so
                	// the menu simply shows again.
                	startActivityForResult(i, ACTIVITY_LANCAR_PEDIDO);
                }
             break;
            
            case ACTIVITY_FECHAR_CONTA_RETORNAR_NUM_MESA:
            	// vNumMesa was declared in an earlier case. All cases of a Java switch share one
            	// scope, so here it is only assigned, not declared again.
            	vNumMesa = intent.getIntExtra("numMesa", -1);
                if (vNumMesa != -1)
                {
                	// Pegar os outros parametros de retorno de RetornarNumMesaFechamento
                	int vEntregarEm = intent.getIntExtra("entregarEm", -1);
                	// Defaults to 1 person when the prompt returns no count.
                	int vNumPessoas = intent.getIntExtra("numPessoas", 1);
                	vPedidoIsMesa = intent.getBooleanExtra("pedidoIsMesa", true);
                	// Configura o intent de retorno para a funcao de fechar conta
                	Intent i = new Intent();
                	// ServerSocket closes the bill, told the operation by "funcao". Its reply
                	// comes back under the same code and is checked in the next case.
                	i.putExtra("funcao", ACTIVITY_FECHAR_CONTA);
                	i.putExtra("ip", vIpServidor);
                	i.putExtra("porta", vPortaServidor);
                	i.putExtra("atendenteId", vAtendenteId);
                	i.putExtra("numMesa", vNumMesa);
                	i.putExtra("entregarEm", vEntregarEm);
                	i.putExtra("numPessoas", vNumPessoas);
                	i.putExtra("pedidoIsMesa", vPedidoIsMesa);
                	i.putExtra("softwareAutomacao", vSoftwareAutomacao);
                	i.putExtra("aplicativoComunicacao", vAplicativoComunicacao);
                	i.setClass(this, ServerSocket.class);
                	startActivityForResult(i, ACTIVITY_FECHAR_CONTA);
                }
             break;
            
            case ACTIVITY_FECHAR_CONTA:
            	// Only failure is reported; success returns quietly to the menu.
            	vSucesso = intent.getBooleanExtra("sucesso", false);
            	if (!vSucesso)
            	{
            		// The server screen's text is shown as it is, and MensagemErro adds the title.
            		vMensagem = intent.getStringExtra("mensagem");
            		MensagemErro(vMensagem);
            	}
             break;    
            
            case ACTIVITY_CONFERIR_PEDIDO_RETORNAR_NUM_MESA:
                // Only the number and the order's kind are read back here; entregarEm and
                // subIdentificacao are not used for checking an order.
                vNumMesa = intent.getIntExtra("numMesa", -1);
                if (vNumMesa != -1)
                {
                	// Pegar os outros parametros de retorno de RetornarNumMesa
                	vPedidoIsMesa = intent.getBooleanExtra("pedidoIsMesa", true);
                	// Configura o intent de retorno para a funcao de conferir pedido
                	Intent i = new Intent();
                	i.putExtra("ip", vIpServidor);
                	i.putExtra("porta", vPortaServidor);
                	i.putExtra("numMesa", vNumMesa);
                	i.putExtra("pedidoIsMesa", vPedidoIsMesa);
                	i.putExtra("softwareAutomacao", vSoftwareAutomacao);
                	i.putExtra("aplicativoComunicacao", vAplicativoComunicacao);
                	i.putExtra("tamTelaX", vTamTelaX);
                	i.putExtra("atendenteId", vAtendenteId);
                	i.setClass(this, ConferirPedido.class);
                	// ConferirPedido's result returns under ACTIVITY_CONFERIR_PEDIDO and is not
                	// read.
                	startActivityForResult(i, ACTIVITY_CONFERIR_PEDIDO);
                }
             break;
             
            case ACTIVITY_CONFERIR_PEDIDO:
             
             break;               
           
            case ACTIVITY_RETORNAR_STATUS_MESAS:
            	// A successful status query hands its text straight to StatusMesas. On failure,
            	// the server's message is shown instead.
            	vSucesso = intent.getBooleanExtra("sucesso", false);
            	if (vSucesso)
                {
            		// Null when the reply lacks "status"; it is forwarded unchanged.
            		String vStrStatus = intent.getStringExtra("status");
        
                	// Configura o intent para exibir o status das mesas
                	Intent i = new Intent();
                	i.putExtra("status", vStrStatus);
                	i.putExtra("tamTelaX", vTamTelaX);
                	i.setClass(this, StatusMesas.class);
                	startActivityForResult(i, ACTIVITY_STATUS_MESAS);
                }
            	else
            	{
            		vMensagem = intent.getStringExtra("mensagem");
            		MensagemErro(vMensagem);
            	}
             break;
               
             case ACTIVITY_STATUS_MESAS:
            	 // A missing "refresh" counts as false, so only an explicit request repeats the
            	 // query through DoStatusMesas.
            	 boolean vRefresh = intent.getBooleanExtra("refresh", false);
            	 if (vRefresh)
            		 DoStatusMesas();
             break;
	              
             case ACTIVITY_RETORNAR_ATENDENTE:
                 // Both a missing id (-1) and 0 fail the test below, so the stored attendant stays
                 // and no order is started.
                 int asAtendenteId = intent.getIntExtra("atendenteId", -1);
                 if (asAtendenteId>0)
                 {
                	 // Replacing the field makes this attendant the one sent by every later launch
                	 // from this activity, not only by this order.
                	 vAtendenteId = asAtendenteId;
                	 LancarPedido();
                 }
              break;
	              
		    case ACTIVITY_ATUALIZAR_BANCO_DADOS:
		 		// A missing flag means reload: the default is true, so only an explicit false
		 		// keeps the current settings.
		 		boolean vRefreshConfiguracoesGerais = intent.getBooleanExtra("refreshConfiguracoesGerais", true);
		 		// Saves the old screen-size level before the reload, so the controls are redrawn
		 		// only if it changed.
		 		int asTamTelaX = vTamTelaX;
		 		if (vRefreshConfiguracoesGerais)
		 		{
	        		// Every setting is replaced, not merged. A key the update screen leaves out
	        		// falls back to the default given here, not to the current value.
	        		vIsMesa 						= intent.getBooleanExtra("isMesa", true);
	        		vIsAmbos 						= intent.getBooleanExtra("isAmbos", true);
	        		vNumMesaInicial 				= intent.getIntExtra("numMesaInicial", 1);
	        		vNumMesaFinal 					= intent.getIntExtra("numMesaFinal", 1);
	        		vNumFichaInicial 				= intent.getIntExtra("numFichaInicial", 0);
	        		vNumFichaFinal 					= intent.getIntExtra("numFichaFinal", 0);
	        		vDigitoVerificadorAtId 			= intent.getIntExtra("digitoVerificadorAtId", 0);
	        		// As in onCreate, a missing "ip" leaves null in the field.
	        		vIpServidor						= intent.getStringExtra("ip");
	        		vPortaServidor					= intent.getIntExtra("porta", 50001);
	        		vTipoAplicacao 					= intent.getIntExtra("tipoAplicacao", 1);
	        		vSoftwareAutomacao 				= intent.getIntExtra("softwareAutomacao", 1);
	           		vAplicativoComunicacao 			= intent.getIntExtra("aplicativoComunicacao", 1);
	        		vOrdemProdutos					= intent.getIntExtra("ordemProdutos", 1);
	        		vOrdemGrupos					= intent.getIntExtra("ordemGrupos", 2);
	        		vDescrCompletaProdutos			= intent.getIntExtra("descrCompletaProdutos", 0);
	        		vSemprePedirAtendente			= intent.getIntExtra("semprePedirAtendente", 0);
	        		vCodBarrasBalancaPorPeso		= intent.getBooleanExtra("codBarrasBalancaPorPeso", false);
	        		vNumDigitosCodProdBalanca		= intent.getIntExtra("numDigitosCodProdBalanca", 5);
	        		vObsDesabilitadaProdComCodigo	= intent.getBooleanExtra("obsDesabilitadaProdComCodigo", false);
	        		vNumSegundosParaEnviarPedido 	= intent.getIntExtra("numSegundosParaEnviarPedido", 0);
	        		vNumSegundosParaResumoPedido 	= intent.getIntExtra("numSegundosParaResumoPedido", 0);
	        		vSenhaConfiguracoesEspeciais	= intent.getStringExtra("senhaConfiguracoesEspeciais");
	        		vUsarPosicaoMesas				= intent.getIntExtra("usarPosicaoMesas", 0);
	        		vNumColunasGrupos				= intent.getIntExtra("numColunasGrupos", 1);
	        		vUsarSubIdentificacao			= intent.getIntExtra("usarSubIdentificacao", 0);
	        		vFormaExibicaoConferencia		= intent.getIntExtra("formaExibicaoConferencia", 0);
	        		vExibirMenuPrincipalBotaoLancarPedido		= intent.getIntExtra("exibirMenuPrincipalBotaoLancarPedido", 1);
	        		vExibirMenuPrincipalBotaoFecharConta		= intent.getIntExtra("exibirMenuPrincipalBotaoFecharConta", 1);
	        		vExibirMenuPrincipalBotaoConferirPedido		= intent.getIntExtra("exibirMenuPrincipalBotaoConferirPedido", 1);
	        		vExibirMenuPrincipalBotaoStatusMesas		= intent.getIntExtra("exibirMenuPrincipalBotaoStatusMesas", 1);
	        		vExibirMenuPrincipalBotaoConsultarPrecos	= intent.getIntExtra("exibirMenuPrincipalBotaoConsultarPrecos", 1);
	        		vUsarDescricaoFicha 			= intent.getIntExtra("usarDescricaoFicha", 0);
	        		vModuloCadastroRapido			= intent.getIntExtra("moduloCadastroRapido", 0);
	        		vPermitirInserirAtIdCadastroRapido			= intent.getIntExtra("permitirInserirAtIdCadastroRapido", 0);
	        		vModuloRecebimento 				= intent.getIntExtra("moduloRecebimento", 0);
	        		vChecarStatusPedido				= intent.getIntExtra("checarStatusPedido", 0);
	        		vFiltrarProdutos				= intent.getIntExtra("filtrarProdutos", 1);
	        		vUsarAgrupamento 				= intent.getIntExtra("usarAgrupamento", 0);
	        		vUsarCameraLeitorCodBarrasProdutos 			= intent.getIntExtra("usarCameraLeitorCodBarrasProdutos", 1);
	        		vUsarCameraLeitorCodBarrasIdent 			= intent.getIntExtra("usarCameraLeitorCodBarrasIdent", 1);
	        		vCadRapidoCliCampoTelefone 					= intent.getIntExtra("cadRapidoCliCampoTelefone", 1);
	        		vCadRapidoCliCampoDDD 						= intent.getIntExtra("cadRapidoCliCampoDDD", 1);
	        		vCadRapidoCliCampoDataNasc 					= intent.getIntExtra("cadRapidoCliCampoDataNasc", 0);
	        		vCadRapidoCliCampoCPF 						= intent.getIntExtra("cadRapidoCliCampoCPF", 0);
	        		vCadRapidoCliCampoRG 						= intent.getIntExtra("cadRapidoCliCampoRG", 0);
	        		vCadRapidoCliCampoeMail 					= intent.getIntExtra("cadRapidoCliCampoeMail", 0);	
	        		vCadRapidoCliCampoObs 						= intent.getIntExtra("cadRapidoCliCampoObs", 0);	
	        		vCadRapidoCliCodApenasNumeros 				= intent.getIntExtra("cadRapidoCliCodApenasNumeros", 1);	
	        		vPedirSenhaClienteAtId						= intent.getIntExtra("pedirSenhaClienteAtId", 0);
	        		//
	        		vTamTelaX						= intent.getIntExtra("tamTelaX", 1);
	        		// Example: a level of 2 before and 3 after redraws at 22 sp. When the level is
	        		// unchanged, the existing sizes are kept with no work.
	        		if (vTamTelaX!=asTamTelaX)
	        			RedesenharControles();

	        		// Runs after a reload. It enables the buttons that onCreate disabled, while
	        		// vPrecisaAtualizar was set, and shows them according to the new flags.
	        		AjustarVisibilidadeBotoes();
	        		
		 		}
		 	break;
        }
	}	
	
	
	/**
	 * Shows the message in a modal dialog titled "Erro". The OK handler does nothing itself; the
	 * dialog closes because a positive button dismisses it by default.
	 */
	private void MensagemErro(String vMensagem)
	{
	   	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// Setar titulo
		alertDialog.setTitle("Erro");

		// Setar mensagem
		alertDialog.setMessage(vMensagem);

		// Botao OK apenas fecha a mensagem
		alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,int which) {
		   return;
		}});

		// Mostrar Mensagem
		alertDialog.show();
	}  
	
	/**
	 * Passes only the server connection, the screen size and the weight-barcode settings. The
	 * result is not handled in onActivityResult, so the menu just shows again afterwards.
	 */
	public void BotaoConsultarPrecosClick(View view) 
	{
		// Funcao para consultar precos, chama tela para o usuario digitar ou ler o codigo de barras do produto a ser pesquisado o preco.
		Intent i = new Intent();
		i.putExtra("ip", vIpServidor);
		i.putExtra("porta", vPortaServidor);
    	i.putExtra("softwareAutomacao", vSoftwareAutomacao);
    	i.putExtra("aplicativoComunicacao", vAplicativoComunicacao);
		i.putExtra("tamTelaX", vTamTelaX);
		i.putExtra("codBarrasBalancaPorPeso", vCodBarrasBalancaPorPeso);
		i.putExtra("numDigitosCodProdBalanca", vNumDigitosCodProdBalanca);

		i.setClass(this, ConsultarPrecos.class);
		startActivityForResult(i, ACTIVITY_CONSULTAR_PRECOS);
	}

}
