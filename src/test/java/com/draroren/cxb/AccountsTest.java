package com.draroren.cxb;

import static com.draroren.cxb.TestKit.idle;
import static com.draroren.cxb.TestKit.prefs;
import static com.draroren.cxb.TestKit.text;
import static com.draroren.cxb.TestKit.waitFor;
import static com.draroren.cxb.TestKit.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.cxb.core.entity.UserEntity;
import com.draroren.cxb.ui.view.ChangePassWordActivity;
import com.draroren.cxb.ui.view.FeedBackActivity;
import com.draroren.cxb.ui.view.ForgetPassActivity;
import com.draroren.cxb.ui.view.ForgetPassNextActivity;
import com.draroren.cxb.ui.view.LoginActivity;
import com.draroren.cxb.ui.view.MainActivity;
import com.draroren.cxb.ui.view.MyInfoActivity;
import com.draroren.cxb.ui.view.NewnumGetActivity;
import com.draroren.cxb.ui.view.OldnumCheckActivity;
import com.draroren.cxb.ui.view.RegisterActivity;
import com.draroren.cxb.ui.view.RegisterNextActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.SMSSDK;

/** Accounts: log in, register, forgot password, my profile and avatar, change phone, feedback, change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * Starting from the clock makes numbers from newTel differ between runs against the same
	 * backend.
	 */
	private static long seq = System.nanoTime() % 10000000L;

	/** Screens started by a test; closed after it, so their SMS handlers leave the SDK as on a device. */
	private static final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void backend() {
		TestBackend.start();
	}

	/**
	 * Controllers go through pause, stop and destroy in that order, as on a device. The list is
	 * then cleared so the next test does not close them again.
	 */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : screens)
			c.pause().stop().destroy();
		screens.clear();
	}

	// ---------------------------------------------------------------- #36 log in

	@Test
	public void loginReturnsPortraitSavesUserAndSetsAliasOfNewUser() {
		// The alias is reset first, so the final assertion can only pass if this login set it.
		JPushInterface.setAlias(null, null, null);
		LoginActivity a = login("test", "123456");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getStringExtra("portrait").endsWith("avatar1.png"));
		assertEquals("1", prefs().getString("user_id", null));
		assertEquals("13800138000", prefs().getString("tel", null));
		assertEquals("1", JPushInterface.getAlias());
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsServerMessageForWrongPassword() {
		LoginActivity a = start(LoginActivity.class, new Intent());
		click(a, R.id.login_btn);
		// Checks run in field order before any request: the name first, then the password.
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(a, R.id.login_name, "test");
		click(a, R.id.login_btn);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		a = login("test", "654321");
		// A wrong password shows the server's message, leaves the screen open and writes nothing
		// to prefs.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertNull(prefs().getString("user_id", null));
	}

	// ---------------------------------------------------------------- #37-#38 register

	@Test
	public void registerWithSmsCodeThenAccountDetailsAndTheNewAccountLogsIn() {
		String tel = newTel(), name = "u" + tel;
		RegisterActivity r = start(RegisterActivity.class, new Intent());
		type(r, R.id.register_name, tel);
		click(r, R.id.getVerifyCode);
		// Sending the code is asynchronous, so the test polls until the SMS stub records it.
		waitFor("code sent", () -> SMSSDK.getLastCode(tel) != null);
		type(r, R.id.register_verificatcode, SMSSDK.getLastCode(tel));
		click(r, R.id.next_btn);
		waitFor("next screen", r::isFinishing);
		Intent next = shadowOf(r).getNextStartedActivity();
		assertEquals(RegisterNextActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(tel, next.getStringExtra("phoneNum"));

		RegisterNextActivity n = start(RegisterNextActivity.class, next);
		type(n, R.id.register_login_name, name);
		type(n, R.id.register_real_name, "王五");
		type(n, R.id.register_password, "abc123");
		type(n, R.id.register_again_password, "abc123");
		click(n, R.id.register);
		waitFor("registered", n::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		LoginActivity l = login(name, "abc123");
		assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
		assertEquals(tel, prefs().getString("tel", null));
		assertEquals("王五", prefs().getString("real_name", null));
	}

	@Test
	public void registerRefusesBadNumbersTakenNumberWrongCodeAndBadPasswords() {
		// A recreated screen must still validate and send codes.
		RegisterActivity r = restart(RegisterActivity.class, new Intent()); // recreated, as after a rotation
		String[][] cases = { { "", "请输入手机号码" }, { "1380013", "请输入11位手机号码" },
				{ "12345678901", "请输入合法的手机号码" } };
		for (String[] c : cases) {
			type(r, R.id.register_name, c[0]);
			click(r, R.id.getVerifyCode);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		type(r, R.id.register_name, "13800138000");
		click(r, R.id.getVerifyCode);
		waitForToast("该手机号已注册");
		// A taken number is refused before any code is sent.
		assertNull(SMSSDK.getLastCode("13800138000"));

		String tel = newTel();
		type(r, R.id.register_name, tel);
		click(r, R.id.next_btn);
		// Without a code the next step is refused locally.
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		click(r, R.id.getVerifyCode);
		waitFor("code sent", () -> SMSSDK.getLastCode(tel) != null);
		// An extra digit makes the code wrong while keeping it well formed.
		type(r, R.id.register_verificatcode, SMSSDK.getLastCode(tel) + "9");
		click(r, R.id.next_btn);
		waitForToast("验证码错误");
		assertFalse(r.isFinishing());
		assertNull(shadowOf(r).getNextStartedActivity());
		// The progress dialog must be dismissed after a failed check.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The second step can start directly from the phoneNum extra.
		Intent i = new Intent().putExtra("phoneNum", tel);
		RegisterNextActivity n = start(RegisterNextActivity.class, i);
		type(n, R.id.register_login_name, "u" + tel);
		type(n, R.id.register_real_name, "王五");
		// Five characters are one too few for the six-character minimum.
		type(n, R.id.register_password, "abc12");
		click(n, R.id.register);
		assertEquals("请输入6位以上的密码", ShadowToast.getTextOfLatestToast());
		type(n, R.id.register_password, "abc123");
		type(n, R.id.register_again_password, "abc124");
		click(n, R.id.register);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(n.isFinishing());
	}

	// ---------------------------------------------------------------- #39-#40 forgot password

	@Test
	public void forgotPasswordWithSmsCodeSetsNewPasswordAndOpensLogin() throws Exception {
		String tel = newUser("abc123");
		ForgetPassActivity f = start(ForgetPassActivity.class, new Intent());
		type(f, R.id.forget_pass_name, tel);
		click(f, R.id.forget_pass_getVerifyCode);
		waitFor("code sent", () -> SMSSDK.getLastCode(tel) != null);
		type(f, R.id.forget_pass_verificatcode, SMSSDK.getLastCode(tel));
		click(f, R.id.forget_pass_next_btn);
		waitFor("next screen", f::isFinishing);
		Intent next = shadowOf(f).getNextStartedActivity();
		assertEquals(ForgetPassNextActivity.class.getName(), next.getComponent().getClassName());

		ForgetPassNextActivity n = start(ForgetPassNextActivity.class, next);
		type(n, R.id.forget_next_login_name, "u" + tel);
		type(n, R.id.forget_next_password, "xyz789");
		type(n, R.id.again_password, "xyz789");
		click(n, R.id.complete_get_password);
		waitFor("reset", n::isFinishing);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());

		// The old password must stop working after the reset.
		assertFalse(login("u" + tel, "abc123").isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login("u" + tel, "xyz789")).getResultCode());
	}

	@Test
	public void forgotPasswordRefusesUnknownNumberMismatchAndWrongLoginName() throws Exception {
		ForgetPassActivity f = restart(ForgetPassActivity.class, new Intent()); // recreated, as after a rotation
		type(f, R.id.forget_pass_name, newTel());
		click(f, R.id.forget_pass_getVerifyCode);
		waitForToast("该手机号未注册");

		String tel = newUser("abc123");
		ForgetPassNextActivity n = start(ForgetPassNextActivity.class, new Intent().putExtra("phoneNum", tel));
		// The name of another account together with this number gives the server's mismatch
		// message.
		type(n, R.id.forget_next_login_name, "test");
		type(n, R.id.forget_next_password, "xyz789");
		type(n, R.id.again_password, "xyz788");
		click(n, R.id.complete_get_password);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(n, R.id.again_password, "xyz789");
		click(n, R.id.complete_get_password);
		waitForToast("用户名与手机号不匹配");
		assertFalse(n.isFinishing());
	}

	// ---------------------------------------------------------------- #41-#42 my profile and avatar

	@Test
	public void editProfileWithCroppedAvatarUploadsItAndReturnsPortrait() throws Exception {
		String tel = newUser("abc123");
		login("u" + tel, "abc123");
		MyInfoActivity m = start(MyInfoActivity.class, new Intent());
		assertEquals("u" + tel, text(m, R.id.update_login_name));
		type(m, R.id.update_real_name, "赵六");
		click(m, R.id.update_gender_layout);
		// Gender item 1 shows "女" and is stored as sex "2". Age item 2 is stored as "80后".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(m, R.id.update_age_layout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("女", text(m, R.id.update_gender));

		click(m, R.id.my_portrai);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The picked image is 300x200, so cropping to a square changes its size.
		File picked = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"), 300, 200);
		shadowOf(m).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = shadowOf(m).getNextStartedActivityForResult();
		// The crop screen is expected under request code 18.
		assertEquals(18, crop.requestCode);
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		// the crop screen writes the square to the output it was given and answers with its Uri as action
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File cropped = jpeg(new File(out.getPath()), 200, 200);
		shadowOf(m).receiveResult(crop.intent, Activity.RESULT_OK, new Intent(out.toString()));
		assertNotNull(((ImageView) m.findViewById(R.id.my_portrai)).getDrawable());

		click(m, R.id.right_btn);
		waitFor("saved", m::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		String portrait = shadowOf(m).getResultIntent().getStringExtra("portrait");
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		assertTrue(portrait, portrait.startsWith("http://api.carapp.example/Uploads/up/"));
		assertEquals(portrait, prefs().getString("image", null));
		assertEquals("赵六", prefs().getString("real_name", null));
		assertEquals("2", prefs().getString("sex", null));
		assertEquals("80后", prefs().getString("age", null));
		try (InputStream in = new URL(portrait).openStream()) {
			// The uploaded file must match the cropped one byte for byte in length.
			assertEquals(cropped.length(), in.readAllBytes().length);
		}
	}

	@Test
	public void editProfileRefusesEmptyRealName() throws Exception {
		String tel = newUser("abc123");
		login("u" + tel, "abc123");
		MyInfoActivity m = start(MyInfoActivity.class, new Intent());
		type(m, R.id.update_real_name, "");
		click(m, R.id.right_btn);
		assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
	}

	// ---------------------------------------------------------------- #43 change my phone number

	@Test
	public void changePhoneChecksOldNumberThenNewOneAndSavesIt() throws Exception {
		String tel = newUser("abc123"), tel2 = newTel();
		login("u" + tel, "abc123");
		MainActivity home = start(MainActivity.class, new Intent());
		// Only the 我 tab holds the portrait that opens the profile screen.
		home.findViewById(R.id.user).performClick(); // the 我 tab
		idle();
		click(home, R.id.portrait);
		IntentForResult infoReq = shadowOf(home).getNextStartedActivityForResult();
		MyInfoActivity m = start(MyInfoActivity.class, infoReq.intent);
		click(m, R.id.update_phone_layout);
		IntentForResult oldReq = shadowOf(m).getNextStartedActivityForResult();
		OldnumCheckActivity o = start(OldnumCheckActivity.class, oldReq.intent);
		assertEquals(tel, text(o, R.id.oldnum));
		click(o, R.id.getOldnumVerifyCode);
		// The code is read right after the click's idle, without polling.
		String code = SMSSDK.getLastCode(tel);
		assertNotNull(code);
		type(o, R.id.oldnum_verificatcode, code + "9");
		click(o, R.id.oldnum_next_btn);
		// The dialog is taken before the reply arrives, so its dismissal can be checked
		// afterwards.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitForToast("验证码错误");
		assertFalse(progress.isShowing());
		assertNull(shadowOf(o).peekNextStartedActivityForResult());
		type(o, R.id.oldnum_verificatcode, code);
		click(o, R.id.oldnum_next_btn);
		waitFor("next screen", () -> shadowOf(o).peekNextStartedActivityForResult() != null);
		IntentForResult newReq = shadowOf(o).getNextStartedActivityForResult();
		assertEquals(NewnumGetActivity.class.getName(), newReq.intent.getComponent().getClassName());

		NewnumGetActivity n = start(NewnumGetActivity.class, newReq.intent);
		type(n, R.id.newnum, tel2);
		click(n, R.id.newnumGetVerifyCode);
		type(n, R.id.newnum_verificatcode, SMSSDK.getLastCode(tel2));
		click(n, R.id.newnum_next_btn);
		waitFor("new number", n::isFinishing);
		// Code 13 marks a changed number along the whole chain of screens.
		assertEquals(13, shadowOf(n).getResultCode());
		assertNull(shadowOf(o).peekNextStartedActivityForResult()); // the old-number screen no longer acts on SMS
		// Results pass between screens only by handing them on here, from the innermost screen
		// outward.
		shadowOf(o).receiveResult(newReq.intent, 13, shadowOf(n).getResultIntent());
		assertTrue(o.isFinishing());
		assertEquals(13, shadowOf(o).getResultCode());
		shadowOf(m).receiveResult(oldReq.intent, 13, shadowOf(o).getResultIntent());
		assertEquals(tel2, text(m, R.id.update_phone));

		// Gender and age are chosen again before saving the profile.
		click(m, R.id.update_gender_layout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		click(m, R.id.update_age_layout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		click(m, R.id.right_btn);
		waitFor("saved", m::isFinishing);
		assertEquals(tel2, prefs().getString("tel", null));
		shadowOf(home).receiveResult(infoReq.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		assertEquals("测试", text(home, R.id.my_name)); // no avatar: the header still shows me
		assertEquals(tel2, text(home, R.id.my_phone));

		// both screens recreated, as after a rotation: the stored number, and the new number's checks
		assertEquals(tel2, text(restart(OldnumCheckActivity.class, oldReq.intent), R.id.oldnum));
		click(restart(NewnumGetActivity.class, newReq.intent), R.id.newnumGetVerifyCode);
		// The recreated new-number screen has an empty field, so it refuses before sending a code.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- #65 feedback

	@Test
	public void feedbackIsSentAndScreenCloses() {
		FeedBackActivity f = start(FeedBackActivity.class, new Intent());
		type(f, R.id.ed_content, "洗车券能否延期");
		type(f, R.id.ed_contact, "13800138000");
		click(f, R.id.btn_feedback_submit);
		waitFor("sent", f::isFinishing);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackRefusesEmptyOrBlankContentAndEmptyContact() {
		FeedBackActivity f = start(FeedBackActivity.class, new Intent());
		// Empty and blank content get different messages, and a single space does not count as
		// contact details.
		String[][] cases = { { "", "1", "反馈内容不可为空" }, { "  ", "1", "请输入反馈内容" }, { "好", " ", "请输入联系方式" } };
		for (String[] c : cases) {
			type(f, R.id.ed_content, c[0]);
			type(f, R.id.ed_contact, c[1]);
			click(f, R.id.btn_feedback_submit);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(f.isFinishing());
	}

	// ---------------------------------------------------------------- #67 change password

	@Test
	public void changePasswordThenNewPasswordLogsIn() throws Exception {
		String tel = newUser("abc123");
		login("u" + tel, "abc123");
		ChangePassWordActivity c = start(ChangePassWordActivity.class, new Intent());
		type(c, R.id.old_pwd, "abc123");
		type(c, R.id.password, "new456");
		type(c, R.id.password2, "new456");
		click(c, R.id.ok_btn);
		waitFor("changed", c::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(login("u" + tel, "new456")).getResultCode());
	}

	@Test
	public void changePasswordRefusesEmptyMismatchAndWrongOldPassword() throws Exception {
		String tel = newUser("abc123");
		login("u" + tel, "abc123");
		ChangePassWordActivity c = start(ChangePassWordActivity.class, new Intent());
		// An empty old password is refused first.
		click(c, R.id.ok_btn);
		assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
		type(c, R.id.old_pwd, "abc999");
		type(c, R.id.password, "new456");
		type(c, R.id.password2, "new457");
		click(c, R.id.ok_btn);
		// A mismatch is caught locally, before the old password is sent to the server.
		assertEquals("两次输入新密码不一致", ShadowToast.getTextOfLatestToast());
		type(c, R.id.password2, "new456");
		click(c, R.id.ok_btn);
		// Only a well-formed request reaches the server, which rejects the wrong old password.
		waitForToast("原密码错误");
		assertFalse(c.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in through the real LoginActivity; returns it once it finished or showed the server's message. */
	static LoginActivity login(String name, String pwd) {
		// The toast is reset so the wait below sees only this attempt's message.
		ShadowToast.reset();
		LoginActivity a = start(LoginActivity.class, new Intent());
		type(a, R.id.login_name, name);
		type(a, R.id.password, pwd);
		click(a, R.id.login_btn);
		// Returns on either outcome: finished on success, or still open with the server's message.
		waitFor("login", () -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	/** A new account "u" + tel registered through the app's manager; returns its tel. */
	static String newUser(String pwd) throws Exception {
		String tel = newTel();
		UserEntity u = new UserEntity();
		u.setUserName("u" + tel);
		u.setRealname("测试");
		u.setTel(tel);
		u.setPassword(pwd);
		((CXBApplication) RuntimeEnvironment.getApplication()).getManager().register(u);
		return tel;
	}

	static String newTel() {
		// "137" plus 8 zero-padded digits, so seq 42 gives "13700000042".
		return String.format("137%08d", seq++);
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		// setup runs create, start and resume. The controller is kept so closeScreens can tear the
		// screen down.
		ActivityController<T> ctl = Robolectric.buildActivity(c, i).setup();
		screens.add(ctl);
		T a = ctl.get();
		idle();
		return a;
	}

	/** As start, with the screen recreated as a rotation does. */
	static <T extends Activity> T restart(Class<T> c, Intent i) {
		// recreate destroys and rebuilds the activity, so the new instance must be taken after it.
		ActivityController<T> ctl = Robolectric.buildActivity(c, i).setup().recreate();
		screens.add(ctl);
		idle();
		return ctl.get();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		// performClick returns false when no listener is set, so a dead button fails the test
		// here.
		assertTrue(a.findViewById(id).performClick());
		idle();
	}

	static File jpeg(File f, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// One coloured pixel keeps the image from being uniform.
		img.setRGB(w / 2, h / 2, 0xFF8800);
		// ImageIO.write returns false when no writer handles the format.
		assertTrue(ImageIO.write(img, "jpg", f));
		return f;
	}
}
