/*
 * Lets the user attach up to five observations to one product line and hands them back to the
 * caller. The launching Intent supplies the product description, quantity, group id and five
 * id/description slot pairs, and candidate observations are listed from the local SQLite database.
 * Tapping a row stores a pending selection (vObservacaoId/vDescrObs), which the add and remove
 * buttons then apply to the slots before clearing it; AtualizarLabelObservacao re-derives button
 * states and the summary label after each change. A typing screen can replace all five slots at
 * once, and RetornarObs is the exit path for both the Sair button and back.
 */
package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
 * The five vObsNId/vDescrObsN pairs are the slots being edited; adding and compacting treat a slot
 * as empty by its trimmed description, not its id, so an entry whose id is 0 still occupies a
 * slot.
 */
public class DefinirObsProdutoSemCodigo extends Activity implements AdapterView.OnItemClickListener {

	public int vGrupoId = 0;
	/**
	 * Id of the tapped list row waiting to be added or removed; 0 means nothing is pending, which
	 * disables both buttons.
	 */
	public int vObservacaoId = 0;
	public String vDescrObs = "";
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
	 * Opened in onCreate before the list query runs and closed in onDestroy.
	 */
	SQLiteDatabase myDB = null;
	Cursor tabObservacoes = null;
	ListAdapter adapter = null;
    private ListView listView;
	
	private TextView labelDescrProduto;
	private TextView labelObsProduto;
	private Button botaoAdicionarObs;
	private Button botaoExcluirObs;
    private Button botaoDigitar;
	private Button botaoSair;
	
    /**
     * Any value other than 1 hides the Digitar button.
     */
    private int vSoftwareAutomacao = 1;
	/**
	 * Screen size class: 1 to 4 pick larger fonts and padding, other positive values fall back to
	 * 14/0, and 0 keeps the layout's own sizes.
	 */
	private int vTamTelaX = 0;
	
	private static final int ACTIVITY_DIGITAR_OBS_PRODUTO = 1;
	
	/**
	 * Row currently highlighted, so the next tap or add/remove can reset its background.
	 */
	private View lastSelectedView = null;   
	
	Intent intentResposta = new Intent();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Every description extra must be present, because AtualizarLabelObservacao calls
		// equalsIgnoreCase on each slot description.
		Intent intent = getIntent();
		vGrupoId = intent.getIntExtra("grupoId", 0);
		vDescricao = intent.getStringExtra("descricao");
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
		vSoftwareAutomacao = intent.getIntExtra("softwareAutomacao", 1);
		vTamTelaX = intent.getIntExtra("tamTelaX", 0);
		
		setContentView(R.layout.definirobsprodutosemcodigo);
		
		myDB = openOrCreateDatabase("DBSagresAndroid", MODE_PRIVATE, null);

		labelDescrProduto = (TextView) findViewById(R.id.TextViewDescrProduto);
		// Whole quantities drop the decimal part: 2.0 shows as "2 " plus the description, 1.5
		// stays "1.5 ".
		if (vQtd == (int) vQtd) {
			labelDescrProduto.setText(String.valueOf((int)vQtd) + " " + vDescricao);
		} else {
			labelDescrProduto.setText(String.valueOf(vQtd) + " " + vDescricao);
		}
		labelObsProduto = (TextView) findViewById(R.id.TextViewObsProduto);
		labelObsProduto.setText("");
			
		botaoAdicionarObs = (Button) findViewById(R.id.BotaoAdicionarObs);
		botaoExcluirObs = (Button) findViewById(R.id.BotaoExcluirObs);
		botaoDigitar = (Button) findViewById(R.id.BotaoDigitar);
		botaoSair = (Button) findViewById(R.id.BotaoSair);
		
		if (vSoftwareAutomacao != 1) {
			botaoDigitar.setVisibility(View.INVISIBLE);
		}
		
		if (vTamTelaX > 0) {
			// ajustar o tamanho da fonte e padding em função da resolução da tela
			float vTamFonte = 0;
			float vPad = 0;
			switch (vTamTelaX) {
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
					break;
			}
			// Converts the padding from millimetres to pixels using the display's xdpi; at 254
			// dpi, vPad = 2 gives 2 * 254 / 25.4 = 20 px.
			float px = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_MM, vPad, getResources().getDisplayMetrics());
				
			// The add button's current horizontal padding is reused on all four buttons, so only
			// the vertical padding changes.
			int asX = botaoAdicionarObs.getPaddingLeft();
				
			labelDescrProduto.setTextSize(vTamFonte);	
			labelObsProduto.setTextSize(vTamFonte - 1);			

			botaoAdicionarObs.setTextSize(vTamFonte);
			botaoAdicionarObs.setPadding(asX, (int) px, asX, (int) px); 
			botaoExcluirObs.setTextSize(vTamFonte);
			botaoExcluirObs.setPadding(asX, (int) px, asX, (int) px);
			botaoDigitar.setTextSize(vTamFonte);
			botaoDigitar.setPadding(asX, (int) px, asX, (int) px); 
			botaoSair.setTextSize(vTamFonte);
			botaoSair.setPadding(asX, (int) px, asX, (int) px); 
		}
			
		// Runs before the list is set up because it only touches the buttons and the label.
		AtualizarLabelObservacao();
			
		listView = (ListView) findViewById(R.id.ListViewObsProdutoSemCodigo);
		listView.setOnItemClickListener(this);
			
		AtualizarRegistrosParaExibicao();
	}
	
	@Override
	public void onBackPressed() {
		// Back returns the slots exactly like Sair, so edits are kept rather than discarded.
		RetornarObs();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		myDB.close();
	}
	
	
    // Atualiza o label com as observacoes de produto
    public void AtualizarLabelObservacao() {
    	// Add needs a pending row; remove also needs that row's id to match one of the five slots.
    	if (vObservacaoId == 0) {
    		botaoAdicionarObs.setEnabled(false);
    		botaoExcluirObs.setEnabled(false);    		
    	} else {
    		botaoAdicionarObs.setEnabled(true);
    		if (vObservacaoId == vObs1Id || vObservacaoId == vObs2Id || vObservacaoId == vObs3Id || vObservacaoId == vObs4Id || vObservacaoId == vObs5Id) {
    			botaoExcluirObs.setEnabled(true);
    		} else {
    			botaoExcluirObs.setEnabled(false);
    		}
    	}
    	// Non-empty descriptions are joined with ";". An empty slot 1 before a filled slot 2 ("Sem
    	// gelo") gives ";Sem gelo", so the label relies on filled slots sitting at the front.
    	String vStr = "";
    	if (!vDescrObs1.equalsIgnoreCase("")) {
    		vStr += vDescrObs1; 
    	}
    	if (!vDescrObs2.equalsIgnoreCase("")) {
    		vStr += ";" + vDescrObs2; 
    	}
    	if (!vDescrObs3.equalsIgnoreCase("")) {
    		vStr += ";" + vDescrObs3; 
    	}
    	if (!vDescrObs4.equalsIgnoreCase("")) {
    		vStr += ";" + vDescrObs4; 
    	}
    	if (!vDescrObs5.equalsIgnoreCase("")) {
    		vStr += ";" + vDescrObs5; 
    	}
    	labelObsProduto.setText(vStr);
    }

	/* Atualiza a lista de observacoes para exibicao */
	private void AtualizarRegistrosParaExibicao() {		
		// Lists the observations linked to the product's group. The id is aliased to _id because
		// the cursor adapter requires that column, and the int group id is inserted straight into
		// the SQL.
		tabObservacoes = myDB.rawQuery("SELECT ObsGrupo.ObservacaoId as _id, ObsGrupo.GrupoId, Observacoes.Descricao from ObsGrupo inner join Observacoes on ObsGrupo.ObservacaoId=Observacoes.Codigo" +
				" where ObsGrupo.GrupoId=" + String.valueOf(vGrupoId) + " order by descricao COLLATE LOCALIZED", null);
		// A group with no linked observations falls back to listing every observation, so the list
		// is never limited to an empty group.
		if (tabObservacoes.getCount() == 0) {
			tabObservacoes.close();
			tabObservacoes = myDB.rawQuery("SELECT codigo as _id, descricao FROM Observacoes order by descricao COLLATE LOCALIZED", null);
		}
    	// Hands the cursor's lifecycle to the activity; this method only runs once, from onCreate.
    	startManagingCursor(tabObservacoes);
		// Shows the descricao column of each row in the platform's single-line text item.
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, tabObservacoes,
				new String[] { "descricao" }, new int[] { android.R.id.text1 });
		listView.setAdapter(adapter);
	}

    public void BotaoAdicionarObsClick (View botao) {
		AdicionarObs();
	}
        
    /**
     * Fills the first free slot (one with no text: a typed observation can come back with id 0),
     * so new observations are appended after the existing ones. The same id can be added more
     * than once.
     */
    public void AdicionarObs() {
		boolean vAdicionado = false;
    	// Without a pending row the button does nothing, and the selection is kept.
    	if (vObservacaoId != 0) {
    		if (vDescrObs1.trim().length() == 0) {
    			vObs1Id = vObservacaoId;
    			vDescrObs1 = vDescrObs;
        		vAdicionado = true;
    		} else if (vDescrObs2.trim().length() == 0) {
    			vObs2Id = vObservacaoId;
    			vDescrObs2 = vDescrObs;
        		vAdicionado = true;
    		} else if (vDescrObs3.trim().length() == 0) {
    			vObs3Id = vObservacaoId;
    			vDescrObs3 = vDescrObs;
        		vAdicionado = true;
    		} else if (vDescrObs4.trim().length() == 0) {
    			vObs4Id = vObservacaoId;
    			vDescrObs4 = vDescrObs;
        		vAdicionado = true;
    		} else if (vDescrObs5.trim().length() == 0) {
    			vObs5Id = vObservacaoId;
    			vDescrObs5 = vDescrObs;
        		vAdicionado = true;
    		} else {
    			// Exibindo mensagem de alerta para o usuario
    	    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    	    	 
    	        // Configurando o título da caixa de diálogo
    	        alertDialog.setTitle("Alerta");
    	 
    	        // Configurando a mensagem da caixa de diálogo
    	        alertDialog.setMessage("Observação não adicionada: número máximo de observações para o produto atingido!");

    	        // Configurando o botão de confirmação
    	        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	            // The empty handler only dismisses the dialog.
    	            public void onClick(DialogInterface dialog, int which) {
    	            }
    	        });

                alertDialog.show();
    		}
    		
     		// The pending selection is dropped even when all slots were full, so the user must tap
     		// a row again.
     		vObservacaoId = 0;
     		vDescrObs = "";
    		if (vAdicionado) {
    			AtualizarLabelObservacao();
    		}
     		clearSelection();
        }
	}
	
    public void BotaoExcluirObsClick (View botao) {
		ExcluirObs();
	}
        
    public void ExcluirObs() {
		// Slots are searched from 5 down to 1 and only the first match is cleared. If slots 1 and
		// 3 both hold id 7, slot 3 is removed and slot 1 stays.
		boolean vExcluido = false;
    	if (vObservacaoId != 0) {
	       	if (vObs5Id == vObservacaoId) {
	       		vObs5Id = 0;
	       		vDescrObs5 = "";
	       		vExcluido = true;
	       	} else if (vObs4Id == vObservacaoId) {
	       		vObs4Id = 0;
	       		vDescrObs4 = "";
	       		vExcluido = true;
	       	} else if (vObs3Id == vObservacaoId) {
	       		vObs3Id = 0;
	       		vDescrObs3 = "";
	       		vExcluido = true;
	       	} else if (vObs2Id == vObservacaoId) {
	       		vObs2Id = 0;
	       		vDescrObs2 = "";
	       		vExcluido = true;
	       	} else if (vObs1Id == vObservacaoId) {
	       		vObs1Id = 0;
	       		vDescrObs1 = "";
	       		vExcluido = true;
	       	}
        	// Removal can leave a gap, so the remaining slots are copied in order into arrays and
        	// written back from slot 1. For example, A, B, C with B removed becomes A, C, "", "",
        	// "".
        	if (vExcluido) {
        		// Compacta as observacoes restantes nas primeiras posicoes
        		int contObs = 0;
                int[] aObsId = new int[5];
                String[] aDescrObs = new String[5];
                // Descriptions are trimmed while they are copied, so compaction also strips
                // surrounding spaces from the slots that are kept.
                if (!vDescrObs1.trim().equalsIgnoreCase("")) {
                	aObsId[contObs] = vObs1Id;
                	aDescrObs[contObs] = vDescrObs1.trim();
                	contObs++;
                }
                if (!vDescrObs2.trim().equalsIgnoreCase("")) {
                	aObsId[contObs] = vObs2Id;
                	aDescrObs[contObs] = vDescrObs2.trim();
                	contObs++;
                }
                if (!vDescrObs3.trim().equalsIgnoreCase("")) {
                	aObsId[contObs] = vObs3Id;
                	aDescrObs[contObs] = vDescrObs3.trim();
                	contObs++;
                }
                if (!vDescrObs4.trim().equalsIgnoreCase("")) {
                	aObsId[contObs] = vObs4Id;
                	aDescrObs[contObs] = vDescrObs4.trim();
                	contObs++;
                }
                if (!vDescrObs5.trim().equalsIgnoreCase("")) {
                	aObsId[contObs] = vObs5Id;
                	aDescrObs[contObs] = vDescrObs5.trim();
                	contObs++;
                }
                
                // Positions beyond contObs are reset to id 0 and "", which clears the trailing
                // slots left over from before compaction.
                for (int cont = 1; cont <= 5; ++cont) {
                	switch (cont) {
                		case 1:
                	    	if (contObs >= 1) {
                	    		vObs1Id = aObsId[0];
                         		vDescrObs1 = aDescrObs[0];
                	    	} else {
                        		vObs1Id = 0;
                        		vDescrObs1 = "";
                	    	}
                	    	break;
                		case 2:
                	    	if (contObs >= 2) {
                	    		vObs2Id = aObsId[1];
                         		vDescrObs2 = aDescrObs[1];
                	    	} else {
                        		vObs2Id = 0;
                        		vDescrObs2 = "";
                	    	}
                	    	break;
                		case 3:
                	    	if (contObs >= 3) {
                	    		vObs3Id = aObsId[2];
                         		vDescrObs3 = aDescrObs[2];
                	    	} else {
                        		vObs3Id = 0;
                        		vDescrObs3 = "";
                	    	}
                	    	break;
                		case 4:
                	    	if (contObs >= 4) {
                	    		vObs4Id = aObsId[3];
                         		vDescrObs4 = aDescrObs[3];
                	    	} else {
                        		vObs4Id = 0;
                        		vDescrObs4 = "";
                	    	}
                	    	break;
                		case 5:
                	    	if (contObs >= 5) {
                	    		vObs5Id = aObsId[4];
                         		vDescrObs5 = aDescrObs[4];
                	    	} else {
                        		vObs5Id = 0;
                        		vDescrObs5 = "";
                	    	}
                	    	break;
                	}
                }
        		// Resets the pending row so both buttons grey out until the next tap.
        		vObservacaoId = 0;
        		vDescrObs = "";
    			AtualizarLabelObservacao();
        	}
     		// Runs whether or not a slot matched, so the highlight never outlives the pending
     		// selection.
     		clearSelection();
        }
	}
	
    public void BotaoDigitarClick (View botao) {
		DigitarObs();
	}
	
	public void DigitarObs() {
		// Sends the description, quantity, current slots and screen size; the group id and
		// vSoftwareAutomacao are not sent.
		Intent intent = new Intent();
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
		intent.setClass(this, DigitarObsProduto.class);
        // The edited slots come back through onActivityResult under the same request code.
        startActivityForResult(intent, ACTIVITY_DIGITAR_OBS_PRODUTO);
	}
	
	public void BotaoSairClick (View botao) {
		RetornarObs();
	}
	
	public void RetornarObs() {
    	// Only the five slot pairs are returned; the caller already holds the product, quantity
    	// and group.
    	Intent intent = new Intent();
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
		
		// The result code is ACTIVITY_DIGITAR_OBS_PRODUTO (1), so the caller must test for that
		// value rather than a standard result constant.
		setResult(ACTIVITY_DIGITAR_OBS_PRODUTO, intent);
		finish();
    }

	/**
	 * Only the background is reset; lastSelectedView keeps its reference and is replaced on the
	 * next tap.
	 */
	public void clearSelection() {
        if (lastSelectedView != null) {
            lastSelectedView.setBackgroundColor(Color.TRANSPARENT);
        }       
    }
    
	@Override
	public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {
        // The adapter item is the shared cursor moved to the tapped position, so it must be read
        // before anything else moves it.
        Cursor c = (Cursor) listView.getItemAtPosition(position);
        // Reads the _id alias, which is the observation's code in both possible queries.
        vObservacaoId = c.getInt(c.getColumnIndexOrThrow("_id")); 
        vDescrObs = c.getString(c.getColumnIndexOrThrow("descricao"));
        AtualizarLabelObservacao();        
        clearSelection();
        lastSelectedView = itemView; 
        // Marks the tapped row; the previous row was reset just before by clearSelection.
        itemView.setBackgroundDrawable(itemView.getContext().getResources().getDrawable(R.drawable.selected));
    }

    @Override
    protected void onActivityResult(int codigo, int resultado, Intent intent) {
        super.onActivityResult(codigo, resultado, intent);
        switch( codigo ){
            case ACTIVITY_DIGITAR_OBS_PRODUTO:
                // The slots change only when the typing screen sets "sucesso" to true; otherwise
                // the current slots stay as they were.
                boolean vSucesso = intent.getBooleanExtra("sucesso", false);
                if (vSucesso) {
                    // All five slots are replaced together by whatever the typing screen returns,
                    // including ids of 0 for typed text.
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

                    // Refreshes the label and buttons against the new slots; the pending selection
                    // is left as it was.
                    AtualizarLabelObservacao();
                }
                break;
        }
    }
}
