/*
 * Opens WebActivity and WebInfoActivity as the home screen and settings do, and checks the URL
 * each screen loads, the title it shows, the text its share button offers and the bridge calls a
 * page can make. Each test builds the screen with extras and then reads what happened from
 * Robolectric shadows: the WebView's last loaded URL and the next started Intent. Shares are also
 * reported to the backend; the StubServer kept in setUp gives a counter read before and after the
 * click, awaited with waitFor because the report is sent in the background. Results of screens a
 * page starts are handed back by hand with receiveResult.
 */
package com.draroren.cxb;

import static com.draroren.cxb.TestKit.clickOk;
import static com.draroren.cxb.TestKit.logIn;
import static com.draroren.cxb.TestKit.open;
import static com.draroren.cxb.TestKit.waitFor;
import static com.draroren.cxb.TestKit.waitForToast;
import static com.draroren.cxb.WebTestKit.bridge;
import static com.draroren.cxb.WebTestKit.openPage;
import static com.draroren.cxb.WebTestKit.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.draroren.cxb.ui.view.LoginActivity;
import com.draroren.cxb.ui.view.MyInfoActivity;
import com.draroren.cxb.ui.view.web.WebActivity;
import com.draroren.cxb.ui.view.web.WebFragment;
import com.draroren.cxb.ui.view.web.WebInfoActivity;
import com.draroren.cxb.ui.view.web.WebInfoFragment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.StubServer;

/** Pages the home screen opens (#10, #15, #17), sharing and its counters (#24, #27), the page's calls (#28), sub-pages (#66). */
@RunWith(RobolectricTestRunner.class)
public class WebTestPages {
	/**
	 * The backend shared by these tests; its shareNumber counters show whether a share was
	 * reported.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = TestBackend.start();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title_txt)).getText().toString();
	}

	private static String loaded(Activity a) {
		// The URL last handed to the WebView, as its shadow recorded it; null until the screen has
		// loaded a page.
		return shadowOf(webView(a)).getLastLoadedUrl();
	}

	/** The text the share sheet offers, after checking that a chooser over ACTION_SEND was started. */
	private static String shared(Activity a) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share button starts an ACTION_CHOOSER whose EXTRA_INTENT holds the real ACTION_SEND
		// Intent, so the text is read from that inner Intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void homePagesOpenWithTheirUrls() {
		// #10 维修: the page waits for the location fix, then opens with it
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// Set as the GPS last known location before the screen opens, so the repair page has its
		// fix at once.
		here.setLatitude(39.99);
		here.setLongitude(116.47);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		String shops = "http://carservice.example/portal/index.php?s=/Jmobile/Store/lists/city_id/1";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", shops)
				.putExtra("isFromCarRepairing", true).putExtra("title", "维修列表");
		WebActivity repair = open(WebActivity.class, i);
		// The repair page loads only after the location fix, so the test waits until the WebView
		// exists and has loaded a URL.
		waitFor(() -> webView(repair) != null && loaded(repair) != null);
		// Traced: the list URL gets "/longitude/116.47", then "/latitude/39.99", then "/type_id/2"
		// appended, longitude first.
		assertEquals(shops + "/longitude/116.47/latitude/39.99/type_id/2", loaded(repair));
		assertEquals("维修列表", title(repair));

		// #15 检车 and #17 违章查询
		String guide = "http://carservice.example/portal/jianche/jianche.html";
		// With flag "information" the share text is the shareTitlText value, the page URL and a
		// sign-off, each on its own line.
		WebActivity jianche = openPage(guide, "title", "检车", "shareTitl", "检车", "shareTitlText",
				"免检车辆和非免检车辆的介绍", "jiancheId", "jianche", "flag", "information");
		assertEquals(guide, loaded(jianche));
		assertEquals("检车", title(jianche));
		jianche.findViewById(R.id.right_btn).performClick();
		assertEquals("免检车辆和非免检车辆的介绍\n" + guide + "\n——车小白", shared(jianche));

		String traffic = "http://trafficservice.example/4sappv3/index.php?s=/Jmobile/TrafficInvest/index";
		WebActivity weizhang = openPage(traffic, "title", "违章查询");
		assertEquals(traffic, loaded(weizhang));
		// A page opened with only a title shows no share button.
		assertEquals(View.GONE, weizhang.findViewById(R.id.right_btn).getVisibility());
	}

	@Test
	public void newsShareButtonSharesAndCounts() {
		logIn();
		String url = "http://carservice.example/app/index.php?s=/Jmobile/InformationNews/detail/id/1";
		WebActivity page = openPage(url, "title", "资讯详情", "shareTitl", "雨天行车", "shareTitlText", "雨天行车注意事项",
				"id", "1", "flag", "information");
		// The counter is read before sharing so the check holds whatever earlier tests did to news
		// 1.
		int before = server.shareNumber("news", "1");
		TextView share = page.findViewById(R.id.right_btn);
		assertEquals("分享", share.getText().toString());
		share.performClick();
		// The shared link is the page URL with "/is_share/1" appended.
		assertTrue(shared(page).contains(url + "/is_share/1"));
		// Exactly one more share means one click reports one share, once the background request
		// has been answered.
		waitFor(() -> server.shareNumber("news", "1") == before + 1);
	}

	@Test
	public void eventPageShareSharesAndCounts() {
		logIn();
		String url = "http://carservice.example/app/index.php?s=/Jmobile/ActivityDetail/carDetail/id/4/client_id/1";
		WebActivity page = openPage(url, "title", "活动详情", "type", "active", "id", "4");
		int before = server.shareNumber("activities", "4");
		WebFragment js = bridge(page);
		// shareContent's second argument leads the shared text, followed by the URL with
		// "/is_share/1"; events are counted under "activities", not "news".
		js.shareContent("车主节免费检测", "免费检测刹车", "http://api.carapp.example/Uploads/act4.png", url);
		String text = shared(page);
		assertTrue(text.startsWith("免费检测刹车\n" + url + "/is_share/1"));
		waitFor(() -> server.shareNumber("activities", "4") == before + 1);
	}

	@Test
	public void pageCallsLogInProfileCallAndSubPage() throws Exception {
		// The URL ends in "client_id/" with no id, as for a logged-out visitor.
		String url = "http://carservice.example/app/index.php?s=/Jmobile/ActivityDetail/carDetail/id/4/client_id/";
		WebActivity page = openPage(url, "title", "活动详情", "type", "active", "id", "4");
		WebFragment js = bridge(page);

		// toLogin: the login screen; backing out leaves the page, each login reloads it with my client id once
		js.toLogin();
		IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// A cancelled login must leave the loaded URL as it was.
		shadowOf(page).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertEquals(url, loaded(page));
		logIn();
		// RESULT_OK is delivered twice: each time the page reloads with "1" appended to the
		// original URL, so a second login does not give "11".
		for (int k = 0; k < 2; k++) {
			shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("portrait", "0"));
			assertEquals(url + "1", loaded(page));
		}
		// Fetching the logged-in page directly checks that the server gives client 1 the join link
		// for event 4.
		try (InputStream in = new URL(url + "1").openStream()) { // the logged-in page for me
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("/join/id/4/client_id/1\">我要报名"));
		}

		// toCompleteInformation, logged in: my profile
		js.toCompleteInformation();
		// With a user saved in the prefs, toCompleteInformation opens MyInfoActivity.
		assertEquals(MyInfoActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// toCall
		js.toCall("");
		// An empty number only shows a toast; a real number starts ACTION_CALL with a tel: URI.
		waitForToast("亲！没有号码");
		js.toCall("400-800-1234");
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-800-1234", call.getDataString());

		// a link: a page of the same site opens here, another site's in the browser, away from jstojava
		WebViewClient client = shadowOf(webView(page)).getWebViewClient();
		String join = "http://carservice.example/app/index.php?s=/Jmobile/ActivityDetail/join/id/4/client_id/1";
		// Called as the WebView would call it for a tapped link: a URL on the page's own host is
		// loaded in this WebView.
		client.shouldOverrideUrlLoading(webView(page), join);
		assertEquals(join, loaded(page));
		// Another host is not loaded here, so the last loaded URL stays at join, and an Intent
		// with that URL as its data is started instead.
		client.shouldOverrideUrlLoading(webView(page), "http://www.example.org/");
		assertEquals(join, loaded(page));
		assertEquals("http://www.example.org/", shadowOf(page).getNextStartedActivity().getDataString());

		// toActivityForResult: a sub-page; its finishActivity closes it and then the page, with result 1
		String sub = "http://carservice.example/app/index.php?s=/Jmobile/ActivityDetail/signup/id/4";
		// toActivityForResult opens WebInfoActivity for a result, loading the sub-page URL under
		// the given title.
		js.toActivityForResult(sub, "报名", "signup");
		IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(WebInfoActivity.class.getName(), opened.intent.getComponent().getClassName());
		WebInfoActivity info = open(WebInfoActivity.class, opened.intent);
		assertEquals(sub, shadowOf(webView(info)).getLastLoadedUrl());
		assertEquals("报名", title(info));
		WebInfoFragment infoJs = bridge(info);
		// finishActivity shows a dialog with its message; only the positive button finishes the
		// sub-page with result code 1.
		infoJs.finishActivity("报名成功");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("报名成功", shadowOf(dialog).getMessage().toString());
		clickOk(dialog);
		assertTrue(info.isFinishing());
		assertEquals(1, shadowOf(info).getResultCode());
		// Handing the sub-page's result back with code 1 makes the page finish with the same code.
		shadowOf(page).receiveResult(opened.intent, 1, shadowOf(info).getResultIntent());
		assertTrue(page.isFinishing());
		assertEquals(1, shadowOf(page).getResultCode());
	}

	@Test
	public void aboutAndSharedSubPages() {
		// #66 关于, as SettingFragment opens it
		String about = "http://app.example/index.php?s=/Jmobile/AboutUs/index/version/1.0.0";
		// Opened with only title and url extras, as settings opens it, so no share button is
		// shown.
		WebInfoActivity page = open(WebInfoActivity.class, "title", "关于", "url", about);
		assertEquals("关于", title(page));
		assertEquals(about, shadowOf(webView(page)).getLastLoadedUrl());
		assertEquals(View.GONE, page.findViewById(R.id.right_btn).getVisibility());
		// WebInfoActivity treats another site's link the same way: the loaded URL stays and an
		// Intent goes out.
		shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page), "http://www.example.org/");
		assertEquals(about, shadowOf(webView(page)).getLastLoadedUrl());
		assertEquals("http://www.example.org/", shadowOf(page).getNextStartedActivity().getDataString());

		// flag "share" (a fault light's page): a share button
		String light = "http://carservice.example/4sappv3/index.php?s=/Jmobile/TroubleLight/detail/id/3/token/";
		// With flag "share" the button shares the title, the URL and the sign-off, each on its own
		// line.
		WebInfoActivity shared = open(WebInfoActivity.class, "url", light, "title", "机油压力灯", "flag", "share");
		shared.findViewById(R.id.right_btn).performClick();
		assertEquals("机油压力灯\n" + light + "\n——车小白", shared(shared));
	}
}
