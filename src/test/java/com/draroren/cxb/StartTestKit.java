package com.draroren.cxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.cxb.ui.view.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers shared by the StartTest* classes and LaunchHomeTest. */
final class StartTestKit {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Seed user "test" (client_id 1, default car 1 京N12345) as LoginFragment.saveUser leaves the prefs. */
	static void logIn() {
		app().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("user_id", "1")
				.putString("user_name", "test").putString("tel", "13800138000").putString("real_name", "张伟")
				.putString("image", "http://api.carapp.example/Uploads/avatar1.png").putString("default_car_id", "1")
				.putString("default_car_plate", "京N12345").putString("default_car_series", "奥迪A4L").commit();
	}

	/** Starts the stand-in backend at the version the app has, so no update dialog comes up. */
	static void backend() {
		TestBackend.start().setVersion("1.0.0", false);
	}

	static MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen the caller asked for, with the caller's Intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return open(screen, next);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The texts a person sees on the screen, in order (visible TextViews, buttons included). */
	static List<String> shown(View v) {
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE)
			return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(shown(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	private StartTestKit() {
	}
}
