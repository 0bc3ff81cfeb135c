package com.draroren.cxb;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.cxb.ui.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Helpers shared by the StartTest* classes and LaunchHomeTest. */
final class StartTestKit {

	/** Seed user "test" with default car 1 京N12345, as LoginFragment.saveUser leaves the prefs. */
	static void logIn() {
		// The pairs are extra prefs keys and values on top of the logged-in user.
		TestKit.logIn("image", "http://api.carapp.example/Uploads/avatar1.png", "default_car_id", "1",
				"default_car_plate", "京N12345", "default_car_series", "奥迪A4L");
	}

	/** Starts the stand-in backend at the version the app has, so no update dialog comes up. */
	static void backend() {
		// The version matches the app's, so no update dialog comes up.
		TestBackend.start().setVersion("1.0.0", false);
	}

	static MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The texts a person sees on the screen, in order (visible TextViews, buttons included). */
	static List<String> shown(View v) {
		// Depth first, in child order; empty texts are left out.
		List<String> out = new ArrayList<String>();
		// A hidden view hides its whole subtree, so none of its children are visited.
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
