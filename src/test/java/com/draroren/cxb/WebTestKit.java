package com.draroren.cxb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.draroren.cxb.ui.view.web.WebActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Small helpers shared by the WebTest* classes. */
final class WebTestKit {

	/** Logged in as seed user "test" (client_id 1), as LoginFragment.saveUser leaves the prefs. */
	static void logIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
				.putString("user_id", "1").putString("user_name", "test").putString("tel", "13800138000")
				.putString("real_name", "张伟").putString("relation_wash_user_id", "501").commit();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static WebActivity openPage(String url, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
		for (int k = 0; k + 1 < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		return open(WebActivity.class, i);
	}

	static WebView webView(Activity a) {
		return (WebView) a.findViewById(R.id.web);
	}

	/** The object the page reaches as "jstojava". */
	@SuppressWarnings("unchecked")
	static <T> T bridge(Activity a) {
		return (T) shadowOf(webView(a)).getJavascriptInterface("jstojava");
	}

	/** Taps the dialog's positive button; its listener runs from the main looper, as on a device. */
	static void clickOk(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private WebTestKit() {
	}
}
