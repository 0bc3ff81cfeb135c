/*
 * Covers the emergency type grid and the quick tools screen, with the backend started before each
 * test and the texts and next helpers taken from RescueTest. The tools test reads the content
 * fragment's mCamera field by reflection. It checks the torch through the camera's flash mode and
 * preview state and through the button's background colour. It also checks that the camera is
 * released and the field cleared when the activity finishes, and that the camera is released when
 * the activity is recreated.
 */
package com.draroren.cxb;

import static com.draroren.cxb.RescueTest.next;
import static com.draroren.cxb.RescueTest.texts;
import static com.draroren.cxb.TestKit.open;
import static com.draroren.cxb.TestKit.text;
import static com.draroren.cxb.TestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.draroren.cxb.ui.view.EmergencyAssistantActivity;
import com.draroren.cxb.ui.view.OneKeyEmergencyActivity;
import com.draroren.cxb.ui.view.OneKeyIndemnityActivity;
import com.draroren.cxb.ui.view.web.WebActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs #19 and #20: emergency help by type, and the quick tools. */
@RunWith(RobolectricTestRunner.class)
public class RescueTestEmergency {

	@Before
	public void setUp() {
		TestBackend.start();
	}

	/** #19: the grid of emergency types; a type lists its help items; an item opens its page. */
	@Test
	public void emergencyTypeListsItsHelpPages() {
		OneKeyEmergencyActivity a = open(OneKeyEmergencyActivity.class);
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals(List.of("拖车救援", "搭电救援", "换胎服务"), texts(grid, R.id.ItemText));
		grid.performItemClick(null, 0, 0);
		Intent type = next(a);
		assertEquals(EmergencyAssistantActivity.class.getName(), type.getComponent().getClassName());

		// The type Intent carries the chosen type, which the help screen shows as its title.
		EmergencyAssistantActivity help = open(EmergencyAssistantActivity.class, type);
		assertEquals("拖车救援", text(help, R.id.title_txt));
		ListView items = (ListView) help.findViewById(R.id.helper);
		waitFor(() -> items.getAdapter().getCount() == 2);
		assertEquals(List.of("高速公路拖车须知", "市区拖车收费标准"), texts(items, R.id.tv_title));
		items.performItemClick(null, 1, 1);
		Intent page = next(help);
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("市区拖车收费标准", page.getStringExtra("title"));
		// The detail URL ends with the id of the clicked help item.
		assertEquals("http://api.carapp.example/app/index.php?s=/Jmobile/OneRescure/detail/id/2", page.getStringExtra("url"));
	}

	/** #20: torch on and off through the camera, released when the screen closes or turns; accident page; 122; insurers. */
	@Test
	public void quickToolsWork() throws Exception {
		OneKeyEmergencyActivity a = open(OneKeyEmergencyActivity.class);
		View torch = a.findViewById(R.id.bt_yingjishoudian);
		torch.performClick();
		// The tools live in the fragment under R.id.content, and that fragment holds the camera.
		Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content);
		Field field = f.getClass().getDeclaredField("mCamera");
		// getDeclaredField finds the field whatever its access modifier, and setAccessible lets it
		// be read if it is not public.
		field.setAccessible(true);
		Camera camera = (Camera) field.get(f);
		// Torch mode together with a running preview is what turns the light on.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		// The button background uses the pressed colour while the light is on and returns to white
		// when it is off.
		assertEquals(a.getResources().getColor(R.color.more_pressed), ((ColorDrawable) torch.getBackground()).getColor());
		torch.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertEquals(a.getResources().getColor(R.color.white), ((ColorDrawable) torch.getBackground()).getColor());

		a.findViewById(R.id.layout_accident).performClick();
		Intent accident = next(a);
		assertEquals(WebActivity.class.getName(), accident.getComponent().getClassName());
		assertEquals("事故协议", accident.getStringExtra("title"));
		assertEquals("http://app.example/index.php?s=/Jmobile/TrafficInfo/index", accident.getStringExtra("url"));

		a.findViewById(R.id.traffic_police_layout).performClick();
		Intent call = next(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:122", call.getDataString());

		a.findViewById(R.id.bao_xian_layout).performClick();
		assertEquals(OneKeyIndemnityActivity.class.getName(), next(a).getComponent().getClassName());

		a.finish();
		// Finishing the activity releases the camera and sets the field to null, so no camera is
		// held after the screen closes.
		assertTrue(shadowOf(camera).isReleased());
		assertNull(field.get(f));

		// A new activity is built here because the first one has finished.
		ActivityController<OneKeyEmergencyActivity> turned = Robolectric.buildActivity(OneKeyEmergencyActivity.class).setup();
		turned.get().findViewById(R.id.bt_yingjishoudian).performClick();
		// The same Field object works on the new fragment because it belongs to the same class.
		Camera lit = (Camera) field.get(turned.get().getSupportFragmentManager().findFragmentById(R.id.content));
		turned.recreate(); // a rotation ends the screen without finish
		// The camera being released without finish shows that the release happens on teardown, not
		// only when the activity finishes.
		assertTrue(shadowOf(lit).isReleased());
	}
}
