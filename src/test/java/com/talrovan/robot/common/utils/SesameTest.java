/*
 * Round-trips passwords through SharedPreferenceUtil's two stores against real preferences, with
 * the device id and member id pinned in setUp so each run gets the same inputs.
 */
package com.talrovan.robot.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.provider.Settings;

import com.talrovan.robot.common.application.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stored password (Sesame2, AES) and the legacy XOR one (Sesame, MD5 key) as SharedPreferenceUtil keeps them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SesameTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Globals.appContext = app;
		SharedPreferenceUtil.initSP(app);
		// ANDROID_ID is written into the shadowed secure settings, so getAndroidId later returns
		// exactly this value.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		Common.setUserMemId(10000001L);
	}

	@Test
	public void passwordIsStoredEncryptedAndReadBack() {
		SharedPreferenceUtil.saveSesame2(app, "密码pass123");
		String stored = SharedPreferenceUtil.getSP().getString("Sesame2", null);
		// Checks only that the ASCII part is absent from the stored value, not what the stored
		// value is.
		assertFalse(stored.contains("pass123"));
		assertEquals("密码pass123", SharedPreferenceUtil.openSesame2(app));
		assertEquals("", EncryptUtil.getInstance(app).decrypt("bm90IG91cnM="));    // not ours: empty
		assertEquals("9774d56d682e549c", EncryptUtil.getAndroidId(app));
	}

	@Test
	public void md5KeyedLegacySesameRoundTrips() {
		SharedPreferenceUtil.saveSesame("abc12345");
		// Only the round trip is asserted; the stored form of the legacy value is not checked.
		assertEquals("abc12345", SharedPreferenceUtil.openSesame());
	}
}
