/*
 * Draws a screen that shows the status of each table from the "status" extra, a string with one
 * digit per table. onCreate builds the layout in code, 10 numbered cells per row, colours each
 * cell by its digit, and stores the digit as the cell's view id. Two Handler tasks share the
 * aLista list and the activity's lifetime. One makes cells with status 3 or 5 blink every 500 ms.
 * The other ends the screen after 15 s with "refresh" set to true. The button and the back key end
 * it with "refresh" set to false.
 */
package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class StatusMesas extends Activity {
    // Gerador de Layout
    LinearLayout layout;
    /**
     * Runs the blink task.
     */
    private Handler mHandler = new Handler();
    /**
     * Runs the 15-second auto-close task.
     */
    private Handler mHandlerRefresh = new Handler();
    /**
     * Values 1 to 4 choose a font size and padding; any other value uses the defaults.
     */
    private int vTamTelaX = 0;

    String vStrStatus="";

    /**
     * Holds every cell in row order, the blank ones too; the blink task walks it.
     */
    ArrayList<TextView> aLista = new ArrayList<TextView>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        vStrStatus = intent.getStringExtra("status");
        vStrStatus = vStrStatus.trim();

        vTamTelaX = intent.getIntExtra("tamTelaX", 0);

        float vTamFonte = 14;
        float vPad = 1;

        switch (vTamTelaX) {
            case 1:
                vTamFonte = 14;
                vPad = 2;
                break;
            case 2:
                vTamFonte = 16;
                vPad = 3;
                break;
            case 3:
                vTamFonte = 18;
                vPad = 4;
                break;
            case 4:
                vTamFonte = 19;
                vPad = 5;
                break;
            default:
                vTamFonte = 14;
                vPad = 1;
        }

        // Converts the padding from millimetres to pixels, for example 3 mm when the screen size
        // is 2.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, vPad, getResources().getDisplayMetrics());

        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setPadding(10, 10, 10, 10);
        layout.setBackgroundColor(Color.WHITE);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        Button botaoSair = new Button(this);
        botaoSair.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        botaoSair.setText("Retornar ao Menu de Opções");
        botaoSair.setGravity(Gravity.CENTER);
        botaoSair.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("sucesso", true);
                intent.putExtra("refresh", false);
                setResult(1, intent);
                finish();
            }
        });
        layout.addView(botaoSair);

        // Keeps the button's own horizontal padding and changes only the vertical padding.
        int asX = botaoSair.getPaddingLeft();
        botaoSair.setTextSize(vTamFonte);
        botaoSair.setPadding(asX, (int) px, asX, (int) px);

        TextView textViewTitulo = new TextView(this);
        textViewTitulo.setText("Status das Mesas");
        textViewTitulo.setTextColor(Color.BLACK);
        textViewTitulo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(textViewTitulo);
        textViewTitulo.setTextSize(vTamFonte);

        TableLayout tableLayout = new TableLayout(this);
        tableLayout.setOrientation(LinearLayout.VERTICAL);
        tableLayout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

        // tamanho da linha de 10 inteiros
        int vNumLinhas = (vStrStatus.length()-1) / 10;
        vNumLinhas++;

        for(int cont=1;cont<=vNumLinhas;cont++)
        {
            TableRow vLinha = new TableRow(this);
            vLinha.setGravity(Gravity.CENTER_HORIZONTAL);

            int vPosInicial = (cont-1) * 10;
            int vPosFinal = vPosInicial+10;
            if (vPosFinal > vStrStatus.length())
                vPosFinal = vStrStatus.length();
            // The last chunk is cut at the string's end; trimming drops spaces at a chunk's edges,
            // so the digits after them move to lower cell numbers.
            String vStrLinha = vStrStatus.substring(vPosInicial, vPosFinal).trim();

            // Each row always gets 10 cells, so a short last row is filled with blank cells.
            for(int cont2=1;cont2<=10;cont2++)
            {
                TextView textViewNumMesa = new TextView(this);

                if (cont2 <= vStrLinha.length()) {
                    // A character that is not a digit keeps the fallback status 1.
                    int vStatus = 1;
                    try {
                        vStatus = Integer.parseInt(vStrLinha.substring(cont2 - 1, cont2));
                    } catch (Exception e) {
                        // nada
                    }
                    // The table number is the row offset plus the column, for example row 3,
                    // column 4 gives "024 ".
                    textViewNumMesa.setText(String.format("%03d ", ((cont - 1) * 10) + cont2));

                    // Status 0 and digits from 6 to 9 keep the default text colour.
                    switch(vStatus) {
                        case 0:
                            break;
                        case 1:
                            textViewNumMesa.setTextColor(0xffb4b4b4);
                            break;
                        case 2:
                        case 3:
                            textViewNumMesa.setTextColor(Color.BLACK);
                            break;
                        case 4:
                        case 5:
                            textViewNumMesa.setTextColor(Color.RED);
                            break;
                    }
                    // The view id holds the status so the blink task can find cells with 3 or 5;
                    // blank cells get id 0 and never blink.
                    textViewNumMesa.setId(vStatus);
                }
                else {
                    textViewNumMesa.setText("");
                    textViewNumMesa.setId(0);
                }

                vLinha.addView(textViewNumMesa);
                textViewNumMesa.setTextSize(vTamFonte);
                aLista.add(textViewNumMesa);
            }
            tableLayout.addView(vLinha);
        }
        layout.addView(tableLayout);

        setContentView(layout);

        // Removing the pending callback first keeps a single copy of the task queued; the first
        // blink comes after 100 ms.
        mHandler.removeCallbacks(mUpdateStatusTask);
        mHandler.postDelayed(mUpdateStatusTask, 100);

        mHandlerRefresh.removeCallbacks(mUpdateRefreshTask);
        mHandlerRefresh.postDelayed(mUpdateRefreshTask, 15000);
    }

    @Override public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("sucesso", true);
        intent.putExtra("refresh", false);
        setResult(1, intent);
        finish();
    }

    // The blinking and the 15-second refresh end with the screen.
    @Override protected void onDestroy() {
        mHandler.removeCallbacks(mUpdateStatusTask);
        mHandlerRefresh.removeCallbacks(mUpdateRefreshTask);
        super.onDestroy();
    }

    private Runnable mUpdateStatusTask = new Runnable() {
        public void run() {
            // Cells become INVISIBLE, not GONE, so they keep their space and the table does not
            // shift while they blink.
            for(int cont=0;cont<aLista.size();cont++)
            {
                int id = aLista.get(cont).getId();
                if ((id == 3) || (id == 5)) {
                    if (aLista.get(cont).getVisibility() == View.VISIBLE)
                        aLista.get(cont).setVisibility(View.INVISIBLE);
                    else
                        aLista.get(cont).setVisibility(View.VISIBLE);
                }
            }
            // This reposts itself until onDestroy removes the handler's callbacks.
            mHandler.postDelayed(mUpdateStatusTask, 500);
        }
    };

    /**
     * Returns "refresh" set to true so the caller can reopen the screen with new data; finish
     * leads to onDestroy, which stops both tasks.
     */
    private Runnable mUpdateRefreshTask = new Runnable() {
        public void run() {
            Intent intent = new Intent();
            intent.putExtra("sucesso", true);
            intent.putExtra("refresh", true);
            setResult(1, intent);
            finish();
        }
    };
}
