/*
 * Shows the items already on an order for a table or an attendance id, fetched through the
 * ServerSocket activity. onCreate reads connection and order data from the launching intent and
 * sizes text to the chosen screen setting. It binds an empty item list to the adapter and
 * immediately starts ServerSocket for a result with function 10. onActivityResult unpacks the
 * numbered item extras into the shared list and refreshes the adapter, or shows an error dialog
 * when the reply reports failure. Leaving by the back key or by the exit button only finishes the
 * activity.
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ConferirPedido extends Activity {
	   private AdapterListViewPedido adapterListViewPedido;
	   /**
	    * This is the same list object the adapter holds, so items added to it appear once
	    * notifyDataSetChanged runs.
	    */
	   private ArrayList<ItemPedido> itens;
	   private ListView listView;
	   private Button botaoSair;
	   /**
	    * Used both as the request code and as the function number sent to ServerSocket.
	    */
	   private static final int ACTIVITY_CONFERIR_PEDIDO = 10;
	   
	   private boolean vPedidoIsMesa = true;
	   private String vIpServidor = "192.168.0.1";
	   private int vPortaServidor = 50001;
	   private int vNumMesa = 0;
	   private int vAtendenteId = 0;
	   private int vSoftwareAutomacao = 1;
	   private int vAplicativoComunicacao = 1;
	   private int vTamTelaX = 0;
	   boolean vPossuiSubTotal = false;
	   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		// The field initializers are overwritten here; the IP becomes null when the launching
		// intent has no "ip" extra.
		vIpServidor = intent.getStringExtra("ip");
		vPortaServidor = intent.getIntExtra("porta", 50001);
		vPedidoIsMesa = intent.getBooleanExtra("pedidoIsMesa", true);
		vNumMesa = intent.getIntExtra("numMesa", 0);
		vAtendenteId = intent.getIntExtra("atendenteId", 0);
		vSoftwareAutomacao = intent.getIntExtra("softwareAutomacao", 1);
		vAplicativoComunicacao = intent.getIntExtra("aplicativoComunicacao", 1);
		vTamTelaX = intent.getIntExtra("tamTelaX", 0);
	    setContentView(R.layout.conferirpedido); 

	    // Atualiza a legenda com o número da mesa ou atendimento id
	    TextView LabelNumMesa = (TextView)findViewById(R.id.TextViewNumMesa);
	    if (vPedidoIsMesa) {
		   LabelNumMesa.setText("Mesa Nº "+String.valueOf(vNumMesa));
	    } else {
		   // Both labels print vNumMesa; only the prefix depends on vPedidoIsMesa.
		   LabelNumMesa.setText("At.Id. Nº "+String.valueOf(vNumMesa));
	    }

	    // Muda o tamanho da letra conforme escolha
	    if (vTamTelaX>0) {
	       float vTamFonte = 14;
	       float vPad = 1;
	       // Each step adds 2 to the font and 1dp to the padding. For example, tamTelaX 2 gives a
	       // 18 font for the button, 17 for the label and 3dp of padding, which is 6 px at density
	       // 2.0. Values above 4 fall back to 14 and 1dp.
	       switch (vTamTelaX) {
	         case 1:
	        	 vTamFonte = 16;
	        	 vPad = 2;
	        	 break;
	         case 2:
	        	 vTamFonte = 18;
	        	 vPad = 3;
	        	 break;
	         case 3:
	        	 vTamFonte = 20;
	        	 vPad = 4;
	        	 break;
	         case 4:
	        	 vTamFonte = 22;
	        	 vPad = 5;
	        	 break;
	         default:
	        	 vTamFonte = 14;
	        	 vPad = 1;
	       } 
		   // Obtém o botão de sair
	        botaoSair = (Button)findViewById(R.id.botaoSair);
	      
	        // Converte o padding de dp para pixels conforme a densidade da tela
	        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, vPad, getResources().getDisplayMetrics());
	        // The current left padding is reused for both the left and right sides, so only the
	        // vertical padding changes.
	        int asX = botaoSair.getPaddingLeft();
	        LabelNumMesa.setTextSize(vTamFonte-1);
	        botaoSair.setTextSize(vTamFonte); 
		    botaoSair.setPadding(asX, (int)px, asX, (int)px);
	    }

	    listView = (ListView)findViewById(R.id.ListViewConferirPedido); 
	    
	    itens = new ArrayList<ItemPedido>();
	    adapterListViewPedido = new AdapterListViewPedido(this, itens);  
	    
	    listView.setAdapter(adapterListViewPedido);  
	    // A cache colour hint of 0 is transparent, so the list background stays visible while
	    // scrolling.
	    listView.setCacheColorHint(0);

	    // The request starts only after the adapter is bound, so the result fills a list that is
	    // already on screen.
	    PedirAoServidorItensPedido();
	}
	
	/**
	 * Function 10 asks ServerSocket for the order items of vNumMesa, with the attendant that
	 * MenuPrincipal handed on.
	 */
	public void PedirAoServidorItensPedido() {
	    Intent intent = new Intent(); 
	    intent.putExtra("funcao", 10);
	    intent.putExtra("ip", vIpServidor);
	    intent.putExtra("porta", vPortaServidor);
	    intent.putExtra("numMesa", vNumMesa);
	    intent.putExtra("atendenteId", vAtendenteId);
	    intent.putExtra("softwareAutomacao", vSoftwareAutomacao);
	    intent.putExtra("aplicativoComunicacao", vAplicativoComunicacao);
	    intent.setClass(ConferirPedido.this, ServerSocket.class);
	    startActivityForResult(intent, ACTIVITY_CONFERIR_PEDIDO);   
	}   

    /**
     * The back key leaves the same way as the exit button, without any confirmation.
     */
    public void onBackPressed() {
	   Sair();
    }
   
   public void BotaoSairClick(View button) {
	   Sair();   
   }
   
   public void Sair() {
       finish();
   }

   private void AtualizarRegistrosParaExibicao() {
       adapterListViewPedido.notifyDataSetChanged();
   }
   
   protected void onActivityResult(int codigo,int resultado,Intent intent) {
	    super.onActivityResult(codigo, resultado, intent); 
	    if (codigo==ACTIVITY_CONFERIR_PEDIDO)   {    	
	       // Verifica a mensagem de retorno para atualizar a listview
	 	   if (intent.getBooleanExtra("sucesso", false)) {
	 		  int vNumProdutosInseridos = intent.getIntExtra("numProdutosInseridos", 0);
	 		  vPossuiSubTotal = intent.getBooleanExtra("possuiSubTotal", false);
	 		  // Adiciona os itens recebidos
	 		  for (int cont=1; cont <= vNumProdutosInseridos; cont++) {
	 			  String vDescricao = intent.getStringExtra("descricao"+String.valueOf(cont));
	 			  double vQtd = intent.getDoubleExtra("qtd"+String.valueOf(cont), 1);
	 			  double vValorUnitario = intent.getDoubleExtra("valorUnitario"+String.valueOf(cont), 1);
	 			  double vSubTotal = intent.getDoubleExtra("subTotal"+String.valueOf(cont), 1);
				  // Only description, quantity, unit value and subtotal come from the reply; every
				  // other argument is passed as 0 or an empty string.
				  itens.add(new ItemPedido(0, "", vDescricao, vQtd, vValorUnitario, vSubTotal, 0, "", 0, "", 0, "", 0, "", 0, "", 0, 0));
		      }
		      // Exibe a legenda do SubTotal
			  if (vPossuiSubTotal) {
				  // The subtotal heading stays hidden unless the reply sets possuiSubTotal.
				  TextView vSubTotal = (TextView)findViewById(R.id.TextViewTituloSubTotal);
				  vSubTotal.setVisibility(View.VISIBLE);
			  }
	 		  AtualizarRegistrosParaExibicao();
	 	   } else {
	 		  String vMensagem = intent.getStringExtra("mensagem");
	 		  MensagemErro(vMensagem);
	 	   }
	   }
   }
   
   private void MensagemErro(String vMensagem) {
 	   AlertDialog.Builder alertDialog;
       alertDialog = new AlertDialog.Builder(this);
	   alertDialog.setTitle("Erro");
       alertDialog.setMessage(vMensagem);
       // The OK listener does nothing; pressing the button only closes the dialog.
       alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
          }
      });
        alertDialog.show();
   }
   
}
