package com.talrovan.robot.view.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.talrovan.robot.R;
import com.talrovan.robot.Screens;
import com.talrovan.robot.common.constant.ChatEnum;
import com.talrovan.robot.serviceandroid.SendMsgAnService;
import com.talrovan.robot.view.activity.cloud.CloudBusinessChatActivity;
import com.talrovan.robot.view.activity.cloud.CommonCloudCpActivity2;
import com.talrovan.robot.view.activity.cloud.MoudleInfo;
import com.talrovan.robot.vo.ChatVo;
import com.zb.service.api.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * From the main screen a member of the seeded company (fixture stubs/server/fixtures/cloud-companies.json)
 * enters its workspace, opens its robot and asks it. In ChatActivity's package to read the chat's list.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudBusinessChatActivityTest {
	private static final long PPID = 900030580L;

	private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> screen : opened)
			screen.pause().stop().destroy();
		Platform.terminate();
	}

	@Test
	public void aMemberAsksTheRobotFromTheWorkspaceAndByItsMenu() throws Exception {
		String me = StubServer.addMember("+8613811110001", "secret1", "甲");
		// 业务圈 › 关注的云企业 › the company: its workspace, whose first row is the company robot
		CommonCloudCpActivity2 workspace = Screens.workspace(Screens.login("13811110001", "secret1"), Screens.COMPANY);
		final ListView modules = (ListView) workspace.findViewById(R.id.list_view);
		Screens.waitFor(() -> modules.getAdapter().getCount() == 3);
		modules.getAdapter().getView(0, null, modules).findViewById(R.id.bg).performClick();
		final CloudBusinessChatActivity chat = open(CloudBusinessChatActivity.class, next(workspace, CloudBusinessChatActivity.class));
		assertEquals("企业智能机器人", chat.groupName);

		// asked in other words: the FAQ entry by its keyword, with its link apart
		ask(chat, "请问几点上班?");
		Screens.waitFor(() -> chat.data.size() == 2);
		ChatVo answer = chat.data.get(1);
		assertEquals("工作日09:00上班，18:00下班。", answer.getShowingContent());
		assertEquals("http://127.0.0.1/rules", answer.getOutUrl());

		// a question the FAQ has nothing for is sent and gets no reply
		ask(chat, "食堂今天吃什么");
		for (int i = 0; i < 10; i++)
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		assertEquals(3, chat.data.size());

		// the robot menu: its titles and items come from the server; an item asks its question
		chat.chatFooterComponent.getRobotMenuButton().performClick();
		final LinearLayout items = (LinearLayout) chat.findViewById(R.id.firstrow);
		Screens.waitFor(() -> items.getVisibility() == View.VISIBLE && "年假".contentEquals(((TextView) items.getChildAt(0)).getText()));
		assertEquals("人事", Screens.text(chat, R.id.menu_title_0));
		assertEquals("考勤", Screens.text(chat, R.id.menu_title_1));
		items.getChildAt(0).performClick();
		sent(chat, "年假有几天");
		Screens.waitFor(() -> chat.data.size() == 5);
		assertEquals("入职满一年每年5天年假，满十年10天。", chat.data.get(4).getContent());

		// both sides reached the server for my other devices
		Screens.waitFor(() -> StubServer.comChat(me).contains("|0|入职满一年"));
		assertTrue(StubServer.comChat(me).startsWith(PPID + "|9000010|1|请问几点上班?\n" + PPID + "|9000010|0|工作日09:00上班"));
		assertTrue(StubServer.comChat(me).contains("\n" + PPID + "|9000010|1|食堂今天吃什么\n" + PPID + "|9000010|1|年假有几天\n"));

		// the robot's info (header button): 清空 clears this module's messages here, the chat reloads empty
		chat.findViewById(R.id.app_header_component_right).performClick();
		MoudleInfo info = open(MoudleInfo.class, next(chat, MoudleInfo.class));
		assertEquals("企业智能机器人", Screens.text(info, R.id.tvName_activity_detail));
		info.findViewById(R.id.tvClean_activity_detail).performClick();
		Screens.result(chat, info);
		assertTrue(chat.data.isEmpty());
	}

	/** Types the question, presses 发送, runs the send job and waits till the question is marked sent. */
	private static void ask(CloudBusinessChatActivity chat, String text) throws Exception {
		chat.chatFooterComponent.getEditText().setText(text);
		chat.findViewById(R.id.send_msg).performClick();
		sent(chat, text);
	}

	/** Runs the send job of the last shown question and waits till it is marked sent. */
	private static void sent(CloudBusinessChatActivity chat, String text) throws Exception {
		Screens.waitFor(() -> !chat.data.isEmpty() && text.equals(chat.data.get(chat.data.size() - 1).getContent()));
		ChatVo question = chat.data.get(chat.data.size() - 1);
		runJob(chat.sendMsgIntent);
		Screens.waitFor(() -> ChatEnum.CHAT_MSG_SEND_SUCCESS.getValue().equals(question.getSuccess()));
	}

	private static Intent next(Activity from, Class<?> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent);
		opened.add(screen);
		return screen.setup().get();
	}

	/** Robolectric keeps JobIntentService work queued: the test does the system's part and runs it. */
	private static void runJob(Intent work) throws Exception {
		JobIntentService service = Robolectric.setupService(SendMsgAnService.class);
		Method handle = SendMsgAnService.class.getDeclaredMethod("onHandleWork", Intent.class);
		handle.setAccessible(true);
		handle.invoke(service, work);
	}
}
