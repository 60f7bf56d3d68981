/*
 * Robolectric tests of the screens that read or close orders: Conferir Pedido, Status Mesas,
 * Fechar Conta and Consultar Preços, each test against its own ServidorAutomacao. Orders are first
 * placed with Loja.pedido, then a screen is opened from the menu; conferir, statusMesas and fechar
 * hold the chain menu, keypad screen, then ServerSocket reply through Telas.seguir. linhas reads
 * the check from the list adapter, and mesa finds a table's cell by searching the view tree for
 * its text. Two tests build ServerSocket or StatusMesas by hand to check Back and leftover timers.
 */
package br.com.ixsarix.sagresandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import automacao.ServidorAutomacao;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Closing a bill, checking an order, table status and price lookup, each through ServerSocket. */
@RunWith(RobolectricTestRunner.class)
public class ContaEConsultasTest
{
	private final ServidorAutomacao servidor = Loja.servidor();

	@After
	public void parar()
	{
		servidor.parar();
	}

	@Test
	public void conferirListaOsItensDaMesaComSubTotais()
	{
		MenuPrincipal menu = Loja.pronta(servidor, 2, Loja.TCP, 1);
		ConferirPedido vazia = conferir(menu, 6);
		// Table 6 has no order, so the check is empty and the subtotal header is hidden.
		assertEquals(List.of(), linhas(vazia));
		assertEquals(View.GONE, vazia.findViewById(R.id.TextViewTituloSubTotal).getVisibility());

		// "+" raises the quantity of X-BURGUER to 2, giving 2 × 18.90 = 37.80 below; the barcode
		// adds one COCA COLA LATA 350ML at 4.50.
		Loja.pedido(menu, "5", "101\n+\n\n", "7891234567895\n\n\n");
		ConferirPedido conferir = conferir(menu, 5);

		assertEquals("Mesa Nº 5", Telas.texto(conferir, R.id.TextViewNumMesa));
		assertEquals(List.of("2 X-BURGUER" + reais(37.80), "1 COCA COLA LATA 350ML" + reais(4.50)), linhas(conferir));
		assertEquals(View.VISIBLE, conferir.findViewById(R.id.TextViewTituloSubTotal).getVisibility());
	}

	@Test
	public void conferirEnviaOAtendenteQueEntrou()
	{
		Loja.pronta(servidor, 2, Loja.TCP, 1);
		MenuPrincipal menu = Loja.entrar("2", "2222");
		Telas.clicar(menu, R.id.botaoConferirPedido);
		RetornarNumMesa numMesa = Telas.proxima(menu);
		Telas.teclar(numMesa, "5\n");
		Telas.voltar(numMesa);
		ConferirPedido conferir = Telas.proxima(menu);

		// The server replacement does not keep the attendant of function 10: the request that
		// ConferirPedido hands ServerSocket carries it into "41" (TCP) or the URL (REST).
		assertEquals(2, shadowOf(conferir).peekNextStartedActivityForResult().intent.getIntExtra("atendenteId", 0));
		// Lets the pending server call answer so the test ends with no call outstanding.
		Telas.seguir(conferir);
	}

	@Test
	public void conferirPorRest()
	{
		MenuPrincipal menu = Loja.pronta(servidor, 2, Loja.REST, 1);
		Loja.pedido(menu, "5", "102\n++\n\n", "401\n\n\n");

		ConferirPedido conferir = conferir(menu, 5);
		// The REST check adds a "Valor a Pagar" total row first: "++" makes 3 X-SALADA at 21.50 =
		// 64.50, plus the pudim's 9.50 = 74.00.
		assertEquals(List.of(" Valor a Pagar: " + String.format("%15.2f", 74.00), "3 X-SALADA" + reais(64.50),
				"1 PUDIM DE LEITE" + reais(9.50)), linhas(conferir));
		assertEquals(View.VISIBLE, conferir.findViewById(R.id.TextViewTituloSubTotal).getVisibility());
	}

	@Test
	public void statusMostraAMesa5AbertaEUmaLivreESeAtualiza()
	{
		MenuPrincipal menu = Loja.pronta(servidor, 2, Loja.TCP, 1);
		Loja.pedido(menu, "5", "101\n\n\n");

		StatusMesas status = statusMesas(menu);
		// The open table 5 is black; the free table 6 is neither black nor red, red being the
		// closing state seen in fecharContaDaMesa5AFazPassarAFechamento.
		assertEquals(Color.BLACK, mesa(status, 5).getCurrentTextColor());
		int livre = mesa(status, 6).getCurrentTextColor();
		assertFalse(livre == Color.BLACK || livre == Color.RED);

		// Idling 15 seconds on the main looper is what triggers the refresh: the test then returns
		// from the status screen, lets the menu's server call answer and finds a new StatusMesas.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		Telas.voltar(status);
		Telas.seguir(menu);
		StatusMesas atualizado = Telas.proxima(menu);
		assertEquals(Color.BLACK, mesa(atualizado, 5).getCurrentTextColor());
		// Back on the refreshed screen must leave it for good, with no new server call from the
		// menu.
		atualizado.onBackPressed();
		Telas.voltar(atualizado);
		assertNull(shadowOf(menu).getNextStartedActivityForResult());
	}

	/** Back on the server call's screen hands the menu no result, and the menu carries on; the
	 *  status screen, once left, leaves no blinking or refresh running. */
	@Test
	public void statusDeixadoPeloVoltar()
	{
		MenuPrincipal menu = Loja.pronta(servidor, 2, Loja.TCP, 1);
		Telas.clicar(menu, R.id.botaoStatusMesas);
		// Stands in for the server-call screen closing with RESULT_CANCELED and no data; the
		// second click below shows the menu still works afterwards.
		shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

		Telas.clicar(menu, R.id.botaoStatusMesas);
		Telas.seguir(menu);
		// Built by hand so the test can take it through pause, stop and destroy itself.
		ActivityController<StatusMesas> status = Robolectric.buildActivity(StatusMesas.class, shadowOf(menu).getNextStartedActivityForResult().intent).setup();
		status.get().onBackPressed();
		status.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// ZERO means no callbacks remain queued on the main looper, so no blinking or refresh
		// outlives the destroyed screen.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void fecharContaDaMesa5AFazPassarAFechamento()
	{
		MenuPrincipal menu = Loja.pronta(servidor, 2, Loja.TCP, 1);
		Loja.pedido(menu, "5", "101\n\n\n");

		// Keys are table 5, Enter, 2 people, Enter; no alert means the close was accepted.
		fechar(menu, "5\n2\n");
		assertNull(Telas.alerta());
		// Status 2 on the server is the closing state, which the status screen shows in red.
		assertEquals(2, servidor.statusMesa(5));
		assertEquals(Color.RED, mesa(statusMesas(menu), 5).getCurrentTextColor());

		fechar(menu, "5\n2\n");
		// A second close of the same table is refused by the server while it is being paid.
		assertEquals("Erro no fechamento da conta! (Pedido encontra-se em estado de recebimento)", Telas.alerta());
	}

	@Test
	public void fecharContaDeMesaSemPedidoERecusado()
	{
		MenuPrincipal menu = Loja.pronta(servidor, 2, Loja.TCP, 1);

		fechar(menu, "7\n1\n");
		// Table 7 has no open order, so the server refuses and its status stays 0.
		assertEquals("Erro no fechamento da conta! (Pedido não se encontra aberto)", Telas.alerta());
		assertEquals(0, servidor.statusMesa(7));
	}

	@Test
	public void fechamentoRecusaMesaForaDaFaixaEPessoasInvalidas()
	{
		MenuPrincipal menu = Loja.pronta(servidor, 2, Loja.TCP, 1);
		Telas.clicar(menu, R.id.botaoFecharConta);
		RetornarNumMesaFechamento fechamento = Telas.proxima(menu);

		Telas.teclar(fechamento, "51\n1\n");
		// 51 is past the 1 to 50 range and below 100, so it is refused.
		assertEquals("O número da mesa deve ser um valor entre 1 e 50 ou entre 100 e 199!", Telas.alerta());
		Telas.digitar(fechamento, R.id.editTextNumMesa, "5");
		Telas.digitar(fechamento, R.id.editTextNumPessoas, "0");
		Telas.teclar(fechamento, "\n\n");
		// 0 people is below the 1 to 99 range, and the screen stays open.
		assertEquals("O campo 'nº de pessoas' deve ser um valor entre 1 e 99!", Telas.alerta());
		assertFalse(fechamento.isFinishing());

		Telas.clicar(fechamento, R.id.botaoTecladoSair);
		Telas.voltar(fechamento);
		// Leaving by the keypad's exit key hands the menu nothing, so no server call is started.
		assertNull(shadowOf(menu).getNextStartedActivityForResult());
	}

	@Test
	public void precoDeProdutoDigitadoEPesquisadoEODoCatalogo()
	{
		MenuPrincipal menu = Loja.pronta(servidor, 2, Loja.TCP, 1);
		Telas.clicar(menu, R.id.botaoConsultarPrecos);
		ConsultarPrecos consulta = Telas.proxima(menu);

		Telas.digitar(consulta, R.id.editTextCodigoProduto, "101");
		Telas.teclar(consulta, "\n");
		Telas.seguir(consulta);
		assertEquals("X-BURGUER", Telas.texto(consulta, R.id.textViewResultadoDescrProduto));
		// Prices are shown with a decimal comma, as in "18,90".
		assertEquals("18,90", Telas.texto(consulta, R.id.textViewResultadoPrecoProduto));

		Telas.clicar(consulta, R.id.botaoTecladoPesq);
		PesquisarProduto pesquisa = Telas.proxima(consulta);
		// A product picked by group and name goes through the same server lookup as a typed code.
		Loja.tocarLinha(pesquisa.findViewById(R.id.ListViewSelecionarGrupo), "BEBIDAS");
		Loja.tocarLinha(pesquisa.findViewById(R.id.ListViewSelecionarProduto), "COCA COLA LATA 350ML");
		Telas.clicar(pesquisa, R.id.botaoOK);
		Telas.voltar(pesquisa);
		Telas.seguir(consulta);
		assertEquals("COCA COLA LATA 350ML", Telas.texto(consulta, R.id.textViewResultadoDescrProduto));
		assertEquals("4,50", Telas.texto(consulta, R.id.textViewResultadoPrecoProduto));
	}

	/** Back on the server call's screen, by REST, does not close it without the reply that the
	 *  lookup waits for. */
	@Test
	public void voltarDuranteAConsultaPorRest()
	{
		MenuPrincipal menu = Loja.pronta(servidor, 2, Loja.REST, 1);
		Telas.clicar(menu, R.id.botaoConsultarPrecos);
		ConsultarPrecos consulta = Telas.proxima(menu);
		Telas.digitar(consulta, R.id.editTextCodigoProduto, "101");
		Telas.teclar(consulta, "\n");
		// The lookup's request for ServerSocket is taken from the queue and run by hand.
		IntentForResult pedido = shadowOf(consulta).getNextStartedActivityForResult();
		ServerSocket chamada = Robolectric.buildActivity(ServerSocket.class, pedido.intent).create().start().resume().get();
		chamada.onBackPressed();
		// Back is ignored while the reply is still pending.
		assertFalse(chamada.isFinishing());
		Telas.esperar(chamada);
		// A hand-built activity's result does not reach its caller by itself, so receiveResult
		// delivers it to the lookup.
		shadowOf(consulta).receiveResult(pedido.intent, shadowOf(chamada).getResultCode(), shadowOf(chamada).getResultIntent());
		assertEquals("18,90", Telas.texto(consulta, R.id.textViewResultadoPrecoProduto));
	}

	@Test
	public void consultaRecusaCodigoDesconhecidoEReconheceCodigoDeBalanca()
	{
		MenuPrincipal menu = Loja.pronta(servidor, 2, Loja.TCP, 1);
		Telas.clicar(menu, R.id.botaoConsultarPrecos);
		ConsultarPrecos consulta = Telas.proxima(menu);

		Telas.digitar(consulta, R.id.editTextCodigoProduto, "999");
		Telas.teclar(consulta, "\n");
		// Code 999 is not in the catalogue and is refused on the device without a server call.
		assertEquals("Código do produto inexistente!", Telas.alerta());
		assertEquals("** produto inexistente **", Telas.texto(consulta, R.id.textViewResultadoDescrProduto));
		assertNull(shadowOf(consulta).getNextStartedActivityForResult());

		Telas.digitar(consulta, R.id.editTextCodigoProduto, "2012340012505");
		Telas.teclar(consulta, "\n");
		// The same digits with the last one changed: ...505 fails the barcode check digit and
		// ...504 passes it.
		assertEquals("Dígito verificador do código de barras inválido!", Telas.alerta());
		assertNull(shadowOf(consulta).getNextStartedActivityForResult());

		Telas.digitar(consulta, R.id.editTextCodigoProduto, "2012340012504");
		Telas.teclar(consulta, "\n");
		Telas.seguir(consulta);
		// The valid scale code resolves to PICANHA NA BRASA (KG) and shows its catalogue price
		// 89,90.
		assertEquals("PICANHA NA BRASA (KG)", Telas.texto(consulta, R.id.textViewResultadoDescrProduto));
		assertEquals("89,90", Telas.texto(consulta, R.id.textViewResultadoPrecoProduto));
	}

	/** Conferir Pedido for a table, once its ServerSocket has answered. */
	private static ConferirPedido conferir(MenuPrincipal menu, int mesa)
	{
		Telas.clicar(menu, R.id.botaoConferirPedido);
		RetornarNumMesa numMesa = Telas.proxima(menu);
		// The keypad screen's title confirms the menu opened it for Conferir Pedido.
		assertEquals("Conferir Pedido", Telas.texto(numMesa, R.id.textViewTitulo));
		Telas.teclar(numMesa, mesa + "\n");
		Telas.voltar(numMesa);
		ConferirPedido conferir = Telas.proxima(menu);
		Telas.seguir(conferir);
		return conferir;
	}

	/** The rows of the check as shown: quantity, description (trimmed) and subtotal. */
	private static List<String> linhas(ConferirPedido conferir)
	{
		ListView lista = conferir.findViewById(R.id.ListViewConferirPedido);
		List<String> linhas = new ArrayList<>();
		// getView with a null convertView inflates a new row per index, so rows are read without
		// the list being laid out.
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
		{
			View linha = lista.getAdapter().getView(i, null, lista);
			// Each row reads quantity, a space, the trimmed description and the subtotal as shown,
			// e.g. "2 X-BURGUER R$ 37.80 " when the decimal separator is a point.
			linhas.add(((TextView) linha.findViewById(R.id.TextViewItemQtd)).getText() + " "
					+ ((TextView) linha.findViewById(R.id.TextViewItemDescrProduto)).getText().toString().trim()
					+ ((TextView) linha.findViewById(R.id.TextViewItemSubTotal)).getText());
		}
		return linhas;
	}

	private static String reais(double valor)
	{
		// Uses the JVM's default locale with two decimals and one space on each side: 37.8 becomes
		// " R$ 37.80 " under a point separator.
		return " R$ " + String.format("%.2f", valor) + " ";
	}

	private static StatusMesas statusMesas(MenuPrincipal menu)
	{
		Telas.clicar(menu, R.id.botaoStatusMesas);
		Telas.seguir(menu);
		return Telas.proxima(menu);
	}

	/** The cell of a table on the status screen, found by its number as shown. */
	private static TextView mesa(StatusMesas status, int numero)
	{
		List<TextView> achadas = new ArrayList<>();
		// The cell text is the number padded to three digits plus a space, so table 5 is "005 ",
		// and exactly one cell must match.
		procurar(status.getWindow().getDecorView(), String.format("%03d ", numero), achadas);
		assertEquals(1, achadas.size());
		return achadas.get(0);
	}

	private static void procurar(View view, String texto, List<TextView> achadas)
	{
		// Depth-first search over the whole window, collecting every TextView whose text equals
		// the one sought.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(texto)) achadas.add((TextView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) procurar(((ViewGroup) view).getChildAt(i), texto, achadas);
	}

	/** Fechar Conta typed on its keypad (table, Enter, people, Enter), once ServerSocket has answered. */
	private static void fechar(MenuPrincipal menu, String teclas)
	{
		Telas.clicar(menu, R.id.botaoFecharConta);
		RetornarNumMesaFechamento fechamento = Telas.proxima(menu);
		Telas.teclar(fechamento, teclas);
		Telas.voltar(fechamento);
		// Lets the menu's server call for the close answer before the test checks the outcome.
		Telas.seguir(menu);
	}
}
