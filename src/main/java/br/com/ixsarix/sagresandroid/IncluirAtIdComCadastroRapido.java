/*
 * Runs a three-stage screen that registers an identified service number together with a quick
 * customer record. Stage 0 reads the number from an on-screen keypad or a camera scan, checks its
 * range and optional Mod-11 check digit, and asks ServerSocket for its status. Stage 1 reads a
 * customer code and asks ServerSocket for that customer's data. Stage 2 shows an editable customer
 * form, validates it and sends the whole record for inclusion. vQualEtapa holds the current stage
 * and VisibilidadeControles shows its controls; a stage advances only in onActivityResult, when
 * the matching server reply succeeds.
 */
package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * All state lives in instance fields shared across the stages. The v-prefixed customer fields are
 * filled only by EntradaValidaDadosCliente and then read by ProcederInclusaoAtIdComCadastroRapido,
 * so the form must pass validation before anything is sent.
 */
public class IncluirAtIdComCadastroRapido extends Activity {

    /**
     * These request codes serve two purposes. Each is passed to ServerSocket as the 'funcao' extra
     * and is also the startActivityForResult request code, so the switch in onActivityResult
     * routes each reply by the same value.
     */
    private static final int ACTIVITY_CHECAR_STATUS_PEDIDO = 13;
    private static final int ACTIVITY_RET_DADOS_CLIENTE_CAD_RAPIDO = 14;
    private static final int ACTIVITY_INCLUIR_AT_ID_COM_CAD_RAPIDO = 15;
    /**
     * Used only as the request code for ScanActivity; it is never sent as a 'funcao' value.
     */
    private static final int ACTIVITY_SCAN_BAR_CODE = 1;

    /**
     * Static so that the static playTone can reach it. It is created on demand and set back to
     * null when the delayed release runs, about 600 ms after each tone.
     */
    static ToneGenerator toneG = null;

    /**
     * calcularDigito aligns these weights to the right end of its input. A 9-digit CPF prefix uses
     * 10 down to 2, and the 10-digit prefix uses 11 down to 2.
     */
    private static final int[] pesoCPF = {11, 10, 9, 8, 7, 6, 5, 4, 3, 2};
    /**
     * The first CNPJ check digit covers 12 digits and uses weights 5,4,3,2,9,8,7,6,5,4,3,2, which
     * skips the leading 6. The second covers 13 digits and uses all thirteen weights.
     */
    private static final int[] pesoCNPJ = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

    /**
     * Created in onCreate only when the scanner mode is 2. It both posts and cancels
     * mChamarScannerTask.
     */
    private Handler mHandlerScanner = null;

    /**
     * VisibilidadeControles switches these containers per stage. The main information table, its
     * rows and the keypad serve stages 0 and 1, the temporary area serves stage 1, and the
     * customer form serves stage 2.
     */
    private TableLayout vLayoutInformacoesPrincipais = null;
    private TableRow vTableRowNumMesa = null;
    private TableRow vTableRowSubIdentificacao = null;
    private TableRow vTableRowCodigoCliente = null;
    private TableLayout vLayoutTeclado = null;
    private LinearLayout vLayoutDadosCliente = null;
    private LinearLayout vLayoutDadosClienteTemp = null;

    /**
     * Views found once in onCreate and kept for the whole activity. The keypad handlers send keys
     * to them, and the validation methods read their text.
     */
    TextView textViewTitulo = null;
    EditText editTextNumMesa = null;
    EditText editTextSubIdentificacao = null;
    EditText editTextCodigoCliente = null;
    TextView textViewNumMesa = null;
    TextView textViewSubIdentificacao = null;
    TextView textViewCodigoCliente = null;
    TextView textViewAtIdTemp = null;
    TextView textViewAtId = null;
    TextView textViewCodCliente = null;

    EditText editTextNomeCliente = null;
    EditText editTextDDD = null;
    EditText editTextTelefone = null;
    EditText editTextCPF = null;
    EditText editTextRG = null;
    EditText editTextDataNascimento = null;
    EditText editTextEMail = null;
    EditText editTextObsCliente = null;

    Button vBotaoOK = null;
    Button vBotaoCancelar = null;
    Button vBotaoVoltar = null;
    ImageButton imageButtonScan = null;

    /**
     * Holds the current stage: 0 for number entry, 1 for the customer code and 2 for the customer
     * form. The keypad handlers, Enter, back and ProcessarEtapa all branch on it, and only
     * VoltarEtapa and onActivityResult change it.
     */
    private int vQualEtapa = 0;

    /**
     * Connection and application settings that every ServerSocket request forwards unchanged.
     * onCreate overwrites each of them from the launching Intent.
     */
    private String vIpServidor = "192.168.0.1";
    private int vPortaServidor = 50001;
    private int vSoftwareAutomacao = 1;
    private int vAplicativoComunicacao = 1;
    /**
     * Selects the keypad size set in onCreate: values 1 to 4 pick growing sizes, and any other
     * value, including the default 0, picks the smallest set.
     */
    private int vTamTelaX = 0;

    /**
     * Control which number ranges stage 0 accepts. When vIsAmbos is true either range is allowed;
     * otherwise vIsMesa chooses between the table range and the ficha range. vPedidoIsMesa records
     * which range the last valid number fell in.
     */
    private boolean vIsMesa = true;
    private boolean vIsAmbos = false;
    private boolean vPedidoIsMesa = true;
    private int vNumMesaInicial = 1;
    private int vNumMesaFinal = 1;
    private int vNumFichaInicial = 0;
    private int vNumFichaFinal = 0;
    /**
     * Selects how many trailing Mod-11 check digits a number in the ficha range must carry: 1 or
     * 2. Any other value skips the check.
     */
    private int vDigitoVerificadorAtId = 0;

    /**
     * Sets each quick-registration field. A value of 0 hides the field, leaves it out of the focus
     * chain and stops EntradaValidaDadosCliente from reading it. Any other value shows the field,
     * and 2 also makes it required. By default DDD and telephone are shown and the rest are
     * hidden.
     */
    private int vCadRapidoCliCampoTelefone = 1;
    private int vCadRapidoCliCampoDDD = 1;
    private int vCadRapidoCliCampoDataNasc = 0;
    private int vCadRapidoCliCampoCPF = 0;
    private int vCadRapidoCliCampoRG = 0;
    private int vCadRapidoCliCampoeMail = 0;
    private int vCadRapidoCliCampoObs = 0;
    /**
     * When true, the customer code must parse as a long and is rewritten through that value. When
     * false, the trimmed text is used exactly as typed.
     */
    private boolean vCadRapidoCliCodApenasNumeros = true;
    /**
     * A value of 1 shows the sub-identification row and sends keypad and Enter input to it while
     * it has focus. The field's text is read into vSubIdentificacao after any valid number,
     * whatever this value is.
     */
    private int vUsarSubIdentificacao = 0;
    /**
     * A value of 0 keeps the layout's own title and label. Values 1 to 3 choose the At.Id., Ficha
     * or Cartão wording used in labels and messages.
     */
    private int vUsarDescricaoFicha = 0;

    /**
     * A value of 0 hides the scan button. A value of 2 opens the camera scan when the screen is
     * created and shows a toast for each value read. Any other value only shows the button.
     */
    private int vUsarCameraLeitorCodBarrasIdent = 0;

    /**
     * The number parsed in stage 0, or -1 when the text could not be parsed. Stages 1 and 2
     * display it, and every server request that needs a number sends it.
     */
    int vNumMesa = -1;

    /**
     * The integer typed after the first dot in the number field; for example, '12.3' gives 3. It
     * stays 0 when no dot is typed.
     */
    int vEntregarEm = 0;
    /**
     * Forwarded to ServerSocket only with the inclusion request.
     */
    private int vAtendenteId = 1;
    /**
     * Generated once for each activity instance and sent unchanged with every inclusion attempt.
     * vNumTentativasEnvio meanwhile counts the attempts as 1, 2, 3 and so on.
     */
    private String vLancamentoGuidId = UUID.randomUUID().toString();
    private int vNumTentativasEnvio = 0;

    /**
     * The customer code validated in stage 1. It is reset to empty whenever that validation fails.
     */
    String vCodigoCliente = "";
    String vSubIdentificacao = "";

    /**
     * Wording inserted into error messages. The defaults match vUsarDescricaoFicha 2, and onCreate
     * replaces them for settings 1 and 3.
     */
    String vStrLabelAtId = "da Ficha";
    String vStrLabelAtIdPronome = "a";
    String vStrLabelAtIdResumido = "Ficha";

    /**
     * Customer values that EntradaValidaDadosCliente reads from the form and
     * ProcederInclusaoAtIdComCadastroRapido sends. A field hidden by its setting is never read, so
     * its value stays empty.
     */
    String vNomeCliente = "";
    String vDDD = "";
    String vTelefone = "";
    String vCPF = "";
    String vRG = "";
    String vDataNascimento = "";
    String vEMail = "";
    String vObsCliente = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // The int and boolean extras below fall back to the defaults given. This string extra has
        // no default and becomes null when the Intent does not carry it.
        vIpServidor = intent.getStringExtra("ip");

        vPortaServidor = intent.getIntExtra("porta", 50001);
        vSoftwareAutomacao = intent.getIntExtra("softwareAutomacao", 1);
        vAplicativoComunicacao = intent.getIntExtra("aplicativoComunicacao", 1);
        vAtendenteId = intent.getIntExtra("atendenteId", 1);
        vIsMesa = intent.getBooleanExtra("isMesa", true);
        vIsAmbos = intent.getBooleanExtra("isAmbos", false);
        vNumMesaInicial = intent.getIntExtra("numMesaInicial", 1);
        vNumMesaFinal = intent.getIntExtra("numMesaFinal", 1);
        vNumFichaInicial = intent.getIntExtra("numFichaInicial", 0);
        vNumFichaFinal = intent.getIntExtra("numFichaFinal", 0);
        vDigitoVerificadorAtId = intent.getIntExtra("digitoVerificadorAtId", 0);
        vUsarSubIdentificacao = intent.getIntExtra("usarSubIdentificacao", 0);
        vUsarDescricaoFicha = intent.getIntExtra("usarDescricaoFicha", 0);

        vUsarCameraLeitorCodBarrasIdent = intent.getIntExtra("usarCameraLeitorCodBarrasIdent", 0);

        // Read before the layout is built because it only picks sizes, which are applied after
        // every view is found.
        vTamTelaX = intent.getIntExtra("tamTelaX", 0);

        vCadRapidoCliCampoTelefone = intent.getIntExtra("cadRapidoCliCampoTelefone", 1);
        vCadRapidoCliCampoDDD = intent.getIntExtra("cadRapidoCliCampoDDD", 1);
        vCadRapidoCliCampoDataNasc = intent.getIntExtra("cadRapidoCliCampoDataNasc", 0);
        vCadRapidoCliCampoCPF = intent.getIntExtra("cadRapidoCliCampoCPF", 0);
        vCadRapidoCliCampoRG = intent.getIntExtra("cadRapidoCliCampoRG", 0);
        vCadRapidoCliCampoeMail = intent.getIntExtra("cadRapidoCliCampoeMail", 0);
        vCadRapidoCliCampoObs = intent.getIntExtra("cadRapidoCliCampoObs", 0);
        // Read as an int extra: 1, which is also the default, means digits only, and any other
        // value allows free text.
        vCadRapidoCliCodApenasNumeros = (intent.getIntExtra("cadRapidoCliCodApenasNumeros", 1) == 1) ? true : false;

        // The layout must be set before the findViewById calls below, because they look up views
        // inside it.
        setContentView(R.layout.incluiratidcomcadastrorapido);

        vLayoutInformacoesPrincipais = (TableLayout) findViewById(R.id.layoutInformacoesPrincipais);
        vTableRowNumMesa = (TableRow) findViewById(R.id.tableRowNumMesa);
        vTableRowSubIdentificacao = (TableRow) findViewById(R.id.tableRowSubIdentificacao);
        vTableRowCodigoCliente = (TableRow) findViewById(R.id.tableRowCodigoCliente);
        vLayoutTeclado = (TableLayout) findViewById(R.id.layoutTeclado);
        vLayoutDadosCliente = (LinearLayout) findViewById(R.id.layoutDadosCliente);
        vLayoutDadosClienteTemp = (LinearLayout) findViewById(R.id.layoutDadosClienteTemp);

        textViewAtId = (TextView) findViewById(R.id.textViewAtId);
        textViewAtIdTemp = (TextView) findViewById(R.id.textViewAtIdTemp);
        textViewCodCliente = (TextView) findViewById(R.id.textViewCodCliente);

        textViewTitulo = (TextView) findViewById(R.id.textViewTitulo);
        editTextNumMesa = (EditText) findViewById(R.id.editTextNumMesa);
        // Focus starts on the number field so that the keypad digits and the first Enter both act
        // on it.
        editTextNumMesa.requestFocus();
        textViewNumMesa = (TextView) findViewById(R.id.textViewNumMesa);
        editTextCodigoCliente = (EditText) findViewById(R.id.editTextCodigoCliente);
        textViewCodigoCliente = (TextView) findViewById(R.id.textViewCodigoCliente);
        textViewSubIdentificacao = (TextView) findViewById(R.id.textViewSubIdentificacao);
        editTextSubIdentificacao = (EditText) findViewById(R.id.editTextSubIdentificacao);

        vBotaoOK = (Button) findViewById(R.id.botaoOK);
        // OK runs ProcessarEtapa directly. Unlike Enter, it skips the step that first moves focus
        // to the sub-identification field.
        vBotaoOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BotaoOKClick(v);
            }
        });

        vBotaoCancelar = (Button) findViewById(R.id.botaoCancelar);
        // Cancel always asks for confirmation, whatever the current stage is.
        vBotaoCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BotaoCancelarClick(v);
            }
        });

        vBotaoVoltar = (Button) findViewById(R.id.botaoVoltar);
        // This button follows the same path as the hardware back key.
        vBotaoVoltar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BotaoVoltarClick(v);
            }
        });

        editTextNomeCliente = (EditText) findViewById(R.id.editTextNomeCliente);
        editTextDDD = (EditText) findViewById(R.id.editTextDDD);
        editTextTelefone = (EditText) findViewById(R.id.editTextTelefone);
        editTextCPF = (EditText) findViewById(R.id.editTextCPF);
        editTextRG = (EditText) findViewById(R.id.editTextRG);
        editTextDataNascimento = (EditText) findViewById(R.id.editTextDataNascimento);

        imageButtonScan = (ImageButton) findViewById(R.id.botaoTecladoScan);
        // INVISIBLE keeps the button's cell in the keypad row, so the other keys do not shift when
        // scanning is off.
        if (vUsarCameraLeitorCodBarrasIdent == 0) {
            imageButtonScan.setVisibility(View.INVISIBLE);
        }

        // In mode 2 the camera opens once, 10 ms after creation. Posting the task lets onCreate
        // finish setting up every view before Scan starts another activity. The null check and
        // removeCallbacks stop a second pending scan from being queued.
        if ((vUsarCameraLeitorCodBarrasIdent == 2) && (mHandlerScanner == null)) {
            mHandlerScanner = new Handler();
            mHandlerScanner.removeCallbacks(mChamarScannerTask);
            mHandlerScanner.postDelayed(mChamarScannerTask, 10);
        }

        // Formata a data de nascimento digitada.
        TextWatcher tw = new TextWatcher() {
            // The last text this watcher wrote. onTextChanged ignores any event whose text equals
            // it, which stops the setText below from running the formatting again in an endless
            // loop.
            private String current = "";
            // Eight spaces used to pad missing digits, so that the substring calls below always
            // have room for dd/mm/yyyy.
            private String ddmmyyyy = "        ";
            private Calendar cal = Calendar.getInstance();

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!s.toString().equals(current)) {
                    // Keeps only digits. The second alternative also removes dots, which '[^\\d.]'
                    // alone would let through. cleanC applies the same cleanup to the previous
                    // text so the two can be compared.
                    String clean = s.toString().replaceAll("[^\\d.]|\\.", "");
                    String cleanC = current.replaceAll("[^\\d.]|\\.", "");

                    int cl = clean.length();
                    // The cursor lands one position past each digit, plus one for each slash
                    // already passed. For '251', cl is 3, the loop runs only for i = 2, and sel
                    // becomes 4, just after '25/1'.
                    int sel = cl;
                    for (int i = 2; i <= cl && i < 6; i += 2) {
                        sel++;
                    }
                    // Keeps the cursor in place when deleting next to a forward slash
                    if (clean.equals(cleanC)) sel--;

                    // Fewer than 8 digits are padded with spaces. For example, '251' becomes '251
                    // ' and is then shown as '25/1 /    ', with the cursor still at 4.
                    if (clean.length() < 8) {
                        clean = clean + ddmmyyyy.substring(clean.length());
                    } else {
                        int day = Integer.parseInt(clean.substring(0, 2));
                        int mon = Integer.parseInt(clean.substring(2, 4));
                        int year = Integer.parseInt(clean.substring(4, 8));

                        // With 8 digits the text is rebuilt from day, month and year. "25121990"
                        // becomes "25121990" and then "25/12/1990"; the year keeps its four
                        // digits ("0990"). Digits typed beyond 8 are dropped.
                        clean = String.format("%02d%02d%04d", day, mon, year);
                    }

                    // An emptied field stays empty, so an optional date can be left out.
                    clean = cl == 0 ? "" : String.format("%s/%s/%s", clean.substring(0, 2),
                            clean.substring(2, 4),
                            clean.substring(4, 8));
                    // Clamps the cursor to the text, because setSelection throws when given an
                    // index past the end. For example, an emptied field gives current '' and a
                    // selection of 0.
                    sel = sel < 0 ? 0 : sel;
                    current = clean;
                    editTextDataNascimento.setText(current);
                    editTextDataNascimento.setSelection(sel < current.length() ? sel : current.length());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }

        };
        // The watcher also fires when onActivityResult fills this field with server data, so
        // stored dates are reformatted in the same way.
        editTextDataNascimento.addTextChangedListener(tw);

        editTextEMail = (EditText) findViewById(R.id.editTextEMail);
        editTextObsCliente = (EditText) findViewById(R.id.editTextObsCliente);

        // Collects, in form order, the ids of the optional fields that stay visible. The chain
        // below links each visible field to the next id in this list.
        List<Integer> intList = new ArrayList<Integer>();

        if (vCadRapidoCliCampoDDD == 0) {
            editTextDDD.setVisibility(View.GONE);
        } else {
            intList.add(editTextDDD.getId());
        }

        if (vCadRapidoCliCampoTelefone == 0) {
            editTextTelefone.setVisibility(View.GONE);
        } else {
            intList.add(editTextTelefone.getId());
        }

        if (vCadRapidoCliCampoCPF == 0) {
            editTextCPF.setVisibility(View.GONE);
        } else {
            intList.add(editTextCPF.getId());
        }

        if (vCadRapidoCliCampoRG == 0) {
            editTextRG.setVisibility(View.GONE);
        } else {
            intList.add(editTextRG.getId());
        }

        if (vCadRapidoCliCampoDataNasc == 0) {
            editTextDataNascimento.setVisibility(View.GONE);
        } else {
            intList.add(editTextDataNascimento.getId());
        }

        if (vCadRapidoCliCampoeMail == 0) {
            editTextEMail.setVisibility(View.GONE);
        } else {
            intList.add(editTextEMail.getId());
        }

        if (vCadRapidoCliCampoObs == 0) {
            editTextObsCliente.setVisibility(View.GONE);
        } else {
            intList.add(editTextObsCliente.getId());
        }

        // Each visible field, walked in the same order as the list, takes the next id. If only DDD
        // and CPF are visible, the name moves to DDD and DDD moves to CPF. CPF is last and keeps
        // the layout's own next-focus setting.
        int contId = 0;
        int sizeList = intList.size();

        if (contId < sizeList) editTextNomeCliente.setNextFocusDownId(intList.get(contId++));
        if ((vCadRapidoCliCampoDDD != 0) && (contId < sizeList))
            editTextDDD.setNextFocusDownId(intList.get(contId++));
        if ((vCadRapidoCliCampoTelefone != 0) && (contId < sizeList))
            editTextTelefone.setNextFocusDownId(intList.get(contId++));
        if ((vCadRapidoCliCampoCPF != 0) && (contId < sizeList))
            editTextCPF.setNextFocusDownId(intList.get(contId++));
        if ((vCadRapidoCliCampoRG != 0) && (contId < sizeList))
            editTextRG.setNextFocusDownId(intList.get(contId++));
        if ((vCadRapidoCliCampoDataNasc != 0) && (contId < sizeList))
            editTextDataNascimento.setNextFocusDownId(intList.get(contId++));
        if ((vCadRapidoCliCampoeMail != 0) && (contId < sizeList))
            editTextEMail.setNextFocusDownId(intList.get(contId++));
        if ((vCadRapidoCliCampoObs != 0) && (contId < sizeList))
            editTextObsCliente.setNextFocusDownId(intList.get(contId++));

        // Only a nonzero setting changes the title and the number label. With 0 the layout's texts
        // remain, and case 1 relabels the number but keeps this default title.
        if (vUsarDescricaoFicha != 0) {
            String vStrTitulo = "Incluir At.Id. com Cadastro Rápido";
            String vStrLabelMesa = "Informe o Nº da Mesa: ";
            switch (vUsarDescricaoFicha) {
                case 1:
                    vStrLabelMesa = "Informe o Nº do At.Id.: ";
                    vStrLabelAtId = "do At.Id.";
                    vStrLabelAtIdPronome = "o";
                    vStrLabelAtIdResumido = "At.Id.";
                    break;
                case 2:
                    vStrTitulo = "Incluir Ficha com Cadastro Rápido";
                    vStrLabelMesa = "Informe o Nº da Ficha: ";
                    vStrLabelAtId = "da Ficha";
                    vStrLabelAtIdPronome = "a";
                    vStrLabelAtIdResumido = "Ficha";
                    break;
                case 3:
                    vStrTitulo = "Incluir Cartão com Cadastro Rápido";
                    vStrLabelMesa = "Informe o Nº do Cartão: ";
                    vStrLabelAtId = "do Cartão";
                    vStrLabelAtIdPronome = "o";
                    vStrLabelAtIdResumido = "Cartão";
                    break;
            }

            textViewTitulo.setText(vStrTitulo);
            textViewNumMesa.setText(vStrLabelMesa);
        }

        Button vBotaoTeclado0 = (Button) findViewById(R.id.botaoTeclado0);
        Button vBotaoTeclado1 = (Button) findViewById(R.id.botaoTeclado1);
        Button vBotaoTeclado2 = (Button) findViewById(R.id.botaoTeclado2);
        Button vBotaoTeclado3 = (Button) findViewById(R.id.botaoTeclado3);
        Button vBotaoTeclado4 = (Button) findViewById(R.id.botaoTeclado4);
        Button vBotaoTeclado5 = (Button) findViewById(R.id.botaoTeclado5);
        Button vBotaoTeclado6 = (Button) findViewById(R.id.botaoTeclado6);
        Button vBotaoTeclado7 = (Button) findViewById(R.id.botaoTeclado7);
        Button vBotaoTeclado8 = (Button) findViewById(R.id.botaoTeclado8);
        Button vBotaoTeclado9 = (Button) findViewById(R.id.botaoTeclado9);
        Button vBotaoTecladoMais = (Button) findViewById(R.id.botaoTecladoMais);
        Button vBotaoTecladoMenos = (Button) findViewById(R.id.botaoTecladoMenos);
        Button vBotaoTecladoPonto = (Button) findViewById(R.id.botaoTecladoPonto);
        Button vBotaoTecladoDel = (Button) findViewById(R.id.botaoTecladoDel);
        Button vBotaoTecladoVoltar = (Button) findViewById(R.id.botaoTecladoVoltar);
        Button vBotaoTecladoEnter = (Button) findViewById(R.id.botaoTecladoEnter);
        TextView vBotaoEspacoLinha3 = (TextView) findViewById(R.id.botaoEspacoLinha3);
        TextView vBotaoEspacoLinha4 = (TextView) findViewById(R.id.botaoEspacoLinha4);

        float vButtonHeight;
        float vButtonWidth;
        float vButtonWidthMaior;
        float vFontSize;
        // Sizes in dp and text sizes in sp for each screen class. Only Del and Enter use the wider
        // vButtonWidthMaior.
        switch (vTamTelaX) {
            case 1:
                vButtonHeight = 44;
                vButtonWidth = 56;
                vButtonWidthMaior = 60;
                vFontSize = 14;
                break;
            case 2:
                vButtonHeight = 50;
                vButtonWidth = 60;
                vButtonWidthMaior = 66;
                vFontSize = 16;
                break;
            case 3:
                vButtonHeight = 60;
                vButtonWidth = 72;
                vButtonWidthMaior = 78;
                vFontSize = 20;
                break;
            case 4:
                vButtonHeight = 72;
                vButtonWidth = 84;
                vButtonWidthMaior = 90;
                vFontSize = 24;
                break;
            default:
                vButtonHeight = 40;
                vButtonWidth = 50;
                vButtonWidthMaior = 54;
                vFontSize = 12;
                break;
        }

        // The labels and input fields of stages 0 and 1 use the same text size as the keypad keys.
        textViewTitulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);
        textViewNumMesa.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);
        editTextNumMesa.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);
        textViewSubIdentificacao.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);
        editTextSubIdentificacao.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);
        textViewCodigoCliente.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);
        editTextCodigoCliente.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);

        // LayoutParams take pixels, so each dp size is converted first: at density 2.0, 44 dp
        // becomes 88 px. The cast drops any fraction.
        int vHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, vButtonHeight, getResources().getDisplayMetrics());
        int vWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, vButtonWidth, getResources().getDisplayMetrics());
        int vWidthMaior = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, vButtonWidthMaior, getResources().getDisplayMetrics());


        ViewGroup.LayoutParams params;

        // Each key's existing params are edited and then passed back through setLayoutParams,
        // which is the call that makes the new size take effect.
        params = vBotaoTeclado0.getLayoutParams();
        params.width = vWidth;
        params.height = vHeight;
        vBotaoTeclado0.setLayoutParams(params);
        vBotaoTeclado0.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);

        params = vBotaoTeclado1.getLayoutParams();
        params.width = vWidth;
        params.height = vHeight;
        vBotaoTeclado1.setLayoutParams(params);
        vBotaoTeclado1.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);

        params = vBotaoTeclado2.getLayoutParams();
        params.width = vWidth;
        params.height = vHeight;
        vBotaoTeclado2.setLayoutParams(params);
        vBotaoTeclado2.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);

        params = vBotaoTeclado3.getLayoutParams();
        params.width = vWidth;
        params.height = vHeight;
        vBotaoTeclado3.setLayoutParams(params);
        vBotaoTeclado3.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);

        params = vBotaoTeclado4.getLayoutParams();
        params.width = vWidth;
        params.height = vHeight;
        vBotaoTeclado4.setLayoutParams(params);
        vBotaoTeclado4.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);

        params = vBotaoTeclado5.getLayoutParams();
        params.width = vWidth;
        params.height = vHeight;
        vBotaoTeclado5.setLayoutParams(params);
        vBotaoTeclado5.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);

        params = vBotaoTeclado6.getLayoutParams();
        params.width = vWidth;
        params.height = vHeight;
        vBotaoTeclado6.setLayoutParams(params);
        vBotaoTeclado6.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);

        params = vBotaoTeclado7.getLayoutParams();
        params.width = vWidth;
        params.height = vHeight;
        vBotaoTeclado7.setLayoutParams(params);
        vBotaoTeclado7.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);

        params = vBotaoTeclado8.getLayoutParams();
        params.width = vWidth;
        params.height = vHeight;
        vBotaoTeclado8.setLayoutParams(params);
        vBotaoTeclado8.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);

        params = vBotaoTeclado9.getLayoutParams();
        params.width = vWidth;
        params.height = vHeight;
        vBotaoTeclado9.setLayoutParams(params);
        vBotaoTeclado9.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);

        // The scan button only gets a size, because it has no text.
        params = imageButtonScan.getLayoutParams();
        params.width = vWidth;
        params.height = vHeight;
        imageButtonScan.setLayoutParams(params);

        // The two spacer cells get the key size so that the keypad columns stay aligned.
        params = vBotaoEspacoLinha3.getLayoutParams();
        params.width = vWidth;
        params.height = vHeight;
        vBotaoEspacoLinha3.setLayoutParams(params);
        vBotaoEspacoLinha3.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);

        params = vBotaoEspacoLinha4.getLayoutParams();
        params.width = vWidth;
        params.height = vHeight;
        vBotaoEspacoLinha4.setLayoutParams(params);
        vBotaoEspacoLinha4.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);

        params = vBotaoTecladoMais.getLayoutParams();
        params.width = vWidth;
        params.height = vHeight;
        vBotaoTecladoMais.setLayoutParams(params);
        vBotaoTecladoMais.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);

        params = vBotaoTecladoMenos.getLayoutParams();
        params.width = vWidth;
        params.height = vHeight;
        vBotaoTecladoMenos.setLayoutParams(params);
        vBotaoTecladoMenos.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);

        params = vBotaoTecladoDel.getLayoutParams();
        params.width = vWidthMaior;
        params.height = vHeight;
        vBotaoTecladoDel.setLayoutParams(params);
        vBotaoTecladoDel.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);

        params = vBotaoTecladoPonto.getLayoutParams();
        params.width = vWidth;
        params.height = vHeight;
        vBotaoTecladoPonto.setLayoutParams(params);
        vBotaoTecladoPonto.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);

        params = vBotaoTecladoVoltar.getLayoutParams();
        params.width = vWidth;
        params.height = vHeight;
        vBotaoTecladoVoltar.setLayoutParams(params);
        vBotaoTecladoVoltar.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);

        params = vBotaoTecladoEnter.getLayoutParams();
        params.width = vWidthMaior;
        params.height = vHeight;
        vBotaoTecladoEnter.setLayoutParams(params);
        vBotaoTecladoEnter.setTextSize(TypedValue.COMPLEX_UNIT_SP, vFontSize);

        // Applies stage 0's visibility last, once every view has been found and sized.
        VisibilidadeControles();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key steps back one stage instead of closing the screen. Only at stage
        // 0 does it cancel the inclusion.
        VoltarEtapa();
    }

    /**
     * Types '0' into the field the current stage edits by sending a key down and then a key up, so
     * the EditText inserts it at its cursor just as with a physical key. In stage 0 the
     * sub-identification field receives the key only when that field is in use and has focus.
     * Stage 2 ignores the key.
     */
    public void Botao0Click(View button) {
        switch (vQualEtapa) {
            case 0:
                if ((vUsarSubIdentificacao == 1) && editTextSubIdentificacao.hasFocus()) {
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0, 0));
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0, 0));
                } else {
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0, 0));
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0, 0));
                }
                break;
            case 1:
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0, 0));
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0, 0));
                break;
            case 2:
                break;
        }
    }

    /**
     * Uses the same routing as Botao0Click with the key 1: the number or sub-identification field
     * in stage 0, and the customer code in stage 1.
     */
    public void Botao1Click(View button) {
        switch (vQualEtapa) {
            case 0:
                if ((vUsarSubIdentificacao == 1) && editTextSubIdentificacao.hasFocus()) {
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1, 0));
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1, 0));
                } else {
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1, 0));
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1, 0));
                }
                break;
            case 1:
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1, 0));
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1, 0));
                break;
            case 2:
                break;
        }
    }

    /**
     * Uses the same routing as Botao0Click, sending the key 2.
     */
    public void Botao2Click(View button) {
        switch (vQualEtapa) {
            case 0:
                if ((vUsarSubIdentificacao == 1) && editTextSubIdentificacao.hasFocus()) {
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2, 0));
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2, 0));
                } else {
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2, 0));
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2, 0));
                }
                break;
            case 1:
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2, 0));
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2, 0));
                break;
            case 2:
                break;
        }
    }

    /**
     * Uses the same routing as Botao0Click, sending the key 3.
     */
    public void Botao3Click(View button) {
        switch (vQualEtapa) {
            case 0:
                if ((vUsarSubIdentificacao == 1) && editTextSubIdentificacao.hasFocus()) {
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3, 0));
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3, 0));
                } else {
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3, 0));
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3, 0));
                }
                break;
            case 1:
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3, 0));
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3, 0));
                break;
            case 2:
                break;
        }
    }

    /**
     * Uses the same routing as Botao0Click, sending the key 4.
     */
    public void Botao4Click(View button) {
        switch (vQualEtapa) {
            case 0:
                if ((vUsarSubIdentificacao == 1) && editTextSubIdentificacao.hasFocus()) {
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4, 0));
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_4, 0));
                } else {
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4, 0));
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_4, 0));
                }
                break;
            case 1:
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4, 0));
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_4, 0));
                break;
            case 2:
                break;
        }
    }

    /**
     * Uses the same routing as Botao0Click, sending the key 5.
     */
    public void Botao5Click(View button) {
        switch (vQualEtapa) {
            case 0:
                if ((vUsarSubIdentificacao == 1) && editTextSubIdentificacao.hasFocus()) {
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5, 0));
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5, 0));
                } else {
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5, 0));
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5, 0));
                }
                break;
            case 1:
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5, 0));
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5, 0));
                break;
            case 2:
                break;
        }
    }

    /**
     * Uses the same routing as Botao0Click, sending the key 6.
     */
    public void Botao6Click(View button) {
        switch (vQualEtapa) {
            case 0:
                if ((vUsarSubIdentificacao == 1) && editTextSubIdentificacao.hasFocus()) {
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6, 0));
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_6, 0));
                } else {
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6, 0));
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_6, 0));
                }
                break;
            case 1:
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6, 0));
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_6, 0));
                break;
            case 2:
                break;
        }
    }

    /**
     * Uses the same routing as Botao0Click, sending the key 7.
     */
    public void Botao7Click(View button) {
        switch (vQualEtapa) {
            case 0:
                if ((vUsarSubIdentificacao == 1) && editTextSubIdentificacao.hasFocus()) {
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7, 0));
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7, 0));
                } else {
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7, 0));
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7, 0));
                }
                break;
            case 1:
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7, 0));
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7, 0));
                break;
            case 2:
                break;
        }
    }

    /**
     * Uses the same routing as Botao0Click, sending the key 8.
     */
    public void Botao8Click(View button) {
        switch (vQualEtapa) {
            case 0:
                if ((vUsarSubIdentificacao == 1) && editTextSubIdentificacao.hasFocus()) {
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8, 0));
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_8, 0));
                } else {
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8, 0));
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_8, 0));
                }
                break;
            case 1:
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8, 0));
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_8, 0));
                break;
            case 2:
                break;
        }
    }

    /**
     * Uses the same routing as Botao0Click, sending the key 9.
     */
    public void Botao9Click(View button) {
        switch (vQualEtapa) {
            case 0:
                if ((vUsarSubIdentificacao == 1) && editTextSubIdentificacao.hasFocus()) {
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9, 0));
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_9, 0));
                } else {
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9, 0));
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_9, 0));
                }
                break;
            case 1:
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9, 0));
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_9, 0));
                break;
            case 2:
                break;
        }
    }

    /**
     * Sends a plus key with the usual routing. Integer.parseInt accepts a leading '+', so '+5' in
     * the number field validates as 5.
     */
    public void BotaoMaisClick(View button) {
        switch (vQualEtapa) {
            case 0:
                if ((vUsarSubIdentificacao == 1) && editTextSubIdentificacao.hasFocus()) {
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PLUS, 0));
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PLUS, 0));
                } else {
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PLUS, 0));
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PLUS, 0));
                }
                break;
            case 1:
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PLUS, 0));
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PLUS, 0));
                break;
            case 2:
                break;
        }
    }

    /**
     * Sends a minus key with the usual routing. A leading '-' still parses, so '-5' reaches the
     * range checks as -5. In digits-only mode a customer code of '-42' is kept as '-42'.
     */
    public void BotaoMenosClick(View button) {
        switch (vQualEtapa) {
            case 0:
                if ((vUsarSubIdentificacao == 1) && editTextSubIdentificacao.hasFocus()) {
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MINUS, 0));
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MINUS, 0));
                } else {
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MINUS, 0));
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MINUS, 0));
                }
                break;
            case 1:
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MINUS, 0));
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MINUS, 0));
                break;
            case 2:
                break;
        }
    }

    /**
     * Sends a dot with the usual routing. In the number field the dot separates the number from
     * the 'Entregar Em' value, and EntradaValidaNumMesa splits the text at the first dot.
     */
    public void BotaoPontoClick(View button) {
        switch (vQualEtapa) {
            case 0:
                if ((vUsarSubIdentificacao == 1) && editTextSubIdentificacao.hasFocus()) {
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD, 0));
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PERIOD, 0));
                } else {
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD, 0));
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PERIOD, 0));
                }
                break;
            case 1:
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD, 0));
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PERIOD, 0));
                break;
            case 2:
                break;
        }
    }

    /**
     * KEYCODE_DEL works as a backspace at the cursor of the routed field, so one tap deletes one
     * character.
     */
    public void BotaoDelClick(View button) {
        switch (vQualEtapa) {
            case 0:
                if ((vUsarSubIdentificacao == 1) && editTextSubIdentificacao.hasFocus()) {
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
                    editTextSubIdentificacao.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
                } else {
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
                    editTextNumMesa.dispatchKeyEvent(new KeyEvent(
                            0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
                }
                break;
            case 1:
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
                editTextCodigoCliente.dispatchKeyEvent(new KeyEvent(
                        0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
                break;
            case 2:
                break;
        }
    }

    public void BotaoVoltarClick(View button) {
        VoltarEtapa();
    }

    /**
     * Asks for confirmation. On 'Sim' it closes the screen with finish() alone; unlike
     * CancelarInclusaoAtId, it puts no 'resultado' extra. On 'Não' the dialog just closes and the
     * stage stays the same.
     */
    public void BotaoCancelarClick(View button) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("Alerta");

        alertDialog.setMessage("Deseja realmente cancelar a inclusão do at.ident.c/cadastro rápido?");

        alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
    }

    public void BotaoScanClick(View button) {
        Scan();
    }

    /**
     * Opens ScanActivity with title texts and colors. Its reply arrives in onActivityResult under
     * ACTIVITY_SCAN_BAR_CODE, carrying a 'barcode' extra.
     */
    public void Scan() {
        Intent intentScan = new Intent(this, ScanActivity.class);
        intentScan.putExtra("titulo", "Leitura do Nº do Atend.Identificado");
        intentScan.putExtra("corFundoTitulo", "#007700");
        intentScan.putExtra("subTitulo", "Posicione o cartão para a leitura pela câmera");
        intentScan.putExtra("corFundoSubTitulo", "#007700");
        startActivityForResult(intentScan, ACTIVITY_SCAN_BAR_CODE);
    }

    /**
     * When sub-identification is in use, the first Enter in stage 0 only moves focus from the
     * number to the sub-identification field, and the next Enter processes the stage. Without
     * sub-identification, and in every later stage, Enter processes at once.
     */
    public void BotaoEnterClick(View button) {
        if (vUsarSubIdentificacao == 0) {
            ProcessarEtapa();
        } else if (vQualEtapa == 0) {
            if (editTextSubIdentificacao.hasFocus()) {
                ProcessarEtapa();
            } else {
                editTextSubIdentificacao.requestFocus();
            }
        } else {
            ProcessarEtapa();
        }
    }

    /**
     * From stage 0 it cancels the whole inclusion. From stage 1 or 2 it goes back one stage and
     * refreshes the controls. Field contents are left alone, so the typed number or code is still
     * there when the user returns.
     */
    public void VoltarEtapa() {
        switch (vQualEtapa) {
            case 0:
                CancelarInclusaoAtId();
                break;
            case 1:
                vQualEtapa = 0;
                VisibilidadeControles();
                break;
            case 2:
                vQualEtapa = 1;
                VisibilidadeControles();
                break;
        }
    }

    /**
     * Validates the current stage and, if the input is valid, starts that stage's server request.
     * The stage itself advances later, in onActivityResult, when the reply succeeds, so invalid
     * input or a failed reply leaves vQualEtapa unchanged.
     */
    public void ProcessarEtapa() {
        switch (vQualEtapa) {
            case 0:
                if (EntradaValidaNumMesa()) {
                    ChecarAtIdParaInclusao();
                }
                break;
            case 1:
                if (EntradaValidaCodigoCliente()) {
                    RetDadosClienteCadRapido();
                }
                break;
            case 2:
                if (EntradaValidaDadosCliente()) {
                    ProcederInclusaoAtIdComCadastroRapido();
                }
                break;
        }
    }

    /**
     * Returns RESULT_FIRST_USER with 'resultado' set to 0 to the caller, then closes the screen.
     */
    public void CancelarInclusaoAtId() {
        Intent data = new Intent();
        data.putExtra("resultado", 0);
        setResult(RESULT_FIRST_USER, data);
        finish();
    }

    /**
     * Stage 0 shows the number row, the sub-identification row when it is used, and the keypad.
     * Stage 1 replaces those rows with the customer-code row and the temporary area that shows the
     * number. Stage 2 hides the keypad and the information table and shows the customer form.
     */
    public void VisibilidadeControles() {
        switch (vQualEtapa) {
            case 0:
                vLayoutInformacoesPrincipais.setVisibility(View.VISIBLE);
                vTableRowNumMesa.setVisibility(View.VISIBLE);

                if (vUsarSubIdentificacao == 1) {
                    vTableRowSubIdentificacao.setVisibility(View.VISIBLE);
                } else {
                    vTableRowSubIdentificacao.setVisibility(View.GONE);
                }

                vTableRowCodigoCliente.setVisibility(View.GONE);
                vLayoutTeclado.setVisibility(View.VISIBLE);
                vLayoutDadosCliente.setVisibility(View.GONE);
                vLayoutDadosClienteTemp.setVisibility(View.GONE);
                break;
            case 1:
                vLayoutInformacoesPrincipais.setVisibility(View.VISIBLE);
                vTableRowNumMesa.setVisibility(View.GONE);
                vTableRowSubIdentificacao.setVisibility(View.GONE);
                vTableRowCodigoCliente.setVisibility(View.VISIBLE);
                vLayoutTeclado.setVisibility(View.VISIBLE);
                vLayoutDadosCliente.setVisibility(View.GONE);
                vLayoutDadosClienteTemp.setVisibility(View.VISIBLE);
                textViewAtId.setText(Integer.toString(vNumMesa));
                textViewAtIdTemp.setText(Integer.toString(vNumMesa));
                // The code display is cleared on entering stage 1 because no code has been
                // validated yet. Stage 2 fills it with vCodigoCliente.
                textViewCodCliente.setText("");
                break;
            case 2:
                vLayoutInformacoesPrincipais.setVisibility(View.GONE);
                vLayoutTeclado.setVisibility(View.GONE);
                vLayoutDadosCliente.setVisibility(View.VISIBLE);
                vLayoutDadosClienteTemp.setVisibility(View.GONE);

                textViewAtId.setText(Integer.toString(vNumMesa));
                textViewAtIdTemp.setText(Integer.toString(vNumMesa));
                textViewCodCliente.setText(vCodigoCliente);

                // Simula um toque no campo do nome para abrir o teclado.
                Handler handler = new Handler();
                // The 200 ms delay lets the form become visible before the synthetic down and up
                // events, both at point (0,0), reach the name field.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        editTextNomeCliente.dispatchTouchEvent(
                                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                        editTextNomeCliente.dispatchTouchEvent(
                                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                    }
                }, 200);

                break;
        }
    }

    /**
     * Builds a weighted sum, taking weights from the right end of peso so the last character
     * always gets the last weight. The digit is 11 minus the sum mod 11, and results of 10 or 11
     * become 0. For '000000001' with pesoCPF the sum is 1 × 2 = 2, giving 9. str must be all
     * digits and no longer than peso.
     */
    private static int calcularDigito(String str, int[] peso) {
        int soma = 0;

        for (int indice = str.length() - 1, digito; indice >= 0; indice--) {
            digito = Integer.parseInt(str.substring(indice, indice + 1));
            soma += digito * peso[peso.length - str.length() + indice];
        }

        soma = 11 - soma % 11;
        return soma > 9 ? 0 : soma;
    }

    /**
     * Recomputes both check digits, first over the first nine digits and then over those nine plus
     * the first check digit, and compares the rebuilt string with the input. Continuing the
     * example, '0000000019' sums to 1 × 3 + 9 × 2 = 21; 21 mod 11 is 10, so the second digit is 1
     * and '00000000191' passes. A null input, or any length other than 11, returns false.
     */
    public static boolean isValidCPF(String cpf) {
        if ((cpf == null) || (cpf.length() != 11)) return false;

        Integer digito1 = calcularDigito(cpf.substring(0, 9), pesoCPF);
        Integer digito2 = calcularDigito(cpf.substring(0, 9) + digito1, pesoCPF);

        return cpf.equals(cpf.substring(0, 9) + digito1.toString() + digito2.toString());
    }

    /**
     * Uses the same scheme on 14 digits with pesoCNPJ: the two check digits come from the first 12
     * digits and then from those 12 plus the first check digit. A null input, or any length other
     * than 14, returns false.
     */
    public static boolean isValidCNPJ(String cnpj) {
        if ((cnpj == null) || (cnpj.length() != 14)) return false;

        Integer digito1 = calcularDigito(cnpj.substring(0, 12), pesoCNPJ);
        Integer digito2 = calcularDigito(cnpj.substring(0, 12) + digito1, pesoCNPJ);

        return cnpj.equals(cnpj.substring(0, 12) + digito1.toString() + digito2.toString());
    }

    /**
     * Maps '1' to '9' to their values. The character '0' and any non-digit character both count as
     * 0, so letters add nothing to RetDigito's sum.
     */
    private int RetAlgarismo(char vDigito) {
        int vRetorno = 0;

        switch (vDigito) {
            case '1':
                vRetorno = 1;
                break;
            case '2':
                vRetorno = 2;
                break;
            case '3':
                vRetorno = 3;
                break;
            case '4':
                vRetorno = 4;
                break;
            case '5':
                vRetorno = 5;
                break;
            case '6':
                vRetorno = 6;
                break;
            case '7':
                vRetorno = 7;
                break;
            case '8':
                vRetorno = 8;
                break;
            case '9':
                vRetorno = 9;
                break;
        }

        return vRetorno;
    }

    /**
     * Computes a Mod-11 digit with weights 2 to 9, applied from the rightmost character and
     * restarting at 2 after 9. The digit is the sum times 10, mod 11, and a remainder of 10
     * becomes '0'. For '123': 3×2 + 2×3 + 1×4 = 16, and 160 mod 11 is 6, so the digit is '6'.
     */
    private char RetDigito(String vStr) {
        int vValor = 0;
        int vValor1 = 0;
        int vPeso = 2;
        char vRetorno = '0';

        for (int auxCont = vStr.length() - 1; auxCont >= 0; auxCont--) {
            vValor += RetAlgarismo(vStr.charAt(auxCont)) * vPeso;
            vPeso++;
            if (vPeso > 9) {
                vPeso = 2;
            }
        }

        vValor1 = ((vValor * 10) % 11);

        switch (vValor1) {
            case 0:
            case 10:
                vRetorno = '0';
                break;
            case 1:
                vRetorno = '1';
                break;
            case 2:
                vRetorno = '2';
                break;
            case 3:
                vRetorno = '3';
                break;
            case 4:
                vRetorno = '4';
                break;
            case 5:
                vRetorno = '5';
                break;
            case 6:
                vRetorno = '6';
                break;
            case 7:
                vRetorno = '7';
                break;
            case 8:
                vRetorno = '8';
                break;
            case 9:
                vRetorno = '9';
                break;
        }

        return vRetorno;
    }

    // Padrão Módulo 11
    private String RetDigitoVerificadorMod11(String vStr, int vNumDigitos) {
        String vRetorno = "";

        for (int cont = 1; cont <= vNumDigitos; cont++) {
            vRetorno += RetDigito(vStr);
            vStr += vRetorno;
        }

        return vRetorno;
    }

    // Padrão Módulo 11
    public boolean IsNumeroValidoMod11(int vNumDigitos) {
        String vStr;
        String vAuxStr1;
        String vAuxStr2;
        boolean vRetorno = false;

        vStr = String.valueOf(vNumMesa);

        if (vStr.length() > vNumDigitos) {
            vAuxStr1 = vStr.substring(0, (vStr.length() - vNumDigitos));
            vAuxStr2 = vStr.substring((vStr.length() - vNumDigitos));
            vRetorno = vAuxStr2.contentEquals(RetDigitoVerificadorMod11(vAuxStr1, vNumDigitos));
        }

        return vRetorno;
    }

    /**
     * Applies only to numbers inside the ficha range. Numbers outside that range, and settings
     * other than 1 or 2, are accepted.
     */
    private boolean DigitoVerificadorValido() {
        boolean result = true;

        // Verifica se o número da mesa está entre o número da ficha inicial e a final.
        if ((vNumMesa >= vNumFichaInicial) && (vNumMesa <= vNumFichaFinal)) {
            switch (vDigitoVerificadorAtId) {
                case 1: // Módulo 11.
                    result = IsNumeroValidoMod11(1);
                    break;
                case 2: // Módulo 11.
                    result = IsNumeroValidoMod11(2);
                    break;
            }
        }

        return result;
    }


    /**
     * Keeps only the ASCII characters '0' to '9' and drops everything else; for example,
     * '12.345-6' becomes '123456'.
     */
    private String RetApenasDigitosNumericos(String vStr) {
        String result = "";

        int auxCont = vStr.length();
        char vChar;

        for (int cont = 0; cont < auxCont; cont++) {
            vChar = vStr.charAt(cont);
            if (vChar >= 0x30 && vChar <= 0x39) {
                result += vChar;
            }
        }

        return result;
    }

    /**
     * Parses the number field in the form number[.entregarEm] and checks the number against the
     * configured range or ranges and the check digit. It stores vNumMesa, vEntregarEm and
     * vSubIdentificacao. On failure it shows the first error found and returns focus to the number
     * field.
     */
    private boolean EntradaValidaNumMesa() {
        String vStr = editTextNumMesa.getText().toString().trim();

        String vStrErro = "";

        // Splits the text at the first dot, so '12.3' gives the number '12' and 'Entregar Em' 3.
        // With '12.' or '12.3.4', the part after the dot fails to parse and is reported as an
        // invalid 'Entregar Em'.
        int vPosicao = vStr.indexOf(".");
        String vStrEntregarEm;
        if (vPosicao == -1) {
            vStrEntregarEm = "0";
        } else {
            vStrEntregarEm = vStr.substring(vPosicao + 1);
            vStr = vStr.substring(0, vPosicao);
        }

        boolean result = true;

        try {
            vEntregarEm = Integer.parseInt(vStrEntregarEm);
        } catch (Exception ex) {
            // A bad 'Entregar Em' resets the value to 0 and skips the number checks, so vNumMesa
            // keeps whatever value it had before.
            vEntregarEm = 0;
            result = false;
            vStrErro = "O campo 'Entregar Em', que fica após o ponto, possui um valor inválido!";
        }

        if (result) {
            try {
                vNumMesa = Integer.parseInt(vStr);

                // With both ranges allowed, the table range is tested first, so a number that
                // falls inside both ranges counts as a table.
                if (vIsAmbos) {
                    if ((vNumMesa >= vNumMesaInicial) && (vNumMesa <= vNumMesaFinal)) {
                        vPedidoIsMesa = true;
                    } else if ((vNumMesa >= vNumFichaInicial) && (vNumMesa <= vNumFichaFinal)) {
                        vPedidoIsMesa = false;
                    } else {
                        result = false;
                        vStrErro = "O número da mesa deve ser um valor entre " + vNumMesaInicial + " e " + vNumMesaFinal + " ou entre " + vNumFichaInicial + " e " + vNumFichaFinal + "!";
                    }
                } else if (vIsMesa) {
                    vPedidoIsMesa = true;
                    if ((vNumMesa < vNumMesaInicial) || (vNumMesa > vNumMesaFinal)) {
                        result = false;
                        vStrErro = "O número da mesa deve ser um valor entre " + vNumMesaInicial + " e " + vNumMesaFinal + "!";
                    }
                } else {
                    vPedidoIsMesa = false;
                    if ((vNumMesa < vNumFichaInicial) || (vNumMesa > vNumFichaFinal)) {
                        result = false;
                        vStrErro = "O número " + vStrLabelAtId + " deve ser um valor entre " + vNumFichaInicial + " e " + vNumFichaFinal + "!";
                    }
                }
            } catch (Exception ex) {
                // vNumMesa is reset to -1 so that a failed parse never leaves a previous number in
                // place.
                result = false;
                vNumMesa = -1;

                switch (vUsarDescricaoFicha) {
                    case 0:
                        vStrErro = "O campo 'Nº da Mesa' possui um valor inválido!";
                        break;
                    case 1:
                        vStrErro = "O campo 'Nº do At.Id.' possui um valor inválido!";
                        break;
                    case 2:
                        vStrErro = "O campo 'Nº da Ficha' possui um valor inválido!";
                        break;
                    case 3:
                        vStrErro = "O campo 'Nº do Cartão' possui um valor inválido!";
                        break;
                    default:
                        vStrErro = "O campo 'Nº da Mesa' possui um valor inválido!";
                        break;
                }
            }
        }

        // Se o número da mesa for um número válido, verifica se o dígito verificador é válido.
        if (result) {
            // The check-digit test looks only at the ficha range. In the mode that allows both
            // ranges, a number inside both ranges is treated as a table here yet must still carry
            // a valid digit.
            if (!DigitoVerificadorValido()) {
                result = false;
                vStrErro = "O campo 'Nº " + vStrLabelAtId + "' possui um digito verificador inválido!";
            }
        }

        // Se não houve algum problema com o número da mesa, verificar o campo sub-identificação.
        if (result) {
            if (editTextSubIdentificacao == null) {
                vSubIdentificacao = "";
            } else {
                vSubIdentificacao = editTextSubIdentificacao.getText().toString().trim();
            }
        }

        // The dialog does not block: show returns at once, focus moves, and the method returns
        // false while the message is still on screen.
        if (!result) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setTitle("Alerta");

            alertDialog.setMessage(vStrErro);

            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alertDialog.show();
            editTextNumMesa.requestFocus();
        }

        return result;
    }

    /**
     * Asks ServerSocket for the status of vNumMesa. onActivityResult handles the reply under
     * ACTIVITY_CHECAR_STATUS_PEDIDO and moves to stage 1 only when the status is 0.
     */
    public void ChecarAtIdParaInclusao() {
        Intent it = new Intent();
        it.putExtra("funcao", ACTIVITY_CHECAR_STATUS_PEDIDO);
        it.putExtra("ip", vIpServidor);
        it.putExtra("porta", vPortaServidor);
        it.putExtra("numMesa", vNumMesa);
        it.putExtra("softwareAutomacao", vSoftwareAutomacao);
        it.putExtra("aplicativoComunicacao", vAplicativoComunicacao);
        it.setClass(this, br.com.ixsarix.sagresandroid.ServerSocket.class);
        startActivityForResult(it, ACTIVITY_CHECAR_STATUS_PEDIDO);
    }

    /**
     * Requires a trimmed code that is not empty. In digits-only mode the code is rewritten through
     * Long.parseLong, so '0042' becomes '42' and '+42' becomes '42'. Text that is not a long,
     * including a number beyond the long range, is rejected with the digits-only message.
     */
    private boolean EntradaValidaCodigoCliente() {
        boolean result = true;

        String vStr = editTextCodigoCliente.getText().toString().trim();

        String vStrErro = "";

        if (vStr.length() == 0) {
            result = false;
            vCodigoCliente = "";
            vStrErro = "É obrigatório informar o código do cliente para continuar!";
        }

        if (result) {
            if (vCadRapidoCliCodApenasNumeros) {
                try {
                    long vAuxIntCodCliente = Long.parseLong(vStr);
                    vCodigoCliente = String.valueOf(vAuxIntCodCliente);
                } catch (Exception ex) {
                    result = false;
                    vCodigoCliente = "";
                    vStrErro = "O código do cliente somente pode ser constituído de dígitos numéricos!";
                }
            } else {
                vCodigoCliente = vStr;
            }
        }

        if (!result) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setTitle("Alerta");

            alertDialog.setMessage(vStrErro);

            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alertDialog.show();
            editTextCodigoCliente.requestFocus();
        }

        return result;
    }

    /**
     * Asks ServerSocket for the data of vCodigoCliente. onActivityResult fills the form from the
     * reply and moves to stage 2.
     */
    public void RetDadosClienteCadRapido() {
        Intent it = new Intent();
        it.putExtra("funcao", ACTIVITY_RET_DADOS_CLIENTE_CAD_RAPIDO);
        it.putExtra("ip", vIpServidor);
        it.putExtra("porta", vPortaServidor);
        it.putExtra("codigoCliente", vCodigoCliente);
        it.putExtra("softwareAutomacao", vSoftwareAutomacao);
        it.putExtra("aplicativoComunicacao", vAplicativoComunicacao);
        it.setClass(this, br.com.ixsarix.sagresandroid.ServerSocket.class);
        startActivityForResult(it, ACTIVITY_RET_DADOS_CLIENTE_CAD_RAPIDO);
    }

    public void BotaoOKClick(View button) {
        ProcessarEtapa();
    }

    /**
     * Reads each visible field into its v-field, then checks them in form order and stops at the
     * first failure, which sets the message and moves focus. The dialog is shown once, at the end.
     * The name is the only field that is always required.
     */
    private boolean EntradaValidaDadosCliente() {
        String vStrErro = "";
        boolean result = true;

        vNomeCliente = editTextNomeCliente.getText().toString().trim();

        if (vCadRapidoCliCampoDDD != 0) {
            vDDD = editTextDDD.getText().toString().trim();
        }

        if (vCadRapidoCliCampoTelefone != 0) {
            vTelefone = editTextTelefone.getText().toString().trim();
        }

        if (vCadRapidoCliCampoCPF != 0) {
            vCPF = editTextCPF.getText().toString().trim();
        }

        if (vCadRapidoCliCampoRG != 0) {
            vRG = editTextRG.getText().toString().trim();
        }

        if (vCadRapidoCliCampoDataNasc != 0) {
            vDataNascimento = editTextDataNascimento.getText().toString().trim();
        }

        if (vCadRapidoCliCampoeMail != 0) {
            vEMail = editTextEMail.getText().toString().trim();
        }

        if (vCadRapidoCliCampoObs != 0) {
            vObsCliente = editTextObsCliente.getText().toString().trim();
        }

        if (vNomeCliente.length() == 0) {
            result = false;
            vStrErro = "É obrigatório informar o nome do cliente para continuar!";
            editTextNomeCliente.requestFocus();
        }

        if (result) {
            if (vCadRapidoCliCampoDDD != 0) {
                // A visible DDD may be empty or exactly two characters. Two characters must parse
                // to a value from 10 to 99, so '05' and 'ab' are rejected. One or three characters
                // fail on length alone. An empty DDD fails only when its setting is 2.
                if ((vDDD.length() == 0) || (vDDD.length() == 2)) {
                    if ((vDDD.length() == 2)) {
                        try {
                            int vIntDDD = Integer.parseInt(vDDD);
                            if ((vIntDDD < 10) || (vIntDDD > 99)) {
                                result = false;
                                vStrErro = "Campo \"DDD\" contém um valor inválido!";
                            }
                        } catch (Exception ex) {
                            result = false;
                            vStrErro = "Campo \"DDD\" contém um valor inválido!";
                        }
                    } else {
                        if (vCadRapidoCliCampoDDD == 2) {
                            if (vDDD.length() == 0) {
                                result = false;
                                vStrErro = "É obrigatório informar o campo \"DDD\"!";
                            }
                        }
                    }
                } else {
                    result = false;
                    vStrErro = "Campo \"DDD\" contém um valor inválido!";
                }

                if (!result) {
                    editTextDDD.requestFocus();
                }
            }
        }

        // Telephone, RG, e-mail and observation are checked only for being present when their
        // setting is 2. Their content is never validated.
        if (result) {
            if (vCadRapidoCliCampoTelefone == 2) {
                if (vTelefone.length() == 0) {
                    result = false;
                    vStrErro = "É obrigatório informar o campo \"Telefone\"!";
                    editTextTelefone.requestFocus();
                }
            }
        }

        if (result) {
            if (vCadRapidoCliCampoCPF == 2) {
                if (vCPF.length() == 0) {
                    result = false;
                    vStrErro = "É obrigatório informar o campo \"CPF\"!";
                    editTextCPF.requestFocus();
                }
            }
        }

        if (result) {
            if (vCadRapidoCliCampoCPF != 0) {
                // The CPF field also accepts a CNPJ. After non-digits are stripped, 11 digits are
                // checked as a CPF, 14 as a CNPJ, and any other nonzero count is invalid. An empty
                // field passes here, because the check above rejects it only when it is required.
                // vCPF itself is sent as typed, punctuation included.
                String asCPF = RetApenasDigitosNumericos(vCPF);
                int length = asCPF.length();
                if (length != 0) {
                    switch (length) {
                        case 11:
                            result = isValidCPF(asCPF);
                            if (!result) {
                                vStrErro = "Campo \"CPF\" inválido!";
                            }
                            break;
                        case 14:
                            result = isValidCNPJ(asCPF);
                            if (!result) {
                                vStrErro = "Campo \"CPF\" contém um CNPJ inválido!";
                            }
                            break;
                        default:
                            result = false;
                            vStrErro = "Campo \"CPF\" inválido!";
                            break;
                    }
                }

                if (!result) {
                    editTextCPF.requestFocus();
                }
            }
        }

        if (result) {
            if (vCadRapidoCliCampoRG == 2) {
                if (vRG.length() == 0) {
                    result = false;
                    vStrErro = "É obrigatório informar o campo \"RG\"!";
                    editTextRG.requestFocus();
                }
            }
        }

        if (result) {
            if (vCadRapidoCliCampoDataNasc == 2) {
                if (vDataNascimento.length() == 0) {
                    result = false;
                    vStrErro = "É obrigatório informar o campo \"Data de Nascimento\"!";
                    editTextDataNascimento.requestFocus();
                }
            }
        }

        if (result) {
            if (vCadRapidoCliCampoDataNasc != 0) {
                // Accepts 'dd/mm/yy' (8 characters) or 'dd/mm/yyyy' (10). The parts are read by
                // position, so the separators are not checked. In the 8-character form the year is
                // the two typed characters as they stand, for example 90. A partly typed date such
                // as '25/1 /' has 6 characters after trimming and is rejected.
                if (vDataNascimento.length() != 0) {
                    int vDia = 0;
                    int vMes = 0;
                    int vAno = 0;

                    if (vDataNascimento.length() == 8) {
                        try {
                            vDia = Integer.parseInt(vDataNascimento.substring(0, 2));
                            vMes = Integer.parseInt(vDataNascimento.substring(3, 5));
                            vAno = Integer.parseInt(vDataNascimento.substring(6, 8));
                        } catch (Exception ex) {
                            result = false;
                            vStrErro = "Campo \"Data de Nascimento\" contém uma data inválida!";
                        }
                    } else if (vDataNascimento.length() == 10) {
                        try {
                            vDia = Integer.parseInt(vDataNascimento.substring(0, 2));
                            vMes = Integer.parseInt(vDataNascimento.substring(3, 5));
                            vAno = Integer.parseInt(vDataNascimento.substring(6, 10));
                        } catch (Exception ex) {
                            result = false;
                            vStrErro = "Campo \"Data de Nascimento\" contém uma data inválida!";
                        }
                    } else {
                        result = false;
                        vStrErro = "Campo \"Data de Nascimento\" contém uma data inválida!";
                    }

                    if (result) {
                        // Com o calendário não tolerante, getTime() falha em datas inexistentes.
                        Calendar vAuxData = Calendar.getInstance();
                        vAuxData.setLenient(false);
                        try {
                            // Calendar months are zero-based, so vMes - 1. For example, 31/02/1990
                            // sets month 1 and then fails in getTime().
                            vAuxData.set(vAno, vMes - 1, vDia);
                            vAuxData.getTime();
                        } catch (Exception ex) {
                            result = false;
                            vStrErro = "Campo \"Data de Nascimento\" contém uma data inválida!";
                        }
                        // The Calendar here is a fresh local instance, so restoring lenient mode
                        // affects nothing outside this check.
                        vAuxData.setLenient(true);
                    }
                }

                if (!result) {
                    editTextDataNascimento.requestFocus();
                }
            }
        }

        if (result) {
            if (vCadRapidoCliCampoeMail == 2) {
                if (vEMail.length() == 0) {
                    result = false;
                    vStrErro = "É obrigatório informar o campo \"eMail\"!";
                    editTextEMail.requestFocus();
                }
            }
        }

        if (result) {
            if (vCadRapidoCliCampoObs == 2) {
                if (vObsCliente.length() == 0) {
                    result = false;
                    vStrErro = "É obrigatório informar o campo \"Observação\"!";
                    editTextObsCliente.requestFocus();
                }
            }
        }

        // Every failing check has already moved focus to its field, so only the message is left to
        // show.
        if (!result) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setTitle("Alerta");

            alertDialog.setMessage(vStrErro);

            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alertDialog.show();
        }

        return result;
    }

    /**
     * Sends the whole record to ServerSocket. The counter is incremented before it is added, so
     * the first attempt sends 1. A failed reply leaves the user in stage 2, and pressing OK again
     * resends the record with the same GUID and a count of 2.
     */
    public void ProcederInclusaoAtIdComCadastroRapido() {
        Intent it = new Intent();
        it.putExtra("funcao", ACTIVITY_INCLUIR_AT_ID_COM_CAD_RAPIDO);
        it.putExtra("ip", vIpServidor);
        it.putExtra("porta", vPortaServidor);
        it.putExtra("softwareAutomacao", vSoftwareAutomacao);
        it.putExtra("aplicativoComunicacao", vAplicativoComunicacao);
        it.putExtra("numMesa", vNumMesa);
        it.putExtra("subIdentificacao", vSubIdentificacao);
        it.putExtra("lancamentoGuidId", vLancamentoGuidId);
        vNumTentativasEnvio++;
        it.putExtra("numTentativasEnvio", vNumTentativasEnvio);
        it.putExtra("atendenteId", vAtendenteId);
        it.putExtra("entregarEm", vEntregarEm);
        it.putExtra("codigoCliente", vCodigoCliente);
        it.putExtra("nomeCliente", vNomeCliente);
        it.putExtra("DDD", vDDD);
        it.putExtra("telefone", vTelefone);
        it.putExtra("cpf", vCPF);
        it.putExtra("rg", vRG);
        it.putExtra("dataNascimento", vDataNascimento);
        it.putExtra("eMail", vEMail);
        it.putExtra("obsCliente", vObsCliente);
        it.setClass(this, br.com.ixsarix.sagresandroid.ServerSocket.class);
        startActivityForResult(it, ACTIVITY_INCLUIR_AT_ID_COM_CAD_RAPIDO);
    }

    /**
     * Closes the screen after a successful inclusion.
     */
    public void Sair() {
        finish();
    }

    /**
     * Routes each reply by its request code. The local customer variables hide the fields with the
     * same names, so filling the form here leaves those fields untouched; they are set only when
     * the form is validated.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        boolean vSucesso = false;
        long vCodigoRetorno = 0;
        long vStatusPedido = -1;
        String vMensagemRetorno;
        String vMensagem;
        String vNomeCliente = "";
        boolean vClienteExiste = false;
        String vDDD = "";
        String vTelefone = "";
        String vCPF = "";
        String vRG = "";
        String vDataNascimento = "";
        String vEMail = "";
        String vObsCliente = "";

        switch (requestCode) {
            case ACTIVITY_CHECAR_STATUS_PEDIDO:
                // If 'sucesso' is false, the request itself failed and 'mensagem' holds the
                // reason. If it is true, 'codigoRetorno' tells whether the server accepted the
                // operation.
                vSucesso = intent.getBooleanExtra("sucesso", false);

                if (vSucesso) {
                    vCodigoRetorno = intent.getLongExtra("codigoRetorno", 0);
                    vStatusPedido = intent.getLongExtra("statusPedido", -1);
                    vMensagemRetorno = intent.getStringExtra("mensagemRetorno");

                    // Only code 1 with status 0 means the number is free to include, and only that
                    // advances to stage 1. Code 1 with status 1 reports the number as already
                    // open, and code 1 with any other status reports it as being in the receiving
                    // state. Code 2 reports it as out of range, and any other code appends the
                    // server's message.
                    if ((vCodigoRetorno == 1) && (vStatusPedido == 0)) {
                        vQualEtapa = 1;
                        VisibilidadeControles();
                    } else {

                        if (vCodigoRetorno == 1) {
                            // The message is built from the configured wording. For example, with
                            // pronoun 'a', label 'Ficha' and number 15, it starts as "A Ficha
                            // '15'".
                            vMensagem = vStrLabelAtIdPronome.toUpperCase() + " " + vStrLabelAtIdResumido + " '" + vNumMesa + "'";
                            if (vStatusPedido == 1) {
                                vMensagem += " já encontra-se aberto e não pode ser incluído novamente!";
                            } else {
                                vMensagem += " encontra-se em estado de recebimento e não pode ser incluído novamente até que seja recebido!";
                            }
                        } else if (vCodigoRetorno == 2) {
                            vMensagem = vStrLabelAtIdPronome.toUpperCase() + " " + vStrLabelAtIdResumido + " '" + vNumMesa + "' não pode ser incluída pois possui um valor fora da faixa permitida.";
                        } else {
                            vMensagem = vStrLabelAtIdPronome.toUpperCase() + " " + vStrLabelAtIdResumido + " '" + vNumMesa + "' não pode ser incluída devido a ocorrência de um erro: " + vMensagemRetorno;
                        }

                        MensagemErro(vMensagem);
                    }
                } else {
                    vMensagem = intent.getStringExtra("mensagem");
                    MensagemErro(vMensagem);
                }
                break;
            case ACTIVITY_RET_DADOS_CLIENTE_CAD_RAPIDO:
                vSucesso = intent.getBooleanExtra("sucesso", false);

                if (vSucesso) {
                    vCodigoRetorno = intent.getLongExtra("codigoRetorno", 0);

                    // Code 0 is an error and shows the server's message. Any other code fills the
                    // form, with the stored data when 'clienteExiste' is true or with empty
                    // strings for a new customer, and moves to stage 2. Hidden fields are filled
                    // too, but they are never read back.
                    if (vCodigoRetorno == 0) {
                        vMensagemRetorno = intent.getStringExtra("mensagemRetorno");
                        MensagemErro(vMensagemRetorno);
                    } else {
                        vClienteExiste = intent.getBooleanExtra("clienteExiste", false);
                        if (vClienteExiste) {
                            vNomeCliente = intent.getStringExtra("nomeCliente");
                            vDDD = intent.getStringExtra("DDD");
                            vTelefone = intent.getStringExtra("telefone");
                            vCPF = intent.getStringExtra("cpf");
                            vRG = intent.getStringExtra("rg");
                            vDataNascimento = intent.getStringExtra("dataNascimento");
                            vEMail = intent.getStringExtra("eMail");
                            vObsCliente = intent.getStringExtra("obsCliente");
                        }

                        editTextNomeCliente.setText(vNomeCliente);
                        editTextDDD.setText(vDDD);
                        editTextTelefone.setText(vTelefone);
                        editTextCPF.setText(vCPF);
                        editTextRG.setText(vRG);
                        editTextDataNascimento.setText(vDataNascimento);
                        editTextEMail.setText(vEMail);
                        editTextObsCliente.setText(vObsCliente);
                        // The stage changes only after every field is filled, so stage 2 opens
                        // with its final contents.
                        vQualEtapa = 2;
                        VisibilidadeControles();
                    }
                } else {
                    vMensagem = intent.getStringExtra("mensagem");
                    MensagemErro(vMensagem);
                }
                break;
            case ACTIVITY_INCLUIR_AT_ID_COM_CAD_RAPIDO:
                vSucesso = intent.getBooleanExtra("sucesso", false);

                if (vSucesso) {
                    // Code 1 means the record was included and closes the screen. Any other code
                    // shows 'mensagem' and stays in stage 2 so the user can send again.
                    int vCodigoRetorno_i = intent.getIntExtra("codigoRetorno", 0);

                    if (vCodigoRetorno_i != 1) {
                        vMensagem = intent.getStringExtra("mensagem");
                        MensagemErro(vMensagem);
                    } else {
                        Sair();
                    }
                } else {
                    vMensagem = intent.getStringExtra("mensagem");
                    MensagemErro(vMensagem);
                }

                break;
            case ACTIVITY_SCAN_BAR_CODE:
                // A cancelled scan, or one that returns no data, changes nothing.
                if (resultCode == Activity.RESULT_OK && intent != null) {

                    playTone();

                    final Barcode barcode = intent.getParcelableExtra("barcode");

                    // Only the automatic scanner mode confirms each read value with a toast. The
                    // tone plays in every mode.
                    if (vUsarCameraLeitorCodBarrasIdent == 2) {
                        Toast.makeText(this, "At.Id.: " + barcode.displayValue.trim() + " lido pela câmera", Toast.LENGTH_SHORT).show();
                    }

                    // The scanned text is set in a posted Runnable, after this callback returns,
                    // and then Enter is simulated. With sub-identification in use, that Enter in
                    // stage 0 only moves focus to the sub-identification field. Otherwise it
                    // validates the number and starts the status check.
                    editTextNumMesa.post(new Runnable() {
                        public void run() {
                            editTextNumMesa.setText(barcode.displayValue.trim());
                            editTextNumMesa.requestFocus();

                            BotaoEnterClick(null);
                        }
                    });
                }
        }
    }

    /**
     * Shows an 'Erro' dialog whose single OK button only closes it. The stage does not change.
     */
    private void MensagemErro(String vMensagem) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("Erro");
        alertDialog.setMessage(vMensagem);

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
    }

    /**
     * Plays a 500 ms prompt tone at full volume on the music stream, then releases the generator
     * 600 ms later on the main thread, after the tone has ended. Any exception, such as a failure
     * to create the generator, is swallowed and the scan goes on without sound.
     */
    private static void playTone() {
        try {
            if (toneG == null) {
                toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            }
            toneG.startTone(ToneGenerator.TONE_PROP_PROMPT, 500);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (toneG != null) {
                        toneG.release();
                        toneG = null;
                    }
                }
            }, 600);
        } catch (Exception ex) {
        }
    }

    /**
     * Initialized along with the instance, before onCreate runs, so it already exists when
     * onCreate posts it. When it runs, it removes any other pending copy of itself and then opens
     * the scanner.
     */
    private Runnable mChamarScannerTask = new Runnable() {
        public void run() {
            mHandlerScanner.removeCallbacks(mChamarScannerTask);
            Scan();
        }
    };
}
