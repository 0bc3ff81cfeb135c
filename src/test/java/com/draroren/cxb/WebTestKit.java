package com.draroren.cxb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.draroren.cxb.ui.view.web.WebActivity;

/** Small helpers shared by the WebTest* classes. */
final class WebTestKit {

	static WebActivity openPage(String url, String... extras) {
		// "url" is put after the extras, so a "url" pair among them is overwritten.
		return TestKit.open(WebActivity.class, TestKit.intent(WebActivity.class, extras).putExtra("url", url));
	}

	static WebView webView(Activity a) {
		return (WebView) a.findViewById(R.id.web);
	}

	/** The object the page reaches as "jstojava". */
	@SuppressWarnings("unchecked")
	static <T> T bridge(Activity a) {
		// Unchecked cast: a wrong T fails only where the result is used.
		return (T) shadowOf(webView(a)).getJavascriptInterface("jstojava");
	}

	private WebTestKit() {
	}
}
