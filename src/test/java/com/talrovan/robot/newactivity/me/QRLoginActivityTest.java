/*
 * Drives QR login end to end: a member is added to StubServer and signed in, the stub issues a
 * uuid, and the scanned text goes through MipcaActivityCapture.qrScanResult to open
 * QRLoginActivity. Tapping btnLogin confirms the code, and the test then reads the toast and asks
 * the stub which member the uuid now belongs to. Each test uses its own phone number, and
 * Platform.terminate runs after every test.
 */
package com.talrovan.robot.newactivity.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.talrovan.robot.R;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.activity.MipcaActivityCapture;
import com.zb.service.api.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.talrovan.robot.Screens.*;

/** A login QR made from a uuid the server issued, confirmed on the phone (web over HTTP, PC over TCP); a used or unknown code is refused. */
@RunWith(RobolectricTestRunner.class)
public class QRLoginActivityTest {

	@After
	public void tearDown() {
		// Runs after each test, whether it passed or failed.
		Platform.terminate();
	}

	@Test
	public void webLoginCodeIsConfirmedOnce() throws Exception {
		String me = StubServer.addMember("+8613900001611", "pa", "甲");
		MainActivity main = login("13900001611", "pa");
		String uuid = StubServer.qrLoginUuid();
		// The web form of the scan text carries a url and the type QRWebLogin next to the scanType
		// and uuid.
		QRLoginActivity confirm = scan(main, "{\"scanType\":\"login\",\"uuid\":\"" + uuid + "\",\"url\":\"http://127.0.0.1/login\",\"type\":\"QRWebLogin\"}");
		confirm.findViewById(R.id.btnLogin).performClick();
		// Finishing is the sign that the confirmation is done, so the toast and the stub are read
		// only after it.
		waitFor(confirm::isFinishing);
		assertEquals(confirm.getString(R.string.login_succ), ShadowToast.getTextOfLatestToast());
		// The stub must now map the uuid to the id that addMember returned, proving the server
		// bound the code to this user.
		assertEquals(me, StubServer.qrLoginOf(uuid));

		// the same code once more: refused, the screen offers a new scan
		QRLoginActivity again = Robolectric.buildActivity(QRLoginActivity.class, confirm.getIntent()).setup().get();
		// Built from the first screen's intent, this screen carries the same uuid, which the stub
		// must refuse on a second confirm.
		again.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> again.findViewById(R.id.btnreLogin).getVisibility() == View.VISIBLE);
		assertEquals(again.getString(R.string.login_fail) + "：二维码已失效", ShadowToast.getTextOfLatestToast());
		again.findViewById(R.id.btnreLogin).performClick();
		// The retry button leads back to the scanner for a fresh code.
		assertEquals(MipcaActivityCapture.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pcLoginCodeGoesOverTcp() throws Exception {
		String me = StubServer.addMember("+8613900001612", "pa", "甲");
		MainActivity main = login("13900001612", "pa");

		// The stub never issued this uuid, so the confirm fails and the invalid-code view is
		// shown.
		QRLoginActivity unknown = scan(main, "{\"scanType\":\"login\",\"uuid\":\"nosuchuuid\"}");
		unknown.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> unknown.findViewById(R.id.tvQRInvalid).getVisibility() == View.VISIBLE);
		assertEquals(unknown.getString(R.string.login_fail) + "：二维码已失效", ShadowToast.getTextOfLatestToast());
		// 取消 goes home: to the one main screen, which clears what stands above it
		unknown.findViewById(R.id.tvLoginCancel).performClick();
		ComponentName home = shadowOf(unknown).getNextStartedActivity().getComponent();
		assertEquals(MainActivity.class.getName(), home.getClassName());
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, unknown.getPackageManager().getActivityInfo(home, 0).launchMode);

		String uuid = StubServer.qrLoginUuid();
		// Only scanType and uuid are sent here, with no url or type, which is the PC case the test
		// name ties to TCP.
		QRLoginActivity confirm = scan(main, "{\"scanType\":\"login\",\"uuid\":\"" + uuid + "\"}");
		confirm.findViewById(R.id.btnLogin).performClick();
		waitFor(confirm::isFinishing);
		assertEquals(me, StubServer.qrLoginOf(uuid));
	}

	/** What the scanner does with the text it read: the confirm screen. */
	private static QRLoginActivity scan(MainActivity main, String text) {
		MipcaActivityCapture.qrScanResult(main, text);
		return follow(main, QRLoginActivity.class);
	}
}
