/*
 * Holds the items of one table or At. Id. order, fills the list from the product-picking screens,
 * and sends it through a separate screen. All of these screens are started for a result, and their
 * numbered intent extras are read back in onActivityResult. Configuration arrives as extras in
 * onCreate and is forwarded to each child screen. Items come back as produtoId1, qtd1 and so on up
 * to numProdutosInseridos, and go out for sending the same way. The item list and vFirstTime are
 * static, so they outlive a recreated screen; vFirstTime is set back to true wherever the screen
 * finishes for good, so the next opening starts with an empty list and goes straight to product
 * picking. A Handler-driven countdown can send the order on its own, and DesabilitarTimer and
 * ReativarTimer reset it around every dialog and child screen.
 */
package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

public class LancarPedido extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to know which
	 * child screen returned. ACTIVITY_ENVIAR_PEDIDO is also sent as the funcao extra to the send
	 * screen.
	 */
	private static final int ACTIVITY_INCLUIR_PRODUTOS_PARA_LANCAMENTO_SEM_CODIGO = 1;
	private static final int ACTIVITY_INCLUIR_PRODUTOS_PARA_LANCAMENTO_COM_CODIGO = 2;
	private static final int ACTIVITY_ENVIAR_PEDIDO = 7;
	private static final int ACTIVITY_MENU_OPCOES_PARA_ITEM_PEDIDO = 8;
	private static final int ACTIVITY_RETORNAR_SENHA_ENVIO_PEDIDO = 9;
	private AdapterListViewPedido adapterListViewPedido;
	/**
	 * Static, so the items survive this activity being recreated; onCreate replaces it with a new
	 * list only when vFirstTime is true.
	 */
	private static ArrayList<ItemPedido> itens;
	/**
	 * True until onCreate ends, and set back to true right before each finish() so the next order
	 * starts over.
	 */
	private static boolean vFirstTime = true;
	private ListView listView;
	/**
	 * Seconds counted by mUpdateStatusTask since the last reset; static, and zeroed by onCreate,
	 * DesabilitarTimer and ReativarTimer.
	 */
	private static int vNumSegundos = 0;
	/**
	 * Stays null unless numSegundosParaEnviarPedido is above zero, and then every timer call here
	 * does nothing but reset the counter.
	 */
	private Handler mHandler = null;
	private Button BotaoEnviarPedido, BotaoLancarMaisProdutos, BotaoCancelarPedido;
	private boolean vBotaoEnviarPressionado = false;
	private boolean vPedidoIsMesa = true;
	private String vIpServidor = "192.168.0.1";
	private int vPortaServidor = 50001;
	private int vAtendenteId = 1;
	private int vNumMesa = 0;
	private int vEntregarEm = 0;
	private String vSubIdentificacao = "";
	private String vSenha = "";
	/**
	 * Generated when this instance is created and sent unchanged with each send attempt made from
	 * it, so a retry carries the same id.
	 */
	private String vLancamentoGuidId = UUID.randomUUID().toString();
	/**
	 * Raised before each send; once it is 1 or more, adding products and editing items are
	 * refused, leaving only resend or cancel.
	 */
	private int vNumTentativasEnvio = 0;
	/**
	 * Last group returned by the product screens, passed back to them on the next
	 * LancarMaisProdutos call.
	 */
	private int vGrupoId = 0;
	private int vSoftwareAutomacao = 1;
	private int vTipoAplicacao = 1; // 1-Inclusao de produtos sem codigo; outros valores-com codigo
	private int vAplicativoComunicacao = 1;
	private int vTamTelaX = 0; // 0-Nao ajustar fonte/espacamento; 1 a 4-Tamanhos de tela crescentes
	private int vOrdemProdutos = 1;
	private int vOrdemGrupos = 2; // Esse campo somente e usado se vTipoAplicacao=1
	private boolean vCodBarrasBalancaPorPeso = false; 
	private int vNumDigitosCodProdBalanca = 5;
	private boolean vObsDesabilitadaProdComCodigo = false; 
	private int vNumSegundosParaEnviarPedido = 0;
	private int vNumSegundosParaResumoPedido = 0;
	private int vUsarPosicaoMesas = 0;
	private int vPosicaoMesaFixa = -1;
	private int vNumColunasGrupos = 1; 
	private int vUsarSubIdentificacao = 0;
	private int vUsarCameraLeitorCodBarrasProdutos = 0;  
	private int vChecarStatusPedido = 0;
	private long vStatusPedido = -1;
	private int vPedirSenhaClienteAtId = 0; // 0-Nao pedir senha do cliente ao fazer o envio do pedido para At. Id;
	                                        // 1-pedir senha do cliente ao fazer o envio do pedido para At. Id. 
	// Envia o pedido automaticamente apos vNumSegundosParaEnviarPedido segundos sem interacao
	private Runnable mUpdateStatusTask = new Runnable() {		
			// Each tick adds one second. With vNumSegundosParaEnviarPedido of 3, the send happens
			// on the fourth tick, about 4 s after ReativarTimer, because the check is strictly
			// greater. Otherwise the task reposts itself one second later, removing any pending
			// copy first so only one tick stays queued.
			public void run() {
			    vNumSegundos++;
			    if (vNumSegundos > vNumSegundosParaEnviarPedido) {
			    	vNumSegundos = 0;
			    	EnviarPedido();
			    } else {
					mHandler.removeCallbacks(mUpdateStatusTask);
					mHandler.postDelayed(mUpdateStatusTask, 1000);
			    }
			}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The counter is static, so it is cleared here before this instance uses it.
        vNumSegundos = 0;
        
        Intent intent = getIntent();
        // ip and subIdentificacao have no default and are null when the extra is absent; the other
        // fields fall back to the defaults given.
        vIpServidor = intent.getStringExtra("ip");
        vPortaServidor = intent.getIntExtra("porta", 50001);
        vAtendenteId = intent.getIntExtra("atendenteId", 1);
        vPedidoIsMesa = intent.getBooleanExtra("pedidoIsMesa", true);
        vNumMesa = intent.getIntExtra("numMesa", 0);
        vEntregarEm = intent.getIntExtra("entregarEm", 0);
        vSubIdentificacao = intent.getStringExtra("subIdentificacao");
        vSoftwareAutomacao = intent.getIntExtra("softwareAutomacao", 1);
        vTipoAplicacao = intent.getIntExtra("tipoAplicacao", 1);
        vAplicativoComunicacao = intent.getIntExtra("aplicativoComunicacao", 1);
    	vTamTelaX = intent.getIntExtra("tamTelaX", 0);
        vOrdemProdutos = intent.getIntExtra("ordemProdutos", 1);
        vOrdemGrupos = intent.getIntExtra("ordemGrupos", 2);
        vCodBarrasBalancaPorPeso = intent.getBooleanExtra("codBarrasBalancaPorPeso", false);
        vNumDigitosCodProdBalanca = intent.getIntExtra("numDigitosCodProdBalanca", 5);
        vObsDesabilitadaProdComCodigo = intent.getBooleanExtra("obsDesabilitadaProdComCodigo", false);
        vNumSegundosParaEnviarPedido = intent.getIntExtra("numSegundosParaEnviarPedido", 0);
        vNumSegundosParaResumoPedido = intent.getIntExtra("numSegundosParaResumoPedido", 0);
        vUsarPosicaoMesas = intent.getIntExtra("usarPosicaoMesas", 0);
        vPosicaoMesaFixa = intent.getIntExtra("posicaoMesaFixa", -1);
        vNumColunasGrupos = intent.getIntExtra("numColunasGrupos", 1);
        vUsarSubIdentificacao = intent.getIntExtra("usarSubIdentificacao", 0);        
        vUsarCameraLeitorCodBarrasProdutos = intent.getIntExtra("usarCameraLeitorCodBarrasProdutos", 0);
        vChecarStatusPedido = intent.getIntExtra("checarStatusPedido", 0);
        vStatusPedido = intent.getLongExtra("statusPedido", 0);
        vPedirSenhaClienteAtId = intent.getIntExtra("pedirSenhaClienteAtId", 0);
        
        setContentView(R.layout.lancarpedido);
        
        TextView LabelNumMesa = (TextView) findViewById(R.id.TextViewNumMesa);
        BotaoEnviarPedido = (Button) findViewById(R.id.BotaoEnviarPedido);
        BotaoLancarMaisProdutos = (Button) findViewById(R.id.BotaoLancarMaisProdutos);
        BotaoCancelarPedido = (Button) findViewById(R.id.BotaoCancelarPedido);
        // The header shows the table number, with the fixed position appended only when positions
        // are in use and one was given; a non-table order shows the same number labeled At.Id.
        if (vPedidoIsMesa) {
        	String asStr = "Mesa Nº " + String.valueOf(vNumMesa);
            if (vUsarPosicaoMesas != 0 && vPosicaoMesaFixa != -1) {
            	asStr += " (pos." + String.valueOf(vPosicaoMesaFixa) + ")";
            }
            LabelNumMesa.setText(asStr);
        } else {
            LabelNumMesa.setText("At.Id. Nº " + String.valueOf(vNumMesa));
        }
        
        // AJUSTAR FONTE E ESPACAMENTO CONFORME O TAMANHO DA TELA
        if (vTamTelaX > 0) {
        	float vTamFonte = 14; 
        	float vPad = 1;
            switch (vTamTelaX) {
            case 1:
            	vTamFonte = 14; vPad = 1; break;
            case 2:
            	vTamFonte = 16; vPad = 2; break;
            case 3:
            	vTamFonte = 18; vPad = 3; break;
            case 4:
            	vTamFonte = 20; vPad = 4; break;
            default:
            	vTamFonte = 14; vPad = 0; break;
            }
            
    		Resources r = this.getResources();
    		// Padding is given in millimetres and converted to pixels for this display, then
    		// truncated to int; for example, size 3 gives 3 mm of top and bottom padding.
    		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, vPad, r.getDisplayMetrics());
            
            // The send button's left padding is reused on both sides of all three buttons, so in
            // effect only the vertical padding is set from the size.
            int asX = BotaoEnviarPedido.getPaddingLeft();
        
            // The label is drawn one unit smaller than the buttons.
            LabelNumMesa.setTextSize(vTamFonte-1);

            BotaoEnviarPedido.setTextSize(vTamFonte);            
            BotaoEnviarPedido.setPadding(asX, (int)px, asX, (int)px);
            
            BotaoLancarMaisProdutos.setTextSize(vTamFonte);            
            BotaoLancarMaisProdutos.setPadding(asX, (int)px, asX, (int)px);
            
            BotaoCancelarPedido.setTextSize(vTamFonte);            
            BotaoCancelarPedido.setPadding(asX, (int)px, asX, (int)px);
        }
        
        listView = (ListView) findViewById(R.id.ListViewLancarPedido);
        listView.setOnItemClickListener(this);
        
        // Only a fresh order gets a new list; a recreated screen keeps the items already added.
        if(vFirstTime) {
	        itens = new ArrayList<ItemPedido>();	        
        }        
        // The adapter wraps the same list object, so items added to itens show up after
        // notifyDataSetChanged.
        adapterListViewPedido = new AdapterListViewPedido(this, itens);
        listView.setAdapter(adapterListViewPedido);
        listView.setCacheColorHint(0);

        // A fresh order opens product picking at once.
        if(vFirstTime) {
        	LancarMaisProdutos();      	
        }      
        
        // The handler is created here, but the countdown starts only when ReativarTimer is first
        // called, such as when a child screen returns.
        if (vNumSegundosParaEnviarPedido > 0) {
        	vNumSegundos = 0;
        	mHandler = new Handler();
        }
        
        // Cleared after the first setup, so a recreation of this screen keeps the list and does
        // not reopen product picking.
        vFirstTime = false;
    }
    
    @Override
    public void onBackPressed() {
    	// o botao voltar envia o pedido em vez de fechar a tela
    	EnviarPedido();
    }

    // The auto-send countdown ends with the screen, so a destroyed screen sends nothing.
    @Override
    protected void onDestroy() {
		if (mHandler != null)
			mHandler.removeCallbacks(mUpdateStatusTask);
		super.onDestroy();
    }

    /**
     * Opens the product screen chosen by vTipoAplicacao with the current configuration; new items
     * come back in onActivityResult. The countdown is stopped while the child screen is open and
     * restarted when it returns.
     */
    public void LancarMaisProdutos() {
    	// Only a failed send leaves an attempt behind, since success finishes the screen, and any
    	// such attempt blocks adding items.
    	if (vNumTentativasEnvio >= 1) {
    		MensagemErro("Já houve uma tentativa anterior de enviar o pedido na qual ocorreu um erro. Devido a esse erro, somente é possível tentar enviar novamente o pedido, ou então cancelar o mesmo!");
    	} else {
    		DesabilitarTimer();
    		
            Intent intent = new Intent();
    	
    		intent.putExtra("pedidoIsMesa", vPedidoIsMesa);
    		intent.putExtra("numMesa", vNumMesa);
    		intent.putExtra("grupoId", vGrupoId);
    		intent.putExtra("softwareAutomacao", vSoftwareAutomacao);
            intent.putExtra("codBarrasBalancaPorPeso", vCodBarrasBalancaPorPeso);
            intent.putExtra("numDigitosCodProdBalanca", vNumDigitosCodProdBalanca);
    		intent.putExtra("tamTelaX", vTamTelaX);
    		intent.putExtra("usarPosicaoMesas", vUsarPosicaoMesas);
    		intent.putExtra("posicaoMesaFixa", vPosicaoMesaFixa);
    		intent.putExtra("numColunasGrupos", vNumColunasGrupos);
    		intent.putExtra("usarSubIdentificacao", vUsarSubIdentificacao);
    		intent.putExtra("usarCameraLeitorCodBarrasProdutos", vUsarCameraLeitorCodBarrasProdutos);
    		intent.putExtra("checarStatusPedido", vChecarStatusPedido);
            intent.putExtra("statusPedido", vStatusPedido);
            
            // Type 1 also forwards product and group ordering; any other value forwards the
            // summary delay and the note setting instead.
            if (vTipoAplicacao == 1)
            { // Ir direto para a activity IncluirProdutosParaLancamentoSemCodigo
        		intent.putExtra("ordemProdutos", vOrdemProdutos);
        		intent.putExtra("ordemGrupos", vOrdemGrupos);

        		intent.setClass(this, IncluirProdutosParaLancamentoSemCodigo.class);
        		startActivityForResult(intent, ACTIVITY_INCLUIR_PRODUTOS_PARA_LANCAMENTO_SEM_CODIGO);
            }
            else
            {
            	// Ir direto para a activity IncluirProdutosParaLancamentoComCodigo
        		intent.putExtra("numSegundosParaResumoPedido", vNumSegundosParaResumoPedido);
        		intent.putExtra("obsDesabilitadaProdComCodigo", vObsDesabilitadaProdComCodigo);
        		
        		intent.setClass(this, IncluirProdutosParaLancamentoComCodigo.class);
        		startActivityForResult(intent, ACTIVITY_INCLUIR_PRODUTOS_PARA_LANCAMENTO_COM_CODIGO);
            }    	
    	}
    }
    
    public void BotaoLancarMaisProdutosClick(View view) {
    	LancarMaisProdutos();
    }

    private void AtualizarRegistrosParaExibicao() {
    	adapterListViewPedido.notifyDataSetChanged();
    }

    /**
     * Reached only for At. Id. orders with pedirSenhaClienteAtId equal to 1. The result is handled
     * under ACTIVITY_RETORNAR_SENHA_ENVIO_PEDIDO, which then sends the order.
     */
    public void ChamarActivityRetornarSenhaEnvioPedido() {
    	Intent intent = new Intent();
    	
    	intent.putExtra("numMesa", vNumMesa);
		intent.putExtra("tamTelaX", vTamTelaX);

		intent.setClass(this, RetornarSenhaEnvioPedido.class);
		startActivityForResult(intent, ACTIVITY_RETORNAR_SENHA_ENVIO_PEDIDO);
    }
    
    public void BotaoEnviarPedidoClick(View view) {
        EnviarPedido();    	
    }
       
    /**
     * Stops the countdown first, so a queued tick cannot fire while the send or password screen is
     * open.
     */
    public void EnviarPedido() {
    	DesabilitarTimer();
    	// Guards against double sends from the button, the back key and the timer. The flag is
    	// cleared when the send screen or the customer password screen reports failure.
    	if (!vBotaoEnviarPressionado) {
        	vBotaoEnviarPressionado = true;
    		
    		// An empty list just closes the screen and resets for the next order instead of
    		// sending anything.
    		if (itens.size() == 0) {
    			vFirstTime = true;
    			finish();
    		} else {
    	        if (vPedirSenhaClienteAtId == 1 && vPedidoIsMesa==false) { // somente quando o pedido nao e de mesa (At. Id.)
    	        	ChamarActivityRetornarSenhaEnvioPedido();
    	        } else {
    		    	ChamarActivityEnviarPedido();
    	        }
    		}    	
    	}
    }
    
    /**
     * Flattens the order into extras: first the header fields, then each item under keys suffixed
     * 1..n, with n in numProdutosInseridos. For example, three items give produtoId1 to
     * produtoId3. The result arrives under ACTIVITY_ENVIAR_PEDIDO.
     */
    public void ChamarActivityEnviarPedido() {
    	Intent intent = new Intent();
		
    	intent.putExtra("funcao", ACTIVITY_ENVIAR_PEDIDO);	
		intent.putExtra("ip", vIpServidor);
		intent.putExtra("porta", vPortaServidor);
		intent.putExtra("atendenteId", vAtendenteId);
		
		intent.putExtra("numMesa", vNumMesa);
		intent.putExtra("entregarEm", vEntregarEm);
		intent.putExtra("subIdentificacao", vSubIdentificacao);
		
		// Still at its initial value unless the password screen returned one.
		intent.putExtra("senha", vSenha);
		intent.putExtra("lancamentoGuidId", vLancamentoGuidId);
		// Counted before starting, so the first attempt sends 1 and a retry after a failure sends
		// 2.
		vNumTentativasEnvio++;
		intent.putExtra("numTentativasEnvio", vNumTentativasEnvio);
		
		intent.putExtra("softwareAutomacao", vSoftwareAutomacao);
		intent.putExtra("aplicativoComunicacao", vAplicativoComunicacao);
		intent.putExtra("pedirSenhaClienteAtId", vPedirSenhaClienteAtId);
		
		intent.putExtra("numProdutosInseridos", itens.size());
		for(int cont = 0; cont < itens.size(); cont++) {
			intent.putExtra("produtoId" + String.valueOf(cont + 1), itens.get(cont).getProdutoId());
			intent.putExtra("codigo" + String.valueOf(cont + 1), itens.get(cont).getCodigo());
			intent.putExtra("qtd" + String.valueOf(cont + 1), itens.get(cont).getQtd());
			intent.putExtra("obs1Id" + String.valueOf(cont + 1), itens.get(cont).getObs1Id());
			intent.putExtra("descrObs1" + String.valueOf(cont + 1), itens.get(cont).getDescrObs1());
			intent.putExtra("obs2Id" + String.valueOf(cont + 1), itens.get(cont).getObs2Id());
			intent.putExtra("descrObs2" + String.valueOf(cont + 1), itens.get(cont).getDescrObs2());
			intent.putExtra("obs3Id" + String.valueOf(cont + 1), itens.get(cont).getObs3Id());
			intent.putExtra("descrObs3" + String.valueOf(cont + 1), itens.get(cont).getDescrObs3());
			intent.putExtra("obs4Id" + String.valueOf(cont + 1), itens.get(cont).getObs4Id());
			intent.putExtra("descrObs4" + String.valueOf(cont + 1), itens.get(cont).getDescrObs4());
			intent.putExtra("obs5Id" + String.valueOf(cont + 1), itens.get(cont).getObs5Id());
			intent.putExtra("descrObs5" + String.valueOf(cont + 1), itens.get(cont).getDescrObs5());
			intent.putExtra("posicao" + String.valueOf(cont + 1), itens.get(cont).getPosicao());
		}
		
		intent.setClass(this, ServerSocket.class);
		startActivityForResult(intent, ACTIVITY_ENVIAR_PEDIDO);    	
    }
    
    public void BotaoCancelarPedidoClick(View view) {
        CancelarPedido();
    }

    /**
     * An empty order closes without asking; otherwise a dialog asks for confirmation, and
     * answering no restarts the countdown stopped above.
     */
    public void CancelarPedido() {
    	DesabilitarTimer();
    	
		if (itens.size() == 0) {
			vFirstTime = true;
			finish();
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		 
    		alertDialog.setTitle( "Alerta");				
		
		 	alertDialog.setMessage("Deseja realmente cancelar o lançamento deste pedido?");
		
		 	alertDialog.setPositiveButton( "Sim", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		    		vFirstTime = true;
		        	finish();
		        }
		    });

		 	alertDialog.setNegativeButton( "Não", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		    		ReativarTimer();
		        }
		    });
		 
			alertDialog.show();			
		}    	
    }

    /**
     * Stops the countdown while the message is shown and restarts it on OK, so an automatic send
     * does not fire behind the open dialog.
     */
    private void MensagemErro(String vMensagem) {
    	DesabilitarTimer();
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		 
		alertDialog.setTitle( "Erro");	
		alertDialog.setMessage(vMensagem);	
	 	alertDialog.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	ReativarTimer();
	        }
	    });
		 
		alertDialog.show();    	
    }    
    
    @Override
    protected void onActivityResult(int codigo, int resultado, Intent intent) {
        super.onActivityResult(codigo, resultado, intent);
    	
        switch (codigo) {
        case (ACTIVITY_INCLUIR_PRODUTOS_PARA_LANCAMENTO_SEM_CODIGO):
        	// Items come back under keys suffixed 1..numProdutosInseridos; qtd defaults to 1 and
        	// ids default to 0 when absent. The two 0.0 values are passed to ItemPedido for every
        	// item added here.
        	ReativarTimer();
        	
            int vNumProdutosInseridos = intent.getIntExtra("numProdutosInseridos", 0);
            // Kept and passed back to the product screen on the next LancarMaisProdutos call.
            vGrupoId = intent.getIntExtra("grupoId", 0);        
            
            if(vNumProdutosInseridos > 0) {
                for(int cont = 1; cont <= vNumProdutosInseridos; cont++) {
                	int vProdutoId = intent.getIntExtra("produtoId" + String.valueOf(cont), 0);
                	String vCodigo = intent.getStringExtra("codigo" + String.valueOf(cont));
                	String vDescricao = intent.getStringExtra("descricao" + String.valueOf(cont));
                	double vQtd = intent.getDoubleExtra("qtd" + String.valueOf(cont), 1); 
                	int vObs1Id = intent.getIntExtra("obs1Id" + String.valueOf(cont), 0);
                	String vDescrObs1 = intent.getStringExtra("descrObs1" + String.valueOf(cont));
                	int vObs2Id = intent.getIntExtra("obs2Id" + String.valueOf(cont), 0);
                	String vDescrObs2 = intent.getStringExtra("descrObs2" + String.valueOf(cont));
                	int vObs3Id = intent.getIntExtra("obs3Id" + String.valueOf(cont), 0);
                	String vDescrObs3 = intent.getStringExtra("descrObs3" + String.valueOf(cont));
                	int vObs4Id = intent.getIntExtra("obs4Id" + String.valueOf(cont), 0);
                	String vDescrObs4 = intent.getStringExtra("descrObs4" + String.valueOf(cont));
                	int vObs5Id = intent.getIntExtra("obs5Id" + String.valueOf(cont), 0);
                	String vDescrObs5 = intent.getStringExtra("descrObs5" + String.valueOf(cont));
                	int asGrupoId = intent.getIntExtra("grupoId" + String.valueOf(cont), 0);
                	int vPosicao = intent.getIntExtra("posicao" + String.valueOf(cont), 0);
                	         	                    
    	            itens.add(new ItemPedido(vProdutoId, vCodigo, vDescricao, vQtd, 0.0, 0.0, 
    	            		vObs1Id, vDescrObs1, vObs2Id, vDescrObs2, vObs3Id, vDescrObs3, vObs4Id, vDescrObs4,
    	            		vObs5Id, vDescrObs5, asGrupoId, vPosicao));                             
            	}
            	
            	AtualizarRegistrosParaExibicao();
            }
            
            break;
            
        // Same reading as the case above, for the screen that adds products by code.
        case (ACTIVITY_INCLUIR_PRODUTOS_PARA_LANCAMENTO_COM_CODIGO):
        	ReativarTimer();
        	
            vNumProdutosInseridos = intent.getIntExtra("numProdutosInseridos", 0);
            vGrupoId = intent.getIntExtra("grupoId", 0);        
            
            if(vNumProdutosInseridos > 0) {
                for(int cont = 1; cont <= vNumProdutosInseridos; cont++) {
                	int vProdutoId = intent.getIntExtra("produtoId" + String.valueOf(cont), 0);
                	String vCodigo = intent.getStringExtra("codigo" + String.valueOf(cont));
                	String vDescricao = intent.getStringExtra("descricao" + String.valueOf(cont));
                	double vQtd = intent.getDoubleExtra("qtd" + String.valueOf(cont), 1); 
                	int vObs1Id = intent.getIntExtra("obs1Id" + String.valueOf(cont), 0);
                	String vDescrObs1 = intent.getStringExtra("descrObs1" + String.valueOf(cont));
                	int vObs2Id = intent.getIntExtra("obs2Id" + String.valueOf(cont), 0);
                	String vDescrObs2 = intent.getStringExtra("descrObs2" + String.valueOf(cont));
                	int vObs3Id = intent.getIntExtra("obs3Id" + String.valueOf(cont), 0);
                	String vDescrObs3 = intent.getStringExtra("descrObs3" + String.valueOf(cont));
                	int vObs4Id = intent.getIntExtra("obs4Id" + String.valueOf(cont), 0);
                	String vDescrObs4 = intent.getStringExtra("descrObs4" + String.valueOf(cont));
                	int vObs5Id = intent.getIntExtra("obs5Id" + String.valueOf(cont), 0);
                	String vDescrObs5 = intent.getStringExtra("descrObs5" + String.valueOf(cont));
                	int asGrupoId = intent.getIntExtra("grupoId" + String.valueOf(cont), 0);
                	int vPosicao = intent.getIntExtra("posicao" + String.valueOf(cont), 0);
                	         	                    
    	            itens.add(new ItemPedido(vProdutoId, vCodigo, vDescricao, vQtd, 0.0, 0.0, 
    	            		vObs1Id, vDescrObs1, vObs2Id, vDescrObs2, vObs3Id, vDescrObs3, vObs4Id, vDescrObs4,
    	            		vObs5Id, vDescrObs5, asGrupoId, vPosicao));                             
            	}
            	
            	AtualizarRegistrosParaExibicao();
            }
            
            break;
            
             
        case (ACTIVITY_ENVIAR_PEDIDO):
            // Success closes the screen and resets for a new order. Failure releases the send
            // guard and shows the returned message, and the countdown stays stopped until the
            // message is dismissed.
            boolean vSucesso = intent.getBooleanExtra("sucesso", false);
            
            if (vSucesso) {
    			vFirstTime = true;
        		finish();
            } else {
            	vBotaoEnviarPressionado = false;
        		MensagemErro(intent.getStringExtra("mensagem"));
            }
            
        	break;
        	
        case(ACTIVITY_MENU_OPCOES_PARA_ITEM_PEDIDO):
        	boolean vItemAlterado = false;

        	// -1 means no position came back; then nothing changes except that the countdown
        	// restarts.
        	final int vPosition = intent.getIntExtra("position", -1);

        	ReativarTimer();
        	
        	if (vPosition != -1)
        	{
        		// Deletion is confirmed in a dialog; vPosition is final so the listener can remove
        		// that same index later.
        		boolean vExcluir = intent.getBooleanExtra("excluirItemPedido", false);

        		if (vExcluir)
        		{
        			// The countdown restarted above is stopped again while the confirmation is
        			// open.
        			DesabilitarTimer();
        			
        			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        		 
            		alertDialog.setTitle( "Alerta");	        			
        		
        		 	alertDialog.setMessage("Deseja realmente excluir o produto '" + itens.get(vPosition).getDescricao() + 
        		 							"' do pedido?");
        		
        		 	alertDialog.setPositiveButton( "Sim", new DialogInterface.OnClickListener() {
        		        public void onClick(DialogInterface dialog, int which) {
        		    		itens.remove(vPosition);
        		    		AtualizarRegistrosParaExibicao();
        		    		ReativarTimer();
        		        }
        		    });

        		 	alertDialog.setNegativeButton( "Não", new DialogInterface.OnClickListener() {
        		        public void onClick(DialogInterface dialog, int which) {
        		    		ReativarTimer();
        		        }
        		    });
        		 
        			alertDialog.show();
        		}
        		else
        		{
        			// Quantity and notes are applied separately, each only when its flag is set,
        			// and all five note id and text pairs are replaced together.
        			boolean vQtdAlterada = intent.getBooleanExtra("qtdAlterada", false);
        			if (vQtdAlterada)
        			{
        				double vQtd = intent.getDoubleExtra("qtd", 1);
        				itens.get(vPosition).setQtd(vQtd);        			
        				vItemAlterado = true;
        			} 
        			
        			boolean vObsAlterada = intent.getBooleanExtra("obsAlterada", false);
        			if (vObsAlterada)
        			{
        				itens.get(vPosition).setObs1Id(intent.getIntExtra("obs1Id", 0));
        				itens.get(vPosition).setDescrObs1(intent.getStringExtra("descrObs1"));
        				itens.get(vPosition).setObs2Id(intent.getIntExtra("obs2Id", 0));
        				itens.get(vPosition).setDescrObs2(intent.getStringExtra("descrObs2"));
        				itens.get(vPosition).setObs3Id(intent.getIntExtra("obs3Id", 0));
        				itens.get(vPosition).setDescrObs3(intent.getStringExtra("descrObs3"));
        				itens.get(vPosition).setObs4Id(intent.getIntExtra("obs4Id", 0));
        				itens.get(vPosition).setDescrObs4(intent.getStringExtra("descrObs4"));
        				itens.get(vPosition).setObs5Id(intent.getIntExtra("obs5Id", 0));
        				itens.get(vPosition).setDescrObs5(intent.getStringExtra("descrObs5"));
        				vItemAlterado = true;
        			} 
        		}
        	}
        		
        	// Refreshes only when something changed; a deletion refreshes from its own dialog.
        	if (vItemAlterado)
        	{
        		AtualizarRegistrosParaExibicao();
        	}
        	
        	break;

        case ACTIVITY_RETORNAR_SENHA_ENVIO_PEDIDO:
        	boolean vSenhaOk = intent.getBooleanExtra("sucesso", false);
        	if (vSenhaOk) {
        		// The password is kept in a field so ChamarActivityEnviarPedido can send it. When
        		// the password fails, the send guard is released so the order can be sent again.
        		vSenha = intent.getStringExtra("senha");
        		ChamarActivityEnviarPedido();        		
        	} else {
            	vBotaoEnviarPressionado = false;
            	ReativarTimer();        		
        	}
        	break;
        	
        }    	
    
    }
    
    /**
     * Opens the item options screen with the tapped row's values and its position, which comes
     * back as position under ACTIVITY_MENU_OPCOES_PARA_ITEM_PEDIDO. Like adding products, this is
     * refused once any send attempt exists.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
    	if (vNumTentativasEnvio >= 1) {
    		MensagemErro("Já houve uma tentativa anterior de enviar o pedido na qual ocorreu um erro. Devido a esse erro, somente é possível tentar enviar novamente o pedido, ou então cancelar o mesmo!");
    	} else {
    		DesabilitarTimer();

        	Intent intent = new Intent();
	    	
    		intent.putExtra("position", position);
    		intent.putExtra("grupoId", itens.get(position).getGrupoId());
    		intent.putExtra("descricao", itens.get(position).getDescricao());
    		intent.putExtra("qtd", itens.get(position).getQtd());
    		intent.putExtra("obs1Id", itens.get(position).getObs1Id());
    		intent.putExtra("descrObs1", itens.get(position).getDescrObs1());
    		intent.putExtra("obs2Id", itens.get(position).getObs2Id());
    		intent.putExtra("descrObs2", itens.get(position).getDescrObs2());
    		intent.putExtra("obs3Id", itens.get(position).getObs3Id());
    		intent.putExtra("descrObs3", itens.get(position).getDescrObs3());
    		intent.putExtra("obs4Id", itens.get(position).getObs4Id());
    		intent.putExtra("descrObs4", itens.get(position).getDescrObs4());
    		intent.putExtra("obs5Id", itens.get(position).getObs5Id());
    		intent.putExtra("descrObs5", itens.get(position).getDescrObs5());
    		intent.putExtra("tamTelaX", vTamTelaX);
    		intent.putExtra("softwareAutomacao", vSoftwareAutomacao);
    		
        	intent.setClass(this, MenuOpcoesParaItemPedido.class);
    		startActivityForResult(intent, ACTIVITY_MENU_OPCOES_PARA_ITEM_PEDIDO);      	
    	}
    }

    /**
     * Resets the counter and drops any queued tick; with a null handler, only the counter is
     * reset.
     */
    void DesabilitarTimer() {
    	vNumSegundos = 0;
		if (mHandler != null) {
			mHandler.removeCallbacks(mUpdateStatusTask);
		}
    }

    /**
     * Restarts the countdown from zero, with the first tick one second away. Removing first keeps
     * a single tick queued even when called twice in a row.
     */
    void ReativarTimer() {
    	vNumSegundos = 0;
		if (mHandler != null) {
			mHandler.removeCallbacks(mUpdateStatusTask);
			mHandler.postDelayed(mUpdateStatusTask, 1000);
		}    	
    }

}
