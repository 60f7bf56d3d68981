/*
 * Resolves the launcher activity through the package manager, starts it, and keeps following each
 * next started activity while the current one is finishing, then prints the title and visible
 * texts of the first screen that stays open.
 */
package br.com.ixsarix.sagresandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's start, as the README runs it: opens the manifest's launcher activity as Android
 * would, follows the screens that it opens at once, and prints what the screen that stays shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Iniciar
{
	@Test
	public void iniciar() throws Exception
	{
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolving the launcher intent restricted to the app's package finds the same activity
		// Android would open.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
		Intent proxima;
		// Stops at the first activity that is not finishing or that started nothing;
		// getNextStartedActivity takes one intent off the queue per step.
		while (activity.isFinishing() && (proxima = shadowOf(activity).getNextStartedActivity()) != null)
		{
			activity = Robolectric.buildActivity(
					Class.forName(proxima.getComponent().getClassName()).asSubclass(Activity.class), proxima).setup().get();
		}
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		imprimir(activity.getWindow().getDecorView());
	}

	private static void imprimir(View view)
	{
		// A hidden view skips its whole subtree, so children of a GONE or INVISIBLE group are
		// never printed.
		if (view.getVisibility() != View.VISIBLE) return;
		// Empty texts are skipped, and disabled views are marked "(desabilitado)".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println((view.isEnabled() ? "  " : "  (desabilitado) ") + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) imprimir(((ViewGroup) view).getChildAt(i));
	}
}
