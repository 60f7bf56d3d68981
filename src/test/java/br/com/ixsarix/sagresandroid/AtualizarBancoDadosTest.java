/*
 * Robolectric tests of the database update screen AtualizarBancoDados against a ServidorAutomacao
 * server replacement: General and Special Settings written to the Informacoes table, the result
 * intent returned to the menu, and the catalogue loaded over TCP or REST for software 1 and 2.
 * Each test gets its own server from Loja.servidor() and stops it afterwards. Screens are driven
 * through the Loja and Telas helpers, and what was stored is read back with SQL queries on the
 * local database.
 */
package br.com.ixsarix.sagresandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import automacao.ServidorAutomacao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtualizarBancoDadosTest
{
	/**
	 * JUnit builds a new instance for every test, so each test starts with its own server.
	 */
	private final ServidorAutomacao servidor = Loja.servidor();

	@After
	public void parar()
	{
		// @After runs even when the test fails, so no server outlives its test.
		servidor.parar();
	}

	@Test
	public void configuracoesGeraisGravamAFaixaDoServidor()
	{
		// Set before the settings are fetched so the "0" reaches the menu, checked at the end as
		// botaoFecharConta GONE while botaoConferirPedido stays VISIBLE.
		servidor.configurar("exibirMenuPrincipalBotaoFecharConta", "0");
		MenuPrincipal menu = Loja.menu();
		AtualizarBancoDados atualizar = Loja.atualizarBancoDados(menu);
		Loja.configuracoesGerais(atualizar, "127.0.0.1", servidor.portaTcp(), 2, Loja.TCP, 1);

		assertEquals("127.0.0.1", Loja.consultar("SELECT ipServidor FROM Informacoes"));
		// numMesaFinal 50 and, in the result, numFichaFinal 199 come from the server rather than
		// from anything typed; they match the 1 to 50 and 100 to 199 ranges that other tests see
		// in alerts.
		assertEquals("50", Loja.consultar("SELECT numMesaFinal FROM Informacoes"));
		Loja.sair(atualizar);
		// The result intent is read only after Loja.sair has left the screen.
		Intent configuracoes = shadowOf(atualizar).getResultIntent();
		assertEquals(199, configuracoes.getIntExtra("numFichaFinal", 0));
		assertTrue(configuracoes.getBooleanExtra("codBarrasBalancaPorPeso", false));
		assertEquals(View.GONE, menu.findViewById(R.id.botaoFecharConta).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.botaoConferirPedido).getVisibility());
	}

	@Test
	public void ipEmBrancoERecusado()
	{
		AtualizarBancoDados atualizar = Loja.atualizarBancoDados(Loja.menu());
		atualizar.BotaoConfiguracoesGeraisClick(null);
		ConfiguracoesGerais gerais = Telas.proxima(atualizar);
		// A single space is refused like an empty field, so the typed IP is treated as blank when
		// it holds only spaces.
		Telas.digitar(gerais, R.id.editTextIPServidor, " ");
		Telas.clicar(gerais, R.id.botaoOK);

		assertEquals("IP do servidor não pode ser um valor em branco!", Telas.alerta());
		// The refusal keeps the settings screen open for correction.
		assertFalse(gerais.isFinishing());
	}

	@Test
	public void senhaDasConfiguracoesEspeciaisELiberaORest()
	{
		AtualizarBancoDados atualizar = Loja.atualizarBancoDados(Loja.menu());
		Loja.configuracoesGerais(atualizar, "127.0.0.1", servidor.portaTcp(), 2, Loja.TCP, 1);

		atualizar.BotaoConfiguracoesEspeciaisClick(null);
		RetornarSenhaConfEspeciais senha = Telas.proxima(atualizar);
		// "99" plus Enter is refused; the two Del presses then clear both digits before "1234" is
		// typed.
		Telas.teclar(senha, "99\n");
		assertEquals("Senha Inválida!", Telas.alerta());
		Telas.clicar(senha, R.id.botaoTecladoDel);
		Telas.clicar(senha, R.id.botaoTecladoDel);
		Telas.teclar(senha, "1234\n");
		Telas.voltar(senha);
		ConfiguracoesEspeciais especiais = Telas.proxima(atualizar);
		// Spinner position 1 is stored as aplicativoComunicacao "2", one above the position.
		Telas.escolher(especiais, R.id.spinnerAplicativoComunicacao, 1);
		Telas.clicar(especiais, R.id.botaoOK);
		Telas.voltar(especiais);

		assertEquals("2", Loja.consultar("SELECT aplicativoComunicacao FROM Informacoes"));
		Loja.sair(atualizar);
		assertEquals(2, shadowOf(atualizar).getResultIntent().getIntExtra("aplicativoComunicacao", 0));
	}

	@Test
	public void produtosPorRest()
	{
		Loja.pronta(servidor, 2, Loja.REST, 1);

		assertEquals("8", Loja.consultar("SELECT count(*) FROM Produtos"));
		assertEquals("MARIA", Loja.consultar("SELECT nome FROM Atendentes WHERE codigo=2"));
	}

	@Test
	public void catalogoPorTcpEncheAsCincoTabelas()
	{
		MenuPrincipal menu = Loja.pronta(servidor, 2, Loja.TCP, 1);

		assertEquals("8", Loja.consultar("SELECT count(*) FROM Produtos"));
		// Leading zeros are stripped before comparing, so a stored "004.50" still reads "4.50".
		assertEquals("4.50", Loja.consultar("SELECT preco FROM Produtos WHERE codigo='7891234567895'").replaceFirst("^0+", ""));
		assertEquals("MARIA", Loja.consultar("SELECT nome FROM Atendentes WHERE codigo=2"));
		assertEquals("4", Loja.consultar("SELECT count(*) FROM Grupos"));
		assertEquals("6", Loja.consultar("SELECT count(*) FROM Observacoes"));
		assertEquals("7", Loja.consultar("SELECT count(*) FROM ObsGrupo"));
		// Both buttons are enabled once the catalogue has been loaded.
		assertTrue(menu.findViewById(R.id.botaoLancarPedido).isEnabled());
		assertTrue(menu.findViewById(R.id.botaoConsultarPrecos).isEnabled());
	}

	@Test
	public void produtosDoSoftwareDeAutomacao2()
	{
		Loja.pronta(servidor, 2, Loja.TCP, 2);

		assertEquals("8", Loja.consultar("SELECT count(*) FROM Produtos"));
		// Under software 2 the product is found by the code '101' rather than a barcode.
		assertEquals("X-BURGUER", Loja.consultar("SELECT descricao FROM Produtos WHERE codigo='101'"));
	}

	@Test
	public void cancelarMantemAsConfiguracoes()
	{
		AtualizarBancoDados atualizar = Loja.atualizarBancoDados(Loja.menu());
		Loja.configuracoesGerais(atualizar, "127.0.0.1", servidor.portaTcp(), 2, Loja.TCP, 2);
		atualizar.BotaoConfiguracoesGeraisClick(null);
		ConfiguracoesGerais gerais = Telas.proxima(atualizar);
		// Cancel on both settings screens must keep the TCP and software 2 values given above,
		// which the update and the result's softwareAutomacao then show.
		Telas.clicar(gerais, R.id.botaoCancelar);
		Telas.voltar(gerais);
		atualizar.BotaoConfiguracoesEspeciaisClick(null);
		RetornarSenhaConfEspeciais senha = Telas.proxima(atualizar);
		Telas.teclar(senha, "1234\n");
		Telas.voltar(senha);
		ConfiguracoesEspeciais especiais = Telas.proxima(atualizar);
		Telas.clicar(especiais, R.id.botaoCancelar);
		Telas.voltar(especiais);

		atualizar.BotaoAtualizarProdutosClick(null);
		Telas.seguir(atualizar);
		assertEquals("8", Loja.consultar("SELECT count(*) FROM Produtos"));
		Loja.sair(atualizar);
		assertEquals(2, shadowOf(atualizar).getResultIntent().getIntExtra("softwareAutomacao", 0));
	}
}
