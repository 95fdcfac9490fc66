package com.talrovan.robot.newservice;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.talrovan.robot.pushlibrary.Pusher;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Xiaomi push: only a token the system handed over in a successful register result is reported for upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)    // no app boot needed
public class MIArrPusherTest {

	@Test
	public void reportsOnlyATokenTheSystemGaveAndOpensTheNamedScreen() {
		Context ctx = RuntimeEnvironment.getApplication();
		List<String> got = new ArrayList<>();
		Pusher.TokenListener upload = (type, token) -> got.add(type + ":" + token);
		MiArrMessageReceiver receiver = new MiArrMessageReceiver();

		MIArrPusher.getInstance()._registerArrMI(ctx, upload, "SplashActivity");
		receiver.onReceiveRegisterResult(ctx, new MiPushCommandMessage("register", Collections.singletonList("refused"), 70000001L));
		MIArrPusher.getInstance()._registerArrMI(ctx, upload, "SplashActivity");
		assertEquals(Collections.emptyList(), got);

		receiver.onReceiveRegisterResult(ctx, new MiPushCommandMessage("register", Collections.singletonList("mi-token-1"), 0L));
		MIArrPusher.getInstance()._registerArrMI(ctx, upload, "SplashActivity");
		assertEquals(Collections.singletonList(Pusher.TYPE_MI + ":mi-token-1"), got);
		assertEquals("com.talrovan.robot.newactivity.SplashActivity", MIArrPusher.getInstance().getLaunchActivity());
	}
}
