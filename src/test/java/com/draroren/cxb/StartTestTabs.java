/*
 * Covers MainActivity's news, events and personal tabs under Robolectric. Each test builds a fresh
 * home screen through tab, which clicks a tab id and idles, then waits for the backend's data to
 * bind. Pager pages are found by headline and list columns by the support library's fragment tag.
 * Clicks are checked through the shadow activity's queue of started intents. Logged-out and
 * logged-in cases use separate home screens built after the login state is set.
 */
package com.draroren.cxb;

import static com.draroren.cxb.StartTestKit.home;
import static com.draroren.cxb.StartTestKit.logIn;
import static com.draroren.cxb.TestKit.app;
import static com.draroren.cxb.TestKit.follow;
import static com.draroren.cxb.TestKit.idle;
import static com.draroren.cxb.TestKit.text;
import static com.draroren.cxb.TestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.draroren.cxb.core.entity.ActiveTepyEntity;
import com.draroren.cxb.ui.view.ActiveFabuActivity;
import com.draroren.cxb.ui.view.LoginActivity;
import com.draroren.cxb.ui.view.MainActivity;
import com.draroren.cxb.ui.view.MineActiveActivity;
import com.draroren.cxb.ui.view.MineCouponActivity;
import com.draroren.cxb.ui.view.MyGarageListActivity;
import com.draroren.cxb.ui.view.MyInfoActivity;
import com.draroren.cxb.ui.view.MyMsgActivity;
import com.draroren.cxb.ui.view.OrderServiceActivity;
import com.draroren.cxb.ui.view.SettingActivity;
import com.draroren.cxb.ui.view.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The tabs 资讯 (#24), 活动 (#25, #26, the way to #33) and 我 (logged out, logged in). */
@RunWith(RobolectricTestRunner.class)
public class StartTestTabs {

	@Before
	public void setUp() {
		StartTestKit.backend();
	}

	/**
	 * Builds a new home screen, clicks a tab button and idles so the tab switch finishes before
	 * the caller reads views.
	 */
	private static MainActivity tab(int id) {
		MainActivity home = home();
		home.findViewById(id).performClick();
		idle();
		return home;
	}

	/** The page of the pager that shows this headline. */
	private static View page(ViewPager pager, String headline) {
		// Searches only the pager's attached children, so it returns null until a page with that
		// headline exists, which lets waitFor poll it.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (headline.equals(text(pager.getChildAt(i), R.id.img_title)))
				return pager.getChildAt(i);
		return null;
	}

	/** Job #24: columns from the server, each with its latest news; an article opens as the other news entries do. */
	@Test
	public void newsColumnsShowTheirArticlesAndOneOpens() {
		logIn();
		MainActivity home = tab(R.id.information);
		ViewPager pager = (ViewPager) home.findViewById(R.id.mViewPager_info);
		// Both headlines present means both columns' pages are bound.
		waitFor(() -> page(pager, "雨天行车注意事项") != null && page(pager, "新能源汽车购置税减免政策延续") != null);
		RadioGroup columns = (RadioGroup) home.findViewById(R.id.mRadioGroup_content);
		assertEquals("行业动态", ((RadioButton) columns.getChildAt(0)).getText());
		assertEquals("用车常识", ((RadioButton) columns.getChildAt(1)).getText());
		// Clicking the second column's button moves the pager to page 1.
		columns.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		View tips = page(pager, "雨天行车注意事项");
		assertEquals("如何判断轮胎是否需要更换", text(tips, R.id.title_2));
		assertEquals("检查胎纹深度和轮胎老化情况。", text(tips, R.id.content_2));
		// The third article slot stays hidden for this column.
		assertEquals(View.GONE, tips.findViewById(R.id.bt_3).getVisibility());

		// The second article opens WebActivity with its id, the information flag and its title in
		// the shareTitl extra.
		tips.findViewById(R.id.bt_2).performClick();
		WebActivity article = follow(home, WebActivity.class);
		Intent i = article.getIntent();
		assertTrue(i.getStringExtra("url").endsWith("/InformationNews/detail/id/3/client_id/1"));
		assertEquals("information", i.getStringExtra("flag"));
		assertEquals("3", i.getStringExtra("id"));
		assertEquals("如何判断轮胎是否需要更换", i.getStringExtra("shareTitl"));
		assertEquals("资讯详情", text(article, R.id.title_txt));
		assertEquals("分享", text(article, R.id.right_btn));
	}

	private static List<String> titles(List<ActiveTepyEntity> events) {
		List<String> out = new ArrayList<String>();
		for (ActiveTepyEntity e : events)
			out.add(e.getTitle());
		return out;
	}

	/**
	 * Skips adapter items that aren't events, so the result can be compared with the manager's
	 * list.
	 */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof ActiveTepyEntity)
				out.add(((ActiveTepyEntity) list.getAdapter().getItem(i)).getTitle());
		return out;
	}

	/**
	 * Event list of pager column i, looked up by the FragmentPagerAdapter tag.
	 */
	private static ListView column(Activity home, int i) {
		return (ListView) ((MainActivity) home).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + i).getView().findViewById(R.id.list_active);
	}

	/** Jobs #25 and #26: both columns list the server's events; a row opens its page; 发布活动 asks to log in first. */
	@Test
	public void eventColumnsListEventsAndRowsOpenTheirPages() throws Exception {
		MainActivity home = tab(R.id.active);
		// The expected titles are fetched straight from the manager, first page of each column.
		List<String> club = titles(((CXBApplication) app()).getManager().getactivecheyou(null, 1));
		List<String> own = titles(((CXBApplication) app()).getManager().getactivexiaobai(null, 1));
		waitFor(() -> column(home, 0) != null && column(home, 1) != null && rows(column(home, 0)).equals(club)
				&& rows(column(home, 1)).equals(own) && club.size() > 0 && own.size() > 0);
		// The two columns hold different events.
		assertFalse(club.contains(own.get(0)));

		ListView list = column(home, 1);
		// Adapter position 1 holds the first event.
		ActiveTepyEntity first = (ActiveTepyEntity) list.getAdapter().getItem(1);
		list.performItemClick(null, 1, 1);
		WebActivity page = follow(home, WebActivity.class);
		// The detail URL names the event's id and ends with client_id followed by nothing.
		assertTrue(page.getIntent().getStringExtra("url").endsWith("/ActivityDetail/ownDetail/id/" + first.getId() + "/client_id/"));
		assertEquals("active", page.getIntent().getStringExtra("type"));

		// Logged out, publishing starts LoginActivity; a new home screen built after logIn starts
		// the publish form.
		home.findViewById(R.id.fabu_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		logIn();
		MainActivity in = tab(R.id.active);
		in.findViewById(R.id.fabu_btn).performClick();
		assertEquals(ActiveFabuActivity.class.getName(), shadowOf(in).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Rows of tab 我 that need a login; their order matters, since the loop below stops at
	 * my_garage.
	 */
	private static int[] GATED = { R.id.portrait, R.id.myvaucher_layout, R.id.appiontmentservice_layout, R.id.replace_driver,
			R.id.myactivity_layout, R.id.my_garage, R.id.message_layout };

	/** Tab 我 logged out: each gated row asks to log in (1010); after the login the header shows me. */
	@Test
	public void loggedOutRowsAskToLogIn() {
		MainActivity home = tab(R.id.user);
		assertEquals("尚未登录", text(home, R.id.my_name));
		assertEquals(View.GONE, home.findViewById(R.id.my_phone).getVisibility());
		for (int row : GATED) {
			home.findViewById(row).performClick();
			ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
			assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
			// The low 16 bits hold the caller's request code; requests started from a support
			// fragment carry extra bits above them.
			assertEquals(1010, login.requestCode & 0xffff);
			if (row == R.id.my_garage) {
				logIn();
				// Answering RESULT_OK after logIn makes the header show the user's name and phone,
				// and the test ends there.
				shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("portrait", "0"));
				assertEquals("张伟", text(home, R.id.my_name));
				assertEquals("13800138000", text(home, R.id.my_phone));
				return;
			}
		}
	}

	/** Tab 我 logged in: the header and each row open their screens; 代驾 does nothing; 分享 offers the app. */
	@Test
	public void loggedInRowsOpenTheirScreens() {
		logIn();
		MainActivity home = tab(R.id.user);
		assertEquals("张伟", text(home, R.id.my_name));
		// Each row id paired with the screen its click starts.
		Object[][] rows = { { R.id.portrait, MyInfoActivity.class }, { R.id.myvaucher_layout, MineCouponActivity.class },
				{ R.id.appiontmentservice_layout, OrderServiceActivity.class }, { R.id.myactivity_layout, MineActiveActivity.class },
				{ R.id.my_garage, MyGarageListActivity.class }, { R.id.message_layout, MyMsgActivity.class },
				{ R.id.install_layout, SettingActivity.class } };
		for (Object[] r : rows) {
			home.findViewById((Integer) r[0]).performClick();
			assertEquals(((Class<?>) r[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// 代驾 starts nothing even when logged in.
		home.findViewById(R.id.replace_driver).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		home.findViewById(R.id.share_layout).performClick();
		Intent share = shadowOf(home).getNextStartedActivity();
		// Sharing goes through a chooser whose wrapped intent's text contains DownloadPage.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.contains("DownloadPage"));
	}
}
