package br.com.ixsarix.sagresandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helper: joins the app's screens as Android does. A screen started for a result is built
 * and shown; when it finishes, its result goes back to the screen that started it.
 */
final class Telas
{
	private static final Map<Activity, Activity> pais = new HashMap<>();
	private static final Map<Activity, Integer> codigos = new HashMap<>();

	private Telas() {}

	static <T extends Activity> T abrir(Class<T> classe, Intent intent)
	{
		return Robolectric.buildActivity(classe, intent).setup().get();
	}

	/** Builds the screen that pai started last, and remembers whom to answer. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T proxima(Activity pai)
	{
		ShadowActivity.IntentForResult pedido = shadowOf(pai).getNextStartedActivityForResult();
		if (pedido == null) throw new AssertionError(pai.getClass().getSimpleName() + " não abriu nenhuma tela");
		Activity filho;
		try
		{
			filho = abrir(Class.forName(pedido.intent.getComponent().getClassName()).asSubclass(Activity.class), pedido.intent);
		}
		catch (ClassNotFoundException e) { throw new AssertionError(e); }
		pais.put(filho, pai);
		codigos.put(filho, pedido.requestCode);
		return (T) filho;
	}

	/** Waits until the screen finishes (work on other threads included) and hands its result back. */
	static void voltar(Activity filho)
	{
		esperar(filho);
		Activity pai = pais.remove(filho);
		shadowOf(pai).callOnActivityResult(codigos.remove(filho), shadowOf(filho).getResultCode(), shadowOf(filho).getResultIntent());
		ocioso();
	}

	/** Opens the screen that pai started last and, once it finishes by itself, hands its result back. */
	static void seguir(Activity pai)
	{
		voltar(proxima(pai));
	}

	static void esperar(Activity tela)
	{
		long limite = System.currentTimeMillis() + 15000;
		ocioso();
		while (!tela.isFinishing())
		{
			if (System.currentTimeMillis() > limite) throw new AssertionError(tela.getClass().getSimpleName() + " não terminou");
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
			ocioso();
		}
	}

	static void ocioso()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a view as a user can: only one shown, enabled and with a size on the laid-out screen. */
	static void clicar(Activity tela, int id)
	{
		ocioso();
		View view = tela.findViewById(id);
		if (view == null || !view.isShown() || !view.isEnabled() || view.getWidth() <= 0 || view.getHeight() <= 0)
			throw new AssertionError(tela.getClass().getSimpleName() + ": " + tela.getResources().getResourceEntryName(id) + " não se pode tocar"
					+ (view == null ? " (não existe)" : " (shown=" + view.isShown() + ", enabled=" + view.isEnabled() + ", " + view.getWidth() + "x" + view.getHeight() + ")"));
		view.performClick();
		ocioso();
	}

	static void digitar(Activity tela, int id, String texto)
	{
		((EditText) tela.findViewById(id)).setText(texto);
		ocioso();
	}

	/** Types on the screen's own keypad: digits, '.' and '\n' for Enter. */
	static void teclar(Activity tela, String teclas)
	{
		for (char c : teclas.toCharArray())
		{
			if (c == '.') clicar(tela, R.id.botaoTecladoPonto);
			else if (c == '\n') clicar(tela, R.id.botaoTecladoEnter);
			else clicar(tela, TECLAS[c - '0']);
		}
	}

	private static final int[] TECLAS = { R.id.botaoTeclado0, R.id.botaoTeclado1, R.id.botaoTeclado2, R.id.botaoTeclado3,
			R.id.botaoTeclado4, R.id.botaoTeclado5, R.id.botaoTeclado6, R.id.botaoTeclado7, R.id.botaoTeclado8, R.id.botaoTeclado9 };

	static void escolher(Activity tela, int id, int posicao)
	{
		((Spinner) tela.findViewById(id)).setSelection(posicao);
		ocioso();
	}

	static String texto(Activity tela, int id)
	{
		return ((TextView) tela.findViewById(id)).getText().toString();
	}

	/** The message of the alert shown last, and closes it. */
	static String alerta()
	{
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		if (dialogo == null || !dialogo.isShowing()) return null;
		String mensagem = shadowOf(dialogo).getMessage().toString();
		dialogo.dismiss();
		return mensagem;
	}

	/** Goes through the alert shown last by pressing its button. */
	static void responder(int botao)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(botao).performClick();
		ocioso();
	}
}
