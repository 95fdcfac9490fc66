/*
 * Tests the start screen, logging in and the push token against the stub server. login builds the
 * Login screen and switches between id and phone mode when the stored preference differs. It types
 * the account and password, ticks the agreement and clicks, then advances the main looper in 100
 * ms steps until a toast appears or 100 rounds pass, followed by 20 more steps. Results are read
 * from the activity the screen started and from the latest toast.
 */
package com.talrovan.robot.newactivity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.newactivity.SplashActivity;
import com.talrovan.robot.pushlibrary.Pusher;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.fragment.MsgFragment;
import com.zb.service.api.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The start (privacy agreement, then Login), logging in against the replacement server, the push token. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@After
	public void tearDown() {
		Platform.terminate();
	}

	@Test
	public void splashAsksForTheAgreementThenOpensLogin() {
		SharedPreferenceUtil.setLogin(false);    // a fresh install (the flag is cached in a static across tests)
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Ten 100 ms steps of looper time let the splash's posted work show the agreement dialog.
		idle(10);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		idle(10);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void logsInByIdAndByPhoneAndLandsOnTheFeed() throws Exception {
		String memId = StubServer.addMember("+8613900000001", "secret1", "张三");
		// Logging in by member id needs id mode; the phone is typed without its "+86".
		assertLandsOnMain(login(false, memId, "secret1"));
		assertLandsOnMain(login(true, "13900000001", "secret1"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
		StubServer.addMember("+8613900000002", "secret2", "李四");
		LoginActivity login = login(true, "13900000002", "nope");
		assertNull(shadowOf(login).getNextStartedActivity());
		// The toast must begin with the login_fail string and a colon, followed by the server's
		// message.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(login.getString(R.string.login_fail) + ":"));
		assertTrue(!login.isFinishing());
	}

	@Test
	public void emptyAccountIsRefused() throws Exception {
		LoginActivity login = login(true, "", "secret");
		assertEquals(login.getString(R.string.please_input_right_account), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aPushTokenIsUploadedForTheMember() throws Exception {
		String memId = StubServer.addMember("+8613900000003", "secret3", "王五");
		assertLandsOnMain(login(true, "13900000003", "secret3"));
		// the push stand-ins hand out no token: the test hands one over as a vendor's service would
		SplashActivity.tokenListener.onToken(Pusher.TYPE_HW, "hw-token-1");
		// kept only once the server took it
		for (int i = 0; i < 100 && SharedPreferenceUtil.getPlatformNotifyToken(memId) == null; i++) {
			// Each round advances the looper 100 ms and sleeps 30 ms for the upload to answer, for
			// up to 100 rounds.
			idle(1);
			Thread.sleep(30);
		}
		assertEquals("hw-token-1", SharedPreferenceUtil.getPlatformNotifyToken(memId));
	}

	/** Types into the Login screen as a person would and waits for the server's answer. */
	private static LoginActivity login(boolean byPhone, String account, String pwd) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The switch toggles the mode, so it is clicked only when the stored mode is the wrong
		// one.
		if (byPhone != SharedPreferenceUtil.loginByPhone()) {
			login.findViewById(R.id.tvLoginSwitch).performClick();
		}
		((EditText) login.findViewById(R.id.edAccount)).setText(account);
		((EditText) login.findViewById(R.id.edPasswd)).setText(pwd);
		((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
		login.findViewById(R.id.btnLogin).setEnabled(true);
		// Resetting here makes shownToastCount count only toasts from this click.
		ShadowToast.reset();
		login.findViewById(R.id.btnLogin).performClick();
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
			idle(1);
			Thread.sleep(30);
		}
		// Twenty more steps after the first toast, or after the time runs out, let a started
		// activity follow.
		idle(20);
		return login;
	}

	private static void assertLandsOnMain(LoginActivity login) {
		Intent next = shadowOf(login).getNextStartedActivity();
		assertNotNull(ShadowToast.getTextOfLatestToast(), next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Building the main screen from the started intent checks that it opens on the message
		// feed fragment.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof MsgFragment);
	}

	private static void idle(int times) {
		// idleFor moves the main looper's clock forward by 100 ms and runs every task due by then,
		// including delayed posts.
		for (int i = 0; i < times; i++) shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
	}
}
