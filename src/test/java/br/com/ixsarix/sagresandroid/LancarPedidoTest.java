/*
 * Robolectric tests that take orders through the app's own screens against a ServidorAutomacao
 * started for each test. Loja points the app at the server and loads the catalogue. A table or
 * card number is then typed, products are keyed on the product screen and the order is sent. Most
 * tests check the rows LancarPedido shows and the items the server recorded for that table. Telas
 * and Loja carry the steps between screens, and the server is stopped after every test.
 */
package br.com.ixsarix.sagresandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import automacao.ServidorAutomacao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class LancarPedidoTest
{
	/**
	 * JUnit builds a new instance for each test, so every test gets its own server, started by
	 * Loja.servidor on free loopback ports from the stub data file.
	 */
	private final ServidorAutomacao servidor = Loja.servidor();

	@After
	public void parar()
	{
		// Stopping here frees the server's ports even when a test fails.
		servidor.parar();
	}

	@Test
	public void pedidoDaMesa5PorTcpChegaAoServidor()
	{
		// Application type 2 (orders taken by product code) over TCP with automation software 1 is
		// the setup most tests here share.
		MenuPrincipal menu = Loja.pronta(servidor, 2, Loja.TCP, 1);
		LancarPedido pedido = Loja.lancarPedido(menu, "5");
		// LancarPedido opens its product screen by itself, so the test takes it as the next screen
		// started from the order.
		IncluirProdutosParaLancamentoComCodigo produtos = Telas.proxima(pedido);
		assertEquals("Mesa Nº 5", Telas.texto(produtos, R.id.TextViewNumMesa));
		// Code 101, then + raises the quantity from 1 to 2, and the 3 typed next shows up as the
		// observation SEM CEBOLA.
		Loja.teclarNoFoco(produtos, "101\n+\n3\n");
		assertEquals("SEM CEBOLA", Telas.texto(produtos, R.id.textViewDescrObs1));
		// The first Enter closes 101's observation step; 102 then goes in with quantity 1 and no
		// observation.
		Loja.teclarNoFoco(produtos, "\n102\n\n\n");
		Telas.clicar(produtos, R.id.botaoTecladoSair);
		// Only once the product screen's result is back does the order list hold the two rows
		// checked below.
		Telas.voltar(produtos);

		assertEquals(List.of("2 X-BURGUER", "1 X-SALADA"), linhas(pedido, R.id.ListViewLancarPedido));
		Loja.enviar(pedido);
		assertTrue(pedido.isFinishing());
		// The server holds 101 at quantity 2.0 with its observation text, and 102 at 1.0 with
		// none.
		assertEquals("[Item[101,201,2.0,[SEM CEBOLA],0], Item[102,202,1.0,[],0]]", servidor.itens(5).toString());
	}

	@Test
	public void pedidoPorRestChegaAoServidor()
	{
		MenuPrincipal menu = Loja.pronta(servidor, 2, Loja.REST, 1);
		// Each string is the keys for one product: 101 at quantity 2 with observation 3, then
		// barcode 7891234567895 with 2 typed as its quantity.
		Loja.pedido(menu, "5", "101\n+\n3\n\n", "7891234567895\n2\n\n");

		// Over REST the observation arrives as [3], where the TCP test above sees its text.
		assertEquals("[Item[101,201,2.0,[3],0], Item[7891234567895,123,2.0,[],0]]", servidor.itens(5).toString());
	}

	@Test
	public void pedidoNoSoftwareDeAutomacao2()
	{
		MenuPrincipal menu = Loja.pronta(servidor, 2, Loja.TCP, 2);
		// The ++ raises the quantity twice from 1, which gives the 3.0 checked below.
		Loja.pedido(menu, "8", "102\n++\n\n");

		assertEquals("[Item[102,202,3.0,[],0]]", servidor.itens(8).toString());
	}

	@Test
	public void produtoEscolhidoNaPesquisaPorDescricao()
	{
		MenuPrincipal menu = Loja.pronta(servidor, 2, Loja.TCP, 1);
		LancarPedido pedido = Loja.lancarPedido(menu, "5");
		IncluirProdutosParaLancamentoComCodigo produtos = Telas.proxima(pedido);
		// With no code typed, the keypad's search button opens the product search.
		Telas.clicar(produtos, R.id.botaoTecladoPesq);
		PesquisarProduto pesquisa = Telas.proxima(produtos);
		// Before a group is chosen, all eight products show in alphabetical order.
		assertEquals(List.of("AGUA MINERAL 500ML", "COCA COLA LATA 350ML", "FILE A PARMEGIANA", "PICANHA NA BRASA (KG)",
				"PUDIM DE LEITE", "SORVETE 2 BOLAS", "X-BURGUER", "X-SALADA"), linhas(pesquisa, R.id.ListViewSelecionarProduto));
		// Touching LANCHES narrows the product list to that group's two products.
		Loja.tocarLinha(pesquisa.findViewById(R.id.ListViewSelecionarGrupo), "LANCHES");
		assertEquals(List.of("X-BURGUER", "X-SALADA"), linhas(pesquisa, R.id.ListViewSelecionarProduto));
		Loja.tocarLinha(pesquisa.findViewById(R.id.ListViewSelecionarProduto), "X-SALADA");
		Telas.clicar(pesquisa, R.id.botaoOK);
		Telas.voltar(pesquisa);

		// The product picked in the search comes back as its code and description on the product
		// screen.
		assertEquals("102", Telas.texto(produtos, R.id.editTextCodigoProduto));
		assertEquals("X-SALADA", Telas.texto(produtos, R.id.textViewDescrProduto));
		// Two Enters accept the default quantity of 1 and no observation.
		Loja.teclarNoFoco(produtos, "\n\n");
		Telas.clicar(produtos, R.id.botaoTecladoSair);
		Telas.voltar(produtos);
		Loja.enviar(pedido);
		assertEquals("[Item[102,202,1.0,[],0]]", servidor.itens(5).toString());
	}

	@Test
	public void codigoDeBalancaDaOPesoComoQuantidade()
	{
		MenuPrincipal menu = Loja.pronta(servidor, 2, Loja.TCP, 1);
		LancarPedido pedido = Loja.lancarPedido(menu, "12");
		IncluirProdutosParaLancamentoComCodigo produtos = Telas.proxima(pedido);
		// the second code is left in the field: Sair adds it, once
		Loja.teclarNoFoco(produtos, "2012340012504\n2012340012504");
		Telas.clicar(produtos, R.id.botaoTecladoSair);
		Telas.voltar(produtos);

		// Each scale code gives one row of PICANHA NA BRASA (KG) at 1.25.
		assertEquals(List.of("1.25 PICANHA NA BRASA (KG)", "1.25 PICANHA NA BRASA (KG)"), linhas(pedido, R.id.ListViewLancarPedido));
		Loja.enviar(pedido);
		// The server gets 1234 as the item code and 1.25 as its quantity, not the scanned code.
		assertEquals("[Item[1234,302,1.25,[],0], Item[1234,302,1.25,[],0]]", servidor.itens(12).toString());
	}

	/** An observation typed on the product screen keeps its place when another is added from the
	 *  order's item menu. */
	@Test
	public void observacaoDigitadaFicaAoAdicionarOutraPeloItem()
	{
		LancarPedido pedido = Loja.lancarPedido(Loja.pronta(servidor, 2, Loja.TCP, 1), "5");
		IncluirProdutosParaLancamentoComCodigo produtos = Telas.proxima(pedido);
		Loja.teclarNoFoco(produtos, "101\n\n");
		// With 101 already entered, the same search button opens the observation screen, not the
		// product search.
		Telas.clicar(produtos, R.id.botaoTecladoPesq);
		DefinirObsProdutoSemCodigo obs = Telas.proxima(produtos);
		Telas.clicar(obs, R.id.BotaoDigitar);
		DigitarObsProduto digitar = Telas.proxima(obs);
		// A free-text observation, typed rather than chosen from the list.
		Telas.digitar(digitar, R.id.editTextDescrObs1, "BEM PASSADO");
		Telas.clicar(digitar, R.id.botaoOK);
		Telas.voltar(digitar);
		Telas.clicar(obs, R.id.BotaoSair);
		Telas.voltar(obs);
		Telas.clicar(produtos, R.id.botaoTecladoSair);
		Telas.voltar(produtos);

		// Touching the item's row on the order screen opens its options menu.
		Loja.tocarLinha(pedido.findViewById(R.id.ListViewLancarPedido), "X-BURGUER");
		MenuOpcoesParaItemPedido item = Telas.proxima(pedido);
		Telas.clicar(item, R.id.botaoObservacoes);
		obs = Telas.proxima(item);
		Loja.tocarLinha(obs.findViewById(R.id.ListViewObsProdutoSemCodigo), "SEM CEBOLA");
		Telas.clicar(obs, R.id.BotaoAdicionarObs);
		Telas.clicar(obs, R.id.BotaoSair);
		Telas.voltar(obs);
		Telas.clicar(item, R.id.botaoSair);
		Telas.voltar(item);
		Loja.enviar(pedido);

		// The typed observation keeps first place and SEM CEBOLA, added later, comes after it.
		assertEquals("[Item[101,201,1.0,[BEM PASSADO, SEM CEBOLA],0]]", servidor.itens(5).toString());
	}

	@Test
	public void numeroForaDaFaixaRecusadoEFichaComSubIdentificacaoAceita()
	{
		// With sub-identification on, the table screen shows an extra field for it.
		servidor.configurar("usarSubIdentificacao", "1");
		MenuPrincipal menu = Loja.pronta(servidor, 2, Loja.TCP, 1);
		Telas.clicar(menu, R.id.botaoLancarPedido);
		RetornarNumMesa numMesa = Telas.proxima(menu);
		assertEquals(View.VISIBLE, numMesa.findViewById(R.id.editTextSubIdentificacao).getVisibility());
		// 51 lies in neither allowed range, but this Enter only moves focus to the
		// sub-identification field; the range check runs on the next Enter.
		Telas.teclar(numMesa, "51\n");
		assertTrue(numMesa.findViewById(R.id.editTextSubIdentificacao).hasFocus());
		Telas.teclar(numMesa, "\n");
		assertEquals("O número da mesa deve ser um valor entre 1 e 50 ou entre 100 e 199!", Telas.alerta());
		// After the refusal, the table screen stays open for another try.
		assertFalse(numMesa.isFinishing());

		// Two Del presses clear the two digits of 51.
		Telas.clicar(numMesa, R.id.botaoTecladoDel);
		Telas.clicar(numMesa, R.id.botaoTecladoDel);
		// 150 lies in the 100 to 199 range, and 3 fills the sub-identification.
		Telas.teclar(numMesa, "150\n3\n");
		Telas.voltar(numMesa);
		LancarPedido pedido = Telas.proxima(menu);
		// A number in that range is labelled "At.Id.", where table 5 shows "Mesa".
		assertEquals("At.Id. Nº 150", Telas.texto(pedido, R.id.TextViewNumMesa));
		sairSemProdutos(pedido, Telas.proxima(pedido));
	}

	@Test
	public void codigoInexistenteRecusado()
	{
		MenuPrincipal menu = Loja.pronta(servidor, 2, Loja.TCP, 1);
		LancarPedido pedido = Loja.lancarPedido(menu, "5");
		IncluirProdutosParaLancamentoComCodigo produtos = Telas.proxima(pedido);
		// 999 is not in the catalogue loaded from the server.
		Loja.teclarNoFoco(produtos, "999\n");

		assertEquals("Código do produto inexistente!", Telas.alerta());
		assertEquals("** produto inexistente **", Telas.texto(produtos, R.id.textViewDescrProduto));
		Telas.clicar(produtos, R.id.botaoTecladoSair);
		// Sair is refused as well while the field still holds the unknown code.
		assertEquals("Código do produto inexistente!", Telas.alerta());
		assertFalse(produtos.isFinishing());
		// Only an empty code field lets Sair close the product screen.
		Telas.digitar(produtos, R.id.editTextCodigoProduto, "");
		Telas.clicar(produtos, R.id.botaoTecladoSair);
		Telas.voltar(produtos);
		assertEquals(List.of(), linhas(pedido, R.id.ListViewLancarPedido));
		Telas.clicar(pedido, R.id.BotaoCancelarPedido);
		assertTrue(pedido.isFinishing());
	}

	@Test
	public void senhaDoClienteErradaRecusadaEOPedidoAindaSeEnvia()
	{
		servidor.configurar("pedirSenhaClienteAtId", "1");
		MenuPrincipal menu = Loja.pronta(servidor, 2, Loja.TCP, 1);
		// 199 is the top of the 100 to 199 range that the password check applies to here.
		LancarPedido pedido = Loja.lancarPedido(menu, "199");
		IncluirProdutosParaLancamentoComCodigo produtos = Telas.proxima(pedido);
		Loja.teclarNoFoco(produtos, "401\n\n\n");
		Telas.clicar(produtos, R.id.botaoTecladoSair);
		Telas.voltar(produtos);

		Telas.clicar(pedido, R.id.BotaoEnviarPedido);
		RetornarSenhaEnvioPedido senha = Telas.proxima(pedido);
		// Leaving the password screen by Sair without a password sends nothing, and the order
		// screen is still there to try again.
		Telas.clicar(senha, R.id.botaoTecladoSair);
		Telas.voltar(senha);
		Telas.clicar(pedido, R.id.BotaoEnviarPedido);
		senha = Telas.proxima(pedido);
		Telas.teclar(senha, "1111\n");
		Telas.voltar(senha);
		Telas.seguir(pedido);
		// A wrong password shows the server's error, and nothing is recorded for 199.
		assertEquals("Erro no envio do pedido! (Senha do cliente incorreta)", Telas.alerta());
		assertEquals(List.of(), servidor.itens(199));

		Telas.clicar(pedido, R.id.BotaoEnviarPedido);
		senha = Telas.proxima(pedido);
		// With the password 4321, the order goes through and the screen finishes.
		Telas.teclar(senha, "4321\n");
		Telas.voltar(senha);
		Telas.seguir(pedido);
		assertTrue(pedido.isFinishing());
		assertEquals("[Item[401,401,1.0,[],0]]", servidor.itens(199).toString());
	}

	@Test
	public void atendenteComSenhaCertaSegueParaAMesa()
	{
		// The setup is built step by step here because the attendant setting is chosen in Special
		// Settings between loading the catalogue and leaving.
		MenuPrincipal menu = Loja.menu();
		AtualizarBancoDados atualizar = Loja.atualizarBancoDados(menu);
		Loja.configuracoesGerais(atualizar, "127.0.0.1", servidor.portaTcp(), 2, Loja.TCP, 1);
		Loja.catalogo(atualizar);
		// Position 1 of spinnerPedirAtendente makes Lançar Pedido ask for an attendant first.
		Loja.configuracoesEspeciais(atualizar, R.id.spinnerPedirAtendente, 1);
		Loja.sair(atualizar);

		Telas.clicar(menu, R.id.botaoLancarPedido);
		RetornarAtendente atendente = Telas.proxima(menu);
		// Attendant code 2 fills in the name MARIA from the loaded catalogue.
		Telas.teclar(atendente, "2\n");
		assertEquals("MARIA", Telas.texto(atendente, R.id.textViewNomeAtendente));
		Telas.teclar(atendente, "1111\n");
		assertEquals("Senha incorreta!", Telas.alerta());
		assertFalse(atendente.isFinishing());
		// Four Del presses clear the four digits of the wrong password.
		for (int i = 0; i < 4; i++) Telas.clicar(atendente, R.id.botaoTecladoDel);
		Telas.teclar(atendente, "2222\n");
		Telas.voltar(atendente);
		// The right password leads on to the table number screen.
		assertTrue(Telas.proxima(menu) instanceof RetornarNumMesa);
	}

	@Test
	public void statusDoPedidoPerguntadoEMostrado()
	{
		servidor.configurar("checarStatusPedido", "1");
		MenuPrincipal menu = Loja.pronta(servidor, 2, Loja.TCP, 1);
		LancarPedido pedido = Loja.lancarPedido(menu, "7");
		IncluirProdutosParaLancamentoComCodigo produtos = Telas.proxima(pedido);
		// Before anything is sent for table 7, the status reads "Novo pedido".
		assertEquals("Novo pedido", Telas.texto(produtos, R.id.TextViewStatusPedido));
		Loja.teclarNoFoco(produtos, "101\n\n\n");
		Telas.clicar(produtos, R.id.botaoTecladoSair);
		Telas.voltar(produtos);
		Loja.enviar(pedido);

		// The same table is opened again after its order was sent, so the server now reports it as
		// existing.
		pedido = Loja.lancarPedido(menu, "7");
		produtos = Telas.proxima(pedido);
		assertEquals("Pedido Já Existe", Telas.texto(produtos, R.id.TextViewStatusPedido));
		assertEquals(View.VISIBLE, produtos.findViewById(R.id.TextViewStatusPedido).getVisibility());
		sairSemProdutos(pedido, produtos);
	}

	/** The idle summary and auto-send countdowns end with their screens: a closed product screen
	 *  leaves nothing ticking, and an order screen re-created (a rotation) sends nothing from the old one. */
	@Test
	public void contagensTerminamComATela()
	{
		// Both countdowns are set to 3 seconds so that the 10-second idle below outlasts them.
		servidor.configurar("numSegundosParaResumoPedido", "3");
		servidor.configurar("numSegundosParaEnviarPedido", "3");
		MenuPrincipal menu = Loja.pronta(servidor, 2, Loja.TCP, 1);
		Telas.clicar(menu, R.id.botaoLancarPedido);
		RetornarNumMesa numMesa = Telas.proxima(menu);
		Telas.teclar(numMesa, "5\n");
		Telas.voltar(numMesa);
		// The screens are built by hand through ActivityController so the test can destroy and
		// re-create them, which Telas does not allow.
		ActivityController<LancarPedido> pedido = Robolectric.buildActivity(LancarPedido.class, shadowOf(menu).getNextStartedActivityForResult().intent).setup();
		IntentForResult inclusao = shadowOf(pedido.get()).getNextStartedActivityForResult();
		ActivityController<IncluirProdutosParaLancamentoComCodigo> produtos = Robolectric.buildActivity(IncluirProdutosParaLancamentoComCodigo.class, inclusao.intent).setup();
		Loja.teclarNoFoco(produtos.get(), "101\n\n\n");
		Telas.clicar(produtos.get(), R.id.botaoTecladoSair);
		// The product screen is destroyed with its summary countdown possibly still pending.
		produtos.pause().stop().destroy();
		// The destroyed screen's result is handed to the order screen as Telas.voltar would do.
		shadowOf(pedido.get()).receiveResult(inclusao.intent, shadowOf(produtos.get()).getResultCode(), shadowOf(produtos.get()).getResultIntent());

		LancarPedido antigo = pedido.get();
		// Re-creating leaves the old instance behind, and any countdown it started would fire from
		// it.
		pedido.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Nothing was started from the old order screen after the countdowns ran out.
		assertNull(shadowOf(antigo).getNextStartedActivityForResult());
		// ZERO means no task is left waiting on the main looper.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

		// The re-created screen still holds the item and sends it.
		Loja.enviar(pedido.get());
		assertEquals("[Item[101,201,1.0,[],0]]", servidor.itens(5).toString());
	}

	/** What a list shows, row by row (order rows as "qtd descrição"). */
	private static List<String> linhas(Activity tela, int id)
	{
		// Each row is built fresh through the adapter, so rows off screen are read too; an empty
		// adapter gives an empty list.
		ListView lista = tela.findViewById(id);
		ListAdapter adapter = lista.getAdapter();
		List<String> r = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			View linha = adapter.getView(i, null, lista);
			TextView qtd = linha.findViewById(R.id.TextViewItemQtd);
			// Order rows have a quantity view; other lists use the platform's one-line row and are
			// read from text1 alone.
			TextView descr = qtd != null ? linha.findViewById(R.id.TextViewItemDescrProduto) : linha.findViewById(android.R.id.text1);
			r.add((qtd != null ? qtd.getText() + " " : "") + descr.getText());
		}
		return r;
	}

	/** Leaves an order with no products: the product screen closes, then LancarPedido. */
	private static void sairSemProdutos(LancarPedido pedido, IncluirProdutosParaLancamentoComCodigo produtos)
	{
		Telas.clicar(produtos, R.id.botaoTecladoSair);
		Telas.voltar(produtos);
		Telas.clicar(pedido, R.id.BotaoCancelarPedido);
		// Cancelling an order with no products finishes the order screen.
		assertTrue(pedido.isFinishing());
	}
}
