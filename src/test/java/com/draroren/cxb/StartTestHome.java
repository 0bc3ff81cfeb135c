/*
 * Exercises MainActivity's home tab and what it launches, under Robolectric, with the backend that
 * setUp starts before every test. Screens come from home() or an ActivityController. What a click
 * started is read from the shadow's queue of started intents, and each read pops the intent the
 * click before it produced. Helpers fix the device's location and geocoder reply for the city
 * picker, and broadcast an opened push notification for the push test. Prefs written through logIn
 * or prefs() drive the login-dependent branches, which a pause and resume or a fresh activity
 * picks up.
 */
package com.draroren.cxb;

import static com.draroren.cxb.StartTestKit.home;
import static com.draroren.cxb.StartTestKit.logIn;
import static com.draroren.cxb.TestKit.app;
import static com.draroren.cxb.TestKit.follow;
import static com.draroren.cxb.TestKit.idle;
import static com.draroren.cxb.TestKit.open;
import static com.draroren.cxb.TestKit.prefs;
import static com.draroren.cxb.TestKit.recreate;
import static com.draroren.cxb.TestKit.text;
import static com.draroren.cxb.TestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.widget.ListView;

import com.baidu.mapapi.search.geocode.GeoCoder;
import com.draroren.cxb.core.db.AreaDbHelper;
import com.draroren.cxb.core.entity.CityEntity;
import com.draroren.cxb.core.entity.ViewFlowEntity;
import com.draroren.cxb.ui.view.AutoActivity;
import com.draroren.cxb.ui.view.CityListActivity;
import com.draroren.cxb.ui.view.DriverListActivity;
import com.draroren.cxb.ui.view.FaultLightActivity;
import com.draroren.cxb.ui.view.LoginActivity;
import com.draroren.cxb.ui.view.MainActivity;
import com.draroren.cxb.ui.view.MyGarageListActivity;
import com.draroren.cxb.ui.view.MyPartakeActivityDetailActivity;
import com.draroren.cxb.ui.view.MyPublishActivityDetailActivity;
import com.draroren.cxb.ui.view.OneCouponsListActvity;
import com.draroren.cxb.ui.view.OneKeyEmergencyActivity;
import com.draroren.cxb.ui.view.TrafficActivity;
import com.draroren.cxb.ui.view.WashCouponsListActvity;
import com.draroren.cxb.ui.view.web.WebActivity;
import com.draroren.cxb.ui.widget.ViewFlow;
import com.draroren.cxb.ui.widget.adapter.ViewFlowAdapter;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The home screen (tab 车小白): back twice, banners #3, city #4, the default car, the entries, #23, and push #2. */
@RunWith(RobolectricTestRunner.class)
public class StartTestHome {

	/**
	 * Starts the backend before each test; the city test takes it offline and calls backend()
	 * again to bring it back.
	 */
	@Before
	public void setUp() {
		StartTestKit.backend();
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		MainActivity home = home();
		// The first back press only warns with a toast and keeps the activity; a second press
		// straight after finishes it.
		home.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	/** Job #3: the server's banners turn in the carousel; a tap opens the banner's page as news or as an event; none, no page; after a rotation again. */
	@Test
	public void bannerTapOpensItsPage() {
		MainActivity home = home();
		ViewFlow flow = (ViewFlow) home.findViewById(R.id.viewflow);
		// Banners load from the backend; waiting for a selected view ensures the carousel has
		// bound its first page.
		waitFor(() -> flow.getAdapter() != null && flow.getSelectedView() != null);
		assertEquals("新用户首单洗车1元", text(flow.getSelectedView(), R.id.view_flow_txt));
		// The first banner is an event, so its tap starts a screen with the title extra 活动详情 and
		// flag active.
		flow.getSelectedView().performClick();
		Intent event = shadowOf(home).getNextStartedActivity();
		assertEquals("活动详情", event.getStringExtra("title"));
		assertEquals("active", event.getStringExtra("flag"));

		// The next position holds a news banner. Its tap opens WebActivity with flag information
		// and the banner's detail URL.
		flow.setSelection(flow.getSelectedItemPosition() + 1);
		assertEquals("夏季汽车保养小贴士", text(flow.getSelectedView(), R.id.view_flow_txt));
		flow.getSelectedView().performClick();
		WebActivity page = follow(home, WebActivity.class);
		assertEquals("information", page.getIntent().getStringExtra("flag"));
		assertTrue(page.getIntent().getStringExtra("url").endsWith("/Adv/detail/id/2"));
		assertEquals("资讯详情", text(page, R.id.title_txt));

		ViewFlowAdapter none = new ViewFlowAdapter(home); // the server has no banners: a tap does nothing
		none.setList(new ArrayList<ViewFlowEntity>());
		// Clicking the view an empty adapter returns must complete without throwing.
		none.getView(0, null, flow).performClick();

		// A recreated MainActivity loads the banners again and shows the first one.
		ViewFlow again = (ViewFlow) recreate(MainActivity.class, new Intent(app(), MainActivity.class)).findViewById(R.id.viewflow);
		waitFor(() -> again.getAdapter() != null && again.getSelectedView() != null);
		assertEquals("新用户首单洗车1元", text(again.getSelectedView(), R.id.view_flow_txt));
	}

	/**
	 * Sets the GPS last known location and the geocoder's reply so the city list's located row
	 * shows city. The coordinates are the same in every call; only the locality differs.
	 */
	private static void locatedIn(String city) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		shadowOf(GeoCoder.androidGeocoder()).setFromLocation(Arrays.asList(address));
	}

	private static CityEntity row(ListView list, int i) {
		// Position 0 is the located-city header, recognised by its first-letter field.
		return (CityEntity) list.getAdapter().getItem(i);
	}

	/** Job #4: the located city first, then A-Z sections; the choice goes to the title, the prefs and the areas. */
	@Test
	public void pickedCityShowsInTitleAndAreasReload() throws Exception {
		// Reads the area tables directly to see when the home screen's area request has filled
		// them.
		AreaDbHelper areas = new AreaDbHelper(app());
		MainActivity home = home();
		waitFor(() -> areas.getAreaList().size() == 3);
		TestKit.offline(); // a failed area request keeps the stored areas
		home();
		// SERIAL_EXECUTOR runs tasks one at a time in submission order, so the latch counts down
		// only after the offline home screen's earlier AsyncTasks have finished.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown); // after the home screen's tasks
		assertTrue(done.await(15, TimeUnit.SECONDS));
		// idle then runs their results on the main looper before the table is counted.
		idle();
		assertEquals(3, areas.getAreaList().size());
		StartTestKit.backend();
		// Emptying the area tables lets the final wait show that picking a city reloads them.
		areas.deleteAreaData();
		areas.deleteDistrictData();
		// With no city chosen yet, the title shows the placeholder 城市.
		assertEquals("城市", text(home, R.id.city_name));

		locatedIn("深圳市");
		home.findViewById(R.id.city_name).performClick();
		// peek leaves the request queued, so the same intent opens the list twice and is still
		// there to be taken when the result is delivered.
		ShadowActivity.IntentForResult request = shadowOf(home).peekNextStartedActivityForResult();
		CityListActivity cities = open(CityListActivity.class, request.intent);
		ListView list = (ListView) cities.findViewById(R.id.city_list);
		// Eight rows: the located header and city, then three letter headers, each followed by one
		// city.
		waitFor(() -> list.getCount() == 8 && "深圳市".equals(row(list, 1).getCityName()));
		assertEquals("当前定位城市", row(list, 0).getCityFirstLetter());
		assertEquals(Arrays.asList("B", "北京市", "G", "广州市", "S", "上海市"), Arrays.asList(row(list, 2).getCityFirstLetter(),
				row(list, 3).getCityName(), row(list, 4).getCityFirstLetter(), row(list, 5).getCityName(),
				row(list, 6).getCityFirstLetter(), row(list, 7).getCityName()));
		// The located city is not served yet, so tapping it shows a toast and keeps the list open.
		list.performItemClick(null, 1, 1);
		assertEquals("当前城市未开通，敬请期待", ShadowToast.getTextOfLatestToast());
		assertFalse(cities.isFinishing());

		locatedIn("北京市");
		cities = open(CityListActivity.class, request.intent);
		ListView list2 = (ListView) cities.findViewById(R.id.city_list);
		waitFor(() -> list2.getCount() == 8 && "北京市".equals(row(list2, 1).getCityName()));
		// This city is served, so tapping it finishes the list with a result.
		list2.performItemClick(null, 1, 1);
		assertTrue(cities.isFinishing());
		// Robolectric does not route the result by itself; receiveResult hands the list's code and
		// intent to the home screen's pending request.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
				shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		idle();
		assertEquals("北京市", text(home, R.id.city_name));
		// The choice is kept both in GlobalConstants.CITY_ID and in the city_info prefs, as id 1.
		assertEquals("1", GlobalConstants.CITY_ID);
		assertEquals("1", app().getSharedPreferences("city_info", Context.MODE_PRIVATE).getString("city_id", ""));
		// The emptied area tables fill again after the choice.
		waitFor(() -> areas.getAreaList().size() == 3);
	}

	/** The header's car: not logged in, the plate, else the series, else the brand, else no car. */
	@Test
	public void headerShowsTheDefaultCar() {
		// The controller is kept so pause and resume can make the same activity read the prefs
		// again.
		ActivityController<MainActivity> controller = ActivityController.of(new MainActivity()).setup();
		assertEquals("车主未登录", text(controller.get(), R.id.car_user_status));
		// Each case is plate, series, brand, then the expected text. The first non-empty of the
		// three is shown, and 暂无车辆 when all are empty.
		String[][] cases = { { "京N12345", "奥迪A4L", "奥迪", "京N12345" }, { "", "奥迪A4L", "奥迪", "奥迪A4L" },
				{ "", "", "奥迪", "奥迪" }, { "", "", "", "暂无车辆" } };
		logIn();
		for (String[] c : cases) {
			prefs().edit().putString("default_car_plate", c[0])
					.putString("default_car_series", c[1]).putString("default_car_brand", c[2]).commit();
			controller.pause().resume();
			assertEquals(c[3], text(controller.get(), R.id.car_user_status));
		}
	}

	/** Every entry opens its screen (#5, #7, #10, #11, #15-#19, #22, #44); 挪车 dials 114 (#23). */
	@Test
	public void entriesOpenTheirScreensAndMoveCarDials() {
		ActivityController<MainActivity> controller = ActivityController.of(new MainActivity()).setup();
		MainActivity home = controller.get();
		// Each entry id paired with the screen its click starts; logged out, the authentication
		// entry goes to LoginActivity.
		Object[][] entries = { { R.id.one_yuan_layout, OneCouponsListActvity.class }, { R.id.wash_car_layout, WashCouponsListActvity.class },
				{ R.id.maintenance_layout, AutoActivity.class }, { R.id.fix_layout, WebActivity.class },
				{ R.id.jianche_layout, WebActivity.class }, { R.id.driver_layout, DriverListActivity.class },
				{ R.id.illegal_query_layout, WebActivity.class }, { R.id.realtimetraffic_layout, TrafficActivity.class },
				{ R.id.onekey_emergency_layout, OneKeyEmergencyActivity.class }, { R.id.fault_lamp_query_layout, FaultLightActivity.class },
				{ R.id.user_authentication_layout, LoginActivity.class } };
		for (Object[] e : entries) {
			home.findViewById((Integer) e[0]).performClick();
			// getNextStartedActivity pops the intent, so each check sees only its own click.
			assertEquals(((Class<?>) e[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// The move-car entry places an ACTION_CALL to 114 instead of opening a screen.
		home.findViewById(R.id.move_car_layout).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:114", call.getDataString());

		logIn();
		// After logIn, a pause and resume makes the authentication entry open the garage instead.
		controller.pause().resume();
		home.findViewById(R.id.user_authentication_layout).performClick();
		assertEquals(MyGarageListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Broadcasts the notification-opened action with json as its extra, limited to the app's
	 * package, and idle delivers it. The started intent is read from the Application's shadow,
	 * since the receiver starts it outside any activity. The result is null when nothing was
	 * started.
	 */
	private static Intent push(String json) {
		app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app().getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, json));
		idle();
		return shadowOf((Application) app()).getNextStartedActivity();
	}

	/** Job #2: an opened notification starts the screen its type names, in a new task; without a type nothing opens. */
	@Test
	public void pushOpensTheScreenItsTypeNames() {
		Intent web = push("{\"type\":\"3\",\"url\":\"http://carservice.example/app/index.php?s=/Jmobile/InformationNews/detail/id/1\",\"title\":\"新闻\"}");
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
		assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The push's title extra becomes the web screen's title.
		assertEquals("新闻", text(open(WebActivity.class, web), R.id.title_txt));
		// Type 1 opens the published event's detail and passes the id along; type 2 opens the
		// joined event's detail.
		Intent published = push("{\"type\":\"1\",\"id\":\"2\"}");
		assertEquals(MyPublishActivityDetailActivity.class.getName(), published.getComponent().getClassName());
		assertEquals("2", published.getStringExtra("id"));
		assertEquals(MyPartakeActivityDetailActivity.class.getName(), push("{\"type\":\"2\",\"id\":\"1\"}").getComponent().getClassName());
		// Without a type, nothing starts.
		assertNull(push("{\"id\":\"1\"}"));
	}
}
