package com.draroren.cxb;

import static com.draroren.cxb.TestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.draroren.cxb.ui.view.BaseFragment;
import com.draroren.cxb.ui.view.DownLoadActivity;
import com.draroren.cxb.ui.view.MainActivity;
import com.draroren.cxb.ui.view.PositionMapviewActivity;
import com.draroren.cxb.ui.view.UpdateService;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Jobs #1 (update check) and #32 (a place on a map), and the version comparison. */
@RunWith(RobolectricTestRunner.class)
public class BaseTest {

	private StubServer server;
	private Application app;

	@Before
	public void setUp() {
		server = TestBackend.start();
		app = RuntimeEnvironment.getApplication();
	}

	private String storedServerVersion() {
		return app.getSharedPreferences("version_info", Context.MODE_PRIVATE).getString("serverVersion", null);
	}

	/** The "发现新版本" dialogs shown so far. */
	private long updateDialogs() {
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && app.getString(
				R.string.update_hint).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count();
	}

	/** Job #1 as a launch runs it (CxbFragment, once per process): one dialog, then the download. */
	@Test
	public void updateCheckOffersMandatoryUpdateAndDownloadsIt() {
		// The check runs once per process, so the flag is set again to make this launch check.
		GlobalConstants.unchecked = true;
		// A mandatory update: the dialog cannot be cancelled, and its negative button exits.
		server.setVersion("1.2.0", true);
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waits for the exit button, which marks the mandatory dialog rather than any earlier one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && app.getString(R.string.exit_updata)
				.equals(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText()));
		assertEquals(1, updateDialogs());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.update_hint), shadowOf(dialog).getTitle().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		// The server's version is stored as soon as the check returns.
		assertEquals("1.2.0", storedServerVersion());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted work that starts the service and the download screen.
		shadowOf(Looper.getMainLooper()).idle();

		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(DownLoadActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent()
				.getClassName());

		// Robolectric does not run started services itself, so the service is built and started by
		// hand.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		// A one-element array lets the lambda hand the intent back out.
		waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(new File(install[0].getData().getPath()).length() > 0);

		// a second create of CxbFragment in the same process: no check
		View decor = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
		waitFor(() -> StartTestKit.shown(decor).contains("夏季汽车保养小贴士") // the banners load after any check
				|| StartTestKit.shown(decor).contains("新用户首单洗车1元"));
		// Still one: the second launch did not check again.
		assertEquals(1, updateDialogs());
	}

	/** BaseFragment's comparison (the settings path): newer, equal, older, longer, shorter, bad text. */
	@Test
	public void versionComparisonDecidesBetweenDialogAndToast() {
		PositionMapviewActivity activity = Robolectric.buildActivity(PositionMapviewActivity.class,
				new Intent(app, PositionMapviewActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		BaseFragment fragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);

		String[][] cases = { // server version, expected: dialog or toast text (local is 1.0.0)
				{ "1.0.1", "dialog" }, { "1.0.0", "已是最新版" }, { "0.9.9", "已是最新版" },
				{ "1.0.0.1", "dialog" }, { "1.0", "已是最新版" }, { "1.1", "dialog" }, { "0.9.9.9", "已是最新版" },
				{ "1.x", app.getString(R.string.check_version_error) } };
		for (String[] c : cases) {
			// Both are reset each round, so an earlier case's dialog or toast cannot end the wait.
			ShadowAlertDialog.reset();
			ShadowToast.reset();
			server.setVersion(c[0], false);
			fragment.checkVersion("setting", activity);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.getTextOfLatestToast() != null);
			if ("dialog".equals(c[1])) {
				assertNull(c[0], ShadowToast.getTextOfLatestToast());
				assertEquals(c[0], app.getString(R.string.remind_me_latter),
						ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText());
			} else {
				assertNull(c[0], ShadowAlertDialog.getLatestAlertDialog());
				assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
			}
			// The server version is stored whatever the outcome, including the error case.
			assertEquals(c[0], storedServerVersion());
		}
	}

	/** Job #32: the map opened as BaseFragment.toPosition opens it. */
	@Test
	public void mapShowsPlaceAndMyLocationAndNavigates() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.91);
		here.setLongitude(116.39);
		// This last known location becomes the navigation origin, 39.91,116.39.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "北京市东城区王府井大街1号");
		address.setLocality("北京市");
		shadowOf(GeoCoder.androidGeocoder()).setFromLocation(Arrays.asList(address));
		PackageInfo baiduMap = new PackageInfo();
		baiduMap.packageName = "com.baidu.BaiduMap";
		baiduMap.applicationInfo = new ApplicationInfo();
		baiduMap.applicationInfo.packageName = baiduMap.packageName;
		baiduMap.applicationInfo.nonLocalizedLabel = "百度地图";
		// With one map app installed, the chooser lists exactly one entry.
		shadowOf(app.getPackageManager()).installPackage(baiduMap);

		Intent intent = new Intent(app, PositionMapviewActivity.class);
		intent.putExtra("position_name", "王府井4S店");
		intent.putExtra("lat", 39.915);
		intent.putExtra("lng", 116.404);
		PositionMapviewActivity activity = Robolectric.buildActivity(PositionMapviewActivity.class, intent).setup()
				.get();
		BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
		// The map is ready once it has moved to the target place.
		waitFor(() -> map.getTarget().latitude == 39.915);

		assertEquals("地图导航", ((TextView) activity.findViewById(R.id.title_txt)).getText().toString());
		assertEquals(39.91, map.getLocationData().latitude, 1e-9);
		// Only the place's marker is drawn; my location is location data, not an overlay.
		assertEquals(1, map.getOverlays().size());
		Marker marker = (Marker) map.getOverlays().get(0);
		assertEquals(116.404, marker.getPosition().longitude, 1e-9);

		map.performMarkerClick(marker);
		assertNotNull(map.getInfoWindow());
		assertEquals("王府井4S店",
				((TextView) map.getInfoWindow().getView().findViewById(R.id.content)).getText().toString());
		map.getInfoWindow().getView().findViewById(R.id.navigation).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择地图", shadowOf(dialog).getTitle().toString());
		assertEquals(1, dialog.getListView().getAdapter().getCount());
		dialog.getListView().performItemClick(null, 0, 0);

		Intent nav = shadowOf(app).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", nav.getPackage());
		String uri = nav.getDataString();
		// The origin comes from the last known location and the destination from the intent
		// extras.
		assertTrue(uri, uri.contains("origin=latlng:39.91,116.39"));
		assertTrue(uri, uri.contains("destination=latlng:39.915,116.404|name:王府井4S店"));

		// recreated, with no map app and no stock browser: the download link opens in a browser there is
		shadowOf(app.getPackageManager()).removePackage("com.baidu.BaiduMap");
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		// With this on, startActivity throws when nothing resolves, so the browser must be
		// registered for http.
		shadowOf(app).checkActivities(true);
		PositionMapviewActivity again = TestKit.recreate(PositionMapviewActivity.class, intent);
		BaiduMap againMap = ((MapView) again.findViewById(R.id.bmapView)).getMap();
		waitFor(() -> againMap.getTarget().latitude == 39.915);
		again.findViewById(R.id.right_btn).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With no map app, the dialog offers a download instead.
		assertEquals("您的的手机没有安装地图应用", shadowOf(dialog).getTitle().toString());
		dialog.getListView().performItemClick(null, 0, 0);
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith(".apk"));
	}
}
