package com.talrovan.robot.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.Screens;
import com.talrovan.robot.view.activity.chat.ChatMenuWebView;
import com.talrovan.robot.view.activity.cloud.CommonCloudCpActivity2;
import com.talrovan.robot.view.activity.cloud.SecondMenuListActivity;
import com.talrovan.robot.vo.CloudSecondMenuVo;
import com.zb.service.api.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** From the main screen, the seeded company's workspace shows the modules the server gives the member (fixture stubs/server/fixtures/cloud-companies.json) and that its service has expired. */
@RunWith(RobolectricTestRunner.class)
public class MyComWorkspaceTest {

	@After
	public void tearDown() {
		Platform.terminate();
	}

	@Test
	public void employeeSeesTheModulesAndTheExpiryNoticeAndOpensASecondLevelMenuAndItsLink() throws Exception {
		CommonCloudCpActivity2 workspace = workspace("+8613811110001");
		ListView list = (ListView) workspace.findViewById(R.id.list_view);
		waitFor(list, 3);
		assertEquals("企业智能机器人", title(list, 0));
		assertEquals(View.GONE, menus(list, 0).getVisibility());    // the robot's row has no menus
		assertEquals("办公", title(list, 1));
		assertEquals(3, menus(list, 1).getAdapter().getCount());
		// the billing server has no payment for the company: the modules show under the expiry notice
		assertEquals(View.VISIBLE, workspace.findViewById(R.id.empty_view).getVisibility());
		assertEquals(workspace.getString(R.string.overdue_info), Screens.text(workspace, R.id.empty_view));

		// 生产管理 › 生产组 (intentUrl "0") lists its second-level menus from the server; a row opens its link
		GridView production = menus(list, 2);
		production.getAdapter().getView(0, null, production).performClick();
		Intent next = shadowOf(workspace).getNextStartedActivity();
		assertEquals(SecondMenuListActivity.class.getName(), next.getComponent().getClassName());
		SecondMenuListActivity second = Robolectric.buildActivity(SecondMenuListActivity.class, next).setup().get();
		ListView rows = (ListView) second.findViewById(R.id.list_view);
		waitFor(rows, 2);
		assertEquals("生产日报", ((CloudSecondMenuVo) rows.getAdapter().getItem(0)).getName());
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Intent web = shadowOf(second).getNextStartedActivity();
		assertEquals(ChatMenuWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/daily", web.getStringExtra("extra_url"));
		// cached: the second visit shows the rows once, before and after the server answers
		second = Robolectric.buildActivity(SecondMenuListActivity.class, next).setup().get();
		rows = (ListView) second.findViewById(R.id.list_view);
		assertEquals(2, rows.getAdapter().getCount());
		idle(20);
		assertEquals(2, rows.getAdapter().getCount());
	}

	/** The fixture's person of that phone signs in and opens the company's workspace from the main screen. */
	private static CommonCloudCpActivity2 workspace(String phone) throws Exception {
		StubServer.addMember(phone, "secret1", null);
		return Screens.workspace(Screens.login(phone.substring(3), "secret1"), Screens.COMPANY);
	}

	private static String title(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.common_item_textview)).getText().toString();
	}

	private static GridView menus(ListView list, int row) {
		return (GridView) list.getAdapter().getView(row, null, list).findViewById(R.id.menus);
	}

	/** Runs the main looper until the list holds count rows (the server answers on OkHttp's thread). */
	private static void waitFor(ListView list, int count) throws InterruptedException {
		for (int i = 0; i < 100 && list.getAdapter().getCount() != count; i++) {
			idle(1);
			Thread.sleep(30);
		}
		assertEquals(count, list.getAdapter().getCount());
	}

	private static void idle(int times) {
		for (int i = 0; i < times; i++) shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
	}
}
