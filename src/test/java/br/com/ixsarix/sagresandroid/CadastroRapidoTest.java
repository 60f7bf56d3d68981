/*
 * Robolectric tests of quick registration, which opens a card together with a customer record.
 * Each test starts its own ServidorAutomacao, turns the module on both there and in the app
 * through pronta, and drives IncluirAtIdComCadastroRapido with numero, cliente and ok, which build
 * on each other: keypad number, server check of the number, customer code, server lookup, then OK
 * on the form. Results are read back from the server replacement, as the table status (1 once
 * opened, 0 when nothing was sent) and the stored customer fields.
 */
package br.com.ixsarix.sagresandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import automacao.ServidorAutomacao;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CadastroRapidoTest
{
	private final ServidorAutomacao servidor = Loja.servidor();

	@After
	public void parar()
	{
		servidor.parar();
	}

	/** The app with quick registration on in the server's configuration and allowed in Special Settings. */
	private MenuPrincipal pronta(int aplicativo)
	{
		// The module must be on in the server's configuration before the app loads it in
		// Loja.pronta.
		servidor.configurar("moduloCadastroRapido", "1");
		MenuPrincipal menu = Loja.pronta(servidor, 2, aplicativo, 1);
		Loja.permitirCadastroRapido(menu);
		return menu;
	}

	/** Opens the screen from the menu and types the card number on its keypad. */
	private IncluirAtIdComCadastroRapido numero(MenuPrincipal menu, String numero)
	{
		Telas.clicar(menu, R.id.botaoIncluirAtIdComCadastroRapido);
		IncluirAtIdComCadastroRapido tela = Telas.proxima(menu);
		// The trailing "\n" acts as the keypad's Enter, which submits the number.
		Telas.teclar(tela, numero + "\n");
		return tela;
	}

	/** Card number checked by the server (function 13), then the customer looked up (function 14). */
	private IncluirAtIdComCadastroRapido cliente(MenuPrincipal menu, String numero, String codigo)
	{
		IncluirAtIdComCadastroRapido tela = numero(menu, numero);
		// Each seguir lets the pending server call answer before the next keys are typed; without
		// it the customer step would not be reached.
		Telas.seguir(tela);
		Telas.teclar(tela, codigo + "\n");
		Telas.seguir(tela);
		return tela;
	}

	/** OK on the customer form sends the card (function 15). */
	private void ok(IncluirAtIdComCadastroRapido tela)
	{
		Telas.clicar(tela, R.id.botaoOK);
		Telas.seguir(tela);
	}

	/**
	 * Opens a card in full and returns to the menu, for tests that need a card already taken.
	 */
	private void abrirCartao(MenuPrincipal menu, String numero, String codigo, String nome)
	{
		IncluirAtIdComCadastroRapido tela = cliente(menu, numero, codigo);
		Telas.digitar(tela, R.id.editTextNomeCliente, nome);
		ok(tela);
		Telas.voltar(tela);
	}

	@Test
	public void cartaoComClienteNovo()
	{
		MenuPrincipal menu = pronta(Loja.REST);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.botaoIncluirAtIdComCadastroRapido).getVisibility());

		IncluirAtIdComCadastroRapido tela = cliente(menu, "101", "555");
		// A code the server does not know opens the form with an empty name.
		assertEquals("", Telas.texto(tela, R.id.editTextNomeCliente));
		// With the default server configuration the CPF field is hidden.
		assertEquals(View.GONE, tela.findViewById(R.id.editTextCPF).getVisibility());
		Telas.digitar(tela, R.id.editTextNomeCliente, "CARLOS LIMA");
		Telas.digitar(tela, R.id.editTextDDD, "11");
		Telas.digitar(tela, R.id.editTextTelefone, "955554444");
		ok(tela);

		assertTrue(tela.isFinishing());
		// Status 1 on the server shows the card was opened.
		assertEquals(1, servidor.statusMesa(101));
		Map<String, String> cliente = servidor.cliente("555");
		assertEquals("CARLOS LIMA", cliente.get("nomeCliente"));
		assertEquals("11", cliente.get("DDD"));
		assertEquals("955554444", cliente.get("telefone"));
	}

	@Test
	public void segundoCartaoTrazOsDadosDoCliente()
	{
		// Turns on the e-mail field so its value is stored and brought back with the customer on
		// the second card.
		servidor.configurar("cadRapidoCliCampoeMail", "1");
		MenuPrincipal menu = pronta(Loja.TCP);
		IncluirAtIdComCadastroRapido primeiro = cliente(menu, "101", "555");
		Telas.digitar(primeiro, R.id.editTextNomeCliente, "CARLOS LIMA");
		Telas.digitar(primeiro, R.id.editTextEMail, "carlos@exemplo.com");
		ok(primeiro);
		Telas.voltar(primeiro);

		// "0555" finds the customer saved as "555"; the code shown on the form has no leading
		// zero.
		IncluirAtIdComCadastroRapido tela = cliente(menu, "102", "0555");
		assertEquals("555", Telas.texto(tela, R.id.textViewCodCliente));
		assertEquals("CARLOS LIMA", Telas.texto(tela, R.id.editTextNomeCliente));
		assertEquals("carlos@exemplo.com", Telas.texto(tela, R.id.editTextEMail));
		ok(tela);

		assertTrue(tela.isFinishing());
		assertEquals(1, servidor.statusMesa(102));
	}

	/** A year typed with a leading zero keeps four digits, and an optional date typed and then
	 *  cleared is left out. */
	@Test
	public void dataDeNascimentoDigitadaEApagada()
	{
		servidor.configurar("cadRapidoCliCampoDataNasc", "1");
		MenuPrincipal menu = pronta(Loja.TCP);
		IncluirAtIdComCadastroRapido tela = cliente(menu, "101", "555");
		Telas.digitar(tela, R.id.editTextDataNascimento, "25120990");
		// Eight digits are shown as dd/MM/yyyy, and the year 0990 keeps its leading zero instead
		// of becoming 990.
		assertEquals("25/12/0990", Telas.texto(tela, R.id.editTextDataNascimento));
		// Clearing the field leaves it empty, and the form below still goes through without a
		// date.
		Telas.digitar(tela, R.id.editTextDataNascimento, "");
		assertEquals("", Telas.texto(tela, R.id.editTextDataNascimento));
		Telas.digitar(tela, R.id.editTextNomeCliente, "CARLOS LIMA");
		ok(tela);

		assertTrue(tela.isFinishing());
		assertEquals(1, servidor.statusMesa(101));
	}

	@Test
	public void cartaoJaAbertoERecusado()
	{
		MenuPrincipal menu = pronta(Loja.TCP);
		abrirCartao(menu, "101", "555", "CARLOS LIMA");

		IncluirAtIdComCadastroRapido tela = numero(menu, "101");
		Telas.seguir(tela);

		// The second opening of card 101 is refused at the number check, and the screen stays on
		// that step: number row shown, customer-code row hidden.
		assertEquals("A Ficha '101' já encontra-se aberto e não pode ser incluído novamente!", Telas.alerta());
		assertEquals(View.VISIBLE, tela.findViewById(R.id.tableRowNumMesa).getVisibility());
		assertEquals(View.GONE, tela.findViewById(R.id.tableRowCodigoCliente).getVisibility());
	}

	@Test
	public void cartaoAbertoPorOutroGarcomNoMeioDoCadastro()
	{
		MenuPrincipal menu = pronta(Loja.REST);
		IncluirAtIdComCadastroRapido tela = cliente(menu, "101", "555");
		// Another card opening for 101 with a different customer completes while this screen is
		// already past the number check, so the refusal can only come when OK sends the card.
		abrirCartao(menu, "101", "777", "OUTRO CLIENTE");

		Telas.digitar(tela, R.id.editTextNomeCliente, "CARLOS LIMA");
		ok(tela);

		assertEquals("Erro no envio do pedido! (At.Id. já existe)", Telas.alerta());
		assertFalse(tela.isFinishing());
		// Customer 555 is not stored when the card is refused.
		assertNull(servidor.cliente("555"));
	}

	@Test
	public void numeroForaDaFaixaERecusado()
	{
		MenuPrincipal menu = pronta(Loja.TCP);
		IncluirAtIdComCadastroRapido tela = numero(menu, "250");

		// 250 lies outside both ranges and is refused on the device, so no server call is started.
		assertEquals("O número da mesa deve ser um valor entre 1 e 50 ou entre 100 e 199!", Telas.alerta());
		assertNull(shadowOf(tela).getNextStartedActivityForResult());
	}

	@Test
	public void codigoENomeSaoObrigatorios()
	{
		MenuPrincipal menu = pronta(Loja.TCP);
		IncluirAtIdComCadastroRapido tela = numero(menu, "101");
		Telas.seguir(tela);
		// Enter with no code is refused, and the keypad then still takes "555".
		Telas.teclar(tela, "\n");
		assertEquals("É obrigatório informar o código do cliente para continuar!", Telas.alerta());
		Telas.teclar(tela, "555\n");
		Telas.seguir(tela);
		Telas.clicar(tela, R.id.botaoOK);

		assertEquals("É obrigatório informar o nome do cliente para continuar!", Telas.alerta());
		assertNull(shadowOf(tela).getNextStartedActivityForResult());
		// Status 0 shows nothing was sent for card 101.
		assertEquals(0, servidor.statusMesa(101));
	}
}
