package com.draroren.cxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers shared by all the screen tests: the login prefs, opening screens, waiting, what a screen shows. */
final class TestKit {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	/** Logged in as that user, as LoginFragment.saveUser leaves the prefs; more: further key/value pairs. */
	static void logInAs(String userId, String userName, String... more) {
		SharedPreferences.Editor prefs = prefs().edit().putString("user_id", userId).putString("user_name", userName);
		// more is read two at a time; a last element without a partner is skipped, since k + 1
		// must be below its length.
		for (int k = 0; k + 1 < more.length; k += 2)
			prefs.putString(more[k], more[k + 1]);
		// commit writes synchronously, so the values are stored before this returns.
		prefs.commit();
	}

	/** Logged in as seed user "test" (client_id 1); more: further key/value pairs. */
	static void logIn(String... more) {
		// These pairs go in before more, so a pair in more with the same key is written later and
		// wins.
		List<String> pairs = new ArrayList<String>(Arrays.asList("tel", "13800138000", "real_name", "张伟",
				"relation_wash_user_id", "501"));
		pairs.addAll(Arrays.asList(more));
		logInAs("1", "test", pairs.toArray(new String[0]));
	}

	/** An Intent for the screen with the given extras (name, value, name, value...). */
	static Intent intent(Class<?> screen, String... extras) {
		Intent i = new Intent(app(), screen);
		// Same pairing rule as logInAs: an odd last element is dropped.
		for (int k = 0; k + 1 < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		return i;
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() drives the screen through create, start and resume, so its views exist when this
		// returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static <T extends Activity> T open(Class<T> screen, String... extras) {
		return open(screen, intent(screen, extras));
	}

	/** Opens the screen, then recreates it as a rotation does; returns the new instance. */
	static <T extends Activity> T recreate(Class<T> screen, Intent intent) {
		// The instance returned is the recreated one, not the first.
		return Robolectric.buildActivity(screen, intent).setup().recreate().get();
	}

	/** Opens the screen a caller asked for, with the caller's Intent. */
	static <T extends Activity> T follow(Class<T> screen, Intent next) {
		// Checks the target first, so a screen that navigated elsewhere fails here. An Intent
		// without a component throws instead.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return open(screen, next);
	}

	/** Opens the screen the activity started last. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// getNextStartedActivity removes the Intent it returns; with nothing started it is null
		// and follow throws.
		return follow(screen, shadowOf(from).getNextStartedActivity());
	}

	/** Points the proxy at a closed port, so requests fail as without a network; TestBackend.start() brings it back. */
	static void offline() {
		// Port 0 gets a free port. The socket closes when the try ends, leaving that port with no
		// listener, so connections through the proxy are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier condition) {
		waitFor("a condition", condition);
	}

	/** Idles the main looper until the condition holds (AsyncTasks do real HTTP meanwhile). */
	static void waitFor(String what, BooleanSupplier condition) {
		// A 15000 ms deadline; each round idles and sleeps 30 ms, so about 500 rounds at most.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
			// Runs what background work has posted back to the main looper; the sleep gives those
			// threads time to finish.
			idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void waitForToast(String text) {
		// Only the latest toast counts, and only an exact match. A matching toast followed by
		// another one does not satisfy this.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the dialog's positive button; its listener runs from the main looper, as on a device. */
	static void clickOk(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private TestKit() {
	}
}
