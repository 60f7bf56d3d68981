package br.com.ixsarix.sagresandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import automacao.ServidorAutomacao;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the automation server replacement on free loopback ports, and the app pointed at
 * it through its own screens, as an operator does it.
 */
final class Loja
{
	/**
	 * These match the spinnerAplicativoComunicacao choices, which are 1-based.
	 */
	static final int TCP = 1, REST = 2;

	private Loja() {}

	static ServidorAutomacao servidor()
	{
		// Ports 0 let the system pick free ones, which are read back through portaTcp and
		// portaRest. The checked exception becomes an AssertionError so field initializers need no
		// throws clause.
		try { return ServidorAutomacao.iniciar("stubs/servidor/dados.txt", 0, 0); }
		catch (Exception e) { throw new AssertionError(e); }
	}

	/** The app as the launcher opens it on a fresh install: Login goes straight to the menu. */
	static MenuPrincipal menu()
	{
		return Telas.proxima(Telas.abrir(Login.class, new Intent()));
	}

	/** The app, pointed at the server and with its catalogue loaded, back at the main menu. */
	static MenuPrincipal pronta(ServidorAutomacao servidor, int tipoAplicacao, int aplicativo, int software)
	{
		MenuPrincipal menu = menu();
		AtualizarBancoDados atualizar = atualizarBancoDados(menu);
		// REST and TCP listen on different ports, so the port follows the aplicativo choice.
		configuracoesGerais(atualizar, "127.0.0.1", aplicativo == REST ? servidor.portaRest() : servidor.portaTcp(), tipoAplicacao, aplicativo, software);
		catalogo(atualizar);
		sair(atualizar);
		return menu;
	}

	static AtualizarBancoDados atualizarBancoDados(MenuPrincipal menu)
	{
		Telas.clicar(menu, R.id.botaoAtualizarBancoDados);
		return Telas.proxima(menu);
	}

	/** General Settings filled in and confirmed; the server's configuration comes back (function 1). */
	static void configuracoesGerais(AtualizarBancoDados atualizar, String ip, int porta, int tipoAplicacao, int aplicativo, int software)
	{
		// The click handlers are called directly, with a null view.
		atualizar.BotaoConfiguracoesGeraisClick(null);
		ConfiguracoesGerais gerais = Telas.proxima(atualizar);
		Telas.digitar(gerais, R.id.editTextIPServidor, ip);
		Telas.digitar(gerais, R.id.editTextPorta, Integer.toString(porta));
		// Spinner positions are 0-based, while the settings are 1-based.
		Telas.escolher(gerais, R.id.spinnerTipoAplicacao, tipoAplicacao - 1);
		Telas.escolher(gerais, R.id.spinnerSoftwareAutomacao, software - 1);
		Telas.escolher(gerais, R.id.spinnerAplicativoComunicacao, aplicativo - 1);
		Telas.clicar(gerais, R.id.botaoOK);
		// seguir lets the exchange with the server finish before the screen closes.
		Telas.seguir(gerais);
		Telas.voltar(gerais);
	}

	/** The five catalogue updates (functions 2 to 6). */
	static void catalogo(AtualizarBancoDados atualizar)
	{
		atualizar.BotaoAtualizarProdutosClick(null);
		// Each update is finished before the next one starts.
		Telas.seguir(atualizar);
		atualizar.BotaoAtualizarAtendentesClick(null);
		Telas.seguir(atualizar);
		atualizar.BotaoAtualizarGruposClick(null);
		Telas.seguir(atualizar);
		atualizar.BotaoAtualizarObservacoesClick(null);
		Telas.seguir(atualizar);
		atualizar.BotaoAtualizarObsGruposClick(null);
		Telas.seguir(atualizar);
	}

	static void sair(AtualizarBancoDados atualizar)
	{
		atualizar.BotaoSairClick(null);
		Telas.voltar(atualizar);
	}

	/** A single value read from the app's database. */
	static String consultar(String sql)
	{
		SQLiteDatabase banco = RuntimeEnvironment.getApplication().openOrCreateDatabase("DBSagresAndroid", Context.MODE_PRIVATE, null);
		// The cursor closes before the database does. With no row, the result is null.
		try (Cursor cursor = banco.rawQuery(sql, null))
		{
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally { banco.close(); }
	}

	/** Special Settings, behind their password (1234): one choice made and saved. */
	static void configuracoesEspeciais(AtualizarBancoDados atualizar, int spinner, int posicao)
	{
		atualizar.BotaoConfiguracoesEspeciaisClick(null);
		RetornarSenhaConfEspeciais senha = Telas.proxima(atualizar);
		Telas.teclar(senha, "1234\n");
		Telas.voltar(senha);
		ConfiguracoesEspeciais especiais = Telas.proxima(atualizar);
		Telas.escolher(especiais, spinner, posicao);
		Telas.clicar(especiais, R.id.botaoOK);
		Telas.voltar(especiais);
	}

	/** Cards may be opened with quick customer registration. The choice shows only when the
	 *  server's moduloCadastroRapido is on. */
	static void permitirCadastroRapido(MenuPrincipal menu)
	{
		AtualizarBancoDados atualizar = atualizarBancoDados(menu);
		configuracoesEspeciais(atualizar, R.id.spinnerPermitirInserirAtIdCadastroRapido, 1);
		sair(atualizar);
	}

	/** Lançar Pedido from the main menu for a table or card typed on the keypad ("5", "5.3"), the
	 *  order status first when the settings ask for it; LancarPedido has opened its product screen. */
	static LancarPedido lancarPedido(MenuPrincipal menu, String mesa)
	{
		Telas.clicar(menu, R.id.botaoLancarPedido);
		RetornarNumMesa numMesa = Telas.proxima(menu);
		Telas.teclar(numMesa, mesa + "\n");
		// When the order status is checked, RetornarNumMesa waits for the server's answer before
		// finishing.
		if (!numMesa.isFinishing()) Telas.seguir(numMesa);
		Telas.voltar(numMesa);
		return Telas.proxima(menu);
	}

	/** Sends the order (function 7) and hands the result back to LancarPedido. */
	static void enviar(LancarPedido pedido)
	{
		Telas.clicar(pedido, R.id.BotaoEnviarPedido);
		Telas.seguir(pedido);
	}

	/** Sends the order and hands LancarPedido's end back to the menu; a failure shows its alert. */
	static void enviarPedido(LancarPedido lancar)
	{
		enviar(lancar);
		// A failed send stops the test with the alert's text.
		if (!lancar.isFinishing()) throw new AssertionError("pedido não enviado: " + Telas.alerta());
		Telas.voltar(lancar);
	}

	/** Touches the row of a list or grid that shows the text. */
	static void tocarLinha(AdapterView<?> lista, String texto)
	{
		for (int i = 0; i < lista.getCount(); i++)
		{
			// The row is built detached, only to match its text, and is then passed to the click.
			View linha = lista.getAdapter().getView(i, null, lista);
			if (mostra(linha, texto))
			{
				lista.performItemClick(linha, i, lista.getItemIdAtPosition(i));
				// Lets the click's effects run before returning.
				Telas.ocioso();
				return;
			}
		}
		throw new AssertionError("nenhuma linha mostra " + texto);
	}

	private static boolean mostra(View view, String texto)
	{
		// The whole text must match, not just a part of it.
		if (view instanceof TextView) return texto.equals(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (mostra(((ViewGroup) view).getChildAt(i), texto)) return true;
		return false;
	}

	/** An order taken by code (tipoAplicacao 2) and sent: each item is the keys typed on the
	 *  product screen, e.g. "101\n+\n\n" = code 101, quantity 2, no observation. */
	static void pedido(MenuPrincipal menu, String mesa, String... itens)
	{
		LancarPedido pedido = lancarPedido(menu, mesa);
		IncluirProdutosParaLancamentoComCodigo produtos = Telas.proxima(pedido);
		for (String item : itens) teclarNoFoco(produtos, item);
		Telas.clicar(produtos, R.id.botaoTecladoSair);
		Telas.voltar(produtos);
		enviarPedido(pedido);
	}

	/** Telas.teclar for keypads that type into the focused field (Activity.getCurrentFocus), which
	 *  Robolectric's activity does not track by itself: before each key it is told the focused view.
	 *  '+' presses the keypad's + (the quantity up by one). */
	static void teclarNoFoco(Activity tela, String teclas)
	{
		for (char c : teclas.toCharArray())
		{
			// Set again before every key, since Enter can move the focus to another field.
			shadowOf(tela).setCurrentFocus(tela.getWindow().getDecorView().findFocus());
			if (c == '+') Telas.clicar(tela, R.id.botaoTecladoMais);
			else Telas.teclar(tela, String.valueOf(c));
		}
	}

	/** The app opened again once the catalogue is there: an operator logs in with code and password. */
	static MenuPrincipal entrar(String codigo, String senha)
	{
		Login login = Telas.abrir(Login.class, new Intent());
		Telas.digitar(login, R.id.editTextCodigo, codigo);
		Telas.digitar(login, R.id.editTextSenha, senha);
		Telas.clicar(login, R.id.botaoOK);
		return Telas.proxima(login);
	}
}
