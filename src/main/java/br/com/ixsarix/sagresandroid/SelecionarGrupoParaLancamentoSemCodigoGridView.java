/*
 * Shows the rows of the local Grupos table in a grid and returns the tapped row's codigo to the
 * caller in the "grupoId" extra, or -1 when the user presses back. onCreate reads the intent
 * extras first, then sets an optional order-status banner, then opens the database and binds a
 * cursor to the grid. Both exits use result code 1, so the caller tells them apart only by
 * "grupoId".
 */
package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class SelecionarGrupoParaLancamentoSemCodigoGridView extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Set only in onItemClick, from the tapped row's _id.
     */
    private int vGrupoId = 0;
    /**
     * Chooses the sort: 1 sorts by descricao, 3 by sequencial then descricao, and any other value
     * (the default 2 included) by codigo.
     */
    private int vOrdemGrupos = 2;
    /**
     * 0 hides the banner; with 1 a status of 0 gets a single background colour, and with 2 a
     * status of 1 does; other pairings use a second text and background colour pair.
     */
    private int vChecarStatusPedido= 0;
    private long vStatusPedido=-1;
    private TextView textViewStatusPedido=null;
    // Opened in onCreate and closed in onDestroy, after the grid's cursor
    private SQLiteDatabase myDB=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        vOrdemGrupos = intent.getIntExtra("ordemGrupos", 2);
        vChecarStatusPedido = intent.getIntExtra("checarStatusPedido", 0);
        // The extra's default is 0, so a caller that omits it sees "Novo pedido" rather than the
        // -1 error text.
        vStatusPedido = intent.getLongExtra("statusPedido",0);

        setContentView(R.layout.selecionargrupoparalancamentosemcodigogridview);

        textViewStatusPedido = (TextView) findViewById(R.id.TextViewStatusPedido);
        if (vChecarStatusPedido != 0) {
            textViewStatusPedido.setVisibility(View.VISIBLE);
            if (vStatusPedido == -1) {
                textViewStatusPedido.setText("Erro ao retornar status do pedido");
                textViewStatusPedido.setBackgroundColor(Color.parseColor("#FF770000"));
            } else if (vStatusPedido == 0) {
                textViewStatusPedido.setText("Novo pedido");
                if (vChecarStatusPedido == 1)
                    textViewStatusPedido.setBackgroundColor(Color.parseColor("#FF007700"));
                else {
                    textViewStatusPedido.setTextColor(Color.parseColor("#FFFF0000"));
                    textViewStatusPedido.setBackgroundColor(Color.parseColor("#FFFFFF00"));
                }
            } else if (vStatusPedido == 1) {
                textViewStatusPedido.setText("Pedido Já Existe");
                if (vChecarStatusPedido == 2)
                    textViewStatusPedido.setBackgroundColor(Color.parseColor("#FF007700"));
                else {
                    textViewStatusPedido.setTextColor(Color.parseColor("#FFFF0000"));
                    textViewStatusPedido.setBackgroundColor(Color.parseColor("#FFFFFF00"));
                }
            } else {
                textViewStatusPedido.setTextColor(Color.parseColor("#FFFFFF00"));
                textViewStatusPedido.setBackgroundColor(Color.parseColor("#FFFF0000"));
                textViewStatusPedido.setText("Pedido Em Estado de Recebimento");
            }
            textViewStatusPedido.setVisibility(View.VISIBLE);
        }

        myDB = openOrCreateDatabase("DBSagresAndroid", MODE_PRIVATE, null);
        String vStrOrdem = " order by codigo";

        switch (vOrdemGrupos)
        {
            case 1:
                vStrOrdem = " order by descricao";
                break;
            case 3:
                vStrOrdem = " order by sequencial,descricao";
                break;
        }

        // Run a database query and declare a new cursor
        Cursor tabGrupos = myDB.rawQuery("SELECT codigo as _id, descricao FROM Grupos"+vStrOrdem+" COLLATE LOCALIZED", null);
        startManagingCursor(tabGrupos);

        // Configurar o Grid e atualizar os dados
        GridView gridView  = (GridView) findViewById(R.id.gridview1);
        gridView.setOnItemClickListener(this) ;
        // Each grid cell shows only descricao, written into the text view of the per-item layout.
        ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.simple_list_item_1_grupo, tabGrupos, new String[] {"descricao"}, new int[] {R.id.text_descr_grupo});
        gridView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent();
        intent.putExtra("grupoId", -1);
        setResult(1,intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myDB.close();
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        // The id is the row's _id, that is codigo, narrowed to int; position is not used.
        vGrupoId = (int) id;
        Intent intent=new Intent();
        intent.putExtra("grupoId", vGrupoId);
        setResult(1,intent);
        finish();
    }
}
