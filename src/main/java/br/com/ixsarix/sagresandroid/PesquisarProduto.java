/*
 * Lets the user pick a product from the local SQLite database and returns the choice to the
 * calling activity through a result Intent. onCreate opens the database and fills the group list.
 * It then loads every product, because group id 0 means no filter, and hooks a text watcher that
 * scrolls the product list as the user types. Both lists share onItemClick, which stores the
 * clicked group or product in fields; a group click reloads the products and drops any product
 * already chosen. SelecionarProduto and CancelarSelecaoProduto write three extras into the shared
 * static intentResposta, set result 1 and finish.
 */
package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.text.Collator;
import java.util.Locale;

public class PesquisarProduto extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Static, so it outlives one activity instance: it is created only while vFirstTime is true,
     * and later instances reuse the same Intent, whose three extras are overwritten on every
     * return.
     */
    static Intent intentResposta;
    /**
     * Cleared at the end of the first onCreate; nothing in this class sets it back to true.
     */
    private static boolean vFirstTime = true;

    SQLiteDatabase myDB = null;

    Cursor tabProdutos = null;
    Cursor tabGrupos = null;
    private EditText editTextDescrProduto = null;
    private ListView listViewProdutos;
    private ListView listViewGrupos;
    ListAdapter adapterProdutos = null;
    ListAdapter adapterGrupos = null;
    /**
     * 0 means no group chosen, and AtualizarRegistrosProdutosParaExibicao then lists every
     * product.
     */
    private int vGrupoId = 0;
    /**
     * 0 means no product chosen, which SelecionarProduto reports as produtoSelecionado false.
     */
    private int vProdutoId = 0;
    private String vCodigoProduto = "";
    private View lastSelectedViewGrupos = null;
    private View lastSelectedViewProdutos = null;
    /**
     * Sort codes come from the intent extras. Products: 1 description, 2 codigo, 3 sequencial then
     * description, 4 produtoId. Groups: 1 description, 3 sequencial then description, anything
     * else codigo.
     */
    private int vOrdemProdutos = 1;
    private int vOrdemGrupos = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (vFirstTime)
            intentResposta = new Intent();

        Intent intent = getIntent();
        vOrdemProdutos = intent.getIntExtra("ordemProdutos", 1);
        vOrdemGrupos = intent.getIntExtra("ordemGrupos", 2);

        setContentView(R.layout.pesquisarproduto);

        myDB = openOrCreateDatabase("DBSagresAndroid", Context.MODE_PRIVATE, null);

        listViewGrupos = (ListView) findViewById(R.id.ListViewSelecionarGrupo);
        listViewGrupos.setOnItemClickListener(this);
        // Any ordemGrupos value other than 1 or 3, including the default 2, keeps this codigo
        // ordering.
        String vStrOrdem = " order by codigo";

        switch (vOrdemGrupos) {
            case 1:
                vStrOrdem = " order by descricao";
                break;
            case 3:
                vStrOrdem = " order by sequencial,descricao";
                break;
        }

        // codigo is aliased to _id because SimpleCursorAdapter needs an _id column; COLLATE
        // LOCALIZED binds only to the last ORDER BY term, so with code 3 only descricao is
        // compared by locale.
        Cursor tabGrupos = myDB.rawQuery(
                "SELECT codigo as _id, descricao FROM Grupos" + vStrOrdem + " COLLATE LOCALIZED",
                null);
        // Managed, so the activity handles this cursor along with its own lifecycle.
        startManagingCursor(tabGrupos);
        adapterGrupos = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1,
                tabGrupos, new String[]{"descricao"}, new int[]{android.R.id.text1});

        listViewGrupos.setAdapter(adapterGrupos);

        listViewProdutos = (ListView) findViewById(R.id.ListViewSelecionarProduto);
        listViewProdutos.setOnItemClickListener(this);
        AtualizarRegistrosProdutosParaExibicao();

        editTextDescrProduto = (EditText) findViewById(R.id.editTextDescrProduto);
        editTextDescrProduto.requestFocus();
        editTextDescrProduto.addTextChangedListener(new TextWatcher() {
            // Scans the rows in displayed order and selects the first whose description is at or
            // after the typed text at SECONDARY strength, where case is ignored but accents count.
            // Example: rows Arroz, Feijão, Suco and input "f": Arroz sorts before "f", Feijão does
            // not, so row 1 is selected. With no match the selection is unchanged; the jump only
            // matches alphabetic position when products are ordered by description.
            public void afterTextChanged(Editable s) {
                String vStrDescricao = s.toString();
                Locale locale = getResources().getConfiguration().locale;
                Collator myCollator = Collator.getInstance(locale);
                myCollator.setStrength(Collator.SECONDARY);

                int i = 0;
                for (i = 0; i < listViewProdutos.getCount(); i++) {
                    Cursor c = (Cursor) listViewProdutos.getItemAtPosition(i);
                    // Index 2 is descricao in the SELECT of _id, codigo, descricao.
                    String itemAtPosition = c.getString(2); //descricao
                    if (myCollator.compare(itemAtPosition, vStrDescricao) >= 0) {
                        listViewProdutos.setSelection(i);
                        break;
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        // Cleared only after the first full setup, so every later instance keeps using the
        // intentResposta built here.
        vFirstTime = false;
    }

    @Override
    public void onBackPressed() {
        // The back key returns the current choice exactly as the OK button does. If no product was
        // clicked, the caller gets produtoSelecionado false.
        SelecionarProduto();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database stays open for the whole life of the activity, so the products can be
        // queried again on each group click.
        myDB.close();
    }

    private void AtualizarRegistrosProdutosParaExibicao() {
        // Description is the default; 2, 3 and 4 use the same codes as the ordemProdutos extra.
        String vStrOrdem = " order by descricao";
        switch (vOrdemProdutos) {
            case 2:
                vStrOrdem = " order by codigo";
                break;
            case 3:
                vStrOrdem = " order by sequencial,descricao";
                break;
            case 4:
                vStrOrdem = " order by produtoId";
                break;
        }

        // The cursor of the group shown before is released.
        if (tabProdutos != null) {
            stopManagingCursor(tabProdutos);
            tabProdutos.close();
        }
        // Group id 0 selects all products; any other id filters by GrupoId.
        if (vGrupoId == 0)
            tabProdutos = myDB.rawQuery(
                    "SELECT produtoId as _id, codigo, descricao FROM Produtos " + vStrOrdem + " COLLATE LOCALIZED",
                    null);
        else
            tabProdutos = myDB.rawQuery(
                    "SELECT produtoId as _id, codigo, descricao FROM Produtos where GrupoId="
                            + String.valueOf(vGrupoId) + vStrOrdem + " COLLATE LOCALIZED", null);
        startManagingCursor(tabProdutos);
        adapterProdutos = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1,
                tabProdutos, new String[]{"descricao"}, new int[]{android.R.id.text1});

        listViewProdutos.setAdapter(adapterProdutos);
    }

    public void SelecionarProduto() {
        boolean vProdutoSelecionado;

        if (vProdutoId != 0)
            vProdutoSelecionado = true;
        else
            vProdutoSelecionado = false;

        intentResposta.putExtra("produtoSelecionado", vProdutoSelecionado);
        intentResposta.putExtra("produtoId", vProdutoId);
        intentResposta.putExtra("codigoProduto", vCodigoProduto);
        // Both the select and the cancel path use result code 1, so the caller tells them apart by
        // the produtoSelecionado extra.
        setResult(1, intentResposta);
        finish();
    }

    public void CancelarSelecaoProduto() {
        intentResposta.putExtra("produtoSelecionado", false);
        intentResposta.putExtra("produtoId", 0);
        intentResposta.putExtra("codigoProduto", "");
        setResult(1, intentResposta);
        finish();
    }

    public void BotaoOkClick(View button) {
        SelecionarProduto();
    }

    public void BotaoCancelarClick(View button) {
        CancelarSelecaoProduto();
    }

    /**
     * Only the one remembered row is reset to a transparent background.
     */
    public void clearSelectionGrupos() {
        if (lastSelectedViewGrupos != null)
            lastSelectedViewGrupos.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    public void clearSelectionProdutos() {
        if (lastSelectedViewProdutos != null)
            lastSelectedViewProdutos.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Both lists use this listener, and the comparison tells which list was clicked.
        if (adapterView.equals(listViewGrupos)) {
            Cursor c = (Cursor) adapterView.getItemAtPosition(position);
            vGrupoId = c.getInt(c.getColumnIndexOrThrow("_id"));
            // A new group drops the product chosen earlier, so OK reports no selection until a
            // product in the new list is clicked.
            vProdutoId = 0;
            vCodigoProduto = "";
            clearSelectionGrupos();
            // The row view is kept so the next click on this list can clear its highlight.
            lastSelectedViewGrupos = view;
            view.setBackgroundDrawable(view.getContext().getResources()
                    .getDrawable(R.drawable.selected));

            AtualizarRegistrosProdutosParaExibicao();
        }
        else if (adapterView.equals(listViewProdutos)) {
            Cursor c = (Cursor) adapterView.getItemAtPosition(position);
            vProdutoId = c.getInt(c.getColumnIndexOrThrow("_id"));
            // codigo is returned to the caller as codigoProduto.
            vCodigoProduto = c.getString(c.getColumnIndexOrThrow("codigo"));
            clearSelectionProdutos();
            lastSelectedViewProdutos = view;
            view.setBackgroundDrawable(view.getContext().getResources()
                    .getDrawable(R.drawable.selected));
        }
    }

}
