/*
 * Runs a price-lookup screen: a product code is typed, scanned or picked from a search screen,
 * checked against the local Produtos table, and then sent to the ServerSocket activity, which
 * returns the price. The code is validated by ValidarCodigoProduto, wrapped by EntradaValida, and
 * that validation fills the product fields that ConsultarPrecoProduto puts in the request intent.
 * A 13-digit code starting with "2" is treated as a scale barcode: its check digit is verified and
 * the product code is cut out of it. The price arrives later in onActivityResult and is formatted
 * there, so the code and description appear before the price does.
 */
package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

public class ConsultarPrecos extends Activity {
	/**
	 * Request codes that onActivityResult uses to tell which launched activity is replying.
	 */
	private static final int ACTIVITY_PESQUISAR_PRODUTO = 1;
	private static final int ACTIVITY_CONSULTAR_PRECO = 12;
	private static boolean vFirstTime = true;
	
	private int vTamTelaX = 0;
	/**
	 * The defaults below are overwritten in onCreate from the launching intent's extras.
	 */
	private boolean vCodBarrasBalancaPorPeso = false;
	/**
	 * Number of digits, after the leading "2", that hold the product code in a scale barcode;
	 * RetCodProduto needs it to be between 0 and 12 so its substring fits in 13 characters.
	 */
	private int vNumDigitosCodProdBalanca = 5;
	private String vIpServidor = "192.168.0.1";
	private int vPortaServidor = 50001;
	private int vTipoAplicacao = 1;
	private int vSoftwareAutomacao = 1;
	private int vAplicativoComunicacao = 1;
	
	EditText editTextCodigoProduto = null;
	TextView textViewResultadoCodigoProduto = null;
	TextView textViewResultadoDescrProduto = null;
	TextView textViewResultadoPrecoProduto = null;
	/**
	 * Set by ValidarCodigoProduto from the matched row and read by ConsultarPrecoProduto when it
	 * builds the request; all are reset at the start of each validation.
	 */
	private int vProdutoId = 0;
	private String vCodigo = "";
	private String vDescricao = "";
    /**
     * Opened in onCreate and closed in onDestroy, so it is open for every lookup the screen makes.
     */
    SQLiteDatabase myDB = null;
    Cursor tabProdutos = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float vTamFonte = 0;
        
        Intent intent = getIntent();
        vTamTelaX = intent.getIntExtra("tamTelaX", 0);
        vCodBarrasBalancaPorPeso =  intent.getBooleanExtra("codBarrasBalancaPorPeso", false);
        vNumDigitosCodProdBalanca = intent.getIntExtra("numDigitosCodProdBalanca", 5);
        vIpServidor = intent.getStringExtra("ip");
        vPortaServidor = intent.getIntExtra("porta", 50001);

        
        vSoftwareAutomacao = intent.getIntExtra("softwareAutomacao", 1);
        vAplicativoComunicacao = intent.getIntExtra("aplicativoComunicacao", 1);
        
    	// The screen-size code picks one of four layouts and a matching font size; any other
    	// value, including the missing-extra default 0, uses the base layout at size 14.
    	switch (vTamTelaX) {
    	case 1:
    		 vTamFonte = 14;
    		 setContentView(R.layout.consultarprecos1);
    		 break;
    	case 2:
    		 vTamFonte = 16;
    		 setContentView(R.layout.consultarprecos2);
    		 break;
    	case 3:
    		 vTamFonte = 18;
    		 setContentView(R.layout.consultarprecos3);
    		 break;
    	case 4:
    		 vTamFonte = 19;
    		 setContentView(R.layout.consultarprecos4);
    		 break;
    	default:
    		 vTamFonte = 14;
    		 setContentView(R.layout.consultarprecos);
    		 break;
    	}

    	myDB = this.openOrCreateDatabase("DBSagresAndroid", MODE_PRIVATE, null);
    	
    	editTextCodigoProduto = (EditText) findViewById(R.id.editTextCodigoProduto);
    	// The field starts with focus so that scans and button presses go straight into it.
    	editTextCodigoProduto.requestFocus();
    	editTextCodigoProduto.setTextSize(vTamFonte);
    	// Losing focus, for example when a scanner or the keyboard moves to the next view, starts
    	// a lookup. It passes true so that focus is requested back on the field.
    	editTextCodigoProduto.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					ConsultarPrecoProduto(true);
				}
			}});
    	
    	textViewResultadoCodigoProduto = (TextView) findViewById(R.id.textViewResultadoCodigoProduto);
    	textViewResultadoDescrProduto = (TextView) findViewById(R.id.textViewResultadoDescrProduto);
    	textViewResultadoPrecoProduto = (TextView) findViewById(R.id.textViewResultadoPrecoProduto);

        // The soft keyboard stays hidden because the on-screen digit buttons below inject key
        // events into the focused field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        vFirstTime = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myDB.close();
    }

    /**
     * Computes the EAN-13 check digit of a digit string. Weights of 3 and 1 alternate from the
     * rightmost digit leftwards. Any non-digit character counts as 0, and an empty string gives
     * "0". Example: for "000000000001", the 1 gets weight 3, so the sum is 3, 10 - 3 = 7, and the
     * result is "7".
     */
    public String CalcCheckSumEAN13(String vAuxStr) {
    	String Result = "";
    	int vSoma = 0;
    	int vPeso = 3;
    	
        for (int cont = vAuxStr.length()-1; cont >= 0; cont--) {
            int vAuxInt = 0;
			try {
				vAuxInt = Integer.parseInt(vAuxStr.substring(cont, cont + 1));
			} catch (Exception e)
			{
			       vAuxInt = 0;
			}
             vSoma = vSoma + (vAuxInt * vPeso);
             if (vPeso == 3) {
            	 vPeso = 1;
             } else {
            	 vPeso = 3;
             }
        }
        // A sum that is a multiple of 10 gives 10 here, which is mapped back to 0, so vSoma is
        // always 0 to 9.
        vSoma = 10-vSoma%10;
        if (vSoma == 10) {
        	vSoma = 0;
        }
        switch (vSoma) {
        	case 0:	Result = "0"; break;
        	case 1:	Result = "1"; break;
        	case 2:	Result = "2"; break;
        	case 3:	Result = "3"; break;
        	case 4:	Result = "4"; break;
        	case 5:	Result = "5"; break;
        	case 6:	Result = "6"; break;
        	case 7:	Result = "7"; break;
        	case 8:	Result = "8"; break;
        	case 9:	Result = "9"; break;
        	default:	Result = " ";
        }


    	return Result;
    }

    /**
     * True only for a 13-character string whose last character equals the check digit computed
     * from the first 12; any other length gives false without computing anything.
     */
    public boolean DigitoVerificadorValidoEAN13(String vAuxStr) {
       	boolean Result = false;
       	
    	if (vAuxStr.length() == 13) {
           	String vDigito = vAuxStr.substring(12, 13);
           	Result = vDigito.equalsIgnoreCase(CalcCheckSumEAN13(vAuxStr.substring(0, 12)));
    	}
    	return Result;
    }

    /**
     * For a 13-character code starting with "2", checks the check digit and returns the product
     * code embedded in it without leading zeros. If the check digit is invalid, it shows an alert
     * and returns "". Any other input is returned trimmed and unchanged.
     */
    public String RetCodProduto(String vStrEntrada) {
    	// Alguns códigos são prefixados com zeros
        // Retirar os zeros
    	String Result = "";

    	String vStr = vStrEntrada.trim();
    	if (vStr.length() == 13 && vStr.substring(0, 1).equalsIgnoreCase("2")) {
        	if (DigitoVerificadorValidoEAN13(vStr)) {
            	switch (vNumDigitosCodProdBalanca) {
                	default:
                        // Takes the digits just after the leading "2". With 5 digits, "2001230..."
                        // gives "00123", which the loop below turns into "123".
                        vStr = vStr.substring(1, vNumDigitosCodProdBalanca + 1);
            	}
            	
                boolean vJaRetirouZeros = false;
                for (int cont = 0; cont < vStr.length(); cont ++) {
                	String vAuxStr = vStr.substring(cont, cont + 1);
                	if (vJaRetirouZeros || (!vAuxStr.equalsIgnoreCase("0"))) {
                		vJaRetirouZeros = true;
                        Result = Result + vAuxStr;
                	}
                }
                // An embedded code made only of zeros becomes vNumDigitosCodProdBalanca+1 zeros,
                // for example "000000" with the default 5, and never "".
                if (Result.length() == 0) {
                	Result = String.format("%0" + String.valueOf(vNumDigitosCodProdBalanca+1) + "d", 0);
                }
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("Alerta");
				alertDialog.setMessage("Dígito verificador do código de barras inválido!");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
					}});
	            alertDialog.show();
			}
		} else {
			Result = vStr;
		}

		return Result;
    }
    
    /**
     * Looks up the code in the text field and shows the code and description found. It returns
     * true only when a Produtos row matched. An empty field just clears the three result views and
     * returns false. The price view is always blanked here, because the price arrives later from
     * the server.
     */
    public boolean ValidarCodigoProduto() {
    	boolean vRetorno = false;
    	vProdutoId = 0;
		vCodigo = "";
		vDescricao = "";

    	vCodigo = editTextCodigoProduto.getText().toString().trim();
    	if (vCodigo.equalsIgnoreCase("")) {
    		textViewResultadoCodigoProduto.setText("");
    		textViewResultadoDescrProduto.setText("");
    		textViewResultadoPrecoProduto.setText("");
    	} else {
    		if (vCodigo.length() == 13 && vCodigo.substring(0, 1).equalsIgnoreCase("2")) {
    			// An empty result means the check digit was invalid and RetCodProduto has already
    			// shown its alert, so the query is skipped and the method returns false.
    			vCodigo = RetCodProduto(vCodigo);
    			
    			if (!vCodigo.equalsIgnoreCase("")) {
					String vStrSQL = "SELECT produtoId as _id, codigo, descricao, preco FROM Produtos where codigo=?";
					// The code is passed as a bound parameter, so it must match the stored codigo
					// text exactly, without leading zeros in the scale case; only the first
					// matching row is used.
					tabProdutos = myDB.rawQuery(vStrSQL, new String [] {vCodigo});
					if (tabProdutos.getCount() > 0) {
						tabProdutos.moveToFirst();
						vProdutoId = tabProdutos.getInt(0);
						// The displayed code comes from the matched row, not from what was typed.
						vCodigo = tabProdutos.getString(1);
						vDescricao = tabProdutos.getString(2);
						tabProdutos.getDouble(3);

						textViewResultadoCodigoProduto.setText(vCodigo);
						textViewResultadoDescrProduto.setText(vDescricao);
						textViewResultadoPrecoProduto.setText("");

						vRetorno = true;
					} else {
						textViewResultadoCodigoProduto.setText(vCodigo);
						textViewResultadoDescrProduto.setText("** produto inexistente **");
						textViewResultadoPrecoProduto.setText("");

						AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
						alertDialog.setTitle("Alerta");
						alertDialog.setMessage("Código do produto inexistente!");
						alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
							}});
			            alertDialog.show();
					}
					tabProdutos.close();
				}
    		} else {
				String vStrSQL = "SELECT produtoId as _id, codigo, descricao FROM Produtos where codigo=?";
				tabProdutos = myDB.rawQuery(vStrSQL, new String [] {vCodigo});
				if (tabProdutos.getCount() > 0) {
					tabProdutos.moveToFirst();
					vProdutoId = tabProdutos.getInt(0);
					vCodigo = tabProdutos.getString(1);
					vDescricao = tabProdutos.getString(2);

					textViewResultadoCodigoProduto.setText(vCodigo);
					textViewResultadoDescrProduto.setText(vDescricao);
					textViewResultadoPrecoProduto.setText("");

					vRetorno = true;
				} else {
					textViewResultadoCodigoProduto.setText(vCodigo);
					textViewResultadoDescrProduto.setText("** produto inexistente **");
					textViewResultadoPrecoProduto.setText("");

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					alertDialog.setTitle("Alerta");
					alertDialog.setMessage("Código do produto inexistente!");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
						}});
		            alertDialog.show();
				}
				tabProdutos.close();
    		}
    	}
    	// On any failure, focus goes back to the field and its text is selected so the next entry
    	// replaces it. Posting runs this after the current event, such as the focus change that
    	// may have triggered this call.
    	if (!vRetorno) {
    		editTextCodigoProduto.post(new Runnable() {
    			public void run() {
    				editTextCodigoProduto.requestFocus();
    				editTextCodigoProduto.selectAll();
    			}
    	    	});
    	}
    	
    	return vRetorno;
    }
    
	/**
	 * The single validation gate used by ConsultarPrecoProduto.
	 */
	public boolean EntradaValida() {
		boolean vRetorno = false;

		if (ValidarCodigoProduto()) {
			vRetorno = true;
		}

		return vRetorno;
	}

	
/**
 * When the code is valid, it starts ServerSocket with function code 12, the server settings and
 * the matched product id, then clears the field for the next entry. vFocus controls whether focus
 * is requested back on the field. It returns whether a request was sent.
 */
public boolean ConsultarPrecoProduto(boolean vFocus) {
	boolean vRetorno = false;
	if (EntradaValida()) {
		Intent intent = new Intent();
		intent.putExtra("funcao", ACTIVITY_CONSULTAR_PRECO);
		intent.putExtra("ip", vIpServidor);
		intent.putExtra("porta", vPortaServidor);
		intent.putExtra("softwareAutomacao", vSoftwareAutomacao);
		intent.putExtra("aplicativoComunicacao", vAplicativoComunicacao);
		intent.putExtra("produtoId", vProdutoId);
		intent.setClass(this, ServerSocket.class);
		startActivityForResult(intent, ACTIVITY_CONSULTAR_PRECO);
		editTextCodigoProduto.setText("");
		if (vFocus)
			editTextCodigoProduto.requestFocus();
		
		vRetorno = true;
	}
	return vRetorno;
}


    
	 /**
	  * Each digit, delete and period handler sends a key-down and then a key-up of its key to the
	  * focused view, but only when that view is an EditText. Typing therefore works with the soft
	  * keyboard hidden.
	  */
	 public void Botao0Click (View button) {
	    	View vEdit = this.getCurrentFocus();
	        if(vEdit instanceof EditText) {
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_0,0));
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_0,0));
	        }
	 }
	    
	 public void Botao1Click (View button) {
	    	View vEdit = this.getCurrentFocus();
	        if(vEdit instanceof EditText) {
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_1,0));
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_1,0));
	        }
	 }

	 public void Botao2Click (View button) {
	    	View vEdit = this.getCurrentFocus();
	        if(vEdit instanceof EditText) {
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_2,0));
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_2,0));
	        }
	 }

	 public void Botao3Click (View button) {
	    	View vEdit = this.getCurrentFocus();
	        if(vEdit instanceof EditText) {
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_3,0));
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_3,0));
	        }
	 }

	 public void Botao4Click (View button) {
	    	View vEdit = this.getCurrentFocus();
	        if(vEdit instanceof EditText) {
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_4,0));
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_4,0));
	        }
	 }

	 public void Botao5Click (View button) {
	    	View vEdit = this.getCurrentFocus();
	        if(vEdit instanceof EditText) {
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_5,0));
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_5,0));
	        }
	 }

	 public void Botao6Click (View button) {
	    	View vEdit = this.getCurrentFocus();
	        if(vEdit instanceof EditText) {
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_6,0));
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_6,0));
	        }
	 }

	 public void Botao7Click (View button) {
	    	View vEdit = this.getCurrentFocus();
	        if(vEdit instanceof EditText) {
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_7,0));
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_7,0));
	        }
	 }

	 public void Botao8Click (View button) {
	    	View vEdit = this.getCurrentFocus();
	        if(vEdit instanceof EditText) {
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_8,0));
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_8,0));
	        }
	 }

	 public void Botao9Click (View button) {
	    	View vEdit = this.getCurrentFocus();
	        if(vEdit instanceof EditText) {
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_9,0));
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_9,0));
	        }
	 }

	 public void BotaoDelClick (View button) {
	    	View vEdit = this.getCurrentFocus();
	        if(vEdit instanceof EditText) {
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL,0));
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_DEL,0));
	        }
	 }

	 public void BotaoPontoClick (View button) {
	    	View vEdit = this.getCurrentFocus();
	        if(vEdit instanceof EditText) {
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_PERIOD,0));
	            vEdit.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_PERIOD,0));
	        }
	 }

	 public void BotaoEnterClick (View button) {
		 // Runs the same lookup as losing focus, keeping focus on the field.
		 ConsultarPrecoProduto(true);
	 }

	 public void BotaoSairClick (View button) {
			finish();
	 }

	 /**
	  * Opens the product search; the code it picks comes back under ACTIVITY_PESQUISAR_PRODUTO.
	  */
	 public void BotaoPesqClick(View button) {
  	  	Intent intent = new Intent();
  	  	intent.setClass(this, PesquisarProduto.class);
	    startActivityForResult(intent, ACTIVITY_PESQUISAR_PRODUTO);
	    
	 }
	 
	 private void MensagemErro(String vMensagem) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Erro");
			alertDialog.setMessage(vMensagem);
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
				}});
            alertDialog.show();
     }
	 
	@Override
	protected void onActivityResult(int codigo, int resultado, Intent intent) {
		super.onActivityResult(codigo, resultado, intent);
		switch(codigo) {
		case ACTIVITY_PESQUISAR_PRODUTO:
			boolean vProdutoSelecionado = intent.getBooleanExtra("produtoSelecionado", false);
			if (vProdutoSelecionado) {
				intent.getIntExtra("produtoId", 0);
				String vCodigoProduto = intent.getStringExtra("codigoProduto");
				editTextCodigoProduto.setText(vCodigoProduto);
				// The field is filled before the lookup because ValidarCodigoProduto reads the
				// code from the field.
				ConsultarPrecoProduto(false);
			}
			break;
		case ACTIVITY_CONSULTAR_PRECO:
			if (intent.getBooleanExtra("sucesso", false)) {
				String vStrPreco = intent.getStringExtra("preco");
				vStrPreco = vStrPreco.trim();
				if (vStrPreco.equalsIgnoreCase("")) {
					textViewResultadoPrecoProduto.setText("");
				} else {
					// The price is received as a digit string whose last two digits are the cents.
					// A comma is placed before them, so "1234" becomes "12,34". Strings shorter
					// than 3 characters, such as "99", show no price at all.
					int vTam = vStrPreco.length();
			        if (vTam >= 3) {
			        	vStrPreco = vStrPreco.substring(0, vTam-2) + "," + vStrPreco.substring(vTam-2, vTam);
			        	String vStrPrecoFormatada = "";
			        	boolean vRetirouZeros = false;
			        	
			        	// The loop runs to vTam inclusive because the comma insertion makes the
			        	// string vTam+1 long; leading zeros before the first other character are
			        	// dropped, but the one before the comma stays, so "000150" becomes
			        	// "0001,50" and then "1,50", and "000050" becomes "0,50".
			        	for (int cont = 0; cont <= vTam; cont ++) {
			        		if (!vRetirouZeros && (! vStrPreco.substring(cont, cont+1).equalsIgnoreCase("0") || cont == vTam-3)) {
			        			vRetirouZeros = true;
			        		}
			        		if (vRetirouZeros) {
			        			vStrPrecoFormatada = vStrPrecoFormatada + vStrPreco.substring(cont, cont+1);
			        		}
			        	}
			        	textViewResultadoPrecoProduto.setText(vStrPrecoFormatada);
			        } else {
			        	textViewResultadoPrecoProduto.setText("");
			        }
				}
			} else {
				textViewResultadoPrecoProduto.setText("");
				// A failed request blanks the price and shows the server's message in an error
				// dialog.
				MensagemErro(intent.getStringExtra("mensagem"));
			}
		}
	}
	
}
