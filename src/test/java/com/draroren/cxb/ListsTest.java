/*
 * Drives the coupon list, notice and settings screens against a StubServer started before each
 * test, with a fixed GPS last-known location so that lists needing a location can load their first
 * page. Each test opens a screen through TestKit and waits on the row count from rows, which
 * leaves out the XListView header and footer. It then checks paging, filters, started Intents,
 * results or dialogs. The paging checks expect a full page of ten rows and a last page of two.
 * pullDown sends a sequence of touch events to reach the pull-to-refresh path.
 */
package com.draroren.cxb;

import static com.draroren.cxb.TestKit.clickOk;
import static com.draroren.cxb.TestKit.logIn;
import static com.draroren.cxb.TestKit.open;
import static com.draroren.cxb.TestKit.prefs;
import static com.draroren.cxb.TestKit.recreate;
import static com.draroren.cxb.TestKit.text;
import static com.draroren.cxb.TestKit.waitFor;
import static com.draroren.cxb.TestKit.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draroren.cxb.core.db.AreaDbHelper;
import com.draroren.cxb.core.entity.CarWashCouponsEntity;
import com.draroren.cxb.ui.view.OneCouponsListActvity;
import com.draroren.cxb.ui.view.PublicNoticeActivity;
import com.draroren.cxb.ui.view.SettingActivity;
import com.draroren.cxb.ui.view.WashCouponsListActvity;
import com.draroren.cxb.ui.view.web.WebActivity;
import com.draroren.cxb.ui.view.web.WebInfoActivity;
import com.draroren.cxb.ui.widget.ExpandTabView;
import com.draroren.cxb.ui.widget.XListView;

import cn.jpush.android.api.JPushInterface;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.StubServer;

/** Jobs #5 and #7 (coupon lists with XListView, ExpandTabView, AreaView, PopView) and the settings jobs. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/**
	 * Kept so manualUpdateCheck can change the version the server reports.
	 */
	private StubServer server;
	private Application app;

	@Before
	public void setUp() {
		server = TestBackend.start();
		app = RuntimeEnvironment.getApplication();
		// The location has to be in place before any screen opens, because the wash coupon list
		// does not request its first page without one.
		Location here = new Location(LocationManager.GPS_PROVIDER); // by the 望京 store
		here.setLatitude(39.9968);
		here.setLongitude(116.4740);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/**
	 * Job #7: the first page waits for the fix; 查看更多 adds page 2; a pull refreshes (§E12); a row opens its page;
	 * after a purchase the list starts again at page 1.
	 */
	@Test
	public void washCouponsPageRefreshAndOpen() {
		Activity a = open(WashCouponsListActvity.class);
		XListView list = (XListView) a.findViewById(R.id.wash_couponse_list);
		// Ten rows make one full first page.
		waitFor(() -> rows(list) == 10);
		assertEquals(View.GONE, a.findViewById(R.id.dingwei_text).getVisibility());
		View footer = list.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());

		// Clicking the footer content loads more rows; the next page adds two, for 12 in all.
		footer.performClick();
		waitFor(() -> rows(list) == 12);
		assertEquals(View.GONE, footer.getVisibility()); // a short page is the last one

		pullDown(list);
		// The header switches to its loading hint as soon as the release is handled, before the
		// refresh returns.
		assertEquals(app.getString(R.string.xlistview_header_hint_loading),
				text(list, R.id.xlistview_header_hint_textview));
		View header = (View) list.findViewById(R.id.xlistview_header_content).getParent();
		// A header height of 0 means the header has folded after the refresh, and ten rows show
		// that the list was reset rather than added to.
		waitFor(() -> rows(list) == 10 && header.getLayoutParams().height == 0); // page 1 again, header folded

		CarWashCouponsEntity row = (CarWashCouponsEntity) list.getItemAtPosition(4);
		list.performItemClick(null, 4, list.getItemIdAtPosition(4));
		ShadowActivity.IntentForResult page = shadowOf(a).getNextStartedActivityForResult();
		// The low 16 bits hold the activity's own request code; the mask drops the fragment index
		// that a support fragment's startActivityForResult adds above them.
		assertEquals(2014, page.requestCode & 0xffff); // the support fragment index sits above
		assertEquals(WebActivity.class.getName(), page.intent.getComponent().getClassName());
		assertEquals("详情", page.intent.getStringExtra("title"));
		String url = page.intent.getStringExtra("url");
		assertTrue(url, url.startsWith("http://carapp.example/app/index.php?s=/Jmobile/WashCouponDetail/discountCouponDetail/"));
		// The detail URL is a fixed prefix followed by the id of the clicked coupon.
		assertTrue(url, url.endsWith("/coupon_id/" + row.getId()));

		// Page 2 is loaded again so that the reset caused by the result can be told apart from the
		// state the list is already in.
		footer.performClick();
		waitFor(() -> rows(list) == 12);
		// Delivering a result for request code 2014 makes the list reload from the start, which
		// takes it from 12 rows back to 10.
		shadowOf(a).receiveResult(page.intent, 2014, null); // bought: the list starts again at page 1
		// Waiting for any count other than 12 and then asserting 10 separates a reload from an
		// append, which would only add rows.
		waitFor(() -> rows(list) != 12);
		assertEquals(10, rows(list));
	}

	/** Jobs #5/#7 filters: an area from AreaDbHelper's table, then an order; the tabs show the choices. */
	@Test
	public void washCouponsFilterByAreaAndSort() {
		AreaDbHelper areas = new AreaDbHelper(app); // as the home screen stores them
		// Both tables are emptied first, so the popup lists only the areas this test inserts.
		areas.deleteAreaData();
		areas.deleteDistrictData();
		try {
			areas.insertValues(((CXBApplication) app).getManager().areaList());
			areas.insertValues(((CXBApplication) app).getManager().areaList()); // a refresh replaces them
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		areas.close();
		Activity a = open(WashCouponsListActvity.class);
		XListView list = (XListView) a.findViewById(R.id.wash_couponse_list);
		ExpandTabView expand = (ExpandTabView) a.findViewById(R.id.expand);
		waitFor(() -> rows(list) == 10);

		// The first tab opens the area popup, and its content is found through the application's
		// latest popup window.
		expand.getChildAt(0).performClick();
		View areaView = shadowOf(app).getLatestPopupWindow().getContentView();
		ListView left = (ListView) areaView.findViewById(R.id.listView);
		ListView right = (ListView) areaView.findViewById(R.id.listView2);
		assertEquals("全城", left.getItemAtPosition(0));
		assertEquals("海淀区", left.getItemAtPosition(2));
		// Picking an area on the left fills the right list with its sub-areas, with the area
		// itself listed first.
		left.performItemClick(null, 2, 2);
		assertEquals(3, right.getCount()); // 海淀区 itself, 中关村, 五道口
		// Picking a sub-area closes the popup, sets the tab title and starts a filtered reload.
		right.performItemClick(null, 1, 1);
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals("中关村", expand.getTitle(0));
		waitFor(() -> rows(list) == 4); // the 中关村 store's coupons

		expand.getChildAt(1).performClick();
		// The sort popup's content is a container whose first child is the list of orders.
		ListView sorts = (ListView) ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0);
		sorts.performItemClick(null, 2, 2);
		assertEquals("价格最低", expand.getTitle(1));
		// The unsorted rows also number four, so the wait also needs price 39.0 at position 2 to
		// know that the sorted reload has arrived.
		waitFor(() -> rows(list) == 4 && price(list, 2) == 39.0); // was 699.00 unsorted
		// Positions 1 to 4 are compared in pairs, so the four coupons after the header must be in
		// ascending order of price.
		for (int i = 1; i < 4; i++)
			assertTrue(price(list, i) <= price(list, i + 1));
	}

	/** Job #5 for a logged-in user: the ¥1 coupon page gets the client id. */
	@Test
	public void oneYuanCouponOpensWithClientId() {
		// The user has to be logged in because the detail URL carries the logged-in client id.
		logIn();
		Activity a = open(OneCouponsListActvity.class);
		XListView list = (XListView) a.findViewById(R.id.wash_couponse_list);
		waitFor(() -> rows(list) == 2);
		CarWashCouponsEntity row = (CarWashCouponsEntity) list.getItemAtPosition(2);
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		String url = shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("url");
		assertTrue(url, url.contains("/WashCouponDetail/oneCouponDetail/"));
		// The URL ends with the coupon id and then the client id of the user set up by logIn.
		assertTrue(url, url.endsWith("/coupon_id/" + row.getId() + "/client_id/1"));
	}

	/** Job #64: 公告 lists the notices newest first, after a rotation too; a row opens its page. */
	@Test
	public void publicNoticesOpenTheirPages() {
		Activity settings = open(SettingActivity.class);
		settings.findViewById(R.id.notice_layout).performClick();
		// The Intent that the settings row starts is reused, so the notice screen opens exactly as
		// it would from settings.
		Intent notices = shadowOf(settings).getNextStartedActivity();
		Activity a = open(PublicNoticeActivity.class, notices);
		XListView list = (XListView) a.findViewById(R.id.public_notice_listview);
		waitFor(() -> rows(list) == 3);
		// Recreating the screen with the same Intent checks that all three notices load again
		// after a configuration change.
		XListView turned = (XListView) recreate(PublicNoticeActivity.class, notices).findViewById(R.id.public_notice_listview);
		waitFor(() -> rows(turned) == 3);
		// Building row 1 directly from the adapter checks the bound texts without depending on
		// layout.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("端午节门店营业时间调整公告", text(row, R.id.p_n_title));
		assertEquals("2015-06-15 09:00:00", text(row, R.id.p_n_date));

		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("洗车券使用规则更新", page.getStringExtra("title"));
		assertTrue(page.getStringExtra("url").startsWith("http://backend.example/"));
	}

	/** Jobs #66 (About with the local version) and #63 (share the download page), logged out. */
	@Test
	public void aboutAndShareTheApp() {
		Activity a = open(SettingActivity.class);
		// Logged out, there is no default plate, so the placeholder text shows and the logout
		// button is hidden.
		assertEquals("暂无车辆", text(a, R.id.car_plate));
		assertEquals(View.GONE, a.findViewById(R.id.logout_btn).getVisibility());

		a.findViewById(R.id.about_us_layout).performClick();
		Intent about = shadowOf(a).getNextStartedActivity();
		assertEquals(WebInfoActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("关于", about.getStringExtra("title"));
		// The About URL ends with the app's local version name.
		assertEquals("http://app.example/index.php?s=/Jmobile/AboutUs/index/version/1.0.0", about.getStringExtra("url"));

		a.findViewById(R.id.share_layout).performClick();
		// Sharing goes through a chooser that wraps an ACTION_SEND Intent, and the text of that
		// Intent carries the download page link.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://app.example/index.php?s=/Jmobile/DownloadPage/index.html"));
	}

	/** Job #68: logging out asks, clears the user and the push alias, and answers OK with no portrait. */
	@Test
	public void logOut() {
		// The extra key and value give the stored user a default plate, which the settings screen
		// then shows.
		logIn("default_car_plate", "京A12345");
		Activity a = open(SettingActivity.class);
		assertEquals("京A12345", text(a, R.id.car_plate));
		a.findViewById(R.id.logout_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要注销登录吗？", shadowOf(dialog).getMessage().toString());
		// Logout runs only after the dialog is confirmed; the checks below cover the stored user
		// id, the push alias, and the result handed back to the caller.
		clickOk(dialog);

		assertNull(prefs().getString("user_id", null));
		assertEquals("", JPushInterface.getAlias());
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// An empty portrait in the result tells the caller that no avatar remains.
		assertEquals("", shadowOf(a).getResultIntent().getStringExtra("portrait"));
	}

	/** Job #1 by hand: 更新 says "已是最新版", or offers a newer version. */
	@Test
	public void manualUpdateCheck() {
		Activity a = open(SettingActivity.class);
		// The finally block sets the version back to 1.0.0, so the server is left reporting the
		// app's own version even if an assertion fails.
		try {
			// When the server reports the same version as the app, only a toast appears and no
			// dialog opens.
			server.setVersion("1.0.0", false);
			a.findViewById(R.id.update_layout).performClick();
			waitForToast("已是最新版");
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			// A higher version makes the same click open the update dialog, which is found by its
			// title.
			server.setVersion("1.1.0", false);
			a.findViewById(R.id.update_layout).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(app.getString(R.string.update_hint),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		} finally {
			server.setVersion("1.0.0", false);
		}
	}

	private static int rows(ListView list) {
		// getCount includes header and footer views, so both are subtracted to count data rows;
		// for example, 12 items with one header and one footer give 10.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static double price(ListView list, int position) {
		// The discount price comes from the entity as a string and is parsed so that prices can be
		// compared as numbers.
		return Double.parseDouble(((CarWashCouponsEntity) list.getItemAtPosition(position)).getDicountPrice());
	}

	/** A finger pulling the top of the list down by 300 px and letting go. */
	private static void pullDown(ListView list) {
		// Every event shares the down time t, and each event time moves forward 10 ms per step.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// Ten moves of 30 px take the finger from y 50 to y 350, and the up event lets go at that
		// point.
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 50 + 30 * i, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 350, 0));
	}
}
