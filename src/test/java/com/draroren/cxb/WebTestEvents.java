/*
 * Drives an event page in a WebActivity through its bridge object and follows each screen it
 * starts: the comment list, the comment writer and the photo viewer. Each test opens the page with
 * openPage and calls a bridge method directly, as the page's script would. It then reads the
 * started Intent from the Robolectric shadow and opens that screen itself, because Robolectric
 * only records started activities and does not launch them. Comments and downloads arrive over
 * HTTP in the background, so results are awaited with waitFor and waitForToast rather than checked
 * at once.
 */
package com.draroren.cxb;

import static com.draroren.cxb.TestKit.logIn;
import static com.draroren.cxb.TestKit.open;
import static com.draroren.cxb.TestKit.recreate;
import static com.draroren.cxb.TestKit.waitFor;
import static com.draroren.cxb.TestKit.waitForToast;
import static com.draroren.cxb.WebTestKit.bridge;
import static com.draroren.cxb.WebTestKit.openPage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draroren.cxb.ui.view.LoginActivity;
import com.draroren.cxb.ui.view.PingjiaListActivity;
import com.draroren.cxb.ui.view.ShowImageActivity;
import com.draroren.cxb.ui.view.WriteCommentActivity;
import com.draroren.cxb.ui.view.web.WebActivity;
import com.draroren.cxb.ui.view.web.WebFragment;
import com.draroren.cxb.ui.widget.photoview.PhotoView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An event page's comments (#29, #30) and its photos (#31). */
@RunWith(RobolectricTestRunner.class)
public class WebTestEvents {
	/**
	 * The URL ends in "client_id/" with no id, so it is the page a logged-out visitor sees;
	 * writeEventComment appends "1", the seed user's id, to get the logged-in page.
	 */
	private static final String PAGE = "http://carservice.example/app/index.php?s=/Jmobile/ActivityDetail/carDetail/id/1/client_id/";

	@Before
	public void setUp() {
		// Runs before every test, so the proxy properties point at the backend again even if an
		// earlier step changed them.
		TestBackend.start();
	}

	/** The page's showComment: the comment list of that event; returns the rows' contents, newest first. */
	private static String[] comments(WebActivity page) {
		// The object registered on the WebView as "jstojava", cast to WebFragment through the
		// assignment's type.
		WebFragment js = bridge(page);
		js.showComment("1");
		// showComment only records a started Intent on the shadow; the list screen is checked and
		// then opened by hand.
		Intent i = shadowOf(page).getNextStartedActivity();
		assertEquals(PingjiaListActivity.class.getName(), i.getComponent().getClassName());
		Activity list = open(PingjiaListActivity.class, i);
		ListView view = list.findViewById(R.id.pj_list);
		// The rows load over HTTP, so they appear only after waitFor has idled the main looper;
		// reading the list at once would find it empty.
		waitFor(() -> rows(view).getCount() > 0);
		ListAdapter rows = rows(view);
		String[] out = new String[rows.getCount()];
		for (int k = 0; k < out.length; k++)
			out[k] = ((TextView) rows.getView(k, null, view).findViewById(R.id.pj_content)).getText().toString();
		return out;
	}

	private static ListAdapter rows(ListView view) {
		// The list has header or footer views, so its adapter is a HeaderViewListAdapter; counting
		// through the wrapped adapter leaves those extra views out of the row count and positions.
		return ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void readEventComments() {
		WebActivity page = openPage(PAGE, "title", "活动详情");
		String[] rows = comments(page);
		// Rows come newest first, so the oldest seeded comment is expected in the last row.
		assertEquals("欢迎大家报名，一起去雁栖湖！", rows[rows.length - 1]);
		((WebFragment) bridge(page)).showComment("1");
		// A second showComment gives a fresh Intent; the list is rebuilt as on rotation and must
		// reload to the same row count, neither losing nor doubling rows.
		ListView rotated = recreate(PingjiaListActivity.class, shadowOf(page).getNextStartedActivity()).findViewById(R.id.pj_list);
		waitFor(() -> rows(rotated).getCount() == rows.length);
	}

	@Test
	public void writeEventComment() {
		// With no login saved, writeComment sends the user to the login screen for a result
		// instead of opening the comment writer.
		WebActivity page = openPage(PAGE, "title", "活动详情", "type", "active", "id", "1");
		WebFragment js = bridge(page);
		js.writeComment("1");
		assertEquals(LoginActivity.class.getName(),
				shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());

		logIn();
		// After logIn the page is opened again with the seed user's id 1 appended.
		page = openPage(PAGE + "1", "title", "活动详情", "type", "active", "id", "1");
		((WebFragment) bridge(page)).writeComment("1");
		Intent i = shadowOf(page).getNextStartedActivity();
		assertEquals(WriteCommentActivity.class.getName(), i.getComponent().getClassName());
		WriteCommentActivity write = open(WriteCommentActivity.class, i);
		// Submitting with the text box empty must be refused with a toast.
		write.findViewById(R.id.btn_comment_submit).performClick();
		waitForToast("评论内容不可为空");
		((EditText) write.findViewById(R.id.writeComment_content)).setText("路线很棒，下次还来");
		write.findViewById(R.id.btn_comment_submit).performClick();
		waitForToast("评论成功");
		// A successful post finishes the writer; the new comment then heads the reopened list.
		assertTrue(write.isFinishing());
		assertEquals("路线很棒，下次还来", comments(page)[0]);
	}

	@Test
	public void viewAndSavePhoto() throws Exception {
		String url = "http://api.carapp.example/Uploads/act1.png";
		// The nanoTime suffix gives each run a new file name, so the first download finds no file
		// of that name under cxb/ on external storage.
		String name = "act1_" + System.nanoTime() + ".png";
		WebActivity page = openPage(PAGE, "title", "活动详情");
		((WebFragment) bridge(page)).show_image(url, name);
		Intent i = shadowOf(page).getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), i.getComponent().getClassName());
		ShowImageActivity photo = open(ShowImageActivity.class, i);
		assertTrue(photo.findViewById(R.id.iv_photo) instanceof PhotoView);

		photo.findViewById(R.id.down).performClick();
		waitForToast("下载成功！保存路径为:cxb/" + name);
		// The toast gives the path relative to external storage, which is where the file is then
		// looked up.
		File saved = new File(Environment.getExternalStorageDirectory(), "cxb/" + name);
		// The saved bytes must equal a fresh fetch of the same URL through the proxy, byte for
		// byte.
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved.toPath()));
		}
		// recreate rebuilds the viewer from the same Intent, so the second download finds the file
		// already saved and reports it instead.
		ShowImageActivity again = recreate(ShowImageActivity.class, i); // rotated: the same photo
		again.findViewById(R.id.down).performClick();
		waitForToast("已有文件！保存路径为:cxb/" + name);
	}
}
