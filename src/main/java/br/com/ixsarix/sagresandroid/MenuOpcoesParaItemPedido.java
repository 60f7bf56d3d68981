/*
 * Lets the user change one order item's quantity, observations or deletion and reports the outcome
 * back to the activity that started it. onCreate copies the item from the launching Intent into
 * public fields and optionally scales fonts and padding. The plus and minus buttons step vQtd
 * through a fixed ladder, the observations button round-trips through DefinirObsProdutoSemCodigo,
 * and every exit path goes through Sair. Sair returns result code 1 with the position and three
 * flags, adding quantity or observation extras only when their flag is set, so the caller must
 * read the flags before those extras.
 */
package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

// Esta Activity (classe) define o menu de opções de um item do pedido (quantidade, observações e exclusão),
// donde se pode abrir a Activity de observações (DefinirObsProdutoSemCodigo)
public class MenuOpcoesParaItemPedido extends Activity {
	
	private TextView labelDescrProduto;
	private TextView labelObsProduto;
	private Button botaoSair;
	private Button botaoQtdMais;
	private Button botaoQtdMenos;	
	private Button botaoObservacoes;
	private Button botaoExcluir;
	
	/**
	 * Row index of the item in the caller's list, echoed back unchanged so the caller knows which
	 * item the result is for.
	 */
	public int vPosition = 0;
	public int vGrupoId = 0;
	public String vDescricao = "";
	public double vQtd = 0;
	public int vObs1Id = 0;
	public int vObs2Id = 0;
	public int vObs3Id = 0;
	public int vObs4Id = 0;
	public int vObs5Id = 0;
	public String vDescrObs1 = "";
	public String vDescrObs2 = "";
	public String vDescrObs3 = "";
	public String vDescrObs4 = "";
	public String vDescrObs5 = "";
	/**
	 * Flags returned by Sair; each starts false and is set only by delete, a quantity button or a
	 * returned observation screen.
	 */
	public boolean vExcluirItemPedido = false;
	public boolean vQtdAlterada = false;
	public boolean vObsAlterada = false;
	/**
	 * Screen size class read from the Intent; 0 keeps the layout's own sizes.
	 */
	private int vTamTelaX = 0;
	/**
	 * Read from the launching Intent, defaulting to 1, and only forwarded to the observations
	 * screen.
	 */
	private int vSoftwareAutomacao = 1;
	
	private static final int ACTIVITY_DEFINIR_OBS_PRODUTO_SEM_CODIGO = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	  	Intent intent = getIntent();
	  	vPosition = intent.getIntExtra("position", 0);
	  	vGrupoId = intent.getIntExtra("grupoId", 0);
	  	// Each descrObs extra must be present: getStringExtra gives null for a missing one, and
	  	// AtualizarLabelObservacao calls a method on every description.
	  	vDescricao =  intent.getStringExtra("descricao");
	  	vQtd = intent.getDoubleExtra("qtd", 0);
	  	vObs1Id = intent.getIntExtra("obs1Id", 0);
	  	vDescrObs1 = intent.getStringExtra("descrObs1");
	  	vObs2Id = intent.getIntExtra("obs2Id", 0);
	  	vDescrObs2 = intent.getStringExtra("descrObs2");
	  	vObs3Id = intent.getIntExtra("obs3Id", 0);	  	
	  	vDescrObs3 = intent.getStringExtra("descrObs3");
	  	vObs4Id = intent.getIntExtra("obs4Id", 0);
	  	vDescrObs4 = intent.getStringExtra("descrObs4");
	  	vObs5Id = intent.getIntExtra("obs5Id", 0);
	  	vDescrObs5 = intent.getStringExtra("descrObs5");
	  	
	  	vTamTelaX = intent.getIntExtra("tamTelaX", 0);
	  	vSoftwareAutomacao = intent.getIntExtra("softwareAutomacao", 1);
	  	
	  	setContentView(R.layout.menuopcoesparaitempedido);
        
	    labelDescrProduto = (TextView)findViewById(R.id.TextViewDescrProduto);
	    AtualizarLabelDescrProduto();
	    
	    labelObsProduto = (TextView)findViewById(R.id.TextViewObsProduto);
	    labelObsProduto.setText("");
	    AtualizarLabelObservacao();
	    
	    // Values 1 to 4 map to a font size in sp and a vertical padding in millimetres; for
	    // example, 3 gives 22 sp and 3 mm. Any other positive value keeps 14 sp and 0 mm. The
	    // button fields are looked up only inside this block.
	    if (vTamTelaX > 0) {		
			float vTamFonte = 14;			
			float vPad = 0;
			
			switch (vTamTelaX) {
				case 1: vTamFonte = 16; vPad = 1; break;
				case 2: vTamFonte = 18; vPad = 2; break;
				case 3: vTamFonte = 22; vPad = 3; break;
				case 4: vTamFonte = 26; vPad = 4; break;
			}
			//----------------------------------------------------------------
			
			botaoSair = (Button)findViewById(R.id.botaoSair);
			
			botaoQtdMais = (Button)findViewById(R.id.botaoQtdMais);
			botaoQtdMenos = (Button)findViewById(R.id.botaoQtdMenos);
			
			botaoObservacoes = (Button)findViewById(R.id.botaoObservacoes);
			botaoExcluir = (Button)findViewById(R.id.botaoExcluir);				
			
			//----------------------------------------------------------------
			// Padding is given in millimetres and converted to pixels for this display. For
			// example, 2 mm at 160 dpi is about 12.6 px, truncated to 12.
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, vPad, getResources().getDisplayMetrics());   
			
			// Left and right padding of every button reuse botaoSair's left padding, so only the
			// vertical padding changes.
			int vAsX = botaoSair.getPaddingLeft();
			
			labelDescrProduto.setTextSize(vTamFonte); 
			labelObsProduto.setTextSize(vTamFonte);
				
			botaoSair.setTextSize(vTamFonte); 
			botaoSair.setPadding(vAsX,(int)px,vAsX,(int)px);
			
			botaoQtdMais.setTextSize(vTamFonte);
			botaoQtdMais.setPadding(vAsX,(int)px,vAsX,(int)px);
			botaoQtdMenos.setTextSize(vTamFonte);
			botaoQtdMenos.setPadding(vAsX,(int)px,vAsX,(int)px);
			
			botaoObservacoes.setTextSize(vTamFonte);
			botaoObservacoes.setPadding(vAsX,(int)px,vAsX,(int)px);
			botaoExcluir.setTextSize(vTamFonte);
			botaoExcluir.setPadding(vAsX,(int)px,vAsX,(int)px);
	    }    
	    //-----------------------------------------------------	    
	}

	
	@Override
	public void onBackPressed() {
		Sair();
	}
	
	//----------------------------------	
	public void AtualizarLabelDescrProduto() {
		// A whole quantity is shown without decimals: 3.0 gives "3 " plus the description, while
		// 0.5 stays "0.5".
		if (vQtd == (int)vQtd)
			labelDescrProduto.setText(String.valueOf((int)vQtd)+" "+vDescricao);
		else
			labelDescrProduto.setText(String.valueOf(vQtd)+" "+vDescricao);
	}
	//----------------------------------	
	public void AtualizarLabelObservacao() {
		// Non-empty descriptions are joined with ';'. For example, obs1 "A", obs2 empty and obs3
		// "C" give "A" and then "A;C".
		String vStr = "";
		if (vDescrObs1.equalsIgnoreCase("") == false) vStr = vStr+vDescrObs1;
		if (vDescrObs2.equalsIgnoreCase("") == false) vStr = vStr+";"+vDescrObs2;		
		if (vDescrObs3.equalsIgnoreCase("") == false) vStr = vStr+";"+vDescrObs3;
		if (vDescrObs4.equalsIgnoreCase("") == false) vStr = vStr+";"+vDescrObs4;
		if (vDescrObs5.equalsIgnoreCase("") == false) vStr = vStr+";"+vDescrObs5;			
		labelObsProduto.setText(vStr);
	}	
	//----------------------------------
	public void BotaoSairClick(View button) {
		Sair();
	}
	//----------------------------------
	public void BotaoExcluirClick(View button) {
		// Setting the flag before Sair makes the result ask for removal; quantity and observation
		// changes made earlier are still sent along.
		vExcluirItemPedido = true;
		Sair();
	} 
	//----------------------------------
	public void Sair() {
		Intent intent = new Intent();
		intent.putExtra("position", vPosition);	  	
	  	intent.putExtra("excluirItemPedido", vExcluirItemPedido);
	  	intent.putExtra("qtdAlterada", vQtdAlterada);
	  	if (vQtdAlterada) intent.putExtra("qtd", vQtd);
	  	intent.putExtra("obsAlterada", vObsAlterada);
	  	if (vObsAlterada) {
	  		intent.putExtra("obs1Id", vObs1Id);
		  	intent.putExtra("descrObs1", vDescrObs1);
		  	intent.putExtra("obs2Id", vObs2Id);
		  	intent.putExtra("descrObs2", vDescrObs2);
		  	intent.putExtra("obs3Id", vObs3Id);	  	
		  	intent.putExtra("descrObs3", vDescrObs3);
		  	intent.putExtra("obs4Id", vObs4Id);
		  	intent.putExtra("descrObs4", vDescrObs4);
		  	intent.putExtra("obs5Id", vObs5Id);
		  	intent.putExtra("descrObs5", vDescrObs5);
	  	}
	  	// Result code 1 is used on every exit, including back press, so the caller tells outcomes
	  	// apart only by the extras.
	  	setResult(1, intent);
	  	finish();
	}	
	//----------------------------------
	public void BotaoQtdMaisClick(View button) {
		// The ladder goes 0.25 to 0.333 to 0.5 to 1.0 to 2.0 and then adds 1. The thresholds sit
		// slightly above each step, so 0.333 and 0.5 are matched despite floating-point rounding.
		// A value like 1.5 just becomes 2.5.
		vQtdAlterada = true;
		if (vQtd <= 0.250)  // vQtd é uma qtd numérica em ponto flutuante
			vQtd = 0.333;
		else
			if (vQtd <= 0.340)
				vQtd = 0.5;
			else 
				if (vQtd <= 0.501)
					vQtd = 1.0;
				else
					vQtd = vQtd + 1.0;
		AtualizarLabelDescrProduto();
	}
	//----------------------------------
	public void BotaoQtdMenosClick(View button) {
		vQtdAlterada = true;
		// The reverse ladder goes 3.0 to 2.0 to 1.0 to 0.5 to 0.333 to 0.25. Anything below 0.26
		// is left as is, so 0.25 is the floor, yet vQtdAlterada is still set. A value like 1.5
		// drops straight to 1.0.
		if (vQtd >= 2)
			vQtd = vQtd - 1.0;
		else
			if (vQtd >= 1.001)  
				vQtd = 1.0;
			else
				if (vQtd >= 0.501)
					vQtd = 0.5;
				else 
					if (vQtd >= 0.350)
						vQtd = 0.333;
					else
						if (vQtd >= 0.260)
							vQtd = 0.25;
		AtualizarLabelDescrProduto();
	}
	//----------------------------------	
	public void BotaoObservacoesClick(View button) {
	  	ObservacoesProduto();
	}
	//----------------------------------	
	public void ObservacoesProduto() {
		//----------------------------------
	  	//1a. etapa
	  	Intent intent = new Intent();
	  	// The observations screen receives the full current item, including quantity and
	  	// observation edits not yet returned to the caller.
	  	intent.putExtra("grupoId", vGrupoId);	  	
	  	intent.putExtra("descricao", vDescricao);	  		  
	  	intent.putExtra("qtd", vQtd);	  	
	  	intent.putExtra("obs1Id", vObs1Id);
	  	intent.putExtra("descrObs1", vDescrObs1);
	  	intent.putExtra("obs2Id", vObs2Id);
	  	intent.putExtra("descrObs2", vDescrObs2);
	  	intent.putExtra("obs3Id", vObs3Id);	  	
	  	intent.putExtra("descrObs3", vDescrObs3);
	  	intent.putExtra("obs4Id", vObs4Id);
	  	intent.putExtra("descrObs4", vDescrObs4);
	  	intent.putExtra("obs5Id", vObs5Id);
	  	intent.putExtra("descrObs5", vDescrObs5);
	  	intent.putExtra("tamTelaX", vTamTelaX);
	  	// It decides whether typed observations are offered.
	  	intent.putExtra("softwareAutomacao", vSoftwareAutomacao);
	  	//----------------------------------
	  	//2a. etapa (inicia a Activity já enviando o Intent com as informações)
	  	intent.setClass(this, DefinirObsProdutoSemCodigo.class);
	  	startActivityForResult(intent, ACTIVITY_DEFINIR_OBS_PRODUTO_SEM_CODIGO);
	  	//----------------------------------
	}
	//----------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);  
	    //----------------------------------
	    //identifica de qual Activity está voltando
	    if (requestCode == ACTIVITY_DEFINIR_OBS_PRODUTO_SEM_CODIGO) {
	    	vObs1Id = intent.getIntExtra("obs1Id", 0);
			vDescrObs1 = intent.getStringExtra("descrObs1");
	     	vObs2Id = intent.getIntExtra("obs2Id", 0);
			vDescrObs2 = intent.getStringExtra("descrObs2");
	     	vObs3Id = intent.getIntExtra("obs3Id", 0);
			vDescrObs3 = intent.getStringExtra("descrObs3");
			vObs4Id = intent.getIntExtra("obs4Id", 0);
			vDescrObs4 = intent.getStringExtra("descrObs4");
			vObs5Id = intent.getIntExtra("obs5Id", 0);
			vDescrObs5 = intent.getStringExtra("descrObs5");
			vObsAlterada = true;
			AtualizarLabelObservacao();
		}
	    //----------------------------------		
	}

}
