/*
 * An Android screen that asks for an attendant code and, in one mode, a password, checks them
 * against the local SQLite table Atendentes, and hands the matched id back to the caller through
 * setResult. The launching intent picks the layout (tamTelaX) and the mode (semprePedirAtendente).
 * When the code field loses focus, the code is looked up, the name label is filled, and the row's
 * id, name and password are cached in fields. Enter and Back revalidate everything before
 * finishing. On-screen digit buttons send synthetic key events to whichever field has focus. The
 * database opened in onCreate is closed in onDestroy.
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

public class RetornarAtendente extends Activity {

	EditText editTextCodigoAtendente = null;
	EditText editTextSenhaAtendente = null;
	TextView labelNomeAtendente = null;
	TextView labelSenhaAtendente = null;

	/**
	 * Only 1 makes EntradaValida compare the password; only 2 hides the password views and lets
	 * Enter finish straight from the code field.
	 */
	private int    vSemprePedirAtendente;
	/**
	 * -1 means no valid attendant; this value is what goes back to the caller in the "atendenteId"
	 * extra.
	 */
	private int    vAtendenteId;
	private String vCodigo;
	private String vNomeAtendente;
	/**
	 * Password read from the matched row, compared with the typed password in EntradaValida.
	 */
	private String vSenha;
	/**
	 * Selects one of four layouts (1 to 4); any other value, including the default 0, uses the
	 * base layout.
	 */
	private int vTamTelaX;
	
	/**
	 * Opened once in onCreate and shared by every lookup until onDestroy closes it.
	 */
	SQLiteDatabase myDB = null;
	/**
	 * Reassigned for each lookup and closed right after it is read.
	 */
	Cursor tabAtendentes = null;
	
	public RetornarAtendente()
	{
		super(); 

		// These defaults match the defaults onCreate uses when the intent lacks the extras.
		vSemprePedirAtendente = 1;
		vAtendenteId = -1;
		vCodigo = "";
		vNomeAtendente = "";
		vSenha = "";
		vTamTelaX = 0;
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState); 

		Intent intent = getIntent();
		vTamTelaX = intent.getIntExtra("tamTelaX",0);
		vSemprePedirAtendente = intent.getIntExtra("semprePedirAtendente", 1);
		setContentView(R.layout.retornaratendente);
		
		// The switch decides the final content view, replacing the one set just above; for example
		// tamTelaX 3 gives retornaratendente3. Every layout must define the view ids looked up
		// below, or findViewById returns null.
		switch(vTamTelaX)
		{
			case 1: setContentView(R.layout.retornaratendente1); break;
			case 2: setContentView(R.layout.retornaratendente2); break;
			case 3: setContentView(R.layout.retornaratendente3); break;
			case 4: setContentView(R.layout.retornaratendente4); break;
			default: setContentView(R.layout.retornaratendente);
		}
		
		// MODE_PRIVATE keeps the database file private to the app; the file is created if absent,
		// but the queries assume the Atendentes table is already there.
		myDB = openOrCreateDatabase("DBSagresAndroid", MODE_PRIVATE, null);
		
		editTextCodigoAtendente = (EditText) findViewById(R.id.editTextCodigoAtendente);
		editTextCodigoAtendente.requestFocus();
		// Leaving the code field, by touch or by Enter moving focus to the password, runs a lookup
		// with alerts, so a bad code is reported before the password is typed.
		editTextCodigoAtendente.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) 
		    {
		    	if(!hasFocus)
		    	{
		    		ValidarCodigoAtendente(true);
		    	}
		    }
		});
		
		editTextSenhaAtendente = (EditText) findViewById(R.id.editTextSenhaAtendente);
		// In mode 2 the password label is looked up only to hide it, so labelSenhaAtendente stays
		// null in the other modes.
		if ( this.vSemprePedirAtendente == 2 )
		{
			editTextSenhaAtendente.setVisibility(View.GONE);
			labelSenhaAtendente = (TextView) findViewById(R.id.textViewSenhaAtendente);
			labelSenhaAtendente.setVisibility(View.GONE);
		}
		
		// Keeps the system keyboard hidden, since input comes from the on-screen buttons.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		labelNomeAtendente = (TextView) findViewById(R.id.textViewNomeAtendente);
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back goes through the same validation as confirming, and super is not called; with
		// invalid input the screen stays open showing an alert.
		SairRetornandoAtendenteId();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Closed after super.onDestroy; no lookup runs after this point.
		myDB.close();
	}

	/**
	 * Returns true only when the typed code parses as an int and a row with that codigo exists;
	 * then the name label and the cached fields are filled. Example: "12" queries _id=12; if a row
	 * is found its name is shown and true is returned. "abc" shows an alert when vComMensagem is
	 * set and returns false. An empty field just clears the label and returns false without any
	 * message.
	 */
	public boolean ValidarCodigoAtendente(boolean vComMensagem)
	{
		boolean vRetorno = false;
		boolean vContinua = false;
		
		// Cleared first so a failed lookup never leaves an earlier attendant's name or password
		// cached.
		this.vAtendenteId = -1;
		this.vCodigo = "";
		this.vNomeAtendente = "";
		this.vSenha = "";
		
		this.vCodigo = editTextCodigoAtendente.getText().toString().trim();
		if (this.vCodigo.equalsIgnoreCase(""))
		{
			labelNomeAtendente.setText("");
		}
		else
		{
			try
			{
				// parseInt accepts a leading sign and zeros ("007" gives 7); text such as "1.2" or
				// a number outside the int range throws and is handled as an invalid code.
				this.vAtendenteId = Integer.parseInt(this.vCodigo);
				vContinua = true;
			}
			catch(Exception e)
			{
				if(vComMensagem)
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			        alertDialog.setTitle("Alerta");
			        alertDialog.setMessage("C\u00f3digo do atendente inv\u00e1lido!");
			        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			        } });
			        alertDialog.show();   				
				}
			}
			
			if (vContinua )
			{
				// codigo is aliased to _id and filtered through that alias. The value is
				// concatenated as a parsed int, so only digits and a sign reach the SQL. Columns
				// are 0 codigo, 1 nome, 2 senha.
				tabAtendentes = myDB.rawQuery("SELECT codigo as _id, nome, senha FROM Atendentes where _id=" + String.valueOf(this.vAtendenteId), null);
		        if(tabAtendentes.getCount() > 0) 
		        {
		        	tabAtendentes.moveToFirst();
		        	this.vAtendenteId = tabAtendentes.getInt(0);
		    		this.vNomeAtendente = tabAtendentes.getString(1);
		    		this.vSenha = tabAtendentes.getString(2);
		    		labelNomeAtendente.setText(this.vNomeAtendente);
		    		vRetorno = true;
		        }  
		        else 
		        {
		    		// The marker text in the name label tells the user the code matched no row,
		    		// even when no alert is shown.
		    		labelNomeAtendente.setText("** atendente inexistente **");
		    		if(vComMensagem)
		    		{
		    			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				  		alertDialog.setTitle("Alerta");
				  		alertDialog.setMessage("C\u00f3digo do atendente inexistente!");
				  		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				        } });
				  		alertDialog.show();    				
		    		}
		        }
		        tabAtendentes.close();
			}
		}
		
		if ( !vRetorno )
		{
			// Posted so the refocus and select-all run after the current focus change finishes,
			// not inside the focus listener; this puts the cursor back on the bad code, ready to
			// be overwritten.
			editTextCodigoAtendente.post(new Runnable() {
	            @Override
	            public void run() 
	            {
	            	editTextCodigoAtendente.requestFocus();
	            	editTextCodigoAtendente.selectAll();
	            }
	        });			
		}
		
		return vRetorno;
	}
	
	// Funcao display a tecla '0'
	public void Botao0Click(View button)
	{
		// Each keypad button sends a down and an up event to the password field if it has focus,
		// and otherwise to the code field. With no focus anywhere, input therefore goes to the
		// code.
		if ( editTextSenhaAtendente.hasFocus() )
		{
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_0,0));
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_0,0));		
		}
		else
		{
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_0,0));
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_0,0));
		}
	}
	
	// Funcao display a tecla '1'
	public void Botao1Click(View button)
	{
		if ( editTextSenhaAtendente.hasFocus() )
		{
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_1,0));
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_1,0));		
		}
		else
		{
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_1,0));
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_1,0));
		}
	}

	// Funcao display a tecla '2'
	public void Botao2Click(View button)
	{
		if ( editTextSenhaAtendente.hasFocus() )
		{
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_2,0));
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_2,0));			
		}
		else
		{
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_2,0));
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_2,0));
		}
	}

	// Funcao display a tecla '3'
	public void Botao3Click(View button)
	{
		if ( editTextSenhaAtendente.hasFocus() )
		{
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_3,0));
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_3,0));
		}
		else
		{
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_3,0));
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_3,0));
		}
	}

	// Funcao display a tecla '4'
	public void Botao4Click(View button)
	{
		if ( editTextSenhaAtendente.hasFocus() )
		{
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_4,0));
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_4,0));		
		}
		else
		{
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_4,0));
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_4,0));
		}
	}

	// Funcao display a tecla '5'
	public void Botao5Click(View button)
	{
		if ( editTextSenhaAtendente.hasFocus() )
		{
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_5,0));
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_5,0));		
		}
		else
		{
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_5,0));
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_5,0));
		}
	}

	// Funcao display a tecla '6'
	public void Botao6Click(View button)
	{
		if ( editTextSenhaAtendente.hasFocus() )
		{
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_6,0));
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_6,0));		
		}
		else
		{
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_6,0));
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_6,0));
		}
	}

	// Funcao display a tecla '7'
	public void Botao7Click(View button)
	{
		if ( editTextSenhaAtendente.hasFocus() )
		{
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_7,0));
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_7,0));	
		}
		else
		{
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_7,0));
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_7,0));
		}
	}

	// Funcao display a tecla '8'
	public void Botao8Click(View button)
	{
		if ( editTextSenhaAtendente.hasFocus() )
		{
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_8,0));
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_8,0));		
		}
		else
		{
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_8,0));
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_8,0));
		}
	}

	// Funcao display a tecla '9'
	public void Botao9Click(View button)
	{
		if ( editTextSenhaAtendente.hasFocus() )
		{
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_9,0));
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_9,0));	
		}
		else
		{
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_9,0));
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_9,0));
		}
	}

	// Funcao display a tecla 'Back Space'
	public void BotaoDelClick(View button)
	{
		// KEYCODE_DEL deletes the character before the cursor in the target field.
		if ( editTextSenhaAtendente.hasFocus() )
		{
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL,0));
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_DEL,0));	
		}
		else
		{
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL,0));
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_DEL,0));
		}
		
	}
	
	// Funcao display a tecla '.'
	public void BotaoPontoClick(View button)
	{
		// A period typed into the code field makes parseInt fail, so that code is rejected as
		// invalid.
		if ( editTextSenhaAtendente.hasFocus() )
		{
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_PERIOD,0));
			editTextSenhaAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_PERIOD,0));
		}
		else
		{
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_PERIOD,0));
			editTextCodigoAtendente.dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_PERIOD,0));
		}
	}
	
	// Funcao sair da tela sem atendente
	public void BotaoSairClick(View button)
	{
		 // Uses the same result code 1 as a successful exit; the caller can only tell the two
		 // apart by atendenteId being -1.
		 Intent intent = new Intent();
		 intent.putExtra("atendenteId", -1);
		 setResult(1, intent);
		 finish();
	}
	
	public void BotaoEnterClick(View button)
	{
		// The first Enter on the code field moves focus to the password, which also triggers the
		// code lookup through the focus listener; Enter from the password field submits.
		if ( this.editTextSenhaAtendente.hasFocus() )
		{
			SairRetornandoAtendenteId();
		}
		else
		{
			// Mode 2 has no visible password, so Enter submits directly from the code field.
			if ( this.vSemprePedirAtendente == 2 )
			{
				SairRetornandoAtendenteId();
			}
			else
			{
				editTextSenhaAtendente.requestFocus();
			}
		}
	}
	
	/**
	 * Finishes only if EntradaValida passes; otherwise the alert it showed stays on screen.
	 */
	public void SairRetornandoAtendenteId()
	{
		// Fazer as validacoes primeiro
		if( EntradaValida() )
		{
			 Intent intent = new Intent();
			 intent.putExtra("atendenteId", this.vAtendenteId);
			 setResult(1, intent);
			 finish();			
		}		
	}
	
	// Valida entrada
	private boolean EntradaValida()
	{
		boolean vSenhaInvalida = false;
		String vStr = editTextCodigoAtendente.getText().toString().trim();
		String vStrErro = "";
		boolean result = true;

		try
		{
			// A parse failure here gives the field-specific message and skips the database lookup.
			this.vAtendenteId = Integer.parseInt(vStr);
		}
		catch(Exception e)
		{
			result = false;
			this.vAtendenteId = -1;
			vStrErro = "O campo 'C\u00f3digo do Atendente' possui um valor inv\u00e1lido!";
		}

		// Se passou até aqui...
		if ( result )
		{
			// Called without messages so only the single alert below appears; it also refreshes
			// vSenha for the password check.
			if ( !this.ValidarCodigoAtendente(false) )
			{
				vStrErro = "C\u00f3digo do atendente inexistente!";
				result = false;
			}
		}

		if ( this.vSemprePedirAtendente == 1 )
		{
			// Se passou até aqui...
			if ( result )
			{
				// equalsIgnoreCase makes the check case-insensitive: a stored "abc" accepts a
				// typed "ABC".
				if ( !editTextSenhaAtendente.getText().toString().equalsIgnoreCase(this.vSenha) )
				{
					result = false;
					vSenhaInvalida = true;
					// Reset so a wrong password never leaves a usable id in the field that gets
					// returned.
					this.vAtendenteId = -1;
					vStrErro = "Senha incorreta!";
				}			
			}			
		}
		
		// Se ocorreu erro, mostra...
		if ( !result )
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	  		alertDialog.setTitle("Alerta");
	  		alertDialog.setMessage(vStrErro);
	  		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        } });
	  		alertDialog.show();    	
			// A wrong password refocuses the password field; code errors refocus the code field.
			if ( vSenhaInvalida )
			{
				editTextSenhaAtendente.requestFocus();
			}
			else
			{
				editTextCodigoAtendente.requestFocus();
			}
		}
		
		// Retorna
		return result;
	}	


}
