/*
 * Loads the activity named by the package's launch Intent, builds it through its full lifecycle
 * with that Intent, and waits for home content from the backend before checking the visible texts.
 * It then draws the decor view into an ARGB bitmap and saves it as a PNG, so the screenshot shows
 * the same settled screen that was checked. Native graphics mode is what lets the draw call paint
 * real pixels.
 */
package com.draroren.cxb;

import static com.draroren.cxb.StartTestKit.shown;
import static com.draroren.cxb.TestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does (the package's launch Intent) against the stand-in backend,
 * prints what the home screen shows and saves a screenshot (-Dscreenshot=path, default
 * target/home.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchHomeTest {

	@Test
	@SuppressWarnings("unchecked")
	public void launcherOpensHomeWithBannersAndTabs() throws Exception {
		// The backend has to be up first, because the home screen asks for its content while it is
		// being set up.
		StartTestKit.backend();
		Intent launch = TestKit.app().getPackageManager().getLaunchIntentForPackage("com.draroren.cxb");
		// The launch Intent gives the entry class only as a name, so it is loaded reflectively;
		// that cast is why unchecked warnings are suppressed.
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(screen, launch).setup().get();
		View decor = home.getWindow().getDecorView();
		// Either banner text counts as loaded, so the wait passes whichever one appears first.
		waitFor(() -> shown(decor).contains("夏季汽车保养小贴士") || shown(decor).contains("新用户首单洗车1元"));
		TestKit.idle();

		List<String> texts = shown(decor);
		System.out.println("Home screen (" + screen.getSimpleName() + "): " + String.join(" | ", texts));
		assertEquals("com.draroren.cxb.ui.view.MainActivity", screen.getName());
		assertTrue(texts.containsAll(java.util.Arrays.asList("车小白", "城市", "车主未登录", "1元洗车", "资讯", "活动", "我")));

		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("screenshot", "target/home.png"));
		// The path is made absolute first because a bare file name has a null parent, and calling
		// mkdirs on it would throw.
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
