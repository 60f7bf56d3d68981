/*
 * Robolectric tests of entering products without typing a code: LancarPedido opens the product
 * screen, a group is chosen from a list or a grid, a product is touched, and quantity,
 * observations and table position are set before Pedido returns the items to LancarPedido and
 * Loja.enviarPedido sends them. Each test uses its own ServidorAutomacao, and the outcome is read
 * from servidor.itens(mesa), whose text gives each item starting with its product code and ending
 * with quantity, observations and position. The helpers produto, pedido and item hold the screen
 * sequences most tests share.
 */
package br.com.ixsarix.sagresandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import automacao.ServidorAutomacao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LancamentoSemCodigoTest
{
	private final ServidorAutomacao servidor = Loja.servidor();

	@After
	public void parar()
	{
		servidor.parar();
	}

	@Test
	public void produtoDoGrupoDaListaComQuantidadeEObservacaoDoGrupo()
	{
		LancarPedido lancar = Loja.lancarPedido(Loja.pronta(servidor, 1, Loja.TCP, 1), "5");
		IncluirProdutosParaLancamentoSemCodigo incluir = produto(lancar, "BEBIDAS", "COCA COLA LATA 350ML");
		Telas.clicar(incluir, R.id.BotaoQtdProduto);
		DefinirQtdProduto qtd = Telas.proxima(incluir);
		Telas.teclar(qtd, "3\n");
		Telas.voltar(qtd);
		Telas.clicar(incluir, R.id.BotaoObsProduto);
		DefinirObsProdutoSemCodigo obs = Telas.proxima(incluir);
		ListView observacoes = obs.findViewById(R.id.ListViewObsProdutoSemCodigo);
		// BEBIDAS offers only its own 2 observations, against 6 for a group with none of its own.
		assertEquals(2, observacoes.getCount());
		Loja.tocarLinha(observacoes, "SEM GELO");
		Telas.clicar(obs, R.id.BotaoAdicionarObs);
		Telas.clicar(obs, R.id.BotaoSair);
		Telas.voltar(obs);
		assertEquals("3 COCA COLA LATA 350ML", Telas.texto(incluir, R.id.TextViewDescrProduto));
		assertEquals("SEM GELO", Telas.texto(incluir, R.id.TextViewObsProduto));
		Telas.clicar(incluir, R.id.BotaoAdicionarProduto);
		pedido(incluir);
		Loja.enviarPedido(lancar);

		// Quantity 3.0 and the observation text reach the server; position is 0 when positions are
		// not in use.
		assertEquals("[Item[7891234567895,123,3.0,[SEM GELO],0]]", servidor.itens(5).toString());
	}

	@Test
	public void produtoDoGrupoDaGradeComObservacaoDigitada()
	{
		// Two columns make the group choice open as a grid screen instead of the list.
		servidor.configurar("numColunasGrupos", "2");
		LancarPedido lancar = Loja.lancarPedido(Loja.pronta(servidor, 1, Loja.TCP, 1), "7");
		IncluirProdutosParaLancamentoSemCodigo incluir = Telas.proxima(lancar);
		SelecionarGrupoParaLancamentoSemCodigoGridView grade = Telas.proxima(incluir);
		Loja.tocarLinha(grade.findViewById(R.id.gridview1), "SOBREMESAS");
		Telas.voltar(grade);
		Loja.tocarLinha(incluir.findViewById(R.id.ListViewIncluirProdutosParaLancamentoSemCodigo), "PUDIM DE LEITE");
		Telas.clicar(incluir, R.id.BotaoObsProduto);
		DefinirObsProdutoSemCodigo obs = Telas.proxima(incluir);
		// a group without observations of its own offers them all
		assertEquals(6, ((ListView) obs.findViewById(R.id.ListViewObsProdutoSemCodigo)).getCount());
		Telas.clicar(obs, R.id.BotaoDigitar);
		DigitarObsProduto digitar = Telas.proxima(obs);
		Telas.digitar(digitar, R.id.editTextDescrObs1, "SEM CALDA");
		Telas.clicar(digitar, R.id.botaoOK);
		Telas.voltar(digitar);
		Telas.clicar(obs, R.id.BotaoSair);
		Telas.voltar(obs);
		// Pedido takes along the product still selected
		pedido(incluir);
		Loja.enviarPedido(lancar);

		assertEquals("[Item[401,401,1.0,[SEM CALDA],0]]", servidor.itens(7).toString());
	}

	@Test
	public void posicaoEscolhidaNaMesaChegaAoServidor()
	{
		// usarPosicaoMesas "1" makes each added product ask for its position at the table.
		servidor.configurar("usarPosicaoMesas", "1");
		LancarPedido lancar = Loja.lancarPedido(Loja.pronta(servidor, 1, Loja.TCP, 1), "5");
		IncluirProdutosParaLancamentoSemCodigo incluir = produto(lancar, "LANCHES", "X-BURGUER");
		Telas.clicar(incluir, R.id.BotaoAdicionarProduto);
		RetornarPosicaoMesa posicao = Telas.proxima(incluir);
		Telas.teclar(posicao, "2\n");
		Telas.voltar(posicao);
		pedido(incluir);
		Loja.enviarPedido(lancar);

		assertEquals("[Item[101,201,1.0,[],2]]", servidor.itens(5).toString());
	}

	/** Pedido with a product still selected asks for its position, and the product goes in. */
	@Test
	public void pedidoComProdutoSelecionadoPerguntaAPosicao()
	{
		servidor.configurar("usarPosicaoMesas", "1");
		LancarPedido lancar = Loja.lancarPedido(Loja.pronta(servidor, 1, Loja.TCP, 1), "5");
		IncluirProdutosParaLancamentoSemCodigo incluir = produto(lancar, "LANCHES", "X-BURGUER");
		Telas.clicar(incluir, R.id.BotaoPedido);
		// With a product still selected, Pedido does not close the screen at once but first asks
		// for the position.
		assertFalse(incluir.isFinishing());
		RetornarPosicaoMesa posicao = Telas.proxima(incluir);
		Telas.teclar(posicao, "2\n");
		Telas.voltar(posicao);
		pedido(incluir);
		Loja.enviarPedido(lancar);

		assertEquals("[Item[101,201,1.0,[],2]]", servidor.itens(5).toString());
	}

	@Test
	public void posicaoDadaComAMesaNaoEPerguntada()
	{
		servidor.configurar("usarPosicaoMesas", "1");
		// "5.3" means table 5 at position 3, so no product asks for a position.
		LancarPedido lancar = Loja.lancarPedido(Loja.pronta(servidor, 1, Loja.TCP, 1), "5.3");
		IncluirProdutosParaLancamentoSemCodigo incluir = produto(lancar, "LANCHES", "X-BURGUER");
		assertEquals("Mesa Nº 5 (pos.3)", Telas.texto(incluir, R.id.TextViewNumMesa));
		Telas.clicar(incluir, R.id.BotaoAdicionarProduto);
		// No screen is started, as the position given with the table is used.
		assertNull(shadowOf(incluir).getNextStartedActivityForResult());
		pedido(incluir);
		Loja.enviarPedido(lancar);

		assertEquals("[Item[101,201,1.0,[],3]]", servidor.itens(5).toString());
	}

	@Test
	public void posicaoObrigatoriaNaoSeDeixaEmBranco()
	{
		// usarPosicaoMesas "2" makes the position mandatory: both the exit key and an empty Enter
		// are refused.
		servidor.configurar("usarPosicaoMesas", "2");
		LancarPedido lancar = Loja.lancarPedido(Loja.pronta(servidor, 1, Loja.TCP, 1), "5");
		IncluirProdutosParaLancamentoSemCodigo incluir = produto(lancar, "LANCHES", "X-BURGUER");
		Telas.clicar(incluir, R.id.BotaoAdicionarProduto);
		RetornarPosicaoMesa posicao = Telas.proxima(incluir);
		Telas.clicar(posicao, R.id.botaoTecladoSair);
		assertEquals("É obrigatório o preenchimento da posição na mesa!", Telas.alerta());
		Telas.teclar(posicao, "\n");
		assertEquals("É obrigatório o preenchimento da posição na mesa!", Telas.alerta());
		assertFalse(posicao.isFinishing());
		Telas.teclar(posicao, "4\n");
		Telas.voltar(posicao);
		pedido(incluir);
		Loja.enviarPedido(lancar);

		assertEquals("[Item[101,201,1.0,[],4]]", servidor.itens(5).toString());
	}

	@Test
	public void quantidadeForaDaFaixaERecusadaEFracaoEEnviada()
	{
		LancarPedido lancar = Loja.lancarPedido(Loja.pronta(servidor, 1, Loja.TCP, 1), "5");
		IncluirProdutosParaLancamentoSemCodigo incluir = produto(lancar, "PRATOS", "PICANHA NA BRASA (KG)");
		Telas.clicar(incluir, R.id.BotaoQtdProduto);
		DefinirQtdProduto qtd = Telas.proxima(incluir);
		Telas.teclar(qtd, "0\n");
		// 0 is below the 1 to 999 range and the quantity screen stays open; Del then clears the 0.
		assertEquals("A quantidade deve ser um valor entre 1 e 999!", Telas.alerta());
		assertFalse(qtd.isFinishing());
		Telas.clicar(qtd, R.id.botaoTecladoDel);
		Telas.teclar(qtd, "1.5\n");
		Telas.voltar(qtd);
		assertEquals("1.5 PICANHA NA BRASA (KG)", Telas.texto(incluir, R.id.TextViewDescrProduto));
		Telas.clicar(incluir, R.id.BotaoAdicionarProduto);
		pedido(incluir);
		Loja.enviarPedido(lancar);

		// The fraction is sent as typed, 1.5.
		assertEquals("[Item[1234,302,1.5,[],0]]", servidor.itens(5).toString());
	}

	/** Another product touched over one with its quantity set, answering Sim: the quantity goes
	 *  with the discarded product. */
	@Test
	public void outroProdutoEscolhidoDescartaAQuantidade()
	{
		LancarPedido lancar = Loja.lancarPedido(Loja.pronta(servidor, 1, Loja.TCP, 1), "5");
		IncluirProdutosParaLancamentoSemCodigo incluir = produto(lancar, "LANCHES", "X-BURGUER");
		Telas.clicar(incluir, R.id.BotaoQtdProduto);
		DefinirQtdProduto qtd = Telas.proxima(incluir);
		Telas.teclar(qtd, "3\n");
		Telas.voltar(qtd);
		Loja.tocarLinha(incluir.findViewById(R.id.ListViewIncluirProdutosParaLancamentoSemCodigo), "X-SALADA");
		// Answering Sim discards the first product with its quantity, so X-SALADA starts at 1.
		Telas.responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1 X-SALADA", Telas.texto(incluir, R.id.TextViewDescrProduto));
		Telas.clicar(incluir, R.id.BotaoAdicionarProduto);
		pedido(incluir);
		Loja.enviarPedido(lancar);

		assertEquals("[Item[102,202,1.0,[],0]]", servidor.itens(5).toString());
	}

	@Test
	public void menuDoItemAumentaDiminuiEExclui()
	{
		LancarPedido lancar = Loja.lancarPedido(Loja.pronta(servidor, 1, Loja.TCP, 1), "5");
		IncluirProdutosParaLancamentoSemCodigo incluir = produto(lancar, "LANCHES", "X-BURGUER");
		Telas.clicar(incluir, R.id.BotaoAdicionarProduto);
		Loja.tocarLinha(incluir.findViewById(R.id.ListViewIncluirProdutosParaLancamentoSemCodigo), "X-SALADA");
		Telas.clicar(incluir, R.id.BotaoAdicionarProduto);
		pedido(incluir);
		ListView itens = lancar.findViewById(R.id.ListViewLancarPedido);

		MenuOpcoesParaItemPedido menu = item(lancar, "X-BURGUER");
		Telas.clicar(menu, R.id.botaoQtdMais);
		Telas.clicar(menu, R.id.botaoQtdMais);
		Telas.clicar(menu, R.id.botaoQtdMenos);
		// From 1, two "+" and one "-" leave 2.
		assertEquals("2 X-BURGUER", Telas.texto(menu, R.id.TextViewDescrProduto));
		Telas.clicar(menu, R.id.botaoSair);
		Telas.voltar(menu);
		menu = item(lancar, "X-SALADA");
		Telas.clicar(menu, R.id.botaoExcluir);
		Telas.voltar(menu);
		// Deleting asks for confirmation after the item menu has closed; Sim leaves one item in
		// the order.
		Telas.responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, itens.getCount());
		Loja.enviarPedido(lancar);

		assertEquals("[Item[101,201,2.0,[],0]]", servidor.itens(5).toString());
	}

	@Test
	public void observacoesPeloMenuDoItemSemDigitarNoSoftware2()
	{
		// The last argument selects software 2.
		LancarPedido lancar = Loja.lancarPedido(Loja.pronta(servidor, 1, Loja.TCP, 2), "5");
		IncluirProdutosParaLancamentoSemCodigo incluir = produto(lancar, "LANCHES", "X-BURGUER");
		Telas.clicar(incluir, R.id.BotaoAdicionarProduto);
		pedido(incluir);
		MenuOpcoesParaItemPedido menu = item(lancar, "X-BURGUER");
		Telas.clicar(menu, R.id.botaoObservacoes);
		DefinirObsProdutoSemCodigo obs = Telas.proxima(menu);
		// software 2 takes no typed observations
		assertEquals(View.INVISIBLE, obs.findViewById(R.id.BotaoDigitar).getVisibility());
		Loja.tocarLinha(obs.findViewById(R.id.ListViewObsProdutoSemCodigo), "SEM CEBOLA");
		Telas.clicar(obs, R.id.BotaoAdicionarObs);
		Telas.clicar(obs, R.id.BotaoSair);
		Telas.voltar(obs);
		Telas.clicar(menu, R.id.botaoSair);
		Telas.voltar(menu);
		Loja.enviarPedido(lancar);

		// Under software 2 SEM CEBOLA reaches the server as [3] rather than as text.
		assertEquals("[Item[101,201,1.0,[3],0]]", servidor.itens(5).toString());
	}

	/** Product entry as LancarPedido opens it: a group from the list, then the product touched. */
	private static IncluirProdutosParaLancamentoSemCodigo produto(LancarPedido lancar, String grupo, String produto)
	{
		IncluirProdutosParaLancamentoSemCodigo incluir = Telas.proxima(lancar);
		// Entering the product screen opens the group choice at once, before any product can be
		// touched.
		SelecionarGrupoParaLancamentoSemCodigo grupos = Telas.proxima(incluir);
		Loja.tocarLinha(grupos.getListView(), grupo);
		Telas.voltar(grupos);
		Loja.tocarLinha(incluir.findViewById(R.id.ListViewIncluirProdutosParaLancamentoSemCodigo), produto);
		return incluir;
	}

	private static void pedido(IncluirProdutosParaLancamentoSemCodigo incluir)
	{
		// Pedido closes the product screen, and voltar hands its items to LancarPedido.
		Telas.clicar(incluir, R.id.BotaoPedido);
		Telas.voltar(incluir);
	}

	private static MenuOpcoesParaItemPedido item(LancarPedido lancar, String descricao)
	{
		// Touching an item in the order list opens its options menu.
		Loja.tocarLinha(lancar.findViewById(R.id.ListViewLancarPedido), descricao);
		return Telas.proxima(lancar);
	}
}
