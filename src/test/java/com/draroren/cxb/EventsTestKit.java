package com.draroren.cxb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draroren.cxb.core.controller.CXBManager;
import com.draroren.cxb.core.entity.ActiveTepyEntity;
import com.draroren.cxb.ui.view.MyPartakeActivityDetailActivity;
import com.draroren.cxb.ui.view.MyPublishActivityDetailActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Small helpers shared by the EventsTest* classes (logged in as seed user 1 through TestKit.logIn). */
final class EventsTestKit {

	/**
	 * Waits until no AsyncTask has run for three looks in a row (the pool's counts miss a task being
	 * handed to a thread), letting the main looper deliver their results in between.
	 */
	static void settle() {
		// On the platform this executor is a ThreadPoolExecutor, whose counts are read below.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// A one-element array, so the lambda can keep its count across looks.
		int[] quiet = { 0 };
		// Any active or queued task resets the count to 0. The wait ends only on the third quiet
		// look in a row.
		TestKit.waitFor(() -> (quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0) >= 3);
		// This delivers the results the tasks posted to the main looper.
		TestKit.idle();
	}

	static CXBManager manager() {
		return ((CXBApplication) TestKit.app()).getManager();
	}

	/** An event published by that user through the service layer (pending review); returns its id. */
	static int publish(String clientId, String title) throws Exception {
		ActiveTepyEntity a = new ActiveTepyEntity();
		a.setUserid(clientId);
		a.setTitle(title);
		a.setType("自驾游");
		// Dates far ahead keep the event open for sign-up in any test.
		a.setTime_bm("2030-05-01");
		a.setTime_start("2030-05-02 09:00");
		a.setTime_end("2030-05-02 18:00");
		a.setRs("10");
		a.setRx("2");
		a.setAdd("北京市朝阳区望京");
		a.setLat("39.99");
		a.setLng("116.47");
		a.setContent("一起出发");
		// No images: the count is 0 and the list is empty.
		a.setImage_number("0");
		a.setImg_url(new ArrayList<String>());
		manager().releaseactive(a);
		// releaseactive gives no id, so the event is found by title on the first page. Titles must
		// therefore be unique.
		for (ActiveTepyEntity e : manager().getactivefaqi(clientId, 1))
			if (title.equals(e.getTitle()))
				return e.getId();
		// The title was not found, so publishing failed.
		throw new AssertionError(title);
	}

	static List<String> titles(List<ActiveTepyEntity> events) {
		List<String> out = new ArrayList<String>();
		for (ActiveTepyEntity e : events)
			out.add(e.getTitle());
		return out;
	}

	static Activity publishDetail(int id) {
		return detail(MyPublishActivityDetailActivity.class, id);
	}

	static Activity partakeDetail(int id) {
		return detail(MyPartakeActivityDetailActivity.class, id);
	}

	private static Activity detail(Class<? extends Activity> screen, int id) {
		Activity a = TestKit.open(screen, "id", id + "");
		// Settled so the detail has loaded before the caller looks at it.
		settle();
		return a;
	}

	/** The screen the activity (or its fragment) asked for with startActivityForResult. */
	static Intent requested(Activity a) {
		// This throws when nothing was started for a result.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** The list on page position of a FragmentPagerAdapter in the ViewPager pagerId. */
	static ListView page(FragmentActivity a, int pagerId, int position, int listId) {
		return (ListView) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pagerId + ":" + position).getView().findViewById(listId);
	}

	/** The text of textId in each row of an XListView. */
	static List<String> rows(ListView list, int textId) {
		// It assumes an XListView, whose adapter is always wrapped for its header and footer.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++)
			out.add(((TextView) rows.getView(i, null, list).findViewById(textId)).getText().toString());
		return out;
	}

	/** A small real PNG file. */
	static String photo(String name) throws Exception {
		// Written to the app's cache directory, so the app can read it as a local photo.
		File f = new File(TestKit.app().getCacheDir(), name);
		Files.write(f.toPath(), Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		return f.getPath();
	}

	/** Runs the steps with the network down (the proxy set to a closed port), then brings it back. */
	static void offline(Runnable steps) {
		TestKit.offline();
		try {
			steps.run();
		} finally {
			TestBackend.start();
		}
	}

	private EventsTestKit() {
	}
}
