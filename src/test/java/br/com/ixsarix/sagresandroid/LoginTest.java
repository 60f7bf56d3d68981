/*
 * Robolectric tests of how Login starts. With no product data, Login finishes at once and opens a
 * menu where only the database update is enabled. With a one-row Produtos table, Login stays open
 * and checks the operator's code and password.
 */
package br.com.ixsarix.sagresandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
	@Test
	public void semProdutosAbreOMenuComAsAcoesDesabilitadas()
	{
		Login login = Telas.abrir(Login.class, new Intent());

		assertTrue(login.isFinishing());
		MenuPrincipal menu = Telas.proxima(login);
		assertFalse(menu.findViewById(R.id.botaoLancarPedido).isEnabled());
		assertTrue(menu.findViewById(R.id.botaoAtualizarBancoDados).isEnabled());
	}

	@Test
	public void operadorDigitadoComSenhaCertaAbreOMenu()
	{
		// This is the database Loja.consultar reads, so the table created here is the one Login
		// finds.
		SQLiteDatabase banco = RuntimeEnvironment.getApplication().openOrCreateDatabase("DBSagresAndroid", Context.MODE_PRIVATE, null);
		banco.execSQL("CREATE TABLE Produtos (codigo VARCHAR(14), produtoId integer, descricao varchar(40), grupoId integer, preco varchar(8), precoPromocional varchar(8), sequencial integer)");
		// A single product is enough to keep Login open instead of going straight to the menu.
		banco.execSQL("INSERT INTO Produtos VALUES ('10', 1, 'Água', 1, '000002.50', '000000.00', 1)");
		banco.close();

		Login login = Telas.abrir(Login.class, new Intent());
		Spinner operadores = login.findViewById(R.id.comboAtendentes);
		// Supervisor is the operator selected when Login opens.
		assertEquals("Supervisor", ((TextView) operadores.getSelectedView()).getText().toString());

		Telas.digitar(login, R.id.editTextSenha, "errada");
		Telas.clicar(login, R.id.botaoOK);
		assertEquals("Senha incorreta!", Telas.alerta());
		assertFalse(login.isFinishing());

		// Operator code 1 with an empty password is accepted and opens the menu.
		Telas.digitar(login, R.id.editTextCodigo, "1");
		Telas.digitar(login, R.id.editTextSenha, "");
		Telas.clicar(login, R.id.botaoOK);
		assertTrue(login.isFinishing());
		Telas.proxima(login);
	}
}
