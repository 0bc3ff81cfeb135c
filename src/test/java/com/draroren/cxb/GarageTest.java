package com.draroren.cxb;

import static com.draroren.cxb.EventsTestKit.offline;
import static com.draroren.cxb.EventsTestKit.settle;
import static com.draroren.cxb.TestKit.clickOk;
import static com.draroren.cxb.TestKit.follow;
import static com.draroren.cxb.TestKit.idle;
import static com.draroren.cxb.TestKit.intent;
import static com.draroren.cxb.TestKit.logInAs;
import static com.draroren.cxb.TestKit.open;
import static com.draroren.cxb.TestKit.prefs;
import static com.draroren.cxb.TestKit.recreate;
import static com.draroren.cxb.TestKit.text;
import static com.draroren.cxb.TestKit.waitFor;
import static com.draroren.cxb.TestKit.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draroren.cxb.core.controller.CXBManager;
import com.draroren.cxb.core.entity.CarEntity;
import com.draroren.cxb.core.entity.UserEntity;
import com.draroren.cxb.ui.view.AddCarActivity;
import com.draroren.cxb.ui.view.CompleteCarInfoActivity;
import com.draroren.cxb.ui.view.MainActivity;
import com.draroren.cxb.ui.view.MyGarageListActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs #44-#48: the garage, adding a car from the dictionary, default car, delete, car details. */
@RunWith(RobolectricTestRunner.class)
public class GarageTest {

	/**
	 * Counter plus nanoTime gives each test a user name no earlier test in the run used.
	 */
	private static int users;
	private CXBApplication app;
	private CXBManager manager;
	private String uid;

	/** Registers a user of its own (the seeded ones stay as they are) and logs in as LoginFragment.saveUser would. */
	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		app = (CXBApplication) RuntimeEnvironment.getApplication();
		manager = app.getManager();
		UserEntity user = new UserEntity();
		user.setUserName("garage" + (++users) + System.nanoTime());
		user.setPassword("123456");
		user.setRealname("王车主");
		user.setTel("");
		manager.register(user);
		// The id is fetched by logging in with the name and password just registered.
		uid = manager.isExistUser(user.getUserName(), "123456").getId();
		logInAs(uid, user.getUserName());
	}

	private void addCar(String brandId, String seriesId, String modelId) throws Exception {
		CarEntity car = new CarEntity();
		car.setCarBrandId(brandId);
		car.setCarSeriesId(seriesId);
		car.setCarModelId(modelId);
		manager.addMyCar(uid, car);
	}

	/** Opens the garage as the home screen does and waits for the list (and the default car). */
	private MyGarageListActivity garage(int cars) {
		MyGarageListActivity garage = open(MyGarageListActivity.class);
		// With no cars no default is set, so only the row count is awaited.
		waitFor(() -> list(garage).getCount() == cars && (cars == 0 || !"".equals(prefs().getString("default_car_id", ""))));
		return garage;
	}

	/** Opens the first car's details from the garage and waits for them (the seeded car is a 速腾). */
	private CompleteCarInfoActivity details(MyGarageListActivity garage) {
		row(garage, 0).findViewById(R.id.carinfo_clickarea).performClick();
		CompleteCarInfoActivity info = started(garage, CompleteCarInfoActivity.class);
		// Waiting on 速腾 only works for a car of that series; callers add series 32.
		waitFor(() -> "速腾".equals(text(info, R.id.carSeriesTxt)));
		return info;
	}

	private static ListView list(Activity a) {
		// One helper serves both screens: the list id follows the activity's type.
		return (ListView) a.findViewById(a instanceof MyGarageListActivity ? R.id.my_garage_listview : R.id.addcar_listview);
	}

	private static View row(Activity a, int i) {
		ListView l = list(a);
		return l.getAdapter().getView(i, null, l);
	}

	private static List<String> items(Activity a) {
		ListAdapter adapter = list(a).getAdapter();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			items.add(String.valueOf(adapter.getItem(i)));
		return items;
	}

	private static void pick(Activity a, String item) {
		// idle() lets the list show the next level before the caller reads it.
		list(a).performItemClick(null, items(a).indexOf(item), 0);
		idle();
	}

	private static boolean isDefault(Activity a, int i) {
		ImageButton tick = (ImageButton) row(a, i).findViewById(R.id.default_checked);
		// A row is the default when its tick was drawn from pay_checked.
		return shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.pay_checked;
	}

	/** Runs the screen the last request started, with the Intent its caller gave. */
	private <T extends Activity> T started(Activity from, Class<T> type) {
		// peek leaves the request queued, so returnResult can still take it with getNext.
		return follow(type, shadowOf(from).peekNextStartedActivityForResult().intent);
	}

	/** Hands the finished screen's result back to the screen that asked for it. */
	private static void returnResult(Activity from, Activity to) {
		// The result is only read once the screen has finished.
		assertTrue(to.isFinishing());
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(request, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
		idle();
	}

	/** Jobs #44 and #45, and the rule that with no default car the first car becomes the default. */
	@Test
	public void carAddedFromDictionaryShowsInGarageAsDefault() throws Exception {
		MyGarageListActivity garage = garage(0);
		assertEquals("我的车库", text(garage, R.id.title_txt));
		garage.findViewById(R.id.addcar_btn).performClick();
		AddCarActivity addCar = started(garage, AddCarActivity.class);
		// Letter rows sit between the brands as section headers.
		assertEquals("[A, 奥迪, B, 宝马, D, 大众]", items(addCar).toString());

		ListView brands = list(addCar);
		View letters = addCar.findViewById(R.id.addcar_letterlist);
		letters.layout(0, 0, 40, 260); // 26 letters, 10 px each: D is at y 30-40
		// x 20 falls inside the 40 px wide strip.
		letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 20, 35, 0));
		// A 20 px high layout pass is needed before getFirstVisiblePosition reflects the jump.
		brands.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
		brands.layout(0, 0, 480, 20);
		// Position 4 in [A, 奥迪, B, 宝马, D, 大众] is the D header.
		assertEquals(4, brands.getFirstVisiblePosition()); // the D section

		pick(addCar, "大众");
		assertEquals("[帕萨特, 速腾]", items(addCar).toString());
		assertEquals("请选择车辆系列", text(addCar, R.id.addcar_hint));
		pick(addCar, "速腾");
		assertEquals("[2015款 1.6L 自动舒适型]", items(addCar).toString());
		pick(addCar, "2015款 1.6L 自动舒适型");
		returnResult(garage, addCar);

		waitForToast("设置默认车辆成功");
		assertEquals(1, list(garage).getCount());
		// A car with no plate shows 暂无.
		assertEquals("暂无", text(row(garage, 0), R.id.car_plate));
		assertEquals("大众\t速腾", text(row(garage, 0), R.id.car_model));
		assertTrue(isDefault(garage, 0));
		assertEquals("大众", prefs().getString("default_car_brand", ""));
		assertEquals("速腾", prefs().getString("default_car_series", ""));
		assertEquals("2015款 1.6L 自动舒适型", prefs().getString("default_car_model", ""));
		assertTrue(manager.getCarList(uid).get(0).isDefault());
	}

	/** The dictionary narrows brand -> series -> model; a letter row stays on brands; back goes up a level. */
	@Test
	public void dictionaryNarrowsBrandSeriesModelAndGivesTheirIds() {
		AddCarActivity addCar = recreate(AddCarActivity.class, intent(AddCarActivity.class, "from", "CompleteCarInfoActivity"));
		pick(addCar, "A");
		// Picking a letter row leaves all 6 brand rows in place.
		assertEquals(6, list(addCar).getCount());
		pick(addCar, "奥迪");
		assertEquals("[奥迪A4L, 奥迪Q5]", items(addCar).toString());
		pick(addCar, "奥迪A4L");
		assertEquals("[2015款 35 TFSI 自动标准型, 2015款 45 TFSI quattro 个性运动型]", items(addCar).toString());
		// Two backs go from models to series to brands.
		addCar.onBackPressed();
		addCar.onBackPressed();
		assertEquals("[A, 奥迪, B, 宝马, D, 大众]", items(addCar).toString());
		pick(addCar, "宝马");
		pick(addCar, "宝马3系");
		pick(addCar, "2015款 320Li 时尚型");

		// When started with from=CompleteCarInfoActivity, picking a model finishes with code 519
		// and the car in "car".
		assertEquals(519, shadowOf(addCar).getResultCode());
		CarEntity car = shadowOf(addCar).getResultIntent().getParcelableExtra("car");
		assertEquals("2/21/201", car.getCarBrandId() + "/" + car.getCarSeriesId() + "/" + car.getCarModelId());
		assertEquals("宝马 宝马3系 2015款 320Li 时尚型",
				car.getCarBrandName() + " " + car.getCarSeriesName() + " " + car.getCarModelName());
		assertTrue(addCar.isFinishing());
	}

	/** Job #46: ticking another car makes it the default, on the screen, in the prefs and on the server. */
	@Test
	public void tickingACarMakesItTheDefault() throws Exception {
		addCar("1", "11", "101");
		addCar("2", "21", "201");
		MyGarageListActivity garage = garage(2);
		assertTrue(isDefault(garage, 0));
		// Cleared so waitForToast sees the tick's answer, not the toast from opening.
		ShadowToast.reset();

		row(garage, 1).findViewById(R.id.default_checked).performClick();
		// Both ticks are checked before waiting for the server's toast.
		assertFalse(isDefault(garage, 0));
		assertTrue(isDefault(garage, 1));
		waitForToast("设置默认车辆成功");
		assertEquals("宝马", prefs().getString("default_car_brand", ""));
		assertTrue(manager.getCarList(uid).get(1).isDefault());
		assertFalse(manager.getCarList(uid).get(0).isDefault());
	}

	/** Job #46 refused (the car was deleted elsewhere): the server's word, and the default stays where it was. */
	@Test
	public void aRefusedDefaultLeavesTheDefaultAsItWas() throws Exception {
		addCar("1", "11", "101");
		addCar("2", "21", "201");
		MyGarageListActivity garage = garage(2);
		// Deleted on the server only; the garage still shows the car.
		manager.deleteMyCar(uid, manager.getCarList(uid).get(1).getId());
		row(garage, 1).findViewById(R.id.default_checked).performClick();
		waitForToast("车辆不存在");
		assertTrue(isDefault(garage, 0));
		assertFalse(isDefault(garage, 1));
		assertEquals("奥迪", prefs().getString("default_car_brand", ""));
	}

	/** Job #45 while a default is being set, then offline: the new row waits for its id; a failed add is taken back. */
	@Test
	public void carsAddedWhileADefaultIsSetOrOffline() throws Exception {
		addCar("1", "11", "101");
		addCar("2", "21", "201");
		MyGarageListActivity garage = garage(2);
		garage.findViewById(R.id.addcar_btn).performClick();
		Intent request = shadowOf(garage).getNextStartedActivityForResult().intent;
		CarEntity car = new CarEntity();
		car.setCarBrandId("3");
		car.setCarSeriesId("32");
		car.setCarModelId("302");
		car.setCarBrandName("大众");
		car.setCarSeriesName("速腾");
		car.setCarModelName("2015款 1.6L 自动舒适型");
		Intent picked = new Intent().putExtra("car", car);
		row(garage, 1).findViewById(R.id.default_checked).performClick();
		shadowOf(garage).receiveResult(request, 1, picked); // before the server's answer to the tick
		waitForToast("设置默认车辆成功");
		settle();
		assertEquals(3, list(garage).getCount());
		// The car added during the tick does not take the default from 宝马.
		assertEquals("宝马", prefs().getString("default_car_brand", ""));

		// Sending the same pick again offline fails, and neither the screen nor the server ends up
		// with a fourth car.
		offline(() -> {
			shadowOf(garage).receiveResult(request, 1, picked);
			waitForToast("网络异常，请检查网络连接！");
		});
		assertEquals(3, list(garage).getCount());
		assertEquals(3, manager.getCarList(uid).size());
	}

	/** Job #47: in edit mode a row's button deletes that car; the car left becomes the default, then none is. */
	@Test
	public void deletingTheDefaultCarLeavesTheOtherAsDefault() throws Exception {
		addCar("1", "12", "103");
		addCar("3", "31", "301");
		MyGarageListActivity garage = garage(2);
		// Delete buttons are hidden, not gone, outside edit mode.
		assertEquals(View.INVISIBLE, row(garage, 0).findViewById(R.id.edit_btn).getVisibility());
		TextView edit = (TextView) garage.findViewById(R.id.right_btn);
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		assertEquals(View.VISIBLE, row(garage, 0).findViewById(R.id.edit_btn).getVisibility());

		row(garage, 0).findViewById(R.id.edit_btn).performClick();
		// Deleting row 0, the default 奥迪, makes the remaining 大众 the default.
		waitFor(() -> list(garage).getCount() == 1 && "大众".equals(prefs().getString("default_car_brand", "")));
		assertEquals("大众\t帕萨特", text(row(garage, 0), R.id.car_model));
		assertEquals(1, manager.getCarList(uid).size());

		row(garage, 0).findViewById(R.id.edit_btn).performClick(); // the last car: no default is left
		waitFor(() -> list(garage).getCount() == 0 && "".equals(prefs().getString("default_car_brand", "")));
		assertEquals("暂无车辆", text(open(MainActivity.class), R.id.car_user_status));
	}

	/** Job #48: the details load, a future purchase date is refused, and the saved details come back. */
	@Test
	public void carDetailsAreFilledInAndSaved() throws Exception {
		addCar("3", "32", "302");
		MyGarageListActivity garage = garage(1);
		CompleteCarInfoActivity info = details(garage);
		View v = info.getWindow().getDecorView();
		assertEquals("王车主", text(v, R.id.ownerNameTxt));
		// A car just added has no mileage.
		assertEquals("", text(v, R.id.workMilesTxt));

		((EditText) v.findViewById(R.id.carNumTxt)).setText("京A88888");
		((EditText) v.findViewById(R.id.frameTxt)).setText("LSVAM4187C2000001");
		((EditText) v.findViewById(R.id.workMilesTxt)).setText("23000");
		Calendar next = Calendar.getInstance();
		// Two months ahead on day 1 is always in the future.
		next.add(Calendar.MONTH, 2);
		// A refused date leaves the field empty.
		assertEquals("", chooseDate(v, next.get(Calendar.YEAR), next.get(Calendar.MONTH), 1));
		assertEquals("你确定是在未来买的车？", ShadowToast.getTextOfLatestToast());
		// Months are 0-based: 4 is May, shown unpadded as 5.
		assertEquals("2014-5-20", chooseDate(v, 2014, 4, 20));

		v.findViewById(R.id.right_btn).performClick();
		waitFor(info::isFinishing);
		// 334 is the code a successful save finishes with.
		assertEquals(334, shadowOf(info).getResultCode());
		returnResult(garage, info);
		waitFor(() -> "京A88888".equals(text(row(garage, 0), R.id.car_plate)));

		// The recreated screen reads the saved details back from the server.
		View again = recreate(CompleteCarInfoActivity.class, info.getIntent()) // as after a rotation
				.getWindow().getDecorView();
		waitFor(() -> "京A88888".equals(text(again, R.id.carNumTxt)));
		assertEquals("LSVAM4187C2000001", text(again, R.id.frameTxt));
		assertEquals("2014-5-20", text(again, R.id.buyTimeTxt));
		assertEquals("23000", text(again, R.id.workMilesTxt));
	}

	/** Job #48 for a car deleted elsewhere: a failed save or load is told, 完成 waits for the details, a new series shows. */
	@Test
	public void detailsOfACarGoneFromTheServerAreNotSaved() throws Exception {
		addCar("3", "32", "302");
		CompleteCarInfoActivity info = details(garage(1));
		manager.deleteMyCar(uid, manager.getCarList(uid).get(0).getId());
		info.findViewById(R.id.right_btn).performClick();
		waitForToast("车辆不存在");
		// A failed save keeps the screen open.
		assertFalse(info.isFinishing());

		ShadowToast.reset();
		CompleteCarInfoActivity again = open(CompleteCarInfoActivity.class, info.getIntent());
		waitForToast("车辆不存在");
		// When the details fail to load, 完成 stays disabled.
		assertFalse(again.findViewById(R.id.right_btn).isEnabled());
		again.findViewById(R.id.car_rechose_series).performClick();
		AddCarActivity addCar = started(again, AddCarActivity.class);
		pick(addCar, "宝马");
		pick(addCar, "宝马3系");
		pick(addCar, "2015款 320Li 时尚型");
		returnResult(again, addCar);
		// A newly picked series still shows even though the car is gone.
		assertEquals("宝马3系", text(again, R.id.carSeriesTxt));
	}

	private static String chooseDate(View screen, int year, int month, int day) {
		screen.findViewById(R.id.car_buyTime_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择购车日期", shadowOf(dialog).getTitle().toString());
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(year, month, day);
		clickOk(dialog);
		return text(screen, R.id.buyTimeTxt);
	}
}
