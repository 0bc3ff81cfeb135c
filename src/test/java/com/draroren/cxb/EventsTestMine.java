/*
 * Tests the user's event screens under Robolectric against the stub server: the published and
 * joined lists, both detail screens, editing, the sign-up list and location sharing. Each test
 * creates its own events through EventsTestKit.publish. server.reviewActivity and server.join then
 * put those events in the state under test before the screens open. settle waits until the
 * screens' AsyncTask loads and their main-looper results are done, and the service layer is
 * queried to confirm what the server now holds.
 */
package com.draroren.cxb;

import static com.draroren.cxb.EventsTestKit.manager;
import static com.draroren.cxb.EventsTestKit.offline;
import static com.draroren.cxb.EventsTestKit.page;
import static com.draroren.cxb.EventsTestKit.partakeDetail;
import static com.draroren.cxb.EventsTestKit.publish;
import static com.draroren.cxb.EventsTestKit.publishDetail;
import static com.draroren.cxb.EventsTestKit.requested;
import static com.draroren.cxb.EventsTestKit.rows;
import static com.draroren.cxb.EventsTestKit.settle;
import static com.draroren.cxb.EventsTestKit.titles;
import static com.draroren.cxb.TestKit.clickOk;
import static com.draroren.cxb.TestKit.dialog;
import static com.draroren.cxb.TestKit.intent;
import static com.draroren.cxb.TestKit.logIn;
import static com.draroren.cxb.TestKit.open;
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
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.draroren.cxb.core.entity.UserEntity;
import com.draroren.cxb.ui.view.MineActiveActivity;
import com.draroren.cxb.ui.view.MyPartakeActivityDetailActivity;
import com.draroren.cxb.ui.view.MyPublishActivityDetailActivity;
import com.draroren.cxb.ui.view.ShareLocationActivity;
import com.draroren.cxb.ui.view.ShowPartakeInfoActivity;
import com.draroren.cxb.ui.view.UpdataMyPublishActivityDetailActivity;
import com.draroren.cxb.ui.view.web.WebActivity;
import com.draroren.cxb.ui.widget.XListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** My events (#56), the published (#57-#59) and joined (#60) event screens, sharing my location (#61). */
@RunWith(RobolectricTestRunner.class)
public class EventsTestMine {

	/**
	 * Lets tests approve or reject an event and sign a user up directly on the server.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = TestBackend.start();
		logIn();
	}

	/**
	 * Takes the next started intent, requires it to be a call, and returns the number without its
	 * "tel:" scheme.
	 */
	private static String calledNumber(Activity a) {
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getData().getSchemeSpecificPart();
	}

	@Test
	public void myEventsListPublishedAndJoined() throws Exception {
		// User 1's own event stays pending, while user 2's event is approved and joined by user 1.
		int mineId = publish("1", "我发起的新活动");
		int joinedId = publish("2", "我报名的新活动");
		server.reviewActivity(joinedId, true);
		server.join(joinedId, "1");
		MineActiveActivity mine = open(MineActiveActivity.class);
		ListView published = page(mine, R.id.mViewPager, 0, R.id.list_active);
		ListView joined = page(mine, R.id.mViewPager, 1, R.id.list_active);
		// Each pager page loads on its own, so the wait covers both lists.
		waitFor(() -> rows(published, R.id.title).contains("我发起的新活动") && rows(joined, R.id.title).contains("我报名的新活动"));
		assertFalse(rows(published, R.id.title).contains("我报名的新活动"));

		int row = rows(published, R.id.title).indexOf("我发起的新活动");
		// A freshly published event is listed as pending review.
		assertEquals("待审核", rows(published, R.id.activity_status).get(row));
		// A null view is enough for the click; position row + 1 skips the header.
		published.performItemClick(null, row + 1, row);
		Intent next = shadowOf(mine).getNextStartedActivity();
		assertEquals(MyPublishActivityDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(mineId + "", next.getStringExtra("id"));

		// Tapping the second tab label moves the pager to page 1.
		mine.findViewById(R.id.t2).performClick();
		assertEquals(1, ((ViewPager) mine.findViewById(R.id.mViewPager)).getCurrentItem());
		row = rows(joined, R.id.title).indexOf("我报名的新活动");
		joined.performItemClick(null, row + 1, row);
		next = shadowOf(mine).getNextStartedActivity();
		assertEquals(MyPartakeActivityDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(joinedId + "", next.getStringExtra("id"));
		manager().cancleMyActivity(joinedId + "", "2"); // off the public lists other tests read
	}

	@Test
	public void deletePendingAndCancelApprovedEvent() throws Exception {
		int pending = publish("1", "待删除的活动");
		int approved = publish("1", "待取消的活动");
		server.reviewActivity(approved, true);

		Activity detail = publishDetail(pending);
		detail.findViewById(R.id.cancle_activity).performClick();
		// A pending event is deleted, with a delete confirmation; an approved one is cancelled,
		// with a cancel confirmation at 690.
		AlertDialog confirm = dialog();
		assertEquals("确认删除？", shadowOf(confirm).getTitle().toString());
		clickOk(confirm);
		settle();
		waitForToast("删除成功");
		assertTrue(detail.isFinishing());
		// The deleted event is gone from page 1 of user 1's published events on the server.
		assertFalse(titles(manager().getactivefaqi("1", 1)).contains("待删除的活动"));

		detail = publishDetail(approved);
		detail.findViewById(R.id.cancle_activity).performClick();
		confirm = dialog();
		assertEquals("确认取消？", shadowOf(confirm).getTitle().toString());
		clickOk(confirm);
		settle();
		waitForToast("活动已取消");
		assertTrue(detail.isFinishing());
		// The cancelled event stays on the server, and its status reads back as "4".
		assertEquals("4", manager().getPublishActivityDetail(approved + "", "1").getStatus());
	}

	@Test
	public void detailScreensFollowTheEventStatus() throws Exception {
		int id = publish("1", "审核中的活动");
		Activity detail = publishDetail(id);
		// While pending, the screen offers editing and deleting, and the full-info tap only
		// toasts.
		assertEquals("待审核", text(detail, R.id.activity_status));
		assertEquals("编辑", text(detail, R.id.right_btn));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.right_btn).getVisibility());
		assertEquals("删除活动", text(detail, R.id.cancle_activity));
		detail.findViewById(R.id.check_whole_info_layout).performClick();
		assertEquals("审核中，请等待", ShadowToast.getTextOfLatestToast());

		// After rejection, the edit button has no text, deleting is still offered and the
		// full-info tap toasts the failure.
		server.reviewActivity(id, false);
		detail = publishDetail(id);
		assertEquals("", text(detail, R.id.right_btn));
		assertEquals("删除活动", text(detail, R.id.cancle_activity));
		detail.findViewById(R.id.check_whole_info_layout).performClick();
		assertEquals("审核失败", ShadowToast.getTextOfLatestToast());

		// An approved event offers cancelling, and its full-info tap opens WebActivity with flag
		// "active" and a url holding the event id.
		id = publish("1", "通过审核的活动");
		server.reviewActivity(id, true);
		detail = publishDetail(id);
		assertEquals("取消活动", text(detail, R.id.cancle_activity));
		detail.findViewById(R.id.check_whole_info_layout).performClick();
		Intent page = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("active", page.getStringExtra("flag"));
		assertTrue(page.getStringExtra("url").contains("/id/" + id + "/"));

		manager().cancleMyActivity(id + "", "1");
		// Once the event is cancelled, the cancel button is hidden.
		assertEquals(View.GONE, publishDetail(id).findViewById(R.id.cancle_activity).getVisibility());

		// an event of user 2 that user 1 joined: only an approved one can be left
		id = publish("2", "李娜组织的活动");
		server.reviewActivity(id, true);
		server.join(id, "1");
		Activity joined = partakeDetail(id);
		// A joined, approved event offers leaving; after the organiser cancels it, the screen
		// shows it cancelled and hides that button.
		assertEquals("取消报名", text(joined, R.id.partake_cancle_activity));
		assertEquals(View.VISIBLE, joined.findViewById(R.id.partake_cancle_activity).getVisibility());
		manager().cancleMyActivity(id + "", "2");
		joined = partakeDetail(id);
		assertEquals("已取消", text(joined, R.id.partake_activity_status));
		assertEquals(View.GONE, joined.findViewById(R.id.partake_cancle_activity).getVisibility());
	}

	@Test
	public void editPendingEvent() throws Exception {
		int id = publish("1", "编辑前的活动");
		Activity detail = publishDetail(id);
		detail.findViewById(R.id.right_btn).performClick();
		// Editing is started for a result, and that intent opens the edit screen prefilled with
		// the event.
		Intent toEdit = requested(detail);
		assertEquals(UpdataMyPublishActivityDetailActivity.class.getName(), toEdit.getComponent().getClassName());
		Activity edit = open(UpdataMyPublishActivityDetailActivity.class, toEdit);
		settle();
		assertEquals("编辑前的活动", text(edit, R.id.ed_title));
		assertEquals("自驾游", text(edit, R.id.tv_hdlx));
		assertEquals("北京市朝阳区望京", text(edit, R.id.tv_bjdd));
		((EditText) edit.findViewById(R.id.ed_title)).setText("编辑后的活动");
		edit.findViewById(R.id.fabu_btn).performClick();
		settle();
		// Saving toasts that the change awaits review, sets result code 1 and finishes.
		waitForToast("修改成功，请等待审核");
		assertEquals(1, shadowOf(edit).getResultCode());
		assertTrue(edit.isFinishing());

		// The result is delivered by hand; the detail screen then reloads and shows the new title.
		shadowOf(detail).receiveResult(toEdit, 1, null);
		settle();
		assertEquals("编辑后的活动", text(detail, R.id.activity_theme));
	}

	/** A detail screen recreated, as after a rotation, with its detail loaded. */
	private static Activity recreated(Class<? extends Activity> screen, int id) {
		Activity a = recreate(screen, intent(screen, "id", id + ""));
		settle();
		return a;
	}

	@Test
	public void seeWhoSignedUpAndCallThem() {
		// Event 2 comes from the seed data.
		Activity detail = recreated(MyPublishActivityDetailActivity.class, 2);
		assertEquals("奥迪车友夜骑聚会", text(detail, R.id.activity_theme));
		detail.findViewById(R.id.check_signup_layout).performClick();
		Intent toList = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShowPartakeInfoActivity.class.getName(), toList.getComponent().getClassName());
		Activity signups = recreate(ShowPartakeInfoActivity.class, toList);
		ListView list = signups.findViewById(R.id.check_partake);
		waitFor(() -> rows(list, R.id.partake_name).contains("李娜"));
		int row = rows(list, R.id.partake_name).indexOf("李娜");
		assertEquals("13900139000", rows(list, R.id.partake_tel).get(row));
		// A tap on a sign-up row calls the phone number shown in that row.
		list.performItemClick(null, row + 1, row);
		assertEquals("13900139000", calledNumber(signups));
	}

	@Test
	public void leaveJoinedEventAndCallOrganiser() throws Exception {
		int id = publish("2", "李娜的周末聚会");
		server.reviewActivity(id, true);
		server.join(id, "1");
		Activity joined = recreated(MyPartakeActivityDetailActivity.class, id);
		assertEquals("李娜的周末聚会", text(joined, R.id.partake_activity_theme));
		assertEquals("李娜", text(joined, R.id.partake_activity_publish_person));
		// The dial text calls the organiser's number.
		joined.findViewById(R.id.dial_text).performClick();
		assertEquals("13900139000", calledNumber(joined));

		// Leaving asks for confirmation, toasts and finishes, and the event leaves page 1 of user
		// 1's joined events.
		joined.findViewById(R.id.partake_cancle_activity).performClick();
		clickOk(dialog());
		settle();
		waitForToast("已取消报名");
		assertTrue(joined.isFinishing());
		assertFalse(titles(manager().getactivebaoming("1", 1)).contains("李娜的周末聚会"));
		manager().cancleMyActivity(id + "", "2"); // off the public lists other tests read
	}

	/** #60 and #57 when the detail does not load (not signed up, deleted): its taps wait; leaving still asks the server. */
	@Test
	public void detailScreensWithoutTheirDetail() throws Exception {
		// User 1 never joined this event, so the server refuses the detail, and taps on
		// navigation, dial and full info start nothing.
		Activity joined = partakeDetail(publish("2", "没有报名的活动"));
		waitForToast("您未报名该活动");
		for (int tap : new int[] { R.id.daohang, R.id.dial_text, R.id.partake_check_whole_info_layout })
			joined.findViewById(tap).performClick();
		assertNull(shadowOf(joined).getNextStartedActivity());
		// The reset makes the next wait match a new toast, not the earlier one.
		ShadowToast.reset();
		// Leaving is still sent to the server, which answers with the same refusal, and the screen
		// stays open.
		joined.findViewById(R.id.partake_cancle_activity).performClick();
		clickOk(dialog());
		waitForToast("您未报名该活动");
		assertFalse(joined.isFinishing());

		int gone = publish("1", "已删除的活动");
		manager().delMyActivity(gone + "", "1");
		Activity detail = publishDetail(gone);
		waitForToast("活动不存在");
		// The dialog shown before the taps must still be the latest one afterwards, so the cancel
		// tap opened no confirmation.
		AlertDialog before = dialog();
		for (int tap : new int[] { R.id.daohang, R.id.check_whole_info_layout, R.id.cancle_activity })
			detail.findViewById(tap).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals(before, dialog());
	}

	/** #56 joined events: a load-more that fails (offline) is asked for again, so no page is skipped. */
	@Test
	public void joinedEventsLoadMoreAfterAFailureSkipsNoPage() throws Exception {
		// Eleven joined events give the list a second page; cancelling them through user 2 keeps
		// them on user 1's joined list but off public lists.
		for (int k = 0; k < 11; k++) {
			int id = publish("2", "一起去" + k);
			server.reviewActivity(id, true);
			server.join(id, "1");
			manager().cancleMyActivity(id + "", "2"); // off the public lists other tests read
		}
		MineActiveActivity mine = open(MineActiveActivity.class);
		ListView joined = page(mine, R.id.mViewPager, 1, R.id.list_active);
		settle();
		// The page's fragment is the XListView listener, so load-more is called on it directly.
		XListView.IXListViewListener list = (XListView.IXListViewListener) mine.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mViewPager + ":1");
		offline(() -> {
			list.onLoadMore();
			settle();
		});
		list.onLoadMore();
		settle();
		// Page 1 and page 2 from the service, in order, must equal the rows shown, so no page was
		// skipped or repeated.
		List<String> both = titles(manager().getactivebaoming("1", 1));
		both.addAll(titles(manager().getactivebaoming("1", 2)));
		assertEquals(both, rows(joined, R.id.title));
	}

	private static List<String> peopleSeenBy(String clientId) throws Exception {
		List<String> names = new ArrayList<String>();
		for (UserEntity u : manager().getpeople(clientId, "2"))
			names.add(u.getRealname());
		return names;
	}

	/** Runs the main looper's clock on by that many seconds (the share screen's timers). */
	private static void later(int seconds) {
		// idleFor moves the main looper's clock on and runs the tasks that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The share screen's map once it shows markers (drawn when the avatars have loaded, looked at every 2 s). */
	private static BaiduMap markers(Activity share) {
		BaiduMap map = ((MapView) share.findViewById(R.id.bmapView)).getMap();
		waitFor(() -> {
			later(1);
			return !map.getOverlays().isEmpty();
		});
		return map;
	}

	@Test
	public void shareMyLocationWithEventMembers() throws Exception {
		// A last known GPS fix is set so the share screen has a location to send.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.93);
		here.setLongitude(116.45);
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Activity detail = publishDetail(2);
		detail.findViewById(R.id.share_location_layout).performClick();
		Intent toShare = shadowOf(detail).getNextStartedActivity();
		ShareLocationActivity share = open(ShareLocationActivity.class, toShare);
		BaiduMap map = markers(share);
		// The map is centred on that fix.
		assertEquals(39.93, map.getTarget().latitude, 1e-9);
		// After sharing, the people that user 2 sees include user 1's name.
		assertTrue(peopleSeenBy("2").contains("张伟"));
		// A tap on a marker calls that person's number.
		assertTrue(map.performMarkerClick((Marker) map.getOverlays().get(0)));
		assertEquals("13900139000", calledNumber(share));

		// rotated: the new screen shares, the old one's timer has stopped; back without a network still leaves
		ShareLocationActivity again = recreate(ShareLocationActivity.class, toShare);
		// The recreated screen shares again; seven seconds on, the old and new timers have had
		// time to run.
		markers(again);
		settle();
		later(7);
		settle();
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = net.getActiveNetworkInfo();
		// The network is cut before finishing, and finishing must still succeed; the network is
		// restored afterwards.
		shadowOf(net).setActiveNetworkInfo(null);
		again.finish();
		waitFor(again::isFinishing);
		shadowOf(net).setActiveNetworkInfo(up);

		// back while a location is still being looked for: the fix that comes later is not shared
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		// With no fix, the first screen is still looking for a location when it finishes.
		later(7);
		share.finish();
		waitFor(share::isFinishing);
		// The fix arrives two seconds after finishing.
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		later(2);
		settle();
		// User 1's name is absent, so neither the finish nor the late fix left user 1 shared.
		assertFalse(peopleSeenBy("2").contains("张伟"));
	}
}
