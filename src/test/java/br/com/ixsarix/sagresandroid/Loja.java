package br.com.ixsarix.sagresandroid;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import automacao.ServidorAutomacao;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the automation server replacement on free loopback ports, and the app pointed at
 * it through its own screens, as an operator does it.
 */
final class Loja
{
	static final int TCP = 1, REST = 2;

	private Loja() {}

	static ServidorAutomacao servidor()
	{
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
		atualizar.BotaoConfiguracoesGeraisClick(null);
		ConfiguracoesGerais gerais = Telas.proxima(atualizar);
		Telas.digitar(gerais, R.id.editTextIPServidor, ip);
		Telas.digitar(gerais, R.id.editTextPorta, Integer.toString(porta));
		Telas.escolher(gerais, R.id.spinnerTipoAplicacao, tipoAplicacao - 1);
		Telas.escolher(gerais, R.id.spinnerSoftwareAutomacao, software - 1);
		Telas.escolher(gerais, R.id.spinnerAplicativoComunicacao, aplicativo - 1);
		Telas.clicar(gerais, R.id.botaoOK);
		Telas.seguir(gerais);
		Telas.voltar(gerais);
	}

	/** The five catalogue updates (functions 2 to 6). */
	static void catalogo(AtualizarBancoDados atualizar)
	{
		atualizar.BotaoAtualizarProdutosClick(null);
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
		try (Cursor cursor = banco.rawQuery(sql, null))
		{
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally { banco.close(); }
	}

	/**
	 * An order sent through the app for a table (tipoAplicacao 2): Lançar Pedido, the table's
	 * number, each product typed by code with its quantity, then Enviar Pedido (function 7).
	 * codigosEQtds holds pairs: code, quantity.
	 */
	static void pedido(MenuPrincipal menu, int mesa, String... codigosEQtds)
	{
		Telas.clicar(menu, R.id.botaoLancarPedido);
		RetornarNumMesa numMesa = Telas.proxima(menu);
		Telas.teclar(numMesa, mesa + "\n");
		Telas.voltar(numMesa);
		LancarPedido lancar = Telas.proxima(menu);
		IncluirProdutosParaLancamentoComCodigo inclusao = Telas.proxima(lancar);
		for (int i = 0; i < codigosEQtds.length; i += 2)
		{
			Telas.digitar(inclusao, R.id.editTextCodigoProduto, codigosEQtds[i]);
			Telas.teclar(inclusao, "\n");
			Telas.digitar(inclusao, R.id.editTextQtd, codigosEQtds[i + 1]);
			Telas.teclar(inclusao, "\n\n");
		}
		Telas.clicar(inclusao, R.id.botaoTecladoSair);
		Telas.voltar(inclusao);
		Telas.clicar(lancar, R.id.BotaoEnviarPedido);
		Telas.seguir(lancar);
		Telas.voltar(lancar);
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
