/*
 * Drives the maintenance-booking screens from start to finish under Robolectric, against the
 * backend that setUp starts. It covers the store list, a store's packages and price sum, the
 * calendar, the contact form and the order that results. Private helpers reach into views by id:
 * stores finds a pager column's list through the pager adapter's fragment tag, type fills and
 * submits the contact form, total reads the price line, and fling builds a swipe. Each test logs
 * in itself when it needs a user. waitFor polls until background loads land, so the assertions
 * after it read settled views.
 */
package com.draroren.cxb;

import static com.draroren.cxb.StartTestKit.logIn;
import static com.draroren.cxb.TestKit.app;
import static com.draroren.cxb.TestKit.follow;
import static com.draroren.cxb.TestKit.idle;
import static com.draroren.cxb.TestKit.open;
import static com.draroren.cxb.TestKit.prefs;
import static com.draroren.cxb.TestKit.recreate;
import static com.draroren.cxb.TestKit.text;
import static com.draroren.cxb.TestKit.waitFor;
import static com.draroren.cxb.TestKit.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.draroren.cxb.core.entity.AutoEntity;
import com.draroren.cxb.core.entity.OrderServiceEntity;
import com.draroren.cxb.ui.view.AutoActivity;
import com.draroren.cxb.ui.view.BookServerActivity;
import com.draroren.cxb.ui.view.BookServerDetailActivity;
import com.draroren.cxb.ui.view.BookServerOrderActivity;
import com.draroren.cxb.ui.view.CalendarActivity;
import com.draroren.cxb.ui.view.LoginActivity;
import com.draroren.cxb.ui.view.MainActivity;
import com.draroren.cxb.ui.view.MyGarageListActivity;
import com.draroren.cxb.ui.view.OrderServiceActivity;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Maintenance booking #11-#14, the price sum, the checks before booking and the calendar's months. */
@RunWith(RobolectricTestRunner.class)
public class StartTestBooking {

	/**
	 * Runs before every test, so each one starts with the backend up and at the app's version. The
	 * offline case calls backend() again itself to restore it.
	 */
	@Before
	public void setUp() {
		StartTestKit.backend();
	}

	/**
	 * Returns one pager column's store list, found by the tag the support library's
	 * FragmentPagerAdapter gives its fragments: android:switcher, then the pager id, then the
	 * zero-based position. It yields null while that fragment or its view isn't created yet, so
	 * waitFor can poll it without throwing.
	 */
	private static ListView stores(AutoActivity a, int column) {
		android.support.v4.app.Fragment f = a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mViewPager_info + ":" + column);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.auto_list_view);
	}

	/**
	 * Name of the store at adapter position i; the cast relies on every item in these lists being
	 * an AutoEntity.
	 */
	private static String row(ListView list, int i) {
		return ((AutoEntity) list.getAdapter().getItem(i)).getName();
	}

	/**
	 * Fills both contact fields and presses ok, passing an empty string for a blank field. The
	 * caller reads the resulting toast.
	 */
	private static void type(BookServerOrderActivity a, String name, String tel) {
		((EditText) a.findViewById(R.id.ed_name)).setText(name);
		((EditText) a.findViewById(R.id.ed_tel)).setText(tel);
		a.findViewById(R.id.ok).performClick();
	}

	/** Jobs #11-#14: categories, a store, its packages, a day, the contact, and the order among my maintenance orders. */
	@Test
	public void bookingFromStoreListEndsInMyOrders() {
		logIn();
		AutoActivity auto = open(AutoActivity.class);
		RadioGroup columns = (RadioGroup) auto.findViewById(R.id.mRadioGroup_content);
		// The first column loads its four stores asynchronously; waiting for the exact count keeps
		// the row lookups below from reading a half-filled adapter.
		waitFor(() -> stores(auto, 0) != null && stores(auto, 0).getAdapter().getCount() == 4);
		assertEquals("4S店", ((RadioButton) columns.getChildAt(0)).getText());
		assertEquals(3, columns.getChildCount());
		assertEquals("北京中进宝马4S店", row(stores(auto, 0), 2));
		columns.getChildAt(1).performClick();
		waitFor(() -> stores(auto, 1) != null && stores(auto, 1).getAdapter().getCount() == 3);
		assertEquals("顺达汽车修理厂", row(stores(auto, 1), 1));
		columns.getChildAt(2).performClick(); // the third column, then back: the first still lists its stores
		waitFor(() -> stores(auto, 2) != null);
		columns.getChildAt(0).performClick();
		waitFor(() -> stores(auto, 0) != null);
		// Coming back to the first column must leave its four stores in place.
		assertEquals(4, stores(auto, 0).getAdapter().getCount());

		// Row 1 is the store with token st1001; its default packages come to 543, which is why the
		// booked order's total below is 543.00.
		stores(auto, 0).performItemClick(null, 1, 1);
		BookServerActivity store = follow(auto, BookServerActivity.class);
		assertEquals("st1001", store.getIntent().getStringExtra("token"));
		waitFor(() -> "北京运通博奥奥迪4S店".equals(text(store, R.id.store_name)));
		store.findViewById(R.id.ok).performClick();

		CalendarActivity calendar = follow(store, CalendarActivity.class);
		// Pressing order before a day is picked only shows the please-choose-a-date toast and
		// stays on the calendar.
		calendar.findViewById(R.id.order_btn).performClick();
		assertEquals("请选择预约日期", ShadowToast.getTextOfLatestToast());
		GridView days = (GridView) calendar.findViewById(R.id.order_gridview);
		// The grid holds the leading blanks plus one cell per day, so the last cell is the month's
		// last day. That day is never before today, so it can be chosen.
		days.performItemClick(null, days.getCount() - 1, 0);
		Calendar last = Calendar.getInstance();
		last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
		// %tF formats the date as zero-padded year-month-day, the form the order list reports as
		// the contract date.
		String date = String.format("%tF", last);
		assertEquals("预约日期：" + date, text(calendar, R.id.g_order_date));
		calendar.findViewById(R.id.order_btn).performClick();

		BookServerOrderActivity order = follow(calendar, BookServerOrderActivity.class);
		// The form opens pre-filled with a name and phone, which the checks below blank one at a
		// time.
		assertEquals("张伟", text(order, R.id.ed_name));
		assertEquals("13800138000", text(order, R.id.ed_tel));
		// An empty name is refused with the name-cannot-be-empty toast, and an empty phone
		// likewise with its own toast.
		type(order, "", "13800138000");
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(order, "张先生", "");
		assertEquals("电话不能为空", ShadowToast.getTextOfLatestToast());
		// Only a complete form is sent. The success toast comes after the backend answers, hence
		// waitFor rather than a direct read.
		type(order, "张先生", "13800138001");
		waitFor(() -> "预约成功，请按时到店".equals(ShadowToast.getTextOfLatestToast()));
		// Success starts MainActivity and finishes both the order form and the store screen.
		assertEquals(MainActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
		assertTrue(order.isFinishing() && store.isFinishing());

		OrderServiceActivity mine = open(OrderServiceActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.service_list);
		// More than two rows means the backend's orders, the new one included, have loaded. The
		// new order is expected at position 1 with the chosen date and the 543.00 total.
		waitFor(() -> list.getAdapter().getCount() > 2);
		OrderServiceEntity newest = (OrderServiceEntity) list.getAdapter().getItem(1);
		assertEquals(date, newest.getContract_date());
		assertEquals("543.00", newest.getTotal());
	}

	/**
	 * Price line of a store screen. It contains 元 only once the packages have loaded, which is
	 * what the tests wait on.
	 */
	private static String total(BookServerActivity a) {
		return text(a, R.id.total_price);
	}

	/** Job #12: labour plus the chosen part times its count, per item; own parts cost nothing; another package, with cents and labour alone; the table. */
	@Test
	public void packagePriceSumsLabourAndChosenParts() {
		logIn();
		BookServerActivity store = open(BookServerActivity.class, "token", "st1001");
		waitFor(() -> total(store).contains("元"));
		assertEquals("本次保养大概消费 543 元", total(store)); // 80 + 398×1 + 20 + 45×1
		ExpandableListView items = (ExpandableListView) store.findViewById(R.id.server_list_view);
		// The click at flat position 2 picks the second oil in place of the 398 one: 80 + 428 + 20
		// + 45 = 573.
		items.performItemClick(null, 2, 2); // the second oil, 428
		assertEquals("本次保养大概消费 573 元", total(store));
		View oil = items.getExpandableListAdapter().getGroupView(0, true, null, items);
		// Marking the oil as brought drops its part price but keeps labour: 573 − 428 = 145, that
		// is 80 + 20 + 45.
		oil.findViewById(R.id.bs_p_cb).performClick(); // I bring the oil
		assertEquals("本次保养大概消费 145 元", total(store));
		// Passing the oil's row view in as convertView for group 1 mimics list recycling. The
		// total must stay 145, so rebinding a recycled checkbox must not change the selection.
		items.getExpandableListAdapter().getGroupView(1, true, oil, items); // the oil's row, scrolled, shows the filter
		assertEquals("本次保养大概消费 145 元", total(store));

		((GridView) store.findViewById(R.id.grid)).performItemClick(null, 1, 1); // 大保养
		assertEquals("本次保养大概消费 618.5 元", total(store)); // 30 + 68.5 + 120 + 85×4 + 60
		store.findViewById(R.id.detail).performClick();
		BookServerDetailActivity detail = follow(store, BookServerDetailActivity.class);
		// The detail screen shows the same total as the store screen it came from.
		assertEquals("总计费用 618.5 元", text(detail, R.id.book_detail_price));
		ListView table = (ListView) detail.findViewById(R.id.book_detail_list);
		// Rows 1 to 3 of the table add up to the total: 98.5 + 460 + 60 = 618.5, where 98.5 is 30
		// + 68.5 and 460 is 120 + 85×4. Column t5 is a row's cost and t2 its part count.
		assertEquals("98.5元", text(table.getAdapter().getView(1, null, table), R.id.t5));
		View spark = table.getAdapter().getView(2, null, table);
		assertEquals("NGK铱金火花塞", text(spark, R.id.t1));
		assertEquals("4", text(spark, R.id.t2));
		assertEquals("460元", text(spark, R.id.t5));
		View alignment = table.getAdapter().getView(3, null, table); // labour only
		// A labour-only item shows a count of 0, and its cost is the labour alone.
		assertEquals("0", text(alignment, R.id.t2));
		assertEquals("60元", text(alignment, R.id.t5));
		// The total survives recreating the detail screen from the same intent.
		assertEquals("总计费用 618.5 元", text(recreate(BookServerDetailActivity.class, detail.getIntent()), R.id.book_detail_price));
	}

	/** Job #13's checks: logged out → login (1010); no default car → the garage (1011); a package not for my car asks first; no details, no booking. */
	@Test
	public void confirmChecksLoginDefaultCarAndModel() {
		// The same st1001 intent is reused for the logged-out, no-car and offline cases.
		Intent audi = new Intent(app(), BookServerActivity.class).putExtra("token", "st1001");
		BookServerActivity store = open(BookServerActivity.class, audi);
		waitFor(() -> total(store).contains("元"));
		// No one is logged in yet, so ok starts LoginActivity for a result instead of the
		// calendar.
		store.findViewById(R.id.ok).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(store).getNextStartedActivityForResult().intent.getComponent().getClassName());

		logIn();
		// An empty default_car_id counts as no default car, even though logIn left the plate and
		// series set.
		prefs().edit().putString("default_car_id", "").commit();
		BookServerActivity noCar = open(BookServerActivity.class, audi);
		waitFor(() -> total(noCar).contains("元"));
		noCar.findViewById(R.id.ok).performClick();
		assertEquals("请先设置默认车辆", ShadowToast.getTextOfLatestToast());
		assertEquals(MyGarageListActivity.class.getName(), shadowOf(noCar).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// Logging in again restores default_car_id 1 for the model check.
		logIn();
		// The package of store st1002 doesn't fit the default car, so ok asks in a dialog first.
		BookServerActivity bmw = open(BookServerActivity.class, "token", "st1002");
		waitFor(() -> total(bmw).contains("元"));
		bmw.findViewById(R.id.ok).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("所选套餐与您的车型不符，确认继续下单？", shadowOf(dialog).getMessage().toString());
		// The negative button closes the store screen; idle lets pending main-looper work run
		// before the check.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(bmw.isFinishing());

		TestKit.offline(); // the store's details don't come: nothing to book or list yet
		// With the details request failing, the screen shows only the network-error toast.
		BookServerActivity failed = open(BookServerActivity.class, audi);
		waitForToast("网络异常，请检查网络连接！");
		StartTestKit.backend();
		// The backend is restored and earlier starts are cleared, so a null afterwards shows that
		// neither ok nor detail started anything on a screen with no loaded store.
		shadowOf(failed).clearNextStartedActivities();
		failed.findViewById(R.id.ok).performClick();
		failed.findViewById(R.id.detail).performClick();
		assertNull(shadowOf(failed).getNextStartedActivity());
	}

	/**
	 * Sends a down, a move at the midpoint and an up, 20 ms apart at y 50; from 600 to 20 that is
	 * 580 pixels in 40 ms. A from greater than to makes a right-to-left swipe.
	 */
	private static void fling(GridView grid, float from, float to) {
		long t = SystemClock.uptimeMillis();
		float[] xs = { from, (from + to) / 2, to };
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, xs[1], 50, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 50, 0));
	}

	/** The month grid: title, leading blanks and days across a year's end and back; past days can't be chosen; swipes turn. */
	@Test
	public void calendarMonthsAddUp() {
		CalendarActivity calendar = open(CalendarActivity.class);
		GridView grid = (GridView) calendar.findViewById(R.id.order_gridview);
		// Tracks the expected month from its first day, so DAY_OF_WEEK gives the weekday the grid
		// starts on.
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		// Fourteen months from now always cross at least one year end, so the title's year
		// rollover is checked.
		for (int i = 0; i < 14; i++) {
			String title = month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月";
			// Blanks count from Sunday, which is 1 in Calendar. A month starting on a Wednesday
			// (4) gets 3 blanks and, with 31 days, 34 cells.
			int blanks = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			assertEquals(title, text(calendar, R.id.order_title));
			assertEquals(title, blanks + month.getActualMaximum(Calendar.DAY_OF_MONTH), grid.getAdapter().getCount());
			// The cell just before day 1 is a blank whose item is null; a month starting on a
			// Sunday has none.
			if (blanks > 0)
				assertNull(title, grid.getAdapter().getItem(blanks - 1));
			assertEquals(title, 1, ((Calendar) grid.getAdapter().getItem(blanks)).get(Calendar.DAY_OF_MONTH));
			// Forward is taken by a direct call here; the order_last button and a swipe cover the
			// other two ways of turning.
			calendar.NextMonth();
			month.add(Calendar.MONTH, 1);
		}
		// Fourteen steps forward and fifteen back land on the month before the current one.
		for (int i = 0; i < 15; i++)
			calendar.findViewById(R.id.order_last).performClick();
		month.add(Calendar.MONTH, -15);
		assertEquals(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月", text(calendar, R.id.order_title));
		// Every day of that month is past, so picking its last day leaves the date label unset.
		grid.performItemClick(null, grid.getCount() - 1, 0); // last month's last day is past
		assertEquals("请选择预约日期", text(calendar, R.id.g_order_date));

		// A right-to-left swipe turns forward one month, back to the current one.
		fling(grid, 600, 20);
		month.add(Calendar.MONTH, 1);
		assertEquals(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月", text(calendar, R.id.order_title));
	}
}
