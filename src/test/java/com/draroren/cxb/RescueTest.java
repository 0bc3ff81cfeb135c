/*
 * Covers the insurer, fault light, traffic map, driver and message screens, with the backend
 * started before each test. The static helpers are shared with RescueTestEmergency: texts reads
 * one TextView from every data row by building each row from the unwrapped adapter, and next takes
 * the latest Intent the activity started. Several tests recreate an activity to check that the
 * same content comes back after a configuration change.
 */
package com.draroren.cxb;

import static com.draroren.cxb.TestKit.idle;
import static com.draroren.cxb.TestKit.logInAs;
import static com.draroren.cxb.TestKit.open;
import static com.draroren.cxb.TestKit.recreate;
import static com.draroren.cxb.TestKit.text;
import static com.draroren.cxb.TestKit.waitFor;
import static com.draroren.cxb.TestKit.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.draroren.cxb.ui.view.DriverDetailActivity;
import com.draroren.cxb.ui.view.DriverListActivity;
import com.draroren.cxb.ui.view.FaultLightActivity;
import com.draroren.cxb.ui.view.MyMsgActivity;
import com.draroren.cxb.ui.view.OneKeyIndemnityActivity;
import com.draroren.cxb.ui.view.TrafficActivity;
import com.draroren.cxb.ui.view.web.WebInfoActivity;
import com.draroren.cxb.ui.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs #16, #18, #21, #22, #62: drivers, traffic, insurers, fault lights, my messages. */
@RunWith(RobolectricTestRunner.class)
public class RescueTest {

	private CXBApplication app;

	@Before
	public void setUp() {
		TestBackend.start();
		app = (CXBApplication) RuntimeEnvironment.getApplication();
	}

	/** The texts of a list's or grid's rows (their TextView with that id), without header and footer. */
	static List<String> texts(AdapterView<?> list, int id) {
		// A list with header or footer views hands out a HeaderViewListAdapter; reading through
		// the wrapped adapter leaves those views out, so index 0 is the first data row.
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built with a null convertView, so its texts come only from binding, not
			// from whatever is on screen.
			View row = adapter.getView(i, null, list);
			texts.add(text(row, id));
		}
		return texts;
	}

	static Intent next(Activity a) {
		// Each call takes the Intent off the shadow's queue, so every started activity is returned
		// only once.
		return shadowOf(a).getNextStartedActivity();
	}

	/** #21: the insurers are listed, the search action filters them, a call button dials that insurer. */
	@Test
	public void insurersAreFilteredBySearchAndDialled() {
		Activity a = open(OneKeyIndemnityActivity.class);
		ListView list = (ListView) a.findViewById(R.id.tel_list_view);
		waitFor(() -> list.getAdapter().getCount() == 3);
		EditText search = (EditText) a.findViewById(R.id.search_edit);
		search.setText("平安");
		// The filter runs on the search action; clearing the field below brings back all three
		// insurers without it.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(List.of("平安车险"), texts(list, R.id.insurance_company_text));
		assertEquals(List.of("95511"), texts(list, R.id.Telephone_text));

		// The call button sits inside the row, so a fresh row is built and its button is clicked.
		list.getAdapter().getView(0, null, list).findViewById(R.id.call_me).performClick();
		Intent call = next(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:95511", call.getDataString());

		search.setText("");
		assertEquals(3, list.getAdapter().getCount());
		search.setText("人保");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(List.of("中国人保财险"), texts(list, R.id.insurance_company_text));
	}

	private static AdapterView<?> faultGrid(FragmentActivity a, int page) {
		// A FragmentPagerAdapter tags each page fragment with "android:switcher:", the pager id
		// and the page index, and that tag is used here to reach the page's grid.
		return (AdapterView<?>) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + page).getView()
				.findViewById(R.id.grid_faultlight);
	}

	/** #22: a tab per kind of light from faultlight.db, a grid of its lights, a light opens its page; after a rotation too. */
	@Test
	public void faultLightsAreListedByKindAndOpenTheirPage() {
		FaultLightActivity a = open(FaultLightActivity.class);
		idle();
		RadioGroup tabs = (RadioGroup) a.findViewById(R.id.mRadioGroup_content);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++)
			names.add(((RadioButton) tabs.getChildAt(i)).getText().toString());
		assertEquals(List.of("红色警示灯", "黄色故障灯", "指示灯"), names);
		AdapterView<?> red = faultGrid(a, 0);
		assertEquals(List.of("机油压力警示灯", "水温警示灯", "制动系统警示灯", "充电系统警示灯"), texts(red, R.id.ItemText));

		// The grid has no header, so position 1 is the second light, and its detail id appears in
		// the URL.
		red.performItemClick(null, 1, 1);
		Intent page = next(a);
		assertEquals(WebInfoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://carservice.example/4sappv3/index.php?s=/Jmobile/TroubleLight/detail/id/102/token/",
				page.getStringExtra("url"));
		assertEquals("水温警示灯", page.getStringExtra("title"));
		assertEquals("share", page.getStringExtra("flag"));

		// Tapping the third tab switches the pager to page 2.
		tabs.getChildAt(2).performClick();
		idle();
		assertTrue(((RadioButton) tabs.getChildAt(2)).isChecked());
		assertEquals("远光灯指示灯", texts(faultGrid(a, 2), R.id.ItemText).get(0));

		FaultLightActivity turned = recreate(FaultLightActivity.class, a.getIntent());
		idle();
		// After recreation, page 0 shows the first kind's lights again.
		assertEquals("机油压力警示灯", texts(faultGrid(turned, 0), R.id.ItemText).get(0));
	}

	/** #18: the map shows my location, centred on it, with the traffic layer on. */
	@Test
	public void trafficMapIsCentredOnMyLocation() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.98);
		here.setLongitude(116.31);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Activity a = open(TrafficActivity.class);
		BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
		// The map's location data is set only once a location result has been handled, so waiting
		// for it means the fix has been applied.
		waitFor(() -> map.getLocationData() != null);
		assertTrue(map.isTrafficEnabled());
		assertTrue(map.isMyLocationEnabled());
		// The map target matches the fix, which shows that the map was centred on it.
		assertEquals(39.98, map.getTarget().latitude, 1e-9);
		assertEquals(116.31, map.getTarget().longitude, 1e-9);
		assertEquals(116.31, map.getLocationData().longitude, 1e-9);
	}

	/** #16: the driver list shows the rows its fragment gives; a row opens the (empty) detail. */
	@Test
	public void driverRowOpensDetail() {
		Activity a = open(DriverListActivity.class);
		ListView list = (ListView) a.findViewById(R.id.driver_list_view);
		// header + four placeholder drivers + footer
		assertEquals(6, list.getAdapter().getCount());
		// Position 1 is the first driver after the header, and 0 is passed as its row id.
		list.performItemClick(null, 1, 0);
		Intent detail = next(a);
		assertEquals(DriverDetailActivity.class.getName(), detail.getComponent().getClassName());

		Activity d = open(DriverDetailActivity.class, detail);
		assertEquals("司机详情", text(d, R.id.title_txt));
		// The detail screen's list has no rows.
		assertEquals(0, ((ListView) d.findViewById(R.id.driver_listview)).getAdapter().getCount());
	}

	/** #62: my messages, newest first, ten a page; the footer loads the rest, a failed try aside; a refresh starts again; a rotation too. */
	@Test
	public void messagesArePaged() {
		logInAs("1", "test");
		Activity a = open(MyMsgActivity.class);
		ListView list = (ListView) a.findViewById(R.id.msg_list);
		// Ten messages make one full first page.
		waitFor(() -> texts(list, R.id.msg_content).size() == 10);
		assertEquals("李娜报名了您发布的活动「周末怀柔自驾游」。", texts(list, R.id.msg_content).get(0));
		assertEquals("2015-06-03 09:30:00", texts(list, R.id.msg_date).get(0));
		View more = a.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());

		TestKit.offline(); // this try fails; the next one gets the same page
		more.performClick();
		waitForToast("网络异常，请检查网络连接！");
		// The backend is restarted before the retry; 12 rows afterwards, which is 10 plus the 2 on
		// the last page, show that the failed try did not move on to another page.
		TestBackend.start();
		more.performClick();
		waitFor(() -> texts(list, R.id.msg_content).size() == 12);
		assertEquals("欢迎使用车小白，完善资料即可领取洗车券。", texts(list, R.id.msg_content).get(11));
		// Once the last page is loaded, the footer no longer shows.
		assertFalse(more.getVisibility() == View.VISIBLE);

		((XListView.IXListViewListener) ((FragmentActivity) a)
				.getSupportFragmentManager().findFragmentById(R.id.content)).onRefresh();
		// Calling the content fragment's refresh callback directly runs the refresh path, which
		// replaces the 12 rows with the first page's ten.
		waitFor(() -> texts(list, R.id.msg_content).size() == 10);

		ListView turned = (ListView) recreate(MyMsgActivity.class, a.getIntent()).findViewById(R.id.msg_list);
		waitFor(() -> texts(turned, R.id.msg_content).size() == 10);
	}
}
