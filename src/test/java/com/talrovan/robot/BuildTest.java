package com.talrovan.robot;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// RobotApplication joins the build with the ORM, data layer and transport; until then a plain Application hosts this check.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildTest {
	@Test
	public void manifestAndResourcesReachTheHost() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(35, Build.VERSION.SDK_INT);
		assertEquals("com.talrovan.robot", app.getPackageName());
		assertEquals("机器人", app.getString(R.string.app_name));
		ApplicationInfo ai = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
		assertEquals("robot.db", ai.metaData.getString("AA_DB_NAME"));
	}
}
