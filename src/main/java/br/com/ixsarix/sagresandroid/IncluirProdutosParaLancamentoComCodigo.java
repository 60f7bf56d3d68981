/*
 * Lets the user add products to a table or service order one at a time and hands the whole batch
 * back to the caller on leaving. A product can be typed on an on-screen keypad, picked from a
 * search screen or read as a barcode with the camera. Each entry goes through EntradaValida, which
 * checks code, quantity and three observation fields against the local SQLite tables Produtos and
 * Observacoes, and then through AdicionarProduto, which may first ask for a table position and
 * then appends numbered extras to the static intentResposta. Scale barcodes, 13 digits beginning
 * with 2, are decoded by RetCodProduto into a product code plus a weight or price, and are added
 * as soon as the code field is validated. Static fields keep the batch across recreations of the
 * activity until LancarProdutosPedido returns it with result code 1. An optional one-second timer,
 * reset by each user action, submits the batch after a set idle time.
 */
package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;

public class IncluirProdutosParaLancamentoComCodigo extends Activity 
{
	/**
	 * Shared through playTone, created on demand and released shortly after each beep, so it is
	 * null between beeps.
	 */
	static ToneGenerator toneG= null;
	/**
	 * Request codes that onActivityResult switches on to tell which child screen returned.
	 */
	private static final int ACTIVITY_DEFINIR_OBS_PRODUTO_SEM_CODIGO= 3;
	private static final int ACTIVITY_PESQUISAR_PRODUTO= 1;
	private static final int ACTIVITY_RETORNAR_POSICAO_MESA= 4;
	private static final int ACTIVITY_SCAN_BAR_CODE= 5;
	/**
	 * Seconds since the last user action. It is static, zeroed in onCreate and by the input
	 * handlers, and counted up by mUpdateStatusTask.
	 */
	private static int vNumSegundos= 0;
	/**
	 * True until onCreate has run once for a batch, and set back by LancarProdutosPedido. Only the
	 * first creation of a batch makes a new intentResposta, zeroes the count, reads grupoId and
	 * may open the scanner.
	 */
	private static boolean vFirstTime= true;
	/**
	 * Number of products appended to intentResposta. It is also the key suffix of their extras,
	 * starting at 1.
	 */
	private static int vNumProdutosInseridos= 0;
	private static int vGrupoId= 0;
	/**
	 * Collects the batch as numbered extras. It is static, so it outlives a recreated activity
	 * while a batch is open.
	 */
	static Intent intentResposta;
	/**
	 * Created only when an idle time is configured, so each use checks it for null.
	 */
	private Handler mHandler= null;
	/**
	 * Schedules mChamarScannerTask, which opens the camera scanner shortly after it is posted.
	 */
	private Handler mHandlerScanner= new Handler ();
	private TextView labelNumMesa;
	private boolean vPedidoIsMesa= true;
	private int vNumMesa= 0;
	/**
	 * Only passed on to the observation editor.
	 */
	private int vSoftwareAutomacao= 1;
	/**
	 * Screen size class from the caller. It selects the layout and font size and is passed on to
	 * child screens.
	 */
	private int vTamTelaX= 0;
	/**
	 * When true, scale barcodes carry a weight that becomes the quantity. When false, they carry a
	 * price that is divided by the product price.
	 */
	private boolean vCodBarrasBalancaPorPeso= false;
	/**
	 * How many digits after the leading 2 of a scale barcode form the product code. RetCodProduto
	 * handles 4, 5 and 6 and keeps the 5-digit value positions for any other number.
	 */
	private int vNumDigitosCodProdBalanca= 5;
	/**
	 * The live state of the observation fields. It is reset from vObsDesabilitadaProdComCodigo
	 * after each added product and cleared by the Obs button.
	 */
	private boolean vObsDesabilitada;
	private boolean vObsDesabilitadaProdComCodigo= false;
	/**
	 * Idle seconds before the batch is submitted automatically; 0 turns the timer off.
	 */
	private int vNumSegundosParaResumoPedido= 0;
	/**
	 * Id of the product found by the last code check, or 0. After a successful EntradaValida,
	 * AdicionarProduto reads 0 as already added by the scale-barcode path.
	 */
	private int vProdutoId= 0;
	private String vCodigo= "";
	private String vDescricao= "";
	private double vQtd= 1;
	/**
	 * Observation ids: 0 means none and a positive value is an Observacoes code. -1 comes only
	 * from DefinirObsProdutoSemCodigo and marks a description without a code; it is stored as 0
	 * with its description when the item is added.
	 */
	private int vObs1Id= 0;
	private String vDescrObs1= "";
	private int vObs2Id= 0;
	private String vDescrObs2= "";
	private int vObs3Id= 0;
	private String vDescrObs3= "";
	private int vObs4Id= 0;
	private String vDescrObs4= "";
	private int vObs5Id= 0;
	private String vDescrObs5= "";
	/**
	 * Value read from the last scale barcode by RetCodProduto, either a weight or a price
	 * depending on vCodBarrasBalancaPorPeso.
	 */
	private double vValorCodBarras= 0.0;
	SQLiteDatabase myDB= null;
	/**
	 * Cursor used by the plain-code lookup and closed right after use.
	 */
	Cursor tabProdutos= null;
	Cursor tabObservacoes= null;
	TextView textViewStatusPedido= null;
	EditText editTextCodigoProduto= null;
	TextView labelDescrProduto= null;
	EditText editTextQtd= null;
	EditText editTextObs01= null;
	TextView labelDescrObs01= null;
	TextView labelObs01= null;
	EditText editTextObs02= null;
	TextView labelDescrObs02= null;
	TextView labelObs02= null;
	EditText editTextObs03= null;
	TextView labelDescrObs03= null;
	TextView labelObs03= null;
	Button botaoObs= null;
	ImageButton imageButtonScan= null;
	/**
	 * 0 means no table positions, 1 means optional and 2 means mandatory, as RetornarPosicaoMesa
	 * and onActivityResult read it.
	 */
	private int vUsarPosicaoMesas= 0;
	private int vPosicaoMesa= 0;
	/**
	 * -1 means no fixed position, so a position is asked for each product.
	 */
	private int vPosicaoMesaFixa= -1;
	/**
	 * 0 hides the scan button and any other value shows it. 2 also opens the scanner on the first
	 * creation and after each added product.
	 */
	private int vUsarCameraLeitorCodBarrasProdutos= 0;
	/**
	 * 0 hides the order status banner. 1 or 2 tell onCreate whether a new or an existing order is
	 * the status to show in green.
	 */
	private int vChecarStatusPedido= 0;
	/**
	 * Status passed in by the caller. onCreate reads it with a default of 0, and -1 reports an
	 * error fetching it.
	 */
	private long vStatusPedido= -1;

	//------------------------------------------------------------------------
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		// Reset here because the counter is static and may still hold a count from a previous
		// instance.
		vNumSegundos= 0;
		// On a recreation within the same batch, the collected products and their count are kept.
		if (vFirstTime) {
			intentResposta= new Intent ();
			vNumProdutosInseridos= 0;
		}

		Intent intent= getIntent ();
		vPedidoIsMesa= intent.getBooleanExtra ("pedidoIsMesa", true);
		vNumMesa= intent.getIntExtra ("numMesa", 0);
		// grupoId is read only for a new batch, so a recreated screen keeps the group the batch
		// started with.
		if (vFirstTime)
			vGrupoId= intent.getIntExtra ("grupoId", 0);
		vSoftwareAutomacao= intent.getIntExtra ("softwareAutomacao", 0);
		vTamTelaX= intent.getIntExtra ("tamTelaX", 0);
		vCodBarrasBalancaPorPeso= intent.getBooleanExtra ("codBarrasBalancaPorPeso", false);
		vNumDigitosCodProdBalanca= intent.getIntExtra ("numDigitosCodProdBalanca", 5);
		vObsDesabilitadaProdComCodigo= intent.getBooleanExtra ("obsDesabilitadaProdComCodigo", false);
		vNumSegundosParaResumoPedido= intent.getIntExtra ("numSegundosParaResumoPedido", 0);
		vUsarPosicaoMesas= intent.getIntExtra ("usarPosicaoMesas", 0);
		vPosicaoMesaFixa= intent.getIntExtra ("posicaoMesaFixa", -1);
		vUsarCameraLeitorCodBarrasProdutos= intent.getIntExtra ("usarCameraLeitorCodBarrasProdutos", 0);
		vChecarStatusPedido= intent.getIntExtra ("checarStatusPedido", 0);
		vStatusPedido= intent.getLongExtra ("statusPedido", 0);

		// vTamTelaX picks both the layout and the code field's font size. 0 or any value outside 1
		// to 4 uses the default layout at size 14.
		float vTamFonte= 14;
		switch (vTamTelaX) {
			case 1 :
				vTamFonte= 14;
				setContentView (R.layout.incluirprodutosparalancamentocomcodigo1);
				break;
			case 2 :
				vTamFonte= 16;
				setContentView (R.layout.incluirprodutosparalancamentocomcodigo2);
				break;
			case 3 :
				vTamFonte= 18;
				setContentView (R.layout.incluirprodutosparalancamentocomcodigo3);
				break;
			case 4 :
				vTamFonte= 19;
				setContentView (R.layout.incluirprodutosparalancamentocomcodigo4);
				break;
			default :
				vTamFonte= 14;
				setContentView (R.layout.incluirprodutosparalancamentocomcodigo);
		}

		// Opens, creating it if absent, the app's private database that holds the Produtos and
		// Observacoes tables queried below.
		myDB= this.openOrCreateDatabase("DBSagresAndroid", Context.MODE_PRIVATE, null);

		textViewStatusPedido= findViewById (R.id.TextViewStatusPedido);
		// The banner is green when the status matches what the caller expects: 1 expects a new
		// order, 2 an existing one. A mismatch shows red on yellow, -1 reports an error, and any
		// other status means the order is being received. For example, vChecarStatusPedido 1 with
		// vStatusPedido 1 shows 'Pedido Já Existe' in red on yellow.
		if (vChecarStatusPedido != 0) {
			textViewStatusPedido.setVisibility (View.VISIBLE);
			if (vStatusPedido == -1) {
				textViewStatusPedido.setText ("Erro ao retornar status do pedido");
				textViewStatusPedido.setBackgroundColor (Color.parseColor ("#FF770000"));
			} else if (vStatusPedido == 0) {
				textViewStatusPedido.setText ("Novo pedido");
				if (vChecarStatusPedido == 1)
					textViewStatusPedido.setBackgroundColor (Color.parseColor ("#FF007700"));
				else {
					textViewStatusPedido.setTextColor (Color.parseColor ("#FFFF0000"));
					textViewStatusPedido.setBackgroundColor (Color.parseColor ("#FFFFFF00"));
				}
			} else if (vStatusPedido == 1) {
				textViewStatusPedido.setText ("Pedido Já Existe");
				if (vChecarStatusPedido == 2)
					textViewStatusPedido.setBackgroundColor (Color.parseColor ("#FF007700"));
				else {
					textViewStatusPedido.setTextColor (Color.parseColor ("#FFFF0000"));
					textViewStatusPedido.setBackgroundColor (Color.parseColor ("#FFFFFF00"));
				}
			} else {
				textViewStatusPedido.setTextColor (Color.parseColor ("#FFFFFF00"));
				textViewStatusPedido.setBackgroundColor (Color.parseColor ("#FFFF0000"));
				textViewStatusPedido.setText ("Pedido Em Estado de Recebimento");
			}
			textViewStatusPedido.setVisibility (View.VISIBLE);
		}

		labelNumMesa= findViewById (R.id.TextViewNumMesa);
		if (vPedidoIsMesa) {
			String asStr= "Mesa Nº " + String.valueOf (vNumMesa);
			// The fixed position is shown only when positions are in use and one was passed.
			if ((vUsarPosicaoMesas != 0) && (vPosicaoMesaFixa != -1))
				asStr+= " (pos." + String.valueOf (vPosicaoMesaFixa) + ")";
			labelNumMesa.setText (asStr);
		} else
			labelNumMesa.setText ("At.Id. Nº " + String.valueOf (vNumMesa));

		editTextCodigoProduto= findViewById (R.id.editTextCodigoProduto);
		editTextCodigoProduto.requestFocus ();
		editTextCodigoProduto.setTextSize (vTamFonte);
		// Leaving the code field triggers validation. BotaoEnterClick and the scan result rely on
		// this to look up the product and, for scale barcodes, to add it.
		editTextCodigoProduto.setOnFocusChangeListener (new OnFocusChangeListener () {
			public void onFocusChange (View v, boolean hasFocus) {
				if (!hasFocus)
					ValidarCodigoProduto ();
			}
		});

		editTextQtd= findViewById (R.id.editTextQtd);
		editTextQtd.setText ("1");
		// The quantity starts at 1 and is checked when focus leaves it.
		editTextQtd.setOnFocusChangeListener (new OnFocusChangeListener () {
			public void onFocusChange (View v, boolean hasFocus) {
				if (!hasFocus)
					ValidarQtd ();
			}
		});
		labelDescrProduto= findViewById (R.id.textViewDescrProduto);

		editTextObs01= findViewById (R.id.editTextObs1);
		// Observation codes are validated, with an alert, when their fields lose focus.
		editTextObs01.setOnFocusChangeListener (new OnFocusChangeListener () {
			public void onFocusChange (View v, boolean hasFocus) {
				if (!hasFocus)
					ValidarCodigoObs01 (true);
			}
		});
		labelDescrObs01= findViewById (R.id.textViewDescrObs1);
		labelObs01= (TextView)findViewById (R.id.textViewObs1);

		editTextObs02= findViewById (R.id.editTextObs2);
		editTextObs02.setOnFocusChangeListener (new OnFocusChangeListener () {
			public void onFocusChange (View v, boolean hasFocus) {
				if (!hasFocus)
					ValidarCodigoObs02 (true);
			}
		});
		labelDescrObs02= findViewById (R.id.textViewDescrObs2);
		labelObs02= (TextView)findViewById (R.id.textViewObs2);

		editTextObs03= findViewById (R.id.editTextObs3);
		editTextObs03.setOnFocusChangeListener (new OnFocusChangeListener () {
			public void onFocusChange (View v, boolean hasFocus) {
				if (!hasFocus)
					ValidarCodigoObs03 (true);
			}
		});
		labelDescrObs03= findViewById (R.id.textViewDescrObs3);
		labelObs03= (TextView)findViewById (R.id.textViewObs3);

		imageButtonScan= findViewById (R.id.botaoTecladoScan);
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		if (vUsarCameraLeitorCodBarrasProdutos == 0)
			imageButtonScan.setVisibility (View.INVISIBLE);

		botaoObs= findViewById (R.id.botaoObs);

		// Applies the configured default for the observation fields before the first entry.
		AtualizarEstadoControlesObservacoes ();

		// The idle timer runs only when a positive number of seconds is configured; mHandler stays
		// null otherwise.
		if (vNumSegundosParaResumoPedido > 0) {
			vNumSegundos= 0;
			mHandler= new Handler ();
			mHandler.removeCallbacks (mUpdateStatusTask);
			mHandler.postDelayed (mUpdateStatusTask, 1000);
		}

		// The system keyboard stays hidden because input comes from the on-screen keypad buttons.
		getWindow ().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// In auto-scan mode the camera opens when a new batch starts. Later openings are scheduled
		// by AdicionarProduto.
		if (vFirstTime && (vUsarCameraLeitorCodBarrasProdutos == 2)) {
			mHandlerScanner.removeCallbacks (mChamarScannerTask);
			mHandlerScanner.postDelayed (mChamarScannerTask, 10);
		}

		// Cleared last, so everything above still sees whether this is a new batch.
		vFirstTime= false;
	}

	//------------------------------------------------------------------------
	@Override
	public void onBackPressed ()
	{
		// Back submits the batch instead of just closing. The screen stays open if a pending code
		// cannot be added.
		vNumSegundos= 0;
		LancarProdutosPedido ();
	}

	//------------------------------------------------------------------------
	// The idle timer and a pending scanner call end with the screen.
	@Override
	protected void onDestroy ()
	{
		if (mHandler != null)
			mHandler.removeCallbacks (mUpdateStatusTask);
		mHandlerScanner.removeCallbacks (mChamarScannerTask);
		super.onDestroy ();
	}

	//------------------------------------------------------------------------
	public void AtualizarEstadoControlesObservacoes ()
	{
		// This only ever disables the fields; BotaoObsClick enables them. The Obs button that does
		// so is shown only while the fields are disabled.
		vObsDesabilitada= vObsDesabilitadaProdComCodigo;
		if (vObsDesabilitada) {
			labelObs01.setEnabled (false);
			labelDescrObs01.setEnabled (false);
			editTextObs01.setEnabled (false);
			labelObs02.setEnabled (false);
			labelDescrObs02.setEnabled (false);
			editTextObs02.setEnabled (false);
			labelObs03.setEnabled (false);
			labelDescrObs03.setEnabled (false);
			editTextObs03.setEnabled (false);
			botaoObs.setVisibility (View.VISIBLE);
		} else
			botaoObs.setVisibility (View.GONE);
	}

	//------------------------------------------------------------------------
	public String CalcCheckSumEAN13 (String vAuxStr)
	{
		// Weights digits 3, 1, 3, … from the rightmost character leftwards and returns the digit
		// that brings the sum to a multiple of 10. A character that is not a digit counts as 0.
		// For 200123001250 the weighted sum is 28, so the check digit is 2.
		int Cont= 0; int Soma= 0; int Peso= 3; int vAuxInt= 0; String Result;

		for (Cont= vAuxStr.length ()-1; Cont>=0; Cont--) {
			vAuxInt= 0;
			try {
				vAuxInt= Integer.parseInt (vAuxStr.substring (Cont, Cont+1));
			} catch (Exception e) {}
			Soma+= (vAuxInt * Peso);
			if (Peso == 3)
				Peso= 1;
			else
				Peso= 3;
		}

		// A sum already divisible by 10 gives 10 here, which maps to check digit 0.
		Soma= 10 - (Soma % 10);
		if (Soma == 10)
			Soma= 0;

		switch (Soma) {
			case 0 :
				Result= "0";
				break;
			case 1 :
				Result= "1";
				break;
			case 2 :
				Result= "2";
				break;
			case 3 :
				Result= "3";
				break;
			case 4 :
				Result= "4";
				break;
			case 5 :
				Result= "5";
				break;
			case 6 :
				Result= "6";
				break;
			case 7 :
				Result= "7";
				break;
			case 8 :
				Result= "8";
				break;
			case 9 :
				Result= "9";
				break;
			default :
				Result= " ";
		}

		return (Result);
	}

	//------------------------------------------------------------------------
	public boolean DigitoVerificadorValidoEAN13 (String vAuxStr)
	{
		String vDigito;
		boolean Result= false;

		// Any length other than 13 is invalid. Otherwise the 13th character must equal the
		// checksum of the first 12.
		if (vAuxStr.length () == 13) {
			vDigito= vAuxStr.substring (12, 12 + 1);
			Result= vDigito.equalsIgnoreCase (CalcCheckSumEAN13 (vAuxStr.substring (0, 0 + 12)));
		}

		return (Result);
	}

	//------------------------------------------------------------------------
    public String RetCodProduto (String vStrEntrada)
    {
		String Result= "";
		int Cont= 0; int vPosInicial= 6; int vPosFinal= 10; double vAuxFrac;
		boolean vJaRetirouZeros; String vAuxStr;

		// Cleared first, so a non-scale code leaves no value from an earlier scan.
		vValorCodBarras= 0.0;

		String vStr= vStrEntrada.trim ();
		// Only 13-character codes starting with 2 are treated as scale barcodes. Any other code is
		// returned trimmed and otherwise unchanged.
		if ((vStr.length () == 13) && (vStr.substring (0, 0 + 1).equalsIgnoreCase ("2"))) {
			if (DigitoVerificadorValidoEAN13 (vStr)) {
                // With 5 code digits, the default, the value sits in characters 6 to 11. A price
                // has 4 whole digits and 2 decimals; a weight has 3 whole digits and 3 decimals. 4
                // or 6 code digits move only the start, widening or narrowing the whole part.
                switch (vNumDigitosCodProdBalanca) {
                    case 4 :
						vPosInicial= 5;
						vPosFinal= 10;
						break;
                    case 5 :
						vPosInicial= 6;
						vPosFinal= 10;
						break;
                    case 6 :
						vPosInicial= 7;
						vPosFinal= 10;
						break;
				}
				// For 2001230012502 with 5 code digits, weight mode gives 1 + 250/1000 = 1.25 and
				// price mode gives 12 + 50/100 = 12.50.
				if (vCodBarrasBalancaPorPeso) {
					vValorCodBarras= Double.parseDouble (vStr.substring (vPosInicial, vPosFinal-1));
					vAuxFrac= Double.parseDouble (vStr.substring (9, 9 + 3));
					vAuxFrac= vAuxFrac / 1000;
					vValorCodBarras+= vAuxFrac;
				} else {
					vValorCodBarras= Double.parseDouble (vStr.substring (vPosInicial, vPosFinal));
					vAuxFrac= Double.parseDouble (vStr.substring (10, 10 + 2));
					vAuxFrac= vAuxFrac / 100;
					vValorCodBarras+= vAuxFrac;
				}

				// The product code is the digits after the leading 2 with leading zeros dropped,
				// so 00123 becomes 123.
				vStr= vStr.substring (1, 1 + vNumDigitosCodProdBalanca);
				vJaRetirouZeros= false;
				for (Cont= 0; Cont<vStr.length (); Cont++) {
					vAuxStr= vStr.substring (Cont, Cont + 1);
					if ((vJaRetirouZeros == true) || (!vAuxStr.equalsIgnoreCase ("0"))) {
						vJaRetirouZeros= true;
						Result+= vAuxStr;
					}
				}
				// An all-zero code would come out empty, so it is returned as zeros one digit
				// wider than the code length, such as 000000 for 5 digits.
				if (Result.length () == 0)
					Result= String.format ("%0" + String.valueOf (vNumDigitosCodProdBalanca+1) + "d", 0);
			} else {
				// A bad check digit returns an empty string, which ValidarCodigoProduto treats as
				// no product. The alert pauses the idle timer until it is dismissed.
				DesabilitarTimer ();
				final AlertDialog.Builder alertDialog= new AlertDialog.Builder (this);
				alertDialog.setTitle ("Alerta");
				alertDialog.setMessage ("Dígito verificador do código de barras inválido!");
				alertDialog.setPositiveButton ("OK", new DialogInterface.OnClickListener () {
					public void onClick (DialogInterface dialog, int which) {
						ReativarTimer ();
					}
				});
				alertDialog.show ();
			}
		} else
			Result= vStr;

        return (Result);
    }

	//------------------------------------------------------------------------
    public boolean ValidarCodigoProduto ()
	{
		boolean vRetorno= false;
		double vAuxDbl;
		String vStrSQL;
		String vStrProdutoAdicionado;

		vNumSegundos= 0;

		// Product state is cleared first, so a failed lookup never leaves the previous product in
		// place.
		vProdutoId= 0;
		vCodigo= "";
		vDescricao= "";

		vCodigo= editTextCodigoProduto.getText ().toString ().trim ();
		// An empty code only clears the description and returns false, which sends focus back to
		// the code field.
		if (vCodigo.equalsIgnoreCase ("")) {
			labelDescrProduto.setText ("");
		} else {
			// Scale barcodes take this branch. The product is found by its decoded code, and the
			// quantity comes from the barcode value.
			if ((vCodigo.length () == 13) && (vCodigo.substring (0, 0 + 1).equalsIgnoreCase ("2"))) {
				vCodigo= RetCodProduto (vCodigo);
				if (!vCodigo.equalsIgnoreCase ("")) {
					vStrSQL= "SELECT produtoId as _id, codigo, descricao, preco FROM Produtos where codigo=?";
					// A cursor of its own: the nested validation in AdicionarProduto reuses the
					// tabProdutos field, and this one is closed below.
					Cursor tabProdutos= myDB.rawQuery (vStrSQL, new String[]{vCodigo});
					if (tabProdutos.getCount () > 0) {
						tabProdutos.moveToFirst ();
						vProdutoId= tabProdutos.getInt (0);
						vCodigo= tabProdutos.getString (1);
						vDescricao= tabProdutos.getString (2);
						double vPreco= tabProdutos.getDouble (3);
						labelDescrProduto.setText (vDescricao);
						if (vCodBarrasBalancaPorPeso) {
							// A weight below 0.001 counts as 1 unit.
							if (vValorCodBarras < 0.001)
								vQtd= 1;
							else
								vQtd= vValorCodBarras;
							vRetorno= true;
						} else {
							// Price mode needs a non-zero value and a non-zero price. The quantity
							// is value divided by price, rounded to 3 decimals: 12.50 over 3.00
							// gives 4.1666… and then 4.167.
							if (vValorCodBarras < 0.01) {
								DesabilitarTimer ();
								final AlertDialog.Builder alertDialog= new AlertDialog.Builder (this);
								alertDialog.setTitle ("Alerta");
								alertDialog.setMessage ("Código de barras possui um valor zerado!");
								alertDialog.setPositiveButton ("OK", new DialogInterface.OnClickListener () {
									public void onClick (DialogInterface dialog, int which) {
										ReativarTimer ();
									}
								});
								alertDialog.show ();
							} else {
								if (vPreco < 0.01) {
									DesabilitarTimer ();
									final AlertDialog.Builder alertDialog= new AlertDialog.Builder (this);
									alertDialog.setTitle ("Alerta");
									alertDialog.setMessage ("Produto está cadastrado com um preço zerado!");
									alertDialog.setPositiveButton ("OK", new DialogInterface.OnClickListener () {
										public void onClick (DialogInterface dialog, int which) {
											ReativarTimer ();
										}
									});
									alertDialog.show ();
								} else {
									vAuxDbl= vValorCodBarras / vPreco;
									vQtd= (Math.round (vAuxDbl * 1000)) / 1000.0;
									vRetorno= true;
								}
							}
						}
						// The fields get the plain product code and the quantity before
						// AdicionarProduto runs. Its own validation then takes the plain-code
						// branch and reads this quantity back from the field.
						if (vRetorno) {
							editTextCodigoProduto.setText (vCodigo);
							editTextQtd.setText (Double.toString (vQtd));
							vStrProdutoAdicionado= "Adicionado " + Double.toString (vQtd) + " " + vDescricao;
							// The toast text is built before the call because a successful
							// addition clears vQtd and vDescricao.
							if (AdicionarProduto (false, false))
								Toast.makeText (this, vStrProdutoAdicionado, Toast.LENGTH_SHORT).show ();
							// Posted so the refocus runs after the focus change that triggered
							// this validation has completed, leaving the code field ready for the
							// next entry.
							editTextCodigoProduto.post(new Runnable () {
								public void run () {
									editTextCodigoProduto.requestFocus ();
									editTextCodigoProduto.selectAll ();
								}
							});
						}
					} else {
						labelDescrProduto.setText ("** produto inexistente **");
						DesabilitarTimer ();
						final AlertDialog.Builder alertDialog= new AlertDialog.Builder (this);
						alertDialog.setTitle ("Alerta");
						alertDialog.setMessage ("Código do produto inexistente!");
						alertDialog.setPositiveButton ("OK", new DialogInterface.OnClickListener () {
							public void onClick (DialogInterface dialog, int which) {
								ReativarTimer ();
							}
						});
						alertDialog.show ();
					}
					tabProdutos.close ();
				}
			} else {
				// Plain codes must match Produtos.codigo exactly. The quantity is left to
				// ValidarQtd.
				vStrSQL= "SELECT produtoId as _id, codigo, descricao FROM Produtos where codigo=?";
				tabProdutos= myDB.rawQuery (vStrSQL, new String[]{vCodigo});
				if (tabProdutos.getCount () > 0) {
					tabProdutos.moveToFirst ();
					vProdutoId= tabProdutos.getInt (0);
					vCodigo= tabProdutos.getString (1);
					vDescricao= tabProdutos.getString (2);
					labelDescrProduto.setText (vDescricao);
					vRetorno= true;
				} else {
					labelDescrProduto.setText ("** produto inexistente **");
					DesabilitarTimer ();
					final AlertDialog.Builder alertDialog= new AlertDialog.Builder (this);
					alertDialog.setTitle ("Alerta");
					alertDialog.setMessage ("Código do produto inexistente!");
					alertDialog.setPositiveButton ("OK", new DialogInterface.OnClickListener () {
						public void onClick (DialogInterface dialog, int which) {
							ReativarTimer ();
						}
					});
					alertDialog.show ();
				}
				tabProdutos.close ();
			}
		}

		// On any failure, focus returns to the code field with its text selected, so the next key
		// or scan replaces it.
		if (!vRetorno) {
			editTextCodigoProduto.post(new Runnable () {
				public void run () {
					editTextCodigoProduto.requestFocus ();
					editTextCodigoProduto.selectAll ();
				}
			});
		}

		return (vRetorno);
    }

	//------------------------------------------------------------------------
	public boolean ValidarQtd ()
	{
		String vStr= editTextQtd.getText ().toString ().trim ();
		boolean result= true;
		String vStrErro= "";

		vNumSegundos= 0;

		// Accepts any number above 0 and below 1000, fractions included, such as 0.333. On failure
		// vQtd falls back to 1, but the field keeps the typed text and regains focus.
		try {
			vQtd= Double.parseDouble (vStr);
			if ((vQtd <= 0) || (vQtd >= 1000)) {
				result= false;
				vStrErro= "A quantidade deve ser um valor entre 1 e 999!";
				vQtd= 1;
			}
		} catch (Exception e) {
			result= false;
			vStrErro= "O campo 'quantidade' possui um valor inválido!";
			vQtd= 1;
		}

		if (!result) {
			DesabilitarTimer ();
			final AlertDialog.Builder alertDialog= new AlertDialog.Builder (this);
			alertDialog.setTitle ("Alerta");
			alertDialog.setMessage (vStrErro);
			alertDialog.setPositiveButton ("OK", new DialogInterface.OnClickListener () {
				public void onClick (DialogInterface dialog, int which) {
					ReativarTimer ();
				}
			});
			alertDialog.show ();
			editTextQtd.post(new Runnable () {
				public void run () {
					editTextQtd.requestFocus ();
					editTextQtd.selectAll ();
				}
			});
		}

		return (result);
	}

	//------------------------------------------------------------------------
    public boolean ValidarCodigoObs01 (boolean vComMensagem)
	{
		String vStrErro= "";
	    String vStr= editTextObs01.getText ().toString ().trim ();
		boolean vRetorno= true;

		vNumSegundos= 0;

	    // An empty field keeps an id of -1 and its description, because free-text observations are
	    // shown with an empty code field. Otherwise an empty field means no observation.
	    if (vStr.equalsIgnoreCase ("")) {
			if (vObs1Id != -1) {
				vObs1Id= 0;
				vDescrObs1= "";
			}
	    } else {
			// Text that is not an integer fails before any query, so only a parsed number reaches
			// the SQL.
			try {
				vObs1Id= Integer.parseInt (vStr);
			} catch (Exception e) {
				vRetorno= false;
				vStrErro= "O campo 'Obs.1' possui um valor inválido!";
			}
			if (vRetorno) {
				// The row's codigo and descricao replace the typed value and fill the label.
				tabObservacoes= myDB.rawQuery ("SELECT codigo as _id, descricao FROM Observacoes where _id=" + String.valueOf(vObs1Id), null);
				if (tabObservacoes.getCount () > 0) {
					tabObservacoes.moveToFirst ();
					vObs1Id= tabObservacoes.getInt (0);
					vDescrObs1= tabObservacoes.getString (1);
				} else {
					vRetorno= false;
					vStrErro= "Código inexistente para o campo 'Obs.1'!";
				}
				tabObservacoes.close ();
			}
	    }

		// A failed check drops the observation entirely, so AdicionarProduto never sees a rejected
		// code.
		if (!vRetorno) {
			vObs1Id= 0;
			vDescrObs1= "";
		}
	    labelDescrObs01.setText (vDescrObs1);

		if (!vRetorno) {
			if (vComMensagem) {
				DesabilitarTimer ();
				final AlertDialog.Builder alertDialog= new AlertDialog.Builder (this);
				alertDialog.setTitle ("Alerta");
				alertDialog.setMessage (vStrErro);
				alertDialog.setPositiveButton ("OK", new DialogInterface.OnClickListener () {
					public void onClick (DialogInterface dialog, int which) {
						ReativarTimer ();
					}
				});
				alertDialog.show ();
			}
			// Focus returns to the field even when no alert is shown.
			editTextObs01.post(new Runnable () {
				public void run () {
					editTextObs01.requestFocus ();
					editTextObs01.selectAll ();
				}
			});
		}

	    return (vRetorno);
    }

	//------------------------------------------------------------------------
    public boolean ValidarCodigoObs02 (boolean vComMensagem)
	{
		String vStrErro= "";
	    String vStr= editTextObs02.getText ().toString ().trim ();
		boolean vRetorno= true;

		vNumSegundos= 0;

	    // Same rules as the first observation field, applied to vObs2Id and vDescrObs2.
	    if (vStr.equalsIgnoreCase ("")) {
			if (vObs2Id != -1) {
				vObs2Id= 0;
				vDescrObs2= "";
			}
	    } else {
			try {
				vObs2Id= Integer.parseInt (vStr);
			} catch (Exception e) {
				vRetorno= false;
				vStrErro= "O campo 'Obs.2' possui um valor inválido!";
			}
			if (vRetorno) {
				tabObservacoes= myDB.rawQuery ("SELECT codigo as _id, descricao FROM Observacoes where _id=" + String.valueOf(vObs2Id), null);
				if (tabObservacoes.getCount () > 0) {
					tabObservacoes.moveToFirst ();
					vObs2Id= tabObservacoes.getInt (0);
					vDescrObs2= tabObservacoes.getString (1);
				} else {
					vRetorno= false;
					vStrErro= "Código inexistente para o campo 'Obs.2'!";
				}
				tabObservacoes.close ();
			}
	    }

		if (!vRetorno) {
			vObs2Id= 0;
			vDescrObs2= "";
		}
	    labelDescrObs02.setText (vDescrObs2);

		if (!vRetorno) {
			if (vComMensagem) {
				DesabilitarTimer ();
				final AlertDialog.Builder alertDialog= new AlertDialog.Builder (this);
				alertDialog.setTitle ("Alerta");
				alertDialog.setMessage (vStrErro);
				alertDialog.setPositiveButton ("OK", new DialogInterface.OnClickListener () {
					public void onClick (DialogInterface dialog, int which) {
						ReativarTimer ();
					}
				});
				alertDialog.show ();
			}
			editTextObs02.post(new Runnable () {
				public void run () {
					editTextObs02.requestFocus ();
					editTextObs02.selectAll ();
				}
			});
		}

	    return (vRetorno);
    }

	//------------------------------------------------------------------------
    public boolean ValidarCodigoObs03 (boolean vComMensagem)
	{
		String vStrErro= "";
	    String vStr= editTextObs03.getText ().toString ().trim ();
		boolean vRetorno= true;

		vNumSegundos= 0;

	    // Same rules as the first observation field, applied to vObs3Id and vDescrObs3.
	    if (vStr.equalsIgnoreCase ("")) {
			if (vObs3Id != -1) {
				vObs3Id= 0;
				vDescrObs3= "";
			}
	    } else {
			try {
				vObs3Id= Integer.parseInt (vStr);
			} catch (Exception e) {
				vRetorno= false;
				vStrErro= "O campo 'Obs.3' possui um valor inválido!";
			}
			if (vRetorno) {
				tabObservacoes= myDB.rawQuery ("SELECT codigo as _id, descricao FROM Observacoes where _id=" + String.valueOf(vObs3Id), null);
				if (tabObservacoes.getCount () > 0) {
					tabObservacoes.moveToFirst ();
					vObs3Id= tabObservacoes.getInt (0);
					vDescrObs3= tabObservacoes.getString (1);
				} else {
					vRetorno= false;
					vStrErro= "Código inexistente para o campo 'Obs.3'!";
				}
				tabObservacoes.close ();
			}
	    }

		if (!vRetorno) {
			vObs3Id= 0;
			vDescrObs3= "";
		}
	    labelDescrObs03.setText (vDescrObs3);

		if (!vRetorno) {
			if (vComMensagem) {
				DesabilitarTimer ();
				final AlertDialog.Builder alertDialog= new AlertDialog.Builder (this);
				alertDialog.setTitle ("Alerta");
				alertDialog.setMessage (vStrErro);
				alertDialog.setPositiveButton ("OK", new DialogInterface.OnClickListener () {
					public void onClick (DialogInterface dialog, int which) {
						ReativarTimer ();
					}
				});
				alertDialog.show ();
			}
			editTextObs03.post(new Runnable () {
				public void run () {
					editTextObs03.requestFocus ();
					editTextObs03.selectAll ();
				}
			});
		}

	    return (vRetorno);
    }

	//------------------------------------------------------------------------
	public boolean EntradaValida ()
	{
		boolean vRetorno= false;

		vNumSegundos= 0;

		// Checks run in screen order and stop at the first failure, so at most one alert appears
		// and focus lands on the first bad field. This call also repeats the product lookup.
		if (ValidarCodigoProduto ())
			if (ValidarQtd ())
				if (ValidarCodigoObs01 (true))
					if (ValidarCodigoObs02 (true))
						if (ValidarCodigoObs03 (true))
							vRetorno= true;

		return (vRetorno);
	}

	//------------------------------------------------------------------------
	public boolean RetornarPosicaoMesa ()
	{
		boolean vRetorno= true;

		// Returns true when the product can be added now: positions are unused, the order is not
		// for a table, or a position is fixed. Otherwise it opens the position picker and returns
		// false, and the addition happens in onActivityResult.
		vPosicaoMesa= 0;
		if ((vUsarPosicaoMesas != 0) && vPedidoIsMesa) {
			if (vPosicaoMesaFixa != -1)
				vPosicaoMesa= vPosicaoMesaFixa;
			else {
				vRetorno= false;
				DesabilitarTimer ();
				Intent intentRetornarPosicaoMesa= new Intent ();
				intentRetornarPosicaoMesa.putExtra ("tamTelaX", vTamTelaX);
				// With vUsarPosicaoMesas 2, the picker is told a position is required.
				intentRetornarPosicaoMesa.putExtra ("obrigatorio", (vUsarPosicaoMesas == 2));
				intentRetornarPosicaoMesa.setClass (this, RetornarPosicaoMesa.class);
				startActivityForResult (intentRetornarPosicaoMesa, ACTIVITY_RETORNAR_POSICAO_MESA);
			}
		}

		return (vRetorno);
	}

	//------------------------------------------------------------------------
    public boolean AdicionarProduto (boolean vFocus, boolean vChamadaPorIntent)
	{
		boolean vRetorno= false;

		vNumSegundos= 0;

		if (EntradaValida ())
			// A scale barcode is added by its own validation, which clears vProdutoId; it is
			// not added a second time.
			if (vProdutoId == 0)
				vRetorno= true;
			else if (vChamadaPorIntent || RetornarPosicaoMesa ()) {
				vNumProdutosInseridos++;
				intentResposta.putExtra ("produtoId" + String.valueOf (vNumProdutosInseridos), vProdutoId);
				intentResposta.putExtra ("codigo" + String.valueOf (vNumProdutosInseridos), vCodigo);
				intentResposta.putExtra ("descricao" + String.valueOf (vNumProdutosInseridos), vDescricao);
				intentResposta.putExtra ("qtd" + String.valueOf (vNumProdutosInseridos), vQtd);
				// A -1 observation keeps its description but is sent with id 0.
				if (vObs1Id == -1)
					vObs1Id= 0;
				intentResposta.putExtra ("obs1Id" + String.valueOf (vNumProdutosInseridos), vObs1Id);
				intentResposta.putExtra ("descrObs1" + String.valueOf (vNumProdutosInseridos), vDescrObs1);
				if (vObs2Id == -1)
					vObs2Id= 0;
				intentResposta.putExtra ("obs2Id" + String.valueOf (vNumProdutosInseridos), vObs2Id);
				intentResposta.putExtra ("descrObs2" + String.valueOf (vNumProdutosInseridos), vDescrObs2);
				if (vObs3Id == -1)
					vObs3Id= 0;
				intentResposta.putExtra ("obs3Id" + String.valueOf (vNumProdutosInseridos), vObs3Id);
				intentResposta.putExtra ("descrObs3" + String.valueOf (vNumProdutosInseridos), vDescrObs3);
				if (vObs4Id == -1)
					vObs4Id= 0;
				intentResposta.putExtra ("obs4Id" + String.valueOf (vNumProdutosInseridos), vObs4Id);
				intentResposta.putExtra ("descrObs4" + String.valueOf (vNumProdutosInseridos), vDescrObs4);
				if (vObs5Id == -1)
					vObs5Id= 0;
				intentResposta.putExtra ("obs5Id" + String.valueOf (vNumProdutosInseridos), vObs5Id);
				intentResposta.putExtra ("descrObs5" + String.valueOf (vNumProdutosInseridos), vDescrObs5);
				intentResposta.putExtra ("grupoId" + String.valueOf (vNumProdutosInseridos), vGrupoId);
				intentResposta.putExtra ("posicao" + String.valueOf (vNumProdutosInseridos), vPosicaoMesa);

				// After each product the observation fields return to the configured state, and
				// every per-item value and field is reset for the next entry.
				AtualizarEstadoControlesObservacoes ();
				vProdutoId= 0;
				vCodigo= "";
				vDescricao= "";
				vQtd= 1;
				vObs1Id= 0;
				vDescrObs1= "";
				vObs2Id= 0;
				vDescrObs2= "";
				vObs3Id= 0;
				vDescrObs3= "";
				vObs4Id= 0;
				vDescrObs4= "";
				vObs5Id= 0;
				vDescrObs5= "";
				vPosicaoMesa= 0;
				editTextCodigoProduto.setText ("");
				labelDescrProduto.setText ("");
				editTextQtd.setText ("1");
				editTextObs01.setText ("");
				labelDescrObs01.setText ("");
				editTextObs02.setText ("");
				labelDescrObs02.setText ("");
				editTextObs03.setText ("");
				labelDescrObs03.setText ("");
				if (vFocus)
					editTextCodigoProduto.requestFocus ();

				// In auto-scan mode the camera reopens for the next product.
				if (vUsarCameraLeitorCodBarrasProdutos == 2)
					mHandlerScanner.postDelayed (mChamarScannerTask, 10);

				vRetorno= true;
			}

		return (vRetorno);
    }

	//------------------------------------------------------------------------
	public void LancarProdutosPedido ()
	{
		vNumSegundos= 0;

		boolean vContinua= true;
		// Text left in the code field is added first. If that fails, or waits for a table
		// position, the screen stays open.
		if (!editTextCodigoProduto.getText ().toString ().trim ().equalsIgnoreCase (""))
			vContinua= AdicionarProduto (true, false);

		if (vContinua) {
			// The caller can read numProdutosInseridos and then the numbered extras from 1 up to
			// that count.
			intentResposta.putExtra ("numProdutosInseridos", IncluirProdutosParaLancamentoComCodigo.vNumProdutosInseridos);
			intentResposta.putExtra ("grupoId", IncluirProdutosParaLancamentoComCodigo.vGrupoId);
			setResult (1, intentResposta);

			// Marks the batch as done, so the next opening of this screen starts a new
			// intentResposta.
			vFirstTime= true;
			finish ();
		}
	}

	//------------------------------------------------------------------------
	public void BotaoObsClick (View button)
	{
		// Enables the observation fields for the current product only. The next addition applies
		// the configured setting again.
		vObsDesabilitada= false;

		labelObs01.setEnabled (true);
		labelDescrObs01.setEnabled (true);
		editTextObs01.setEnabled (true);
		labelObs02.setEnabled (true);
		labelDescrObs02.setEnabled (true);
		editTextObs02.setEnabled (true);
		labelObs03.setEnabled (true);
		labelDescrObs03.setEnabled (true);
		editTextObs03.setEnabled (true);
	}

	//------------------------------------------------------------------------
	public void Botao0Click (View button)
	{
		vNumSegundos= 0;

		// Each keypad button sends a key press and release to whichever EditText has focus,
		// standing in for the hidden system keyboard. Nothing happens when no EditText is focused.
		View vEdit= getCurrentFocus ();
		if (vEdit instanceof EditText) {
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0, 0));
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0, 0));
		}
	}

	//------------------------------------------------------------------------
	public void Botao1Click (View button)
	{
		vNumSegundos= 0;

		View vEdit= getCurrentFocus ();
		if (vEdit instanceof EditText) {
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1, 0));
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1, 0));
		}
	}

	//------------------------------------------------------------------------
	public void Botao2Click (View button)
	{
		vNumSegundos= 0;

		View vEdit= getCurrentFocus ();
		if (vEdit instanceof EditText) {
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2, 0));
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2, 0));
		}
	}

	//------------------------------------------------------------------------
	public void Botao3Click (View button)
	{
		vNumSegundos= 0;

		View vEdit= getCurrentFocus ();
		if (vEdit instanceof EditText) {
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3, 0));
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3, 0));
		}
	}

	//------------------------------------------------------------------------
	public void Botao4Click (View button)
	{
		vNumSegundos= 0;

		View vEdit= getCurrentFocus ();
		if (vEdit instanceof EditText) {
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4, 0));
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_4, 0));
		}
	}

	//------------------------------------------------------------------------
	public void Botao5Click (View button)
	{
		vNumSegundos= 0;

		View vEdit= getCurrentFocus ();
		if (vEdit instanceof EditText) {
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5, 0));
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5, 0));
		}
	}

	//------------------------------------------------------------------------
	public void Botao6Click (View button)
	{
		vNumSegundos= 0;

		View vEdit= getCurrentFocus ();
		if (vEdit instanceof EditText) {
		    vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6, 0));
		    vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_6, 0));
		}
	}

	//------------------------------------------------------------------------
	public void Botao7Click (View button)
	{
		vNumSegundos= 0;

		View vEdit= getCurrentFocus ();
		if (vEdit instanceof EditText) {
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7, 0));
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7, 0));
		}
	}

	//------------------------------------------------------------------------
	public void Botao8Click (View button)
	{
		vNumSegundos= 0;

		View vEdit= getCurrentFocus ();
		if (vEdit instanceof EditText) {
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8, 0));
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_8, 0));
		}
	}

	//------------------------------------------------------------------------
	public void Botao9Click (View button)
	{
		vNumSegundos= 0;

		View vEdit= getCurrentFocus ();
		if (vEdit instanceof EditText) {
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9, 0));
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_9, 0));
		}
	}

	//------------------------------------------------------------------------
	public void BotaoDelClick (View button)
	{
		// Sends the delete key, removing the character before the cursor.
		vNumSegundos= 0;

		View vEdit= getCurrentFocus ();
		if (vEdit instanceof EditText) {
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
		}
	}

	//------------------------------------------------------------------------
	public void BotaoPontoClick (View button)
	{
		// Sends a period, which is how fractional quantities are typed.
		vNumSegundos= 0;

		View vEdit= getCurrentFocus ();
		if (vEdit instanceof EditText) {
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD, 0));
			vEdit.dispatchKeyEvent (new KeyEvent (0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PERIOD, 0));
		}
	}

	//------------------------------------------------------------------------
	public void BotaoEnterClick (View button)
	{
		vNumSegundos= 0;

		// Enter walks focus down the fields, and each move fires the focus-loss validation of the
		// field being left. The product is added from the quantity field when observations are
		// disabled, from an empty Obs.1 or Obs.2 field, or from Obs.3.
		if (editTextCodigoProduto.hasFocus ())
			editTextQtd.requestFocus ();
		else
			if (editTextQtd.hasFocus ()) {
				if (vObsDesabilitada)
					AdicionarProduto (true, false);
				else
					editTextObs01.requestFocus ();
			}
			else
				if (editTextObs01.hasFocus ()) {
					if (editTextObs01.getText ().toString ().trim ().equalsIgnoreCase (""))
					    AdicionarProduto (true, false);
					else
						editTextObs02.requestFocus ();
				} else
					if (editTextObs02.hasFocus ()) {
						if (editTextObs02.getText ().toString ().trim ().equalsIgnoreCase (""))
						    AdicionarProduto (true, false);
						else
							editTextObs03.requestFocus ();
					} else
						if (editTextObs03.hasFocus ())
						    AdicionarProduto (true, false);
	}

	//------------------------------------------------------------------------
	public void BotaoSairClick (View button)
	{
		vNumSegundos= 0;

		LancarProdutosPedido ();
	}

	//------------------------------------------------------------------------
	public void BotaoMaisClick (View button)
	{
		// Steps vQtd, the last validated or set quantity rather than text still being typed, up
		// the ladder 0.25, 0.333, 0.5, 1 and then whole steps. 0.2 goes to 0.25, and 1.5 goes to
		// 2.5.
		vNumSegundos= 0;

		// The field text is rewritten on every branch, since ValidarQtd re-reads it.
		if (vQtd < 0.25)
			vQtd= 0.25;
		else {
			if (vQtd <= 0.25)
				vQtd= 0.333;
			else
				if (vQtd <= 0.34)
					vQtd= 0.50;
				else
					if (vQtd <= 0.501)
						vQtd= 1;
					else
						vQtd= vQtd + 1;
		}
		// Whole quantities are shown without a decimal part, so 3.0 appears as 3.
		if (vQtd == (int)vQtd)
			editTextQtd.setText (String.valueOf ((int)vQtd));
		else
			editTextQtd.setText (String.valueOf (vQtd));
		editTextQtd.requestFocus ();
		editTextQtd.selectAll ();
	}

	//------------------------------------------------------------------------
	public void BotaoMenosClick (View button)
	{
		vNumSegundos= 0;

		// Walks the same ladder down. 3 becomes 2, 1.5 becomes 1 and 0.8 becomes 0.5; anything
		// below 0.26 is left unchanged.
		if (vQtd >= 2)
			vQtd= vQtd - 1;
		else
			if (vQtd >= 1.001)
				vQtd= 1;
			else
				if (vQtd >= 0.501)
					vQtd= 0.5;
				else
					if (vQtd >= 0.35)
						vQtd= 0.333;
					else
						if (vQtd >= 0.26)
							vQtd= 0.25;
		if (vQtd == (int)vQtd)
			editTextQtd.setText (String.valueOf ((int)vQtd));
		else
			editTextQtd.setText (String.valueOf (vQtd));
		editTextQtd.requestFocus ();
		editTextQtd.selectAll ();
	}

	//------------------------------------------------------------------------
	public void BotaoPesqClick (View button)
	{
		vNumSegundos= 0;

		// The code field opens the product search and any observation field opens the observation
		// editor; with focus elsewhere nothing opens. The idle timer stays paused until
		// onActivityResult restarts it.
		if (editTextCodigoProduto.hasFocus ()) {
			DesabilitarTimer ();
			Intent intent= new Intent ();
			intent.setClass (this, PesquisarProduto.class);
			startActivityForResult (intent, ACTIVITY_PESQUISAR_PRODUTO);
		} else
			if (editTextObs01.hasFocus () || editTextObs02.hasFocus () || editTextObs03.hasFocus ()) {
				DesabilitarTimer ();
				Intent intent= new Intent ();
				// The editor receives all five observations of the current item and returns them,
				// including -1 free-text entries.
				intent.putExtra ("grupoId", vGrupoId);
				intent.putExtra ("descricao", vDescricao);
				intent.putExtra ("qtd", vQtd);
				intent.putExtra ("obs1Id", vObs1Id);
				intent.putExtra ("descrObs1", vDescrObs1);
				intent.putExtra ("obs2Id", vObs2Id);
				intent.putExtra ("descrObs2", vDescrObs2);
				intent.putExtra ("obs3Id", vObs3Id);
				intent.putExtra ("descrObs3", vDescrObs3);
				intent.putExtra ("obs4Id", vObs4Id);
				intent.putExtra ("descrObs4", vDescrObs4);
				intent.putExtra ("obs5Id", vObs5Id);
				intent.putExtra ("descrObs5", vDescrObs5);
				intent.putExtra ("softwareAutomacao", vSoftwareAutomacao);
				intent.putExtra ("tamTelaX", vTamTelaX);
				intent.setClass (this, DefinirObsProdutoSemCodigo.class);
				startActivityForResult (intent, ACTIVITY_DEFINIR_OBS_PRODUTO_SEM_CODIGO);
			}
	}

	//------------------------------------------------------------------------
	public void BotaoScanClick (View button)
	{
		Scan ();
	}

	//------------------------------------------------------------------------
	public void Scan ()
	{
		// The scanner screen returns its reading as a Barcode parcelable under barcode, handled in
		// onActivityResult.
		Intent intent= new Intent (this, ScanActivity.class);
		intent.putExtra ("titulo", "Leitura do Códido de Barras do Produto");
		intent.putExtra ("corFundoTitulo", "#000077");
		intent.putExtra ("subTitulo", "Posicione o cód.barras para a leitura pela câmera");
		intent.putExtra ("corFundoSubTitulo", "#000077");
		startActivityForResult (intent, ACTIVITY_SCAN_BAR_CODE);
    }

	protected void onActivityResult(final int codigo, final int resultado, Intent intent)
	{
		super.onActivityResult (codigo, resultado, intent);

		final Barcode barcode;
		boolean vProdutoSelecionado;
		String vCodigoProduto;

		switch (codigo) {
			case ACTIVITY_PESQUISAR_PRODUTO :
				// A chosen product's code goes through the same validation as a typed one, and
				// then focus moves to the quantity.
				vProdutoSelecionado= intent.getBooleanExtra ("produtoSelecionado", false);
				if (vProdutoSelecionado) {
					intent.getIntExtra ("produtoId", 0);
					vCodigoProduto= intent.getStringExtra ("codigoProduto");
					editTextCodigoProduto.setText (vCodigoProduto);
					ValidarCodigoProduto ();
					editTextQtd.requestFocus ();
					editTextQtd.selectAll ();
				}
				ReativarTimer ();
				break;
			case ACTIVITY_DEFINIR_OBS_PRODUTO_SEM_CODIGO :
				vObs1Id= intent.getIntExtra ("obs1Id", 0);
				vDescrObs1=	intent.getStringExtra ("descrObs1");
				vObs2Id= intent.getIntExtra ("obs2Id", 0);
				vDescrObs2=	intent.getStringExtra ("descrObs2");
				vObs3Id= intent.getIntExtra ("obs3Id", 0);
				vDescrObs3=	intent.getStringExtra ("descrObs3");
				vObs4Id= intent.getIntExtra ("obs4Id", 0);
				vDescrObs4=	intent.getStringExtra ("descrObs4");
				vObs5Id= intent.getIntExtra ("obs5Id", 0);
				vDescrObs5=	intent.getStringExtra ("descrObs5");

				// Id 0 clears the row, -1 shows the description with an empty code field, and a
				// positive id shows both.
				if (vObs1Id == 0) {
					editTextObs01.setText ("");
					labelDescrObs01.setText ("");
				} else if (vObs1Id == -1) {
					editTextObs01.setText ("");
					labelDescrObs01.setText (vDescrObs1);
				} else {
					editTextObs01.setText (String.valueOf (vObs1Id));
					labelDescrObs01.setText (vDescrObs1);
				}

				if (vObs2Id == 0) {
					editTextObs02.setText ("");
					labelDescrObs02.setText ("");
				} else if (vObs2Id == -1) {
					editTextObs02.setText ("");
					labelDescrObs02.setText (vDescrObs2);
				} else {
					editTextObs02.setText (String.valueOf (vObs2Id));
					labelDescrObs02.setText (vDescrObs2);
				}

				if (vObs3Id == 0) {
					editTextObs03.setText ("");
					labelDescrObs03.setText ("");
				} else if (vObs3Id == -1) {
					editTextObs03.setText ("");
					labelDescrObs03.setText (vDescrObs3);
				} else {
					editTextObs03.setText (String.valueOf (vObs3Id));
					labelDescrObs03.setText (vDescrObs3);
				}

				ReativarTimer ();
				break;
			case ACTIVITY_RETORNAR_POSICAO_MESA :
				int asPosicaoMesa= intent.getIntExtra ("posicaoMesa", -1);
				// -1 means no position was chosen. With optional positions the product is added at
				// position 0; with mandatory ones it is not added and stays in the fields.
				if (asPosicaoMesa != -1) {
					vPosicaoMesa= asPosicaoMesa;
					AdicionarProduto (true, true);
				} else if (vUsarPosicaoMesas == 1) {
					vPosicaoMesa= 0;
					AdicionarProduto (true, true);
				}

				ReativarTimer ();
				break;
			case ACTIVITY_SCAN_BAR_CODE :
				// Only a successful scan that returned data fills the code field. After a beep,
				// Enter is simulated from the code field, and its focus loss runs
				// ValidarCodigoProduto. A scale barcode is added at once, and a plain code moves
				// on to the quantity.
				if (resultado == RESULT_OK) {
					if (intent != null) {
						playTone ();
						barcode= intent.getParcelableExtra ("barcode");
						// Posted so setting the text, the focus and the simulated Enter all run on
						// the UI thread after this callback returns.
						editTextCodigoProduto.post (new Runnable () {
							public void run () {
								editTextCodigoProduto.setText (barcode.displayValue.trim ());
								editTextCodigoProduto.requestFocus ();
								BotaoEnterClick (null);
							}
						});
					}
				}
				break;
		}
	}

	//------------------------------------------------------------------------
	private static void playTone ()
	{
		try {
			// One generator is shared and created lazily at volume 100. It plays a 500 ms prompt
			// tone and is released 100 ms after the tone ends, so the next beep creates a new one.
			// Any exception is ignored, so a failed beep does not stop the scan result.
			if (toneG == null)
				toneG= new ToneGenerator (AudioManager.STREAM_MUSIC, 100);
			toneG.startTone (ToneGenerator.TONE_PROP_PROMPT, 500);

			Handler handler= new Handler (Looper.getMainLooper ());
			handler.postDelayed (new Runnable() {
				@Override
				public void run () {
					if (toneG != null) {
						toneG.release ();
						toneG= null;
					}
				}
			}, (500 + 100));
		} catch (Exception e) {}
	}

	//------------------------------------------------------------------------
	void DesabilitarTimer ()
	{
		// Stops the idle countdown while an alert or child screen is open, so the batch is not
		// submitted underneath it.
		vNumSegundos= 0;
    	if (mHandler != null)
			mHandler.removeCallbacks (mUpdateStatusTask);
	}

	//------------------------------------------------------------------------
	void ReativarTimer ()
	{
		// Restarts the count from zero. Removing first leaves only one pending tick.
		vNumSegundos= 0;
    	if (mHandler != null) {
			mHandler.removeCallbacks (mUpdateStatusTask);
			mHandler.postDelayed (mUpdateStatusTask, 1000);
    	}
	}

	//------------------------------------------------------------------------
	private Runnable mUpdateStatusTask= new Runnable () {
		public void run () {
			// Ticks once a second. With vNumSegundosParaResumoPedido at 30, the 31st tick without
			// user action submits the batch. The task re-posts itself after every tick.
			vNumSegundos++;
			if (vNumSegundos > vNumSegundosParaResumoPedido) {
				vNumSegundos= 0;
				LancarProdutosPedido ();
			}
			mHandler.removeCallbacks (mUpdateStatusTask);
			mHandler.postDelayed (mUpdateStatusTask, 1000);
		}
	};

	//------------------------------------------------------------------------
	private Runnable mChamarScannerTask= new Runnable () {
		public void run () {
			// Removes any other pending call before opening the scanner, so repeated posts open it
			// once.
			mHandlerScanner.removeCallbacks (mChamarScannerTask);
			Scan ();
		}
	};
}
