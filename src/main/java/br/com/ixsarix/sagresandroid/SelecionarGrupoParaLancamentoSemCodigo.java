package br.com.ixsarix.sagresandroid;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

// Classe responsável pela seleção de grupos para a rotina de lançamento
// sem código.
public class SelecionarGrupoParaLancamentoSemCodigo extends ListActivity {
	
	// Definir uma variável para armazenar o Id do grupo selecionado
	private int vGrupoId = 0;

	// Definir uma variável para armazenar a ordenação para exibição da lista de grupos existentes
	private int vOrdemGrupos = 2;

	// Aberta em onCreate e fechada em onDestroy, depois do cursor da lista
	private SQLiteDatabase myDB = null;

    /**
     * ListActivity listing the groups; the chosen group's codigo is returned under "grupoId", or
     * -1 when the user leaves with Back.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 1 sorts by descricao, 3 by sequencial then descricao, and any other value by codigo.
        vOrdemGrupos = getIntent().getIntExtra("ordemGrupos", 2);

        // Abrir a conexão com a base de dados SQLite
        myDB = openOrCreateDatabase("DBSagresAndroid", MODE_PRIVATE, null);
      
        // Recuperar o código e a descrição de todos os grupos conforme a ordenação
        String vStrOrdem;
        vStrOrdem = " order by codigo";
		switch (vOrdemGrupos) {
			case 1: 
				vStrOrdem = " order by descricao";
				break;
			case 3: 
				vStrOrdem = " order by sequencial,descricao";
				break;
			default:
				vStrOrdem = " order by codigo";
				break;
		}
        // Aliasing codigo as _id is required by SimpleCursorAdapter, and it is what makes the
        // click id equal the group code. COLLATE LOCALIZED applies only to the last ORDER BY
        // column.
        Cursor tabGrupos = myDB.rawQuery("SELECT codigo as _id, descricao FROM Grupos"+vStrOrdem+" COLLATE LOCALIZED", null);
        // The activity manages the cursor's lifecycle, so it is not closed here.
        startManagingCursor(tabGrupos);
        
		// Always false, so only the list branch runs.
		boolean vComGridView = false;
		if (vComGridView) {	
			LayoutInflater myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View myView = myInflater.inflate(R.layout.simplegridview, null);
			GridView gridView = (GridView) myView.findViewById(R.id.simplegridview);
			ListAdapter adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, tabGrupos,
                new String[] {"descricao"}, new int[] {android.R.id.text1});
			gridView.setAdapter(adapter);
		} else {
	        ListAdapter adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, tabGrupos,
	                new String[] {"descricao"}, new int[] {android.R.id.text1});
	        setListAdapter(adapter);
		}
    }
    
    @Override
	public void onBackPressed() {
		// Sair da tela atual fazendo o retorno do código do grupo
		Intent intent = new Intent();
		intent.putExtra("grupoId", -1);
		setResult(1, intent);	
		finish();
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        myDB.close();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // O parâmetro id contem o código do grupo conforme a definição do SQL com o atributo _id
    	vGrupoId = (int) id;
    	
		// Sair da tela atual fazendo o retorno do código do grupo
		Intent intent = new Intent();
		intent.putExtra("grupoId", vGrupoId);
		setResult(1, intent);	
		finish();    	
    }
}
