/*
 * Drives the account screens in Robolectric against the stub server. Each test builds a screen
 * with start, types into its fields and clicks. It then polls with settle, which idles the main
 * looper and sleeps 10 ms, up to 500 times, until a started activity, a toast or the screen
 * finishing shows the server's answer. Flows pass from screen to screen as intents: next returns
 * the Intent a screen started, and start retargets it and builds the following activity. Codes are
 * read back through StubServer.lastCode under the "+86" number, while the screens are typed
 * without the prefix.
 */
package com.talrovan.robot.newactivity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.view.activity.AgainLoginActivity;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.activity.me.EditPersonInfoActivity2;
import com.talrovan.robot.view.activity.me.SetActivity;
import com.zb.service.api.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Register, forgot and change password; sign out, delete account and forced re-login. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	/**
	 * A base of 13700000000 plus an offset below 90,000,000 keeps every number 11 digits starting
	 * 137; for example, an offset of 12,345,678 gives 13712345678. Being static and incremented by
	 * phone(), it gives each call in one run a different number.
	 */
	private static long nextPhone = 13700000000L + System.nanoTime() / 1000 % 90000000L;

	@After
	public void tearDown() {
		Platform.terminate();
	}

	@Test
	public void registerThenLogIn() throws Exception {
		String phone = phone();
		// The Login screen's register link yields the intent that start retargets to
		// RegistActivity, so any extras the link puts on it reach the register screen.
		RegistActivity regist = start(RegistActivity.class, next(start(LoginActivity.class, null), R.id.tvRegist));
		// next(…, 0) clicks nothing and waits for the intent the phone step starts; the code step
		// is built from it.
		setPassword(next(askCode(regist, phone), 0), StubServer.lastCode("+86" + phone), "abc123");
		assertEquals(MainActivity.class.getName(), logIn(phone, "abc123").getComponent().getClassName());
	}

	@Test
	public void registrationErrorsShowTheServersMessage() throws Exception {
		String phone = phone();
		StubServer.addMember("+86" + phone, "abc123", null);
		// The number was just added as a member, so asking for a code ends on the refusal toast
		// rather than on a started screen.
		askCode(start(RegistActivity.class, regist(true)), phone);
		assertEquals("该手机号已被注册", ShadowToast.getTextOfLatestToast());

		phone = phone();
		// The code-step intent is kept and reused, so each setPassword builds a fresh
		// RegistPasswordActivity from it; after expireCode, the second try sends the right code
		// but an expired one.
		Intent codeStep = next(askCode(start(RegistActivity.class, regist(true)), phone), 0);
		setPassword(codeStep, "wrong", "abc123");
		assertEquals("操作失败:验证码错误", ShadowToast.getTextOfLatestToast());
		StubServer.expireCode("+86" + phone);
		setPassword(codeStep, StubServer.lastCode("+86" + phone), "abc123");
		assertEquals("操作失败:验证码已过期", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgotPasswordSetsANewOne() throws Exception {
		String phone = phone();
		StubServer.addMember("+86" + phone, "old123", null);
		RegistActivity forget = start(RegistActivity.class, next(start(LoginActivity.class, null), R.id.tvForgetPasswd));
		setPassword(next(askCode(forget, phone), 0), StubServer.lastCode("+86" + phone), "new456");
		// After the reset, the old password must fail before the new one is tried.
		assertEquals("登录失败:密码错误", failedLogIn(phone, "old123"));
		assertEquals(MainActivity.class.getName(), logIn(phone, "new456").getComponent().getClassName());
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		String phone = loggedIn();
		SetActivity set = start(SetActivity.class, null);
		assertEquals("修改密码", ((TextView) set.findViewById(R.id.password).findViewById(R.id.font_arrow_component_label)).getText().toString());
		Intent reset = next(set, R.id.password);
		RegistPasswordActivity screen = start(RegistPasswordActivity.class, reset);
		screen.findViewById(R.id.btnSendValid).performClick();
		// The code is sent in the background, so this waits up to 500 settles for it to appear on
		// the stub server.
		for (int i = 0; i < 500 && StubServer.lastCode("+86" + phone) == null; i++)
			settle();
		fill(screen, StubServer.lastCode("+86" + phone), "chg789");
		assertEquals(MainActivity.class.getName(), logIn(phone, "chg789").getComponent().getClassName());
	}

	@Test
	public void signOutLandsOnLoginWithTheSessionCleared() throws Exception {
		loggedIn();
		assertTrue(SharedPreferenceUtil.isLogin());
		Intent login = next(start(SetActivity.class, null), R.id.exitApp);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertFalse(SharedPreferenceUtil.isLogin());
		// Any broadcast with the heartbeat-stop action sent by the application during the test
		// counts.
		boolean heartbeatStopped = false;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			heartbeatStopped |= "com.talrovan.robot.stopAndSend.heartbeat".equals(sent.getAction());
		assertTrue(heartbeatStopped);
	}

	@Test
	public void deletedAccountCannotLogIn() throws Exception {
		String phone = loggedIn();
		SetActivity set = start(SetActivity.class, null);
		set.findViewById(R.id.logout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog leads to the Login screen.
		Intent login = waitForNext(set);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The failed login is tried only after the deletion's success toast, or after 500 rounds
		// without it.
		for (int i = 0; i < 500 && !"操作成功".equals(ShadowToast.getTextOfLatestToast()); i++)
			settle();
		assertEquals("登录失败:用户不存在", failedLogIn(phone, "abc123"));
	}

	@Test
	public void aRevokedSessionLeadsToLoginAgainAndBackToMain() throws Exception {
		String phone = phone();
		String memId = StubServer.addMember("+86" + phone, "abc123", null);
		MainActivity main = start(MainActivity.class, logIn(phone, "abc123"));
		StubServer.revokeTokens(memId);
		// Opening the editor may start other activities first, so the loop drains started intents
		// until the editor's.
		EditPersonInfoActivity2.editName(main);    // the nickname editor, as the profile screen opens it
		Intent editor;
		do
			editor = shadowOf(main).getNextStartedActivity();
		while (!EditPersonInfoActivity2.class.getName().equals(editor.getComponent().getClassName()));
		EditPersonInfoActivity2 edit = start(EditPersonInfoActivity2.class, editor);
		((EditText) edit.findViewById(R.id.edit_text)).setText("新昵称");
		edit.findViewById(R.id.app_header_component_right).performClick();
		// Saving the nickname meets the revoked token, and the main screen then starts the
		// login-again screen.
		Intent again = waitForNext(main);
		assertEquals(AgainLoginActivity.class.getName(), again.getComponent().getClassName());
		Intent login = next(start(AgainLoginActivity.class, again), R.id.btnAgainLogin);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), logIn(phone, "abc123").getComponent().getClassName());
	}

	private static String phone() {
		return String.valueOf(nextPhone++);
	}

	/**
	 * The from extra selects the RegistActivity mode: 0 to register, otherwise 1.
	 */
	private static Intent regist(boolean register) {
		Intent i = new Intent();
		i.putExtra("from", register ? 0 : 1);
		return i;
	}

	/** A registered member logged in through the Login screen; returns the phone. */
	private static String loggedIn() throws Exception {
		String phone = phone();
		StubServer.addMember("+86" + phone, "abc123", null);
		logIn(phone, "abc123");
		return phone;
	}

	/** Logs in from the Login screen; returns the screen it opens. */
	private static Intent logIn(String phone, String pwd) throws Exception {
		LoginActivity login = typeLogin(phone, pwd);
		// waitForNext gives null after 500 rounds, and the assertion message then shows the latest
		// toast to explain why.
		Intent main = waitForNext(login);
		assertNotNull("login failed: " + ShadowToast.getTextOfLatestToast(), main);
		return main;
	}

	private static String failedLogIn(String phone, String pwd) throws Exception {
		// Clearing toasts first means the loop waits for one raised by this attempt only.
		ShadowToast.reset();
		typeLogin(phone, pwd);
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++)
			settle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static LoginActivity typeLogin(String phone, String pwd) {
		LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.edAccount)).setText(phone);
		((EditText) login.findViewById(R.id.edPasswd)).setText(pwd);
		((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/** Phone number and agreement, then Next: the server sends a code (or refuses). */
	private static RegistActivity askCode(RegistActivity screen, String phone) throws Exception {
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.edPhone)).setText(phone);
		((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
		// A disabled Next button fails here rather than the click being lost.
		assertTrue(screen.findViewById(R.id.btnNext).isEnabled());
		screen.findViewById(R.id.btnNext).performClick();
		// The loop ends when the screen finishes (code sent) or a toast appears (refusal), or
		// after 500 settles.
		for (int i = 0; i < 500 && !screen.isFinishing() && ShadowToast.getTextOfLatestToast() == null; i++)
			settle();
		return screen;
	}

	/** The code step: code, password twice, then the button; waits for the server's answer. */
	private static void setPassword(Intent codeStep, String code, String pwd) throws Exception {
		fill(start(RegistPasswordActivity.class, codeStep), code, pwd);
	}

	private static void fill(RegistPasswordActivity screen, String code, String pwd) throws Exception {
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.edValid)).setText(code);
		((EditText) screen.findViewById(R.id.edPasswd)).setText(pwd);
		((EditText) screen.findViewById(R.id.edConfirmPasswd)).setText(pwd);
		// The button must be enabled by the filled fields, so a mismatch fails here before the
		// click.
		assertTrue(screen.findViewById(R.id.btnRegist).isEnabled());
		screen.findViewById(R.id.btnRegist).performClick();
		for (int i = 0; i < 500 && !screen.isFinishing() && ShadowToast.getTextOfLatestToast() == null; i++)
			settle();
	}

	/** Clicks a view (0: none) and returns the next activity the screen started. */
	private static Intent next(Activity screen, int click) throws Exception {
		if (click != 0)
			screen.findViewById(click).performClick();
		return waitForNext(screen);
	}

	/**
	 * Returns null if nothing was started within 500 settles.
	 */
	private static Intent waitForNext(Activity screen) throws Exception {
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
			settle();
			next = shadowOf(screen).getNextStartedActivity();
		}
		return next;
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setClass points the intent at cls and keeps its extras; a null intent lets Robolectric
		// build a default one.
		if (intent != null)
			intent.setClass(RuntimeEnvironment.getApplication(), cls);
		// setup runs the activity through create, start, resume and becoming visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void settle() throws InterruptedException {
		// Idling runs the tasks queued on the main thread; the sleep gives background request
		// threads time to post their answers.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(10);
	}
}
