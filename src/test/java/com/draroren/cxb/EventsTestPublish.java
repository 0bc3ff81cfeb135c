/*
 * These Robolectric tests drive the event publish form through its pickers, map, album and camera
 * screens, then check the toasts, views and results. Every test runs setUp first, and most open
 * the form through openForm. fill and pick set the form's fields through its picker dialogs. Each
 * child screen is run by the test itself from the Intent the form requested, and its result is
 * handed back with receiveResult. Gallery's static path list is shared state;
 * attachPhotosFromAlbumAndCamera sets it before registering the provider.
 */
package com.draroren.cxb;

import static com.draroren.cxb.EventsTestKit.page;
import static com.draroren.cxb.EventsTestKit.photo;
import static com.draroren.cxb.EventsTestKit.requested;
import static com.draroren.cxb.EventsTestKit.rows;
import static com.draroren.cxb.EventsTestKit.settle;
import static com.draroren.cxb.TestKit.clickOk;
import static com.draroren.cxb.TestKit.dialog;
import static com.draroren.cxb.TestKit.logIn;
import static com.draroren.cxb.TestKit.open;
import static com.draroren.cxb.TestKit.recreate;
import static com.draroren.cxb.TestKit.text;
import static com.draroren.cxb.TestKit.waitFor;
import static com.draroren.cxb.TestKit.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.draroren.cxb.ui.view.ActiveFabuActivity;
import com.draroren.cxb.ui.view.AlbumActivity;
import com.draroren.cxb.ui.view.MapGetAddActivity;
import com.draroren.cxb.ui.view.MineActiveActivity;
import com.draroren.cxb.ui.view.TakePhotoActivity;
import com.draroren.cxb.ui.widget.WheelView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Publishing an event (#33) with photos (#34) and a place marked on the map (#35), and the form's rules. */
@RunWith(RobolectricTestRunner.class)
public class EventsTestPublish {

	@Before
	public void setUp() {
		// This runs before every test, so each one starts with the backend up and a user logged
		// in.
		TestBackend.start();
		logIn();
	}

	/** The publish screen, started directly (its caller, the events tab, is another area's); event types loaded. */
	private static ActiveFabuActivity openForm() {
		ActiveFabuActivity form = open(ActiveFabuActivity.class);
		// settle lets the event types load before a picker opens; fill picks type item 1 from that
		// list.
		settle();
		return form;
	}

	/** Taps a form row, turns the picker's wheels to the items (in the order given) and confirms. */
	private static void pick(Activity form, int row, int... wheelAndItem) {
		form.findViewById(row).performClick();
		AlertDialog picker = dialog();
		// The varargs come in pairs, a wheel id then an item index. For example, (yearwheel, 1,
		// hourwheel, 9) turns the year wheel to item 1 and then the hour wheel to 9. An odd count
		// fails at wheelAndItem[k + 1].
		for (int k = 0; k < wheelAndItem.length; k += 2)
			((WheelView) picker.findViewById(wheelAndItem[k])).setCurrentItem(wheelAndItem[k + 1]);
		clickOk(picker);
	}

	/** Fills everything but title, photos and place: next year's dates, 3 to 20 people. */
	private static void fill(Activity form) {
		pick(form, R.id.bt_hdlx, R.id.type_list_active, 1);
		pick(form, R.id.bt_bmjzsj, R.id.yearwheel, 1);
		// The start time becomes 09:30 of the year at item 1, as publishEventThenSeeItAmongMine
		// asserts.
		pick(form, R.id.bt_hdkssj, R.id.yearwheel, 1, R.id.hourwheel, 9, R.id.minutewheel, 30);
		pick(form, R.id.bt_hdjssj, R.id.yearwheel, 1, R.id.hourwheel, 18);
		// Item 19 shows as an upper limit of 20 (index plus one, per the asserts), and item 2
		// below shows as a lower limit of 3.
		pick(form, R.id.bt_rssx, R.id.number_value, 19);
		pick(form, R.id.bt_rsxs, R.id.number_value, 2);
		((EditText) form.findViewById(R.id.ed_content)).setText("湖边骑行二十公里");
	}

	/** Opens the map from the form, long-presses a point and confirms; the address comes from the geocoder. */
	private static MapGetAddActivity markOnMap(Activity form) {
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "北京市怀柔区雁栖湖");
		// The geocoder is seeded before the click, so the reverse lookup after the long press
		// returns this address.
		shadowOf(GeoCoder.androidGeocoder()).setFromLocation(Arrays.asList(address));
		form.findViewById(R.id.bt_bjdd).performClick();
		Intent toMap = requested(form);
		MapGetAddActivity map = open(MapGetAddActivity.class, toMap);
		map.findViewById(R.id.right_btn).performClick();
		// Confirming before any point is marked is refused with a toast and does not finish the
		// screen.
		assertEquals("请先长按标记地点", ShadowToast.getTextOfLatestToast());
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		baiduMap.performLongClick(new LatLng(40.398, 116.672));
		// The address fills in asynchronously, so this polls until the text appears.
		waitFor(() -> text(map, R.id.add).length() > 0);
		assertEquals(1, baiduMap.getOverlays().size());
		map.findViewById(R.id.right_btn).performClick();
		// The test ran the map screen itself, so the map's result is delivered to the form by
		// hand.
		shadowOf(form).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		return map;
	}

	@Test
	public void markPlaceOnMap() {
		ActiveFabuActivity form = openForm();
		MapGetAddActivity map = markOnMap(form);
		// Result code 1 carries the long-pressed point as strings, 40.398 and 116.672.
		assertEquals(1, shadowOf(map).getResultCode());
		Intent place = shadowOf(map).getResultIntent();
		assertEquals("40.398", place.getStringExtra("lat"));
		assertEquals("116.672", place.getStringExtra("lng"));
		assertTrue(map.isFinishing());
		assertEquals("北京市怀柔区雁栖湖", text(form, R.id.tv_bjdd));
	}

	@Test
	public void publishEventThenSeeItAmongMine() throws Exception {
		ActiveFabuActivity form = openForm();
		((EditText) form.findViewById(R.id.ed_title)).setText("雁栖湖骑行");
		fill(form);
		assertEquals("车友聚会", text(form, R.id.tv_hdlx));
		assertTrue(text(form, R.id.tv_hdkssj).endsWith(" 09:30"));
		assertEquals("20", text(form, R.id.tv_rssx));
		assertEquals("3", text(form, R.id.tv_rsxs));
		markOnMap(form);
		form.findViewById(R.id.add_picture).performClick();
		// Item 0 of the add-picture menu is the album; item 1 is the camera, as in
		// attachPhotosFromAlbumAndCamera.
		shadowOf(dialog()).clickOnItem(0);
		Intent toAlbum = requested(form);
		shadowOf(form).receiveResult(toAlbum, 2,
				new Intent().putStringArrayListExtra("dataList", new ArrayList<String>(Arrays.asList(photo("ride.png")))));
		assertEquals(1, ((ViewGroup) form.findViewById(R.id.imagesLinearLayout)).getChildCount());

		form.findViewById(R.id.fabu_btn).performClick();
		// The publish request completes asynchronously, so the form is only checked as finishing
		// after the success toast.
		settle();
		waitForToast("发布成功，请等待审核");
		assertTrue(form.isFinishing());

		MineActiveActivity mine = open(MineActiveActivity.class);
		ListView published = page(mine, R.id.mViewPager, 0, R.id.list_active);
		waitFor(() -> rows(published, R.id.title).contains("雁栖湖骑行"));
		// The status is read from the row whose title matches, so other events in the list do not
		// matter.
		assertEquals("待审核", rows(published, R.id.activity_status).get(rows(published, R.id.title).indexOf("雁栖湖骑行")));
	}

	/** The device's gallery as MediaStore answers it: the image files' paths. */
	public static class Gallery extends ContentProvider {
		/**
		 * This list is static because Robolectric builds the provider instance. Tests assign it
		 * before calling buildContentProvider.
		 */
		static List<String> paths = new ArrayList<String>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only the _data column is served. The projection, selection and sort arguments are
			// ignored, so every query returns all paths in list order.
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			for (String p : paths)
				c.addRow(new Object[] { p });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void attachPhotosFromAlbumAndCamera() throws Exception {
		Gallery.paths = new ArrayList<String>();
		for (int i = 0; i < 5; i++)
			Gallery.paths.add(photo("g" + i + ".png"));
		// The provider is registered under the media authority, so the album's MediaStore query
		// reaches it.
		Robolectric.buildContentProvider(Gallery.class).create("media");
		ActiveFabuActivity form = openForm();
		form.findViewById(R.id.add_picture).performClick();
		shadowOf(dialog()).clickOnItem(0);
		Intent toAlbum = requested(form);
		AlbumActivity album = open(AlbumActivity.class, toAlbum);
		settle();
		GridView grid = album.findViewById(R.id.myGrid);
		assertEquals(5, grid.getAdapter().getCount());
		AlbumActivity again = recreate(AlbumActivity.class, toAlbum); // rotated: the gallery loads again
		settle();
		assertEquals(5, ((GridView) again.findViewById(R.id.myGrid)).getAdapter().getCount());
		// Ticking all five rows goes past the limit. The fifth is refused with a toast, and the
		// count stays at 4.
		for (int i = 0; i < 5; i++)
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.toggle_button).performClick();
		assertEquals("只能选择4张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("已经添加了4张照片", text(album, R.id.picture_num));
		album.findViewById(R.id.send).performClick();
		assertEquals(2, shadowOf(album).getResultCode());
		shadowOf(form).receiveResult(toAlbum, 2, shadowOf(album).getResultIntent());
		assertEquals(4, ((ViewGroup) form.findViewById(R.id.imagesLinearLayout)).getChildCount());

		// a chosen photo deleted since: the album still lists the gallery
		String gone = photo("gone.png");
		assertTrue(new File(gone).delete());
		// The form passes an already chosen path that no longer exists. The grid still shows the
		// gallery's five photos.
		again = open(AlbumActivity.class, toAlbum.putStringArrayListExtra("dataList", new ArrayList<String>(Arrays.asList(gone))));
		settle();
		assertEquals(5, ((GridView) again.findViewById(R.id.myGrid)).getAdapter().getCount());

		// the camera refuses a fifth photo
		form.findViewById(R.id.add_picture).performClick();
		shadowOf(dialog()).clickOnItem(1);
		Intent toCamera = requested(form);
		// The camera receives the four photos already attached, in gallery order, and uses them to
		// refuse a fifth.
		assertEquals(Gallery.paths.subList(0, 4), toCamera.getStringArrayListExtra("dataList"));
		TakePhotoActivity camera = open(TakePhotoActivity.class, toCamera);
		camera.findViewById(R.id.take_photo).performClick();
		assertEquals("最多只能上传4张照片", ShadowToast.getTextOfLatestToast());
		// The toast is cleared so the assert after the rotation can only pass on a new toast.
		ShadowToast.reset();
		recreate(TakePhotoActivity.class, toCamera).findViewById(R.id.take_photo).performClick(); // rotated
		assertEquals("最多只能上传4张照片", ShadowToast.getTextOfLatestToast());

		// with room left, a shot is saved and returned
		toCamera.putStringArrayListExtra("dataList", new ArrayList<String>());
		camera = open(TakePhotoActivity.class, toCamera);
		SurfaceView surface = camera.findViewById(R.id.surfaceView);
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The fake surface does not call its callbacks, so they are invoked here to let the camera
		// preview start.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(holder);
		// storage that can't be written: the save fails, keeps no path, and the shutter works again
		File folder = new File(Environment.getExternalStorageDirectory(), "4sapp");
		// A plain file takes the folder's name, so the photo directory cannot be created and the
		// save fails.
		assertTrue(folder.createNewFile());
		camera.findViewById(R.id.take_photo).performClick();
		waitForToast("照片保存失败");
		// After a failed save, the shutter must be enabled again for another try.
		assertTrue(camera.findViewById(R.id.take_photo).isEnabled());
		// Removing the blocking file lets the next shot save.
		assertTrue(folder.delete());
		camera.findViewById(R.id.take_photo).performClick();
		waitForToast("保存成功");
		camera.findViewById(R.id.ok).performClick();
		List<String> shot = shadowOf(camera).getResultIntent().getStringArrayListExtra("dataList");
		assertEquals(1, shot.size());
		assertTrue(new File(shot.get(0)).length() > 0);
	}

	@Test
	public void formRefusesMissingOrInconsistentInput() {
		ActiveFabuActivity form = openForm();
		form.findViewById(R.id.fabu_btn).performClick();
		assertEquals("请输入活动标题", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.ed_title)).setText("周末聚会");
		fill(form);
		// End year item 0 falls before the start's year item 1, so the end is earlier than the
		// start.
		pick(form, R.id.bt_hdjssj, R.id.yearwheel, 0);
		form.findViewById(R.id.fabu_btn).performClick();
		assertEquals("活动结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
		pick(form, R.id.bt_hdjssj, R.id.yearwheel, 1, R.id.hourwheel, 18);
		// Deadline year item 2 falls after the start's year, which breaks the rule that the
		// deadline is not later than the start.
		pick(form, R.id.bt_bmjzsj, R.id.yearwheel, 2);
		form.findViewById(R.id.fabu_btn).performClick();
		assertEquals("报名截止时间不能晚于活动开始时间", ShadowToast.getTextOfLatestToast());
		pick(form, R.id.bt_bmjzsj, R.id.yearwheel, 0);
		// Item 29 makes the lower limit 30, above the upper limit of 20.
		pick(form, R.id.bt_rsxs, R.id.number_value, 29);
		form.findViewById(R.id.fabu_btn).performClick();
		assertEquals("人数下限不能大于人数上限", ShadowToast.getTextOfLatestToast());
		pick(form, R.id.bt_rsxs, R.id.number_value, 2);
		form.findViewById(R.id.fabu_btn).performClick();
		// With every other field valid, the missing place is the last check to fail.
		assertEquals("请标记活动地点", ShadowToast.getTextOfLatestToast());
	}
}
