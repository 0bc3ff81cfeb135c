/*
 * Drives the coupon and maintenance-order screens under Robolectric against a local backend that
 * is started before each test. Each test checks what a screen shows, which screen a tap starts and
 * the extras that intent carries. The static helpers unwrap the adapter behind an XListView
 * header, find a pager tab's fragment by the tag FragmentPagerAdapter gives it, and wait for
 * asynchronous loads through TestKit.waitFor. Tests that change an order keep the coupon list's
 * controller and pause and stop it. They then drive the detail screen built from the captured
 * intent and restart the list, so it reloads and the test can assert the order has moved or gone.
 */
package com.draroren.cxb;

import static com.draroren.cxb.TestKit.follow;
import static com.draroren.cxb.TestKit.logIn;
import static com.draroren.cxb.TestKit.open;
import static com.draroren.cxb.TestKit.recreate;
import static com.draroren.cxb.TestKit.text;
import static com.draroren.cxb.TestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.draroren.cxb.core.controller.CXBManager;
import com.draroren.cxb.core.entity.AutoEntity;
import com.draroren.cxb.core.entity.CouponEntity;
import com.draroren.cxb.core.entity.OrderServiceEntity;
import com.draroren.cxb.ui.view.CouponDrawbackActivity;
import com.draroren.cxb.ui.view.MineCouponActivity;
import com.draroren.cxb.ui.view.MineCouponDetailActivity;
import com.draroren.cxb.ui.view.MineUnusedCouponDetailActivity;
import com.draroren.cxb.ui.view.NotPayCouponDetailActivity;
import com.draroren.cxb.ui.view.OrderServiceActivity;
import com.draroren.cxb.ui.view.OrderServiceDetailActivity;
import com.draroren.cxb.ui.view.PingjiaActivity;
import com.draroren.cxb.ui.view.PositionMapviewActivity;
import com.draroren.cxb.ui.view.UsedCouponDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs #49-#55: my coupons by status, an unused coupon (cancel, refund), paying an unpaid one, rating a used one,
 * my maintenance orders. The seeded orders of user 1 change state here, so the tests run in name order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CouponsTest {
	/**
	 * Seeded orders of user 1, one per state the tests need: UNPAID is on the unpaid tab, ALIPAY
	 * and AT_STORE are unused and take the refund and cancel paths, USED still awaits a rating and
	 * RATED already has one.
	 */
	private static final String UNPAID = "W201506010001", ALIPAY = "W201506010002", AT_STORE = "W201506010003",
			USED = "W201505200004", RATED = "W201505100005";

	/**
	 * Runs before every test. Starting the backend also undoes any offline switch, as loadMore
	 * relies on, and resetting toasts means getTextOfLatestToast only sees this test's messages.
	 */
	@Before
	public void setUp() {
		TestBackend.start();
		logIn();
		ShadowToast.reset();
	}

	/**
	 * A list with a header or footer wraps its adapter in HeaderViewListAdapter, whose positions
	 * count the header. Unwrapping gives positions 0..n-1 that match the entity rows, which orders
	 * and tap expect.
	 */
	static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The list of the coupon tab at {@code page} (0 unused, 1 used, 2 unpaid). */
	static ListView tab(FragmentActivity a, int page) {
		// The tag "android:switcher:<pager id>:<page>" is the one FragmentPagerAdapter gives its
		// fragments. findFragmentByTag returns null until that page exists, so callers first wait
		// for the fragment, as tabOnceLoaded and j do.
		return (ListView) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.parent_minecoupon + ":" + page).getView()
				.findViewById(R.id.list_coupon);
	}

	/**
	 * Order numbers in adapter order; the list is empty until the tab's first load ends.
	 */
	static List<String> orders(ListView list) {
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < rows(list).getCount(); i++)
			numbers.add(((CouponEntity) rows(list).getItem(i)).getOrder_number());
		return numbers;
	}

	/** Taps the row of that order (the list's header takes position 0); returns the screen it starts. */
	static Intent tap(Activity a, ListView list, String order) {
		// If the order is absent, indexOf gives -1, so callers first wait with tabOnceLoaded for
		// the order to appear.
		int i = orders(list).indexOf(order);
		// The list position is i + 1 because the header takes position 0, and i is passed as the
		// row id; for example, the third row is i = 2, giving position 3 and id 2.
		list.performItemClick(rows(list).getView(i, null, list), i + 1, i);
		// getNextStartedActivity removes the intent it returns, so each tap's intent is read once,
		// and it gives null if the tap started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The coupon list on tab {@code page}, once it holds (or no longer holds) that order. */
	static ListView tabOnceLoaded(MineCouponActivity a, int page, String order, boolean holds) {
		((RadioGroup) a.findViewById(R.id.mRadioGroup_content)).getChildAt(page).performClick();
		// The fragment check comes first so tab() is not called before the pager has created that
		// page. With holds false, the wait lasts until a reload drops the order, which is how d, e
		// and f see it leave a tab.
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.parent_minecoupon + ":"
				+ page) != null && orders(tab(a, page)).contains(order) == holds);
		return tab(a, page);
	}

	/** Pulls the list's next page, with the network cut off if {@code offline}; waits until that load ends. */
	static void loadMore(ListView list, boolean offline) {
		// Only this pull runs offline: the backend is started again after the wait, whether the
		// load failed or not.
		if (offline)
			TestKit.offline();
		// A click on the footer asks XListView for the next page, and the footer's progress bar
		// shows while that load runs.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// The bar leaves VISIBLE when the load ends, on failure as well as on success.
		waitFor(() -> list.findViewById(R.id.xlistview_footer_progressbar).getVisibility() != View.VISIBLE);
		TestBackend.start();
	}

	/**
	 * Built through buildActivity(...).setup() rather than open, so the test keeps the controller
	 * and can stop the list while a detail screen runs, then restart it to reload.
	 */
	static ActivityController<MineCouponActivity> coupons() {
		return Robolectric.buildActivity(MineCouponActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MineCouponActivity.class)).setup();
	}

	/** #49: three tabs; each row opens the screen its status calls for, with the order number. */
	@Test
	public void a_couponsAreListedByStatusAndOpenTheirScreens() {
		// The three tab labels are checked first, then each tab's list is loaded by clicking its
		// radio button.
		MineCouponActivity a = open(MineCouponActivity.class);
		RadioGroup tabs = (RadioGroup) a.findViewById(R.id.mRadioGroup_content);
		assertEquals("未使用", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("已使用", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertEquals("待付款", ((TextView) tabs.getChildAt(2)).getText().toString());

		// The unused tab must hold both ALIPAY and AT_STORE, and neither the used nor the unpaid
		// order.
		ListView unused = tabOnceLoaded(a, 0, ALIPAY, true);
		assertTrue(orders(unused).contains(AT_STORE));
		assertFalse(orders(unused).contains(USED) || orders(unused).contains(UNPAID));
		// The row view is built fresh through the adapter, so its texts come from the entity; the
		// price shows two decimals.
		View row = rows(unused).getView(orders(unused).indexOf(ALIPAY), null, unused);
		assertEquals("标准洗车（五座轿车）", text(row, R.id.title));
		assertEquals("19.90", text(row, R.id.final_price));
		Intent next = tap(a, unused, ALIPAY);
		assertEquals(MineUnusedCouponDetailActivity.class.getName(), next.getComponent().getClassName());
		// The unused and used detail screens take the order number as extra "id", while the unpaid
		// screen at 157 takes it as "order_id".
		assertEquals(ALIPAY, next.getStringExtra("id"));

		ListView used = tabOnceLoaded(a, 1, USED, true);
		assertTrue(orders(used).contains(RATED));
		next = tap(a, used, RATED);
		assertEquals(UsedCouponDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(RATED, next.getStringExtra("id"));

		ListView unpaid = tabOnceLoaded(a, 2, UNPAID, true);
		assertFalse(orders(unpaid).contains(ALIPAY));
		next = tap(a, unpaid, UNPAID);
		assertEquals(NotPayCouponDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(UNPAID, next.getStringExtra("order_id"));
	}

	/**
	 * #50: code, QR image, store and price; navigation, customer service and the store's number. A tap on navigation
	 * or the store before the coupon has loaded does nothing, here and on the older copy of the screen.
	 */
	@Test
	public void b_unusedCouponShowsCodeStoreAndWaysToReachIt() {
		// PausedExecutorService holds every AsyncTask submitted, so both screens open with their
		// loads queued. The navigation and store taps in the loop therefore reach screens with no
		// coupon data, and they must start nothing.
		PausedExecutorService loads = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(loads);
		MineUnusedCouponDetailActivity a = open(MineUnusedCouponDetailActivity.class, "id", ALIPAY);
		MineCouponDetailActivity copy = open(MineCouponDetailActivity.class, "id", ALIPAY);
		for (Activity early : new Activity[] { a, copy }) {
			early.findViewById(R.id.daohang).performClick();
			early.findViewById(R.id.bt_shanghu).performClick();
			assertNull(shadowOf(early).getNextStartedActivity());
		}
		// runAll runs the queued loads, but their results still come through the main looper,
		// hence the wait on the code text of both screens.
		loads.runAll();
		waitFor(() -> text(a, R.id.tv_ewm).length() > 0 && text(copy, R.id.tv_ewm).length() > 0);
		// Once loaded, the older copy of the screen dials the store's number too, as the newer one
		// does at 196.
		copy.findViewById(R.id.bt_shanghu).performClick();
		assertEquals("tel:010-64701234", shadowOf(copy).getNextStartedActivity().getDataString());
		assertEquals("602815736401", text(a, R.id.tv_ewm));
		assertEquals("商户门店:靓车坊洗车店", text(a, R.id.tv_fwmd));
		assertEquals("联系电话:010-64701234", text(a, R.id.tv_lxdh));
		assertEquals("北京市朝阳区望京西路48号", text(a, R.id.tv_add));
		assertEquals("19.90", text(a, R.id.tv_price));
		assertEquals("支付宝", text(a, R.id.tv_pay_type));
		String qr = "http://api.carapp.example/Uploads/qrcode/602815736401.png";
		// Universal Image Loader's memory-cache keys begin with the image URI followed by a size
		// suffix, so a startsWith match shows the QR image was loaded.
		waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(qr)));

		// Navigation passes the store address and its coordinates as extras "position_name", "lat"
		// and "lng".
		a.findViewById(R.id.daohang).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(PositionMapviewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("北京市朝阳区望京西路48号", map.getStringExtra("position_name"));
		assertEquals(39.9968, map.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(116.4740, map.getDoubleExtra("lng", 0), 1e-9);
		// The customer-service button dials a fixed number, while the store button dials the
		// number that came with the coupon.
		a.findViewById(R.id.bt_kefu).performClick();
		assertEquals("tel:4000000000", shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.bt_shanghu).performClick();
		assertEquals("tel:010-64701234", shadowOf(a).getNextStartedActivity().getDataString());
	}

	/** The rules the coupon screens branch on: pay_way "2" cancels, others refund; status 3 shows the comment. */
	@Test
	public void c_payWayPicksCancelOrRefundAndStatusPicksRateOrComment() {
		// AT_STORE has pay way "2", so its button offers cancelling; ALIPAY has another pay way
		// and offers a refund.
		MineUnusedCouponDetailActivity atStore = open(MineUnusedCouponDetailActivity.class, "id", AT_STORE);
		waitFor(() -> text(atStore, R.id.bt_nicai).length() > 0);
		assertEquals("取消订单", text(atStore, R.id.bt_nicai));
		MineUnusedCouponDetailActivity alipay = open(MineUnusedCouponDetailActivity.class, "id", ALIPAY);
		waitFor(() -> text(alipay, R.id.bt_nicai).length() > 0);
		assertEquals("申请退款", text(alipay, R.id.bt_nicai));

		// RATED has status 3, so the comment block shows and the rate button is gone; USED at 217
		// shows the reverse.
		UsedCouponDetailActivity rated = open(UsedCouponDetailActivity.class, "id", RATED);
		waitFor(() -> rated.findViewById(R.id.comment_layout).getVisibility() == View.VISIBLE);
		assertEquals("洗得很干净，服务态度好。", text(rated, R.id.comment_content));
		assertEquals("2015-05-11 18:20:00", text(rated, R.id.comment_time));
		assertEquals("张伟", text(rated, R.id.user_nick_name));
		assertEquals("已评价", text(rated, R.id.order_status));
		assertEquals(View.GONE, rated.findViewById(R.id.right_btn).getVisibility());
		UsedCouponDetailActivity used = open(UsedCouponDetailActivity.class, "id", USED);
		waitFor(() -> used.findViewById(R.id.right_btn).getVisibility() == View.VISIBLE);
		assertEquals("评价", text(used, R.id.right_btn));
		assertEquals(View.GONE, used.findViewById(R.id.comment_layout).getVisibility());
	}

	/** #51: a pay-at-store order is cancelled from its screen and is gone from the unused tab on return. */
	@Test
	public void d_payAtStoreOrderIsCancelled() {
		ActivityController<MineCouponActivity> list = coupons();
		// The tap's intent is captured before the list is stopped, then follow builds the detail
		// screen from it as the platform would.
		Intent next = tap(list.get(), tabOnceLoaded(list.get(), 0, AT_STORE, true), AT_STORE);
		list.pause().stop();
		MineUnusedCouponDetailActivity detail = follow(MineUnusedCouponDetailActivity.class, next);
		// Waiting for the cancel label makes sure the coupon has loaded before the click.
		waitFor(() -> "取消订单".equals(text(detail, R.id.bt_nicai)));
		detail.findViewById(R.id.bt_nicai).performClick();
		// A successful cancel finishes the detail screen.
		waitFor(detail::isFinishing);

		// Restarting the list reloads it, and the order must leave the unused tab.
		list.restart().start().resume();
		tabOnceLoaded(list.get(), 0, AT_STORE, false);
		// Waiting for RATED makes sure the used tab has loaded before checking that the cancelled
		// order is not there either.
		assertFalse(orders(tabOnceLoaded(list.get(), 1, RATED, true)).contains(AT_STORE));
	}

	/** #52: reasons ticked on the refund screen go back to the coupon, the refund is sent, the order leaves. */
	@Test
	public void e_refundIsAskedWithTheTickedReasons() {
		ActivityController<MineCouponActivity> list = coupons();
		Intent next = tap(list.get(), tabOnceLoaded(list.get(), 0, ALIPAY, true), ALIPAY);
		list.pause().stop();
		MineUnusedCouponDetailActivity detail = follow(MineUnusedCouponDetailActivity.class, next);
		waitFor(() -> "申请退款".equals(text(detail, R.id.bt_nicai)));
		detail.findViewById(R.id.bt_nicai).performClick();
		// The refund button starts CouponDrawbackActivity for a result, passing the order as
		// "order_id".
		IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(ALIPAY, asked.intent.getStringExtra("order_id"));

		CouponDrawbackActivity refund = follow(CouponDrawbackActivity.class, asked.intent);
		assertEquals(ALIPAY, text(refund, R.id.order_num_drawback));
		// A recreated copy of the refund screen still reads the order number from its intent.
		assertEquals(ALIPAY, text(recreate(CouponDrawbackActivity.class, asked.intent), R.id.order_num_drawback)); // rotated
		ListView reasons = (ListView) refund.findViewById(R.id.drawback_reason_list_view);
		assertEquals(7, rows(reasons).getCount());
		// Rows 0 and 3 are ticked; the reason text in the result at 263 is built from these two
		// rows.
		reasons.getChildAt(0).findViewById(R.id.drawback_check).performClick();
		reasons.getChildAt(3).findViewById(R.id.drawback_check).performClick();
		assertTrue(((CheckBox) reasons.getChildAt(3).findViewById(R.id.drawback_check)).isChecked());
		refund.findViewById(R.id.drawback_btn).performClick();
		assertTrue(refund.isFinishing());
		// Result code 13 carries the reasons back. receiveResult at 265 delivers it by hand,
		// because the two screens were built separately and Robolectric does not route results
		// between them.
		assertEquals(13, shadowOf(refund).getResultCode());
		Intent reason = shadowOf(refund).getResultIntent();
		assertEquals("预约不上,买错了/买多了", reason.getStringExtra("reason"));

		shadowOf(detail).receiveResult(asked.intent, 13, reason);
		// On receiving the reasons, the detail screen sends the refund and finishes.
		waitFor(detail::isFinishing);
		list.restart().start().resume();
		tabOnceLoaded(list.get(), 0, ALIPAY, false);
		assertFalse(orders(tabOnceLoaded(list.get(), 1, RATED, true)).contains(ALIPAY));
	}

	/** #53: the unpaid order is shown; Alipay's refusal keeps it; a payment closes it and it moves to unused. */
	@Test
	public void f_unpaidOrderIsPaidThroughAlipay() {
		ActivityController<MineCouponActivity> list = coupons();
		Intent next = tap(list.get(), tabOnceLoaded(list.get(), 2, UNPAID, true), UNPAID);
		list.pause().stop();
		NotPayCouponDetailActivity a = follow(NotPayCouponDetailActivity.class, next);
		// Store name, address, price and order time all come from the unpaid order's load.
		waitFor(() -> text(a, R.id.nameOf4s).length() > 0);
		assertEquals("车之美汽车美容", text(a, R.id.nameOf4s));
		assertEquals("北京市朝阳区工体北路8号", text(a, R.id.addressOf4s));
		assertEquals("128.00", text(a, R.id.priceOfpay));
		assertEquals("2015-06-01 10:00:00", text(a, R.id.place_order_time));
		// A recreated screen loads the same order again, as after a rotation.
		NotPayCouponDetailActivity rotated = recreate(NotPayCouponDetailActivity.class, next);
		waitFor(() -> "128.00".equals(text(rotated, R.id.priceOfpay)));

		// With no result set beforehand, PayTask reports a non-success here, so the screen toasts
		// failure and stays open.
		a.findViewById(R.id.pay_btn).performClick();
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());

		// resultStatus 9000 is Alipay's success status, so this second attempt closes the screen
		// with result code 2014.
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		a.findViewById(R.id.pay_btn).performClick();
		waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
		assertEquals(2014, shadowOf(a).getResultCode());
		// The order info handed to Alipay must carry the total fee and a field that holds the
		// order number between 501 and 0.
		String order = PayTask.getLastOrderInfo();
		assertTrue(order, order.contains("total_fee=\"128.00\"") && order.contains("\"501," + UNPAID + ",0\""));
		// Alipay's notice to the server, which the stand-in does not send by itself
		assertTrue(TestBackend.start().markPaid(UNPAID));

		// After the server marks the order paid, the restarted list shows it on the unused tab and
		// no longer on the unpaid one.
		list.restart().start().resume();
		tabOnceLoaded(list.get(), 2, UNPAID, false);
		tabOnceLoaded(list.get(), 0, UNPAID, true);
	}

	/** #54: an empty rating is refused; a rating is sent and the used coupon then shows the comment. */
	@Test
	public void g_usedCouponIsRated() {
		// The controller is kept so the used coupon can be stopped during rating and resumed
		// afterwards to reload.
		ActivityController<UsedCouponDetailActivity> used = Robolectric.buildActivity(UsedCouponDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UsedCouponDetailActivity.class).putExtra("id", USED)).setup();
		// The rate button appears only once the coupon has loaded as unrated.
		waitFor(() -> used.get().findViewById(R.id.right_btn).getVisibility() == View.VISIBLE);
		used.get().findViewById(R.id.right_btn).performClick();
		// The rating screen receives the order number as "id".
		Intent next = shadowOf(used.get()).getNextStartedActivity();
		assertEquals(USED, next.getStringExtra("id"));
		UsedCouponDetailActivity rotated = recreate(UsedCouponDetailActivity.class, used.get().getIntent());
		waitFor(() -> "评价".equals(text(rotated, R.id.right_btn)));
		used.pause().stop();

		// An empty rating on a recreated rating screen is refused with a toast.
		recreate(PingjiaActivity.class, next).findViewById(R.id.right_btn).performClick(); // rotated
		assertEquals("评价不能为空", ShadowToast.getTextOfLatestToast());
		// A whitespace-only comment is refused as well, and the screen stays open.
		PingjiaActivity pj = follow(PingjiaActivity.class, next);
		((EditText) pj.findViewById(R.id.pj_content)).setText("  ");
		pj.findViewById(R.id.right_btn).performClick();
		assertEquals("评价不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(pj.isFinishing());
		((RatingBar) pj.findViewById(R.id.pj_ratingBar)).setRating(4);
		((EditText) pj.findViewById(R.id.pj_content)).setText("打蜡很仔细");
		// With four stars and text, the rating is sent; the screen finishes and toasts success.
		pj.findViewById(R.id.right_btn).performClick();
		waitFor(pj::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

		// Resuming reloads the coupon, which now shows the new comment and the rated status.
		used.restart().start().resume();
		waitFor(() -> used.get().findViewById(R.id.comment_layout).getVisibility() == View.VISIBLE);
		assertEquals("打蜡很仔细", text(used.get(), R.id.comment_content));
		assertEquals("已评价", text(used.get(), R.id.order_status));
	}

	/**
	 * The service layer of the running application, used to book and pay directly without the
	 * screens.
	 */
	static CXBManager manager() {
		return ((CXBApplication) RuntimeEnvironment.getApplication()).getManager();
	}

	/** Books a maintenance order for that date, as the booking screens do. */
	static void book(String date) throws Exception {
		// getautodetail gives an order entity for store "st1001"; the user fields and date are
		// then filled in as the booking screens do.
		AutoEntity auto = manager().getautodetail("st1001", "1");
		auto.setUserid("1");
		auto.setUsername("张伟");
		auto.setUsertel("13800138000");
		auto.setDate(date);
		// createneworder answers with a message, and only the success text passes.
		assertEquals("预约成功，请按时到店", manager().createneworder(auto));
	}

	/** #55: a booked maintenance order is listed and its details show; the store can be called and found. */
	@Test
	public void h_maintenanceOrderIsListedWithDetails() throws Exception {
		book("2015-07-15");

		// The list screen is built as after a rotation, and its first load must still come.
		OrderServiceActivity a = recreate(OrderServiceActivity.class, TestKit.intent(OrderServiceActivity.class)); // rotated
		ListView list = (ListView) a.findViewById(R.id.service_list);
		List<String> dates = new ArrayList<String>();
		// The lambda reruns on each look, so dates is cleared first to keep earlier looks from
		// piling up duplicates.
		waitFor(() -> {
			dates.clear();
			for (int i = 0; i < rows(list).getCount(); i++)
				dates.add(((OrderServiceEntity) rows(list).getItem(i)).getContract_date());
			return dates.contains("2015-07-15");
		});
		int i = dates.indexOf("2015-07-15");
		View row = rows(list).getView(i, null, list);
		assertEquals("北京运通博奥奥迪4S店", text(row, R.id.title_order_service));
		assertEquals("预约时间：2015-07-15", text(row, R.id.time_order_service));
		assertEquals("保养类型：小保养", text(row, R.id.baoyang_type_order_service));
		// Total 543.00 is the time cost 100.00 plus the parts cost 443.00, which the detail shows
		// at 381-383.
		assertEquals("总价：543.00元", text(row, R.id.price_order_service));
		// Position i + 1 skips the list header.
		list.performItemClick(row, i + 1, i);
		Intent next = shadowOf(a).getNextStartedActivity();

		assertEquals(OrderServiceDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen is also recreated, and its load must still fill the fields.
		OrderServiceDetailActivity d = recreate(OrderServiceDetailActivity.class, next); // rotated
		waitFor(() -> text(d, R.id.store_name).length() > 0);
		assertEquals("北京运通博奥奥迪4S店", text(d, R.id.store_name));
		assertEquals("更换机油、更换机油滤清器", text(d, R.id.service_item));
		assertEquals("嘉实多极护全合成机油 5W-40 4L x1、曼牌机油滤清器 x1", text(d, R.id.need_autopart));
		assertEquals("100.00", text(d, R.id.time_cost));
		assertEquals("443.00", text(d, R.id.autopart_cost));
		assertEquals("543.00", text(d, R.id.total_cost));
		assertEquals("2015-07-15", text(d, R.id.order_service_time));
		d.findViewById(R.id.call_store).performClick();
		assertEquals("tel:010-84801234", shadowOf(d).getNextStartedActivity().getDataString());
		d.findViewById(R.id.daohang_order).performClick();
		Intent map = shadowOf(d).getNextStartedActivity();
		assertEquals(PositionMapviewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(39.9920, map.getDoubleExtra("lat", 0), 1e-9);
	}

	/** #55: a page of maintenance orders that fails to load comes on the next pull. */
	@Test
	public void i_maintenanceOrdersPageAfterAFailure() throws Exception {
		// Ten bookings give the list a full first page of 10 rows.
		for (int i = 0; i < 10; i++)
			book("2015-08-1" + i);
		ListView list = (ListView) open(OrderServiceActivity.class).findViewById(R.id.service_list);
		waitFor(() -> rows(list).getCount() == 10);
		// An offline pull fails with the network toast.
		loadMore(list, true);
		assertEquals("网络异常，请检查网络连接！", ShadowToast.getTextOfLatestToast());
		// The next pull brings the page that failed. The count is the 10 rows shown plus what
		// getNotServiceList returns for ("1", "2").
		loadMore(list, false);
		assertEquals(10 + manager().getNotServiceList("1", "2").size(), rows(list).getCount());
	}

	/** #49: after a failed pull, the next one brings the second page; coming back starts again at the first page. */
	@Test
	public void j_unusedCouponsKeepTheirPages() throws Exception {
		// storePay adds ten orders, so the unused tab fills its first page with 10 rows and has a
		// second page.
		for (int i = 0; i < 10; i++)
			manager().storePay("1", "2");
		int all = 10 + manager().getminecouponlist("1", 2, "1").size();
		ActivityController<MineCouponActivity> list = coupons();
		String tag = "android:switcher:" + R.id.parent_minecoupon + ":0";
		waitFor(() -> list.get().getSupportFragmentManager().findFragmentByTag(tag) != null
				&& rows(tab(list.get(), 0)).getCount() == 10);
		ListView unused = tab(list.get(), 0);
		List<String> first = orders(unused);
		// A failed pull is followed by a working one, and together they must add exactly the
		// second page.
		loadMore(unused, true);
		loadMore(unused, false);
		assertEquals(all, rows(unused).getCount());

		// After a full stop and restart, the same ListView goes back to the first page, in the
		// same order.
		list.pause().stop().restart().start().resume();
		waitFor(() -> orders(unused).equals(first));
	}
}
