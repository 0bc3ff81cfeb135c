/*
 * Buys a car-wash coupon from its WebActivity page. The page's bridge call opens PayActivity for a
 * result, and the screen's count and red-packet controls set the total shown. Tapping pay either
 * runs PayTask or, with store payment chosen, places an order on the backend.
 * PayTask.setNextResult picks the status the next payment reports and getLastOrderInfo returns the
 * order string sent, so the amount, notify URL and extra parameter can be checked. A paid or
 * placed order finishes the pay screen with result code 2014, which the detail page passes on when
 * it receives that result.
 */
package com.draroren.cxb;

import static com.draroren.cxb.TestKit.clickOk;
import static com.draroren.cxb.TestKit.logIn;
import static com.draroren.cxb.TestKit.open;
import static com.draroren.cxb.TestKit.text;
import static com.draroren.cxb.TestKit.waitFor;
import static com.draroren.cxb.TestKit.waitForToast;
import static com.draroren.cxb.WebTestKit.bridge;
import static com.draroren.cxb.WebTestKit.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.draroren.cxb.ui.view.LoginActivity;
import com.draroren.cxb.ui.view.PayActivity;
import com.draroren.cxb.ui.view.web.WebActivity;
import com.draroren.cxb.ui.view.web.WebFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying a coupon from its page: online through the Alipay stand-in (#6, #8) or at the store (#9). */
@RunWith(RobolectricTestRunner.class)
public class WebTestPay {
	/**
	 * The page URL carries client id 1, the seed user logIn writes, so fetchcoupon goes straight
	 * to payment.
	 */
	private static final String DISCOUNT_PAGE =
			"http://carapp.example/app/index.php?s=/Jmobile/WashCouponDetail/discountCouponDetail/city_id/1/coupon_id/2/client_id/1";

	@Before
	public void setUp() {
		TestBackend.start();
	}

	/** Taps 立即支付 with the stand-in set to answer {@code status} (null: its own unpaid answer); waits for the toast. */
	private static void pay(Activity pay, String status, String toast) {
		// Clearing the last toast keeps waitForToast from matching a toast left by an earlier
		// payment with the same text.
		ShadowToast.reset();
		if (status != null)
			PayTask.setNextResult("resultStatus={" + status + "};memo={};result={}");
		pay.findViewById(R.id.save).performClick();
		waitForToast(toast);
	}

	/** The page's fetchcoupon (logged in): the pay screen it opens. */
	private static PayActivity discountPay(WebActivity page, String price, String redPrice, String redBags) {
		((WebFragment) bridge(page)).fetchcoupon("2", price, redPrice, redBags, "精致洗车（SUV）");
		// fetchcoupon opens the pay screen for a result with flag "discount"; the one-yuan coupon
		// uses "free".
		Intent i = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals("discount", i.getStringExtra("flag"));
		return open(PayActivity.class, i);
	}

	@Test
	public void buyOneYuanCouponOnline() {
		String url = "http://service.example/portal/index.php?s=/Jmobile/WashCouponDetail/oneCouponDetail/city_id/1/coupon_id/21";
		WebActivity page = openPage(url, "title", "详情");
		WebFragment js = bridge(page);
		// Logged out, the first call only starts the login screen for a result; after RESULT_OK
		// the same call opens payment.
		js.fetchonecoupon("21", "1.00", "1元洗车（新用户专享）");
		IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		logIn();
		shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("portrait", "0"));

		js.fetchonecoupon("21", "1.00", "1元洗车（新用户专享）");
		IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
		assertEquals("free", opened.intent.getStringExtra("flag"));
		PayActivity pay = open(PayActivity.class, opened.intent);
		assertEquals("1元洗车（新用户专享）", text(pay, R.id.title));
		// The price "1.00" is shown reformatted as "1.0元".
		assertEquals("1.0元", text(pay, R.id.total));
		// The one-yuan coupon hides both the red-packet row and the pay-at-store row.
		assertEquals(View.GONE, pay.findViewById(R.id.use_redbag_layout).getVisibility());
		assertEquals(View.GONE, pay.findViewById(R.id.storepay_layout).getVisibility());

		// the stand-in's three answers: unpaid, confirming, paid
		pay(pay, null, "支付失败");
		pay(pay, "8000", "支付结果确认中");
		assertTrue(!pay.isFinishing());
		pay(pay, "9000", "支付成功");
		String order = PayTask.getLastOrderInfo();
		// The order string must carry the amount as "1.00" and the one-yuan notify URL, not the
		// discount one.
		assertTrue(order, order.contains("total_fee=\"1.00\"") && order.contains("notify_url=\"http://api.example/Carwash/AlipayOne/buy\""));
		assertTrue(pay.isFinishing());
		assertEquals(2014, shadowOf(pay).getResultCode());

		// the detail page closes too, telling the list to reload
		shadowOf(page).receiveResult(opened.intent, 2014, shadowOf(pay).getResultIntent());
		assertTrue(page.isFinishing());
		assertEquals(2014, shadowOf(page).getResultCode());
	}

	@Test
	public void buyDiscountCouponWithRedPackets() {
		logIn();
		// Price 29.9 with 3 red packets worth 5 each; the count starts at 0, so the total shows
		// the full 29.9.
		PayActivity pay = discountPay(openPage(DISCOUNT_PAGE, "title", "详情"), "29.9", "5", "3");
		assertEquals("(3)", text(pay, R.id.redbag_number));
		assertEquals("29.9元", text(pay, R.id.total));
		pay.findViewById(R.id.add).performClick();
		pay.findViewById(R.id.add).performClick();
		assertEquals("2", text(pay, R.id.number_value));
		// Traced: 29.9 - 2 × 5 = 19.9, then one reduce gives 29.9 - 5 = 24.9.
		assertEquals("19.9元", text(pay, R.id.total));
		pay.findViewById(R.id.reduce).performClick();
		assertEquals("24.9元", text(pay, R.id.total));
		((EditText) pay.findViewById(R.id.number_value)).getText().replace(0, 1, "2"); // typed over the 1
		// Editing the field's text recalculates the total just as the buttons do: two packets
		// again give 19.9.
		assertEquals("19.9元", text(pay, R.id.total));
		// Back to one packet, so the order must carry 24.90.
		pay.findViewById(R.id.reduce).performClick();

		pay(pay, "9000", "支付成功");
		String order = PayTask.getLastOrderInfo();
		// The extra parameter starts with 501, the relation_wash_user_id value logIn stores.
		assertTrue(order, order.contains("total_fee=\"24.90\"") && order.contains("notify_url=\"http://api.example/Carwash/Alipay/buy\"")
				&& order.matches(".*extra_common_param=\"501,\\w+,1\".*"));
	}

	/** Red packets never bring the total below 1 元, on screen or in the order. */
	@Test
	public void redPacketsStopAtOneYuan() {
		logIn();
		// Price 10, packets of 5: one add gives 5.0, and a second would give 0.0, below 1 元, so it
		// is refused and the count stays 1.
		PayActivity pay = discountPay(openPage(DISCOUNT_PAGE, "title", "详情"), "10", "5", "3");
		pay.findViewById(R.id.add).performClick();
		pay.findViewById(R.id.add).performClick();
		assertEquals("1", text(pay, R.id.number_value));
		assertEquals("5.0元", text(pay, R.id.total));
		pay(pay, null, "支付失败");
		// The order carries the same 5.00 as the screen.
		assertTrue(PayTask.getLastOrderInfo(), PayTask.getLastOrderInfo().contains("total_fee=\"5.00\""));

		// a typed count that would bring 1.5 元 below 1 元 is taken back too
		pay = discountPay(openPage(DISCOUNT_PAGE, "title", "详情"), "1.5", "0.5", "3");
		((EditText) pay.findViewById(R.id.number_value)).setText("2");
		assertEquals("1.5元", text(pay, R.id.total));
		pay(pay, null, "支付失败");
		assertTrue(PayTask.getLastOrderInfo(), PayTask.getLastOrderInfo().contains("total_fee=\"1.50\""));
	}

	@Test
	public void reserveAndPayAtStore() {
		logIn();
		PayActivity pay = discountPay(openPage(DISCOUNT_PAGE, "title", "详情"), "29.9", "5", "3");
		pay.findViewById(R.id.add).performClick();
		// Choosing store payment drops the red packet just added, so the total returns to the full
		// 29.9.
		pay.findViewById(R.id.storepay_layout).performClick();
		assertEquals("29.9元", text(pay, R.id.total));
		// Store payment skips PayTask: it places the order and shows a toast, then a dialog.
		pay.findViewById(R.id.save).performClick();
		waitForToast("下单成功，请到店付款使用");
		// The dialog appears only after the order request returns, so it is awaited.
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
		AlertDialog tip = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("三日内未消费，订单将被自动取消。\n祝您生活愉快！", shadowOf(tip).getMessage().toString());
		// Only tapping OK finishes the screen with code 2014.
		clickOk(tip);
		assertTrue(pay.isFinishing());
		assertEquals(2014, shadowOf(pay).getResultCode());
	}
}
