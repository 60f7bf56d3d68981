/*
 * Lets the user pick products from one product group in the local SQLite database and collects
 * them into an order that is returned to the calling activity. After the intent extras are read in
 * onCreate, the screen either opens a group picker or lists the group's products; a tap in the
 * list selects a product, and child screens set its quantity, its observations and its table
 * position, reporting back through onActivityResult. Each product that is added becomes a numbered
 * set of extras on the static intentResposta. The static fields keep the group, the count and the
 * collected items across new instances of the screen until LancarProdutosPedido returns the result
 * and sets vFirstTime back to true.
 */
package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * The activity registers itself as the list's click listener, so a tap on a row ends in
 * onItemClick, which reads the product from the cursor row under the tap.
 */
public class IncluirProdutosParaLancamentoSemCodigo extends Activity implements AdapterView.OnItemClickListener {
    /**
     * These request codes are passed to startActivityForResult, and onActivityResult switches on
     * them to tell which child screen is answering.
     */
    private static final int ACTIVITY_SELECIONAR_GRUPO_PARA_LANCAMENTO_SEM_CODIGO=1;
    private static final int ACTIVITY_DEFINIR_QTD_PRODUTO=2;
    private static final int ACTIVITY_DEFINIR_OBS_PRODUTO_SEM_CODIGO=3;
    private static final int ACTIVITY_RETORNAR_POSICAO_MESA=4;

    /**
     * This field is static, so products added by an earlier instance of the screen (for example
     * one recreated by the system) stay in the result. It is replaced only in onCreate while
     * vFirstTime is true.
     */
    static Intent intentResposta=null;
    /**
     * The flag is true until the first onCreate finishes and goes back to true only when
     * LancarProdutosPedido returns the order, so one order session can span several instances.
     */
    private static boolean vFirstTime = true;
    /**
     * The count is also the numeric suffix of the per-product extra keys; the first product added
     * uses suffix 1.
     */
    private static int vNumProdutosInseridos = 0;
    /**
     * The group id is static and taken from the intent only on the first creation, so a recreated
     * instance keeps the group that was chosen later in the picker.
     */
    private static int vGrupoId = 0;
    private boolean vPedidoIsMesa = true;
    private int vNumMesa = 0;
    private int vSoftwareAutomacao=1;
    private int vTamTelaX=0;
    private int vOrdemProdutos=1;
    private int vOrdemGrupos=2;
    private int vNumColunasGrupos=1;
    private int vUsarSubIdentificacao=0;
    /**
     * A value of 0 means no product is selected. AtualizarLabelsProdutoSelecionado,
     * AdicionarProduto, BotaoGruposClick and onItemClick all branch on it.
     */
    private int vProdutoId = 0;
    private String vCodigo = "";
    private String vDescricao = "";
    /**
     * The quantity is a double so that fractional amounts from the quantity screen are kept. It
     * goes back to 1 whenever the selection is cleared.
     */
    private double vQtd = 1;
    private int vObs1Id = 0;
    private String vDescrObs1 = "";
    private int vObs2Id = 0;
    private String vDescrObs2 = "";
    private int vObs3Id = 0;
    private String vDescrObs3 = "";
    private int vObs4Id = 0;
    private String vDescrObs4 = "";
    private int vObs5Id = 0;
    private String vDescrObs5 = "";
    private boolean vCodBarrasBalancaPorPeso=false;
    private int vNumDigitosCodProdBalanca=5;
    private int vUsarPosicaoMesas=0;
    private int vPosicaoMesa=0;
    /**
     * -1 means there is no fixed position, so each add asks for one through the position screen
     * when positions are in use.
     */
    private int vPosicaoMesaFixa=-1;
    private int vUsarCameraLeitorCodBarrasProdutos=0;
    /**
     * 0 hides the status banner. Mode 1 shows green for a new order and mode 2 shows green for an
     * existing one; otherwise the status is shown as a warning.
     */
    private int vChecarStatusPedido = 0;
    private long vStatusPedido=-1;

    SQLiteDatabase myDB = null;
    Cursor tabProdutos = null;
    ListAdapter adapter = null;

    private TextView labelNumMesa;
    private TextView labelDescrProduto;
    private TextView labelObsProduto;
    private TextView textViewStatusPedido = null;
    private Button botaoAdicionarProduto;
    private Button botaoObsProduto;
    private Button botaoQtdProduto;
    private Button botaoGrupos;
    private Button botaoPedido;
    
    private ListView listView;
    
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // On the first creation only, a fresh result intent and count are made, so anything left
        // from an earlier order is discarded.
        if (vFirstTime)
        {
        	intentResposta=new Intent();
        	
        	vNumProdutosInseridos = 0;
        }
        
        Intent i = getIntent();
        vPedidoIsMesa = i.getBooleanExtra("pedidoIsMesa", true);
        vNumMesa = i.getIntExtra("numMesa", 0);
        if(vFirstTime) vGrupoId = i.getIntExtra("grupoId", 0);
        vSoftwareAutomacao = i.getIntExtra("softwareAutomacao",0);
        vTamTelaX=i.getIntExtra("tamTelaX",0);
        vOrdemProdutos=i.getIntExtra("ordemProdutos",1);
        vOrdemGrupos=i.getIntExtra("ordemGrupos",2);
        vCodBarrasBalancaPorPeso=i.getBooleanExtra("codBarrasBalancaPorPeso",false);
        vNumDigitosCodProdBalanca=i.getIntExtra("numDigitosCodProdBalanca",5);
        vUsarPosicaoMesas=i.getIntExtra("usarPosicaoMesas",0);
        vPosicaoMesaFixa=i.getIntExtra("posicaoMesaFixa",-1);
        vNumColunasGrupos=i.getIntExtra("numColunasGrupos",1);
        vUsarSubIdentificacao=i.getIntExtra("usarSubIdentificacao",0);
        vUsarCameraLeitorCodBarrasProdutos=i.getIntExtra("usarCameraLeitorCodBarrasProdutos",0);
        vChecarStatusPedido=i.getIntExtra("checarStatusPedido",0);
        // With the default of 0, a missing extra shows the banner as "Novo pedido".
        vStatusPedido=i.getLongExtra("statusPedido",0);
        
        setContentView(R.layout.incluirprodutosparalancamentosemcodigo);
        
        myDB = openOrCreateDatabase("DBSagresAndroid",MODE_PRIVATE, null);
    	
        textViewStatusPedido = (TextView) findViewById(R.id.TextViewStatusPedido);
        // Status -1 is an error, 0 is a new order, 1 is an existing order, and any other value is
        // shown in red as receiving. For example, mode 2 with status 0 shows "Novo pedido" in red
        // on yellow, because mode 2 expects an existing order.
        if(vChecarStatusPedido!=0) {
        	textViewStatusPedido.setVisibility(View.VISIBLE);
        	if(vStatusPedido==-1) {
            	textViewStatusPedido.setText("Erro ao retornar status do pedido");
            	textViewStatusPedido.setBackgroundColor(Color.parseColor("#FF770000")); //vermelhoescuro
        	}
        	else if(vStatusPedido==0) {
        		textViewStatusPedido.setText("Novo pedido");
        		if(vChecarStatusPedido==1) {
                	textViewStatusPedido.setBackgroundColor(Color.parseColor("#FF007700")); //verdeescuro
        		}
            	else {
            		textViewStatusPedido.setTextColor(Color.parseColor("#FFFF0000")); //vermelhoclaro
                	textViewStatusPedido.setBackgroundColor(Color.parseColor("#FFFFFF00")); //amarelo
            	}
        	}
        	else if(vStatusPedido==1){
        		textViewStatusPedido.setText("Pedido Já Existe");
        		if(vChecarStatusPedido==2) {
                	textViewStatusPedido.setBackgroundColor(Color.parseColor("#FF007700")); //verdeescuro
                }
            	else {
            		textViewStatusPedido.setTextColor(Color.parseColor("#FFFF0000")); //vermelhoclaro
                	textViewStatusPedido.setBackgroundColor(Color.parseColor("#FFFFFF00")); //amarelo
            	}
        	}
        	else {
        		textViewStatusPedido.setTextColor(Color.parseColor("#FFFFFF00")); //amarelo
            	textViewStatusPedido.setBackgroundColor(Color.parseColor("#FFFF0000")); //vermelho
            	textViewStatusPedido.setText("Pedido Em Estado de Recebimento");
        	}
        	textViewStatusPedido.setVisibility(View.VISIBLE);
        }
        
        labelNumMesa = (TextView) findViewById(R.id.TextViewNumMesa);
        if(vPedidoIsMesa) {
        	String vStrMesa="Mesa Nº "+String.valueOf(vNumMesa);
        	// The position is added to the table label only when positions are used and a fixed
        	// one was given. For example, table 7 at fixed position 2 shows "Mesa Nº 7 (pos.2)".
        	if(vUsarPosicaoMesas!=0 && vPosicaoMesaFixa!=-1) vStrMesa+=" (pos."+String.valueOf(vPosicaoMesaFixa)+")";
        	labelNumMesa.setText(vStrMesa);
        }
        else labelNumMesa.setText("At.Id. Nº "+String.valueOf(vNumMesa));

        labelDescrProduto = (TextView) findViewById(R.id.TextViewDescrProduto);
        labelDescrProduto.setText("");
        labelObsProduto = (TextView) findViewById(R.id.TextViewObsProduto);
        labelObsProduto.setText("");
        
        botaoAdicionarProduto= (Button) findViewById(R.id.BotaoAdicionarProduto);
        botaoObsProduto= (Button) findViewById(R.id.BotaoObsProduto);
        botaoQtdProduto= (Button) findViewById(R.id.BotaoQtdProduto);
        botaoGrupos= (Button) findViewById(R.id.BotaoGrupos);
        botaoPedido= (Button) findViewById(R.id.BotaoPedido);
        
        // Add, observations and quantity stay disabled until a product is selected, and
        // AtualizarLabelsProdutoSelecionado turns them on or off afterwards.
        botaoAdicionarProduto.setEnabled(false);
        botaoObsProduto.setEnabled(false);
        botaoQtdProduto.setEnabled(false);

        // Sizes 1 to 4 raise the font and the vertical padding step by step. Any other positive
        // value keeps 14 and no padding, and 0 leaves the layout as it is. For example, size 3
        // gives text 22 and 3 mm of padding above and below each button.
        if(vTamTelaX>0) {
        	float vTamFonte=14;
        	float vPad=0;
        	
        	switch(vTamTelaX) {
        	case 1:
        		vTamFonte=16;
        		vPad=1;
        		break;
        	case 2:
        		vTamFonte=18;
        		vPad=2;
        		break;
        	case 3:
        		vTamFonte=22;
        		vPad=3;
        		break;
        	case 4:
        		vTamFonte=26;
        		vPad=4;
        		break;
        	}
        	
        	Resources r = getResources();
        	// The padding is given in millimetres and turned into pixels for this screen's
        	// density, then cast to int for setPadding.
        	float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, vPad,r.getDisplayMetrics());
        	// The first button's current left padding is reused as the left and right padding of
        	// every button, so only the vertical padding changes.
        	int asX = botaoAdicionarProduto.getPaddingLeft();
        	
        	labelNumMesa.setTextSize(vTamFonte-1);
        	labelDescrProduto.setTextSize(vTamFonte);
        	labelObsProduto.setTextSize(vTamFonte-1);
        	
        	botaoAdicionarProduto.setTextSize(vTamFonte);
            botaoAdicionarProduto.setPadding(asX,(int) px,asX,(int) px);
            botaoObsProduto.setTextSize(vTamFonte);
            botaoObsProduto.setPadding(asX,(int) px,asX,(int) px);
            botaoQtdProduto.setTextSize(vTamFonte);
            botaoQtdProduto.setPadding(asX,(int) px,asX,(int) px);
            botaoGrupos.setTextSize(vTamFonte);
            botaoGrupos.setPadding(asX,(int) px,asX,(int) px);
            botaoPedido.setTextSize(vTamFonte);
            botaoPedido.setPadding(asX,(int) px,asX,(int) px);
        }
        
        listView = (ListView) findViewById(R.id.ListViewIncluirProdutosParaLancamentoSemCodigo);
        listView.setOnItemClickListener(this);        
           	
        // Without a group, the picker opens first and the list is filled when it answers. With a
        // group, the products are listed straight away.
        if(vGrupoId == 0) SelecionarGrupoParaLancamento();
        else AtualizarRegistrosParaExibicao();
        
        vFirstTime=false;
    }
    
    @Override
    public void onBackPressed()
    {
        // Back does the same as the order button: it returns the collected products instead of
        // cancelling the screen.
        LancarProdutosPedido();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        myDB.close();
    }
    
    /**
     * With no product selected, this resets every selection field to its default and clears the
     * labels. Otherwise it shows the quantity and the description, writing whole quantities
     * without decimals: 2.0 shows "2 Pizza" and 0.5 shows "0.5 Pizza".
     */
    public void AtualizarLabelsProdutoSelecionado() {
    	if(vProdutoId == 0) {
            vCodigo = "";
            vDescricao = "";
            vQtd = 1;
            vObs1Id = 0;
            vDescrObs1 = "";
            vObs2Id = 0;
            vDescrObs2 = "";
            vObs3Id = 0;
            vDescrObs3 = "";
            vObs4Id = 0;
            vDescrObs4 = "";
            vObs5Id = 0;
            vDescrObs5 = "";
            
	        botaoAdicionarProduto.setEnabled(false);
            botaoObsProduto.setEnabled(false);
            botaoQtdProduto.setEnabled(false);
            
	        labelDescrProduto.setText("");
	        labelObsProduto.setText("");
    	}
    	else {
    		if(vQtd==(int)vQtd) labelDescrProduto.setText(String.valueOf((int)vQtd)+" "+vDescricao);
    		else labelDescrProduto.setText(String.valueOf(vQtd)+" "+vDescricao);
    		
    		String vStr="";
    		
    		// Only the observations from 2 to 5 get a ";" before them, so if observation 1 is
    		// empty and observation 2 is "X", the text starts with ";X".
    		if (!vDescrObs1.equalsIgnoreCase("")) vStr= vStr+vDescrObs1;
    		if (!vDescrObs2.equalsIgnoreCase("")) vStr= vStr+";"+vDescrObs2;
    		if (!vDescrObs3.equalsIgnoreCase("")) vStr= vStr+";"+vDescrObs3;
    		if (!vDescrObs4.equalsIgnoreCase("")) vStr= vStr+";"+vDescrObs4;
    		if (!vDescrObs5.equalsIgnoreCase("")) vStr= vStr+";"+vDescrObs5;

    		labelObsProduto.setText(vStr);    
    		
    		botaoAdicionarProduto.setEnabled(true);
    		botaoObsProduto.setEnabled(true);
    		botaoQtdProduto.setEnabled(true);
    	}
    }
    
    public void BotaoAdicionarProdutoClick(View v) {
    	AdicionarProduto(false);
    }
    
    // Returns false when the position has to be asked for; the product is then added from onActivityResult.
    public boolean RetornarPosicaoMesa() {
    	boolean vRetorno=true;
    	
    	vPosicaoMesa=0;
    	
    	// Positions apply only to table orders with positions turned on. Otherwise vPosicaoMesa
    	// stays 0 and the product is added at once.
    	if(vUsarPosicaoMesas!=0 && vPedidoIsMesa) {
    		if(vPosicaoMesaFixa!=-1) vPosicaoMesa=vPosicaoMesaFixa;
    		else {
    			vRetorno=false;
    			
    			Intent i = new Intent();
    			i.putExtra("tamTelaX",vTamTelaX);
    			// Mode 2 makes the position required and mode 1 makes it optional;
    			// onActivityResult uses the same modes when the answer has no position.
    			i.putExtra("obrigatorio",vUsarPosicaoMesas==2?true:false);
        		i.setClass(this, RetornarPosicaoMesa.class);
            	startActivityForResult(i,ACTIVITY_RETORNAR_POSICAO_MESA); 
    		}
    	}
    	
    	return vRetorno;
    }
    
    /**
     * When called with true, the position lookup is skipped because onActivityResult has already
     * set vPosicaoMesa. When called with false, the position is resolved here first, and adding
     * may wait for the position screen.
     */
    public void AdicionarProduto(boolean vChamadaPorIntent) {
    	if(vProdutoId != 0) {
    		if(!vChamadaPorIntent) vChamadaPorIntent=RetornarPosicaoMesa();
    		
    		if(vChamadaPorIntent) {
	    		vNumProdutosInseridos++;
	    		// Every field gets a key ending in the running count, so the third product is
	    		// stored as "produtoId3", "qtd3", "posicao3" and so on. The caller can read them
	    		// back using numProdutosInseridos.
	    		intentResposta.putExtra("produtoId" + String.valueOf(vNumProdutosInseridos), vProdutoId);
	    		intentResposta.putExtra("codigo" + String.valueOf(vNumProdutosInseridos), vCodigo);
	    		intentResposta.putExtra("descricao" + String.valueOf(vNumProdutosInseridos), vDescricao);
	    		intentResposta.putExtra("qtd" + String.valueOf(vNumProdutosInseridos), vQtd);
	    		intentResposta.putExtra("obs1Id" + String.valueOf(vNumProdutosInseridos), vObs1Id);
	    		intentResposta.putExtra("descrObs1" + String.valueOf(vNumProdutosInseridos), vDescrObs1);
	    		intentResposta.putExtra("obs2Id" + String.valueOf(vNumProdutosInseridos), vObs2Id);
	    		intentResposta.putExtra("descrObs2" + String.valueOf(vNumProdutosInseridos), vDescrObs2);
	    		intentResposta.putExtra("obs3Id" + String.valueOf(vNumProdutosInseridos), vObs3Id);
	    		intentResposta.putExtra("descrObs3" + String.valueOf(vNumProdutosInseridos), vDescrObs3);
	    		intentResposta.putExtra("obs4Id" + String.valueOf(vNumProdutosInseridos), vObs4Id);
	    		intentResposta.putExtra("descrObs4" + String.valueOf(vNumProdutosInseridos), vDescrObs4);
	    		intentResposta.putExtra("obs5Id" + String.valueOf(vNumProdutosInseridos), vObs5Id);
	    		intentResposta.putExtra("descrObs5" + String.valueOf(vNumProdutosInseridos), vDescrObs5);
	    		intentResposta.putExtra("grupoId" + String.valueOf(vNumProdutosInseridos), vGrupoId);
	    		intentResposta.putExtra("posicao" + String.valueOf(vNumProdutosInseridos), vPosicaoMesa);
	    		
	    		// The selection is cleared after the add, which resets the quantity to 1 and the
	    		// observations to empty for the next product.
	    		vProdutoId=0;
	    		
	    		AtualizarLabelsProdutoSelecionado();
    		}
    	}
    	else {
    		AlertDialog.Builder alertDialog;
    		alertDialog = new AlertDialog.Builder(this);
    		alertDialog.setTitle("Alerta");
    		alertDialog.setMessage("Nenhum produto selecionado!");
    		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    			}});
    		alertDialog.show();
    	}
    }
    
    public void BotaoObsProdutoClick(View v) {
    	ObservacoesProduto();
    }
    
    /**
     * The current description, quantity and observations are sent so the observations screen can
     * show them filled in. Its answer replaces all five observations in onActivityResult.
     */
    public void ObservacoesProduto() {
    	Intent i = new Intent();
    	
    	i.putExtra("grupoId", vGrupoId);
    	i.putExtra("descricao", vDescricao);
    	i.putExtra("qtd", vQtd);
    	i.putExtra("obs1Id", vObs1Id);
    	i.putExtra("descrObs1", vDescrObs1);
    	i.putExtra("obs2Id", vObs2Id);
    	i.putExtra("descrObs2", vDescrObs2);
    	i.putExtra("obs3Id", vObs3Id);
    	i.putExtra("descrObs3", vDescrObs3);
    	i.putExtra("obs4Id", vObs4Id);
    	i.putExtra("descrObs4", vDescrObs4);
    	i.putExtra("obs5Id", vObs5Id);
    	i.putExtra("descrObs5", vDescrObs5);
    	i.putExtra("softwareAutomacao", vSoftwareAutomacao);
    	i.putExtra("tamTelaX",vTamTelaX);
    	
        i.setClass(this, DefinirObsProdutoSemCodigo.class);   
        
        startActivityForResult(i,ACTIVITY_DEFINIR_OBS_PRODUTO_SEM_CODIGO);
    }
    
    public void BotaoQtdProdutoClick(View v) {
    	DefinirQtdProduto();
    }
    
    public void DefinirQtdProduto() {
    	Intent i = new Intent();
    	i.putExtra("qtd",vQtd);
    	i.putExtra("tamTelaX",vTamTelaX);
    	i.setClass(this, DefinirQtdProduto.class);
    	startActivityForResult(i,ACTIVITY_DEFINIR_QTD_PRODUTO);
    }
    
    public void BotaoGruposClick(View v) {
    	// With a product selected, going to the groups asks for confirmation first, because the
    	// selection and its settings would be thrown away.
    	if(vProdutoId == 0) SelecionarGrupoParaLancamento();
    	else {
    		AlertDialog.Builder alertDialog;
    		alertDialog = new AlertDialog.Builder(this);
    		alertDialog.setTitle("Alerta");
    		alertDialog.setMessage("Se você acessar a tela de grupos, o produto '"+vDescricao+"' não será adicionado ao pedido. Deseja realmente ir para a tela de grupos?");
	           alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int which) {
	            	  vProdutoId=0;
	            	  AtualizarLabelsProdutoSelecionado();
	            	  SelecionarGrupoParaLancamento();
	       
	              }});
	           alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int which) {
	       
	              }});
	           alertDialog.show();   		
    	}
    }
    
    public void SelecionarGrupoParaLancamento() {
    	// More than one group column opens the grid version of the group picker; otherwise the
    	// list version opens.
    	boolean vComGridView=vNumColunasGrupos>1;
    	
    	Intent i = new Intent();
    	i.putExtra("ordemGrupos",vOrdemGrupos);
    	i.putExtra("checarStatusPedido", vChecarStatusPedido);
    	i.putExtra("statusPedido",vStatusPedido);
    	
    	if(vComGridView) i.setClass(this, SelecionarGrupoParaLancamentoSemCodigoGridView.class);
    	else i.setClass(this, SelecionarGrupoParaLancamentoSemCodigo.class);

    	startActivityForResult(i,ACTIVITY_SELECIONAR_GRUPO_PARA_LANCAMENTO_SEM_CODIGO);
    }
    
    public void BotaoPedidoClick(View v) {
    	LancarProdutosPedido();
    }
    
    /**
     * A product still selected is added automatically before the result is returned. If that needs
     * the position picker, the screen stays open: the picker's answer adds the product, and the
     * order is returned on the next Pedido.
     */
    public void LancarProdutosPedido() {
    	if(vProdutoId != 0) AdicionarProduto(false);
    	// A nonzero id here means the position screen is still open, so nothing is returned yet.
    	if(vProdutoId != 0) return;
    	
    	intentResposta.putExtra("numProdutosInseridos", vNumProdutosInseridos);
    	intentResposta.putExtra("grupoId",vGrupoId);
    	
    	// The result code is 1 on every return, and the receiving side reads numProdutosInseridos
    	// to know how many numbered product entries there are.
    	setResult(1, intentResposta);
    	// Setting the flag back means the next launch starts a new result intent and count and
    	// reads its group from the intent again.
    	vFirstTime=true;
    	finish();
    }
    
    private void AtualizarRegistrosParaExibicao()
    {
    	String vStrOrdem=" order by descricao";
    	
    	// 1 or any value not listed sorts by description, 2 by code, 3 by sequence then
    	// description, and 4 by product id.
    	switch(vOrdemProdutos) {
    	case 2:
    		vStrOrdem=" order by codigo";
    		break;
    	case 3:
    		vStrOrdem=" order by sequencial,descricao";
    		break;
    	case 4:
    		vStrOrdem=" order by produtoId";
    	}
    	
    	// The cursor of the group shown before is released.
    	if(tabProdutos!=null) {
    		stopManagingCursor(tabProdutos);
    		tabProdutos.close();
    	}
    	// The product id is renamed _id because the cursor adapter needs a column with that name,
    	// and the code is selected so onItemClick can read it. The localized collation applies
    	// only to the last ordering term.
    	tabProdutos=myDB.rawQuery("SELECT produtoId as _id, codigo, descricao FROM Produtos where GrupoId="+String.valueOf(vGrupoId)+vStrOrdem+" COLLATE LOCALIZED",null);
        startManagingCursor(tabProdutos);
        
        // Only the description appears in each row; the id and the code stay in the cursor for
        // onItemClick.
        adapter=new SimpleCursorAdapter(this,android.R.layout.simple_list_item_1,tabProdutos,new String[]{"descricao"},new int[]{android.R.id.text1});

        listView.setAdapter(adapter);
    }
    
    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
    	boolean vContinua=true;
    	
    	if(vProdutoId != 0) {
    		// A selected product that still has quantity 1 and blank observations is replaced
    		// without asking. A changed quantity or any non-blank observation (for example
    		// quantity 2) brings up the confirmation dialog.
    		if(vQtd != 1 || !vDescrObs1.trim().equalsIgnoreCase("") || !vDescrObs2.trim().equalsIgnoreCase("") || !vDescrObs3.trim().equalsIgnoreCase("") || !vDescrObs4.trim().equalsIgnoreCase("") || !vDescrObs5.trim().equalsIgnoreCase("")) {
    			// The change waits for the dialog, so the code below must not also replace the
    			// product right now.
    			vContinua=false;
	    		
    			AlertDialog.Builder alertDialog;
	    		alertDialog = new AlertDialog.Builder(this);
	    		alertDialog.setTitle("Alerta");
	    		alertDialog.setMessage("Você selecionou um outro produto sem antes adicionar o produto '"+vDescricao+"' ao pedido. Se você continuar, o produto não ser\ufffd adicionado ao pedido. Deseja continuar?");
		           alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int which) {
		            	  // The quantity and observations are discarded with the product.
		            	  vProdutoId=0;
		            	  AtualizarLabelsProdutoSelecionado();
		            	  // The dialog callback reads the row again from the position captured
		            	  // when the tap happened, because the answer arrives after onItemClick
		            	  // has already returned.
		            	  Cursor c = (Cursor)adapterView.getItemAtPosition(position);
		            	  vProdutoId=c.getInt(c.getColumnIndexOrThrow("_id"));
		            	  vCodigo=c.getString(c.getColumnIndexOrThrow("codigo"));
		            	  vDescricao=c.getString(c.getColumnIndexOrThrow("descricao"));
		            	  AtualizarLabelsProdutoSelecionado();
		              }});
		           alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int which) {
		       
		              }});
		           alertDialog.show();   		
	    	}
    	}
    	
    	if(vContinua) {
    		Cursor c = (Cursor)adapterView.getItemAtPosition(position);
    		vProdutoId=c.getInt(c.getColumnIndexOrThrow("_id"));
    		vCodigo=c.getString(c.getColumnIndexOrThrow("codigo"));
    		vDescricao=c.getString(c.getColumnIndexOrThrow("descricao"));
    		
    		AtualizarLabelsProdutoSelecionado();
    	}
    }
    
	@SuppressWarnings("deprecation")
	@Override
    protected void onActivityResult(int vReqCode, int vResCode, Intent i)
    {
    	super.onActivityResult(vReqCode,vResCode,i);
    	
    	double asQtd;
    	int asGrupoId;
    	
    	switch (vReqCode)
    	{
    	case ACTIVITY_SELECIONAR_GRUPO_PARA_LANCAMENTO_SEM_CODIGO:
    		// -1 means the picker sent no group, so the current group and its list are kept.
    		asGrupoId=i.getIntExtra("grupoId", -1);
    		if(asGrupoId != -1){ vGrupoId=asGrupoId; AtualizarRegistrosParaExibicao(); }
    		break;
    	case ACTIVITY_DEFINIR_QTD_PRODUTO:
    		asQtd=i.getDoubleExtra("qtd",0);
    		// Quantities under 0.001, including the default 0 when the extra is missing, are
    		// ignored, and the old quantity stays.
    		if (asQtd>=.001) {vQtd = asQtd; AtualizarLabelsProdutoSelecionado();}
    		break;
    	case ACTIVITY_DEFINIR_OBS_PRODUTO_SEM_CODIGO:
    		// All five observations are overwritten with what the observations screen sent back,
    		// including those it left empty.
    		vObs1Id = i.getIntExtra("obs1Id", 0);
        	vDescrObs1 = i.getStringExtra("descrObs1");
        	vObs2Id = i.getIntExtra("obs2Id", 0);
        	vDescrObs2 = i.getStringExtra("descrObs2");
        	vObs3Id = i.getIntExtra("obs3Id", 0);
        	vDescrObs3 = i.getStringExtra("descrObs3");
        	vObs4Id = i.getIntExtra("obs4Id", 0);
        	vDescrObs4 = i.getStringExtra("descrObs4");
        	vObs5Id = i.getIntExtra("obs5Id", 0);
        	vDescrObs5 = i.getStringExtra("descrObs5");
        	
        	AtualizarLabelsProdutoSelecionado();
        	break;
    	case ACTIVITY_RETORNAR_POSICAO_MESA:
        	// A position of -1 means none was chosen. In optional mode 1 the product is still
        	// added, at position 0. In required mode 2 it stays selected and is not added.
        	int asPosicaoMesa=i.getIntExtra("posicaoMesa",-1);
        	if(asPosicaoMesa!=-1) {
        		vPosicaoMesa=asPosicaoMesa;
        		AdicionarProduto(true);
        	}
        	else if(vUsarPosicaoMesas==1) {
        		vPosicaoMesa=0;
        		AdicionarProduto(true);
        	}
    		break;
    	}
    }
}
