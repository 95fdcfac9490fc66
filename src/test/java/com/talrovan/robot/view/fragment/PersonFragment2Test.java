package com.talrovan.robot.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.talrovan.robot.R;
import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.newactivity.chat.SearchActivity;
import com.talrovan.robot.newdb.LatestChatDB;
import com.talrovan.robot.newdb.UnReadMsgVo;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.activity.cloud.CommonPersonCpActivity2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 12: the conversation list opened from the feed's header, and message search. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersonFragment2Test {
	private static final String ME = "10000001";

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		Globals.appContext = app;
		SharedPreferenceUtil.initSP(app);
		ActiveAndroid.initialize(app);
		Common.setUserMemId(Long.parseLong(ME));
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	/** A pushed message stored the way TcpClientCallBack stores it: one more unread. */
	private static void receive(String msgId, int msgType, String sender, String name, String groupId, String groupName, String content) throws Exception {
		JSONObject msg = new JSONObject().put("msgId", msgId).put("msgType", String.valueOf(msgType)).put("sender", sender)
				.put("receiver", msgType == 1 ? groupId : ME).put("groupId", groupId).put("groupName", groupName)
				.put("name", name).put("content", content);
		ChatMsgDB chatMsgDB = new ChatMsgDB();
		chatMsgDB.convert(UnReadMsgVo.loadFromJson(msg.toString()));
		chatMsgDB.saveOnes(1);
	}

	private static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private static String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	@Test
	public void conversationsNewestFirstWithUnreadCountsAndSearch() throws Exception {
		receive("2024-05-01 09:00:00.000", 0, "10000002", "张三", "", null, "早上好");
		receive("2024-05-01 09:05:00.000", 0, "10000002", "张三", "", null, "在吗");
		receive("2024-05-01 10:00:00.000", 1, "10000003", "李四", "501", "项目组", "img=a.png,10,10");
		receive("2024-05-01 11:00:00.000", 0, "10000004", "王五", "", null, "开会");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.fragment_public_cloudcoms).performClick();
		CommonPersonCpActivity2 list = follow(main, CommonPersonCpActivity2.class);
		ListView listView = (ListView) list.findViewById(R.id.list_view);
		ListAdapter rows = listView.getAdapter();
		assertEquals(1 + 3, rows.getCount());
		String[][] expected = {{"王五", "开会", "1"}, {"项目组", "李四: [图片]", "1"}, {"张三", "在吗", "2"}};
		for (int i = 0; i < 3; i++) {
			View row = rows.getView(1 + i, null, listView);
			assertEquals(expected[i][0], text(row, R.id.common_item_textview));
			assertEquals(expected[i][1], text(row, R.id.common_item_msg_info));
			assertEquals(expected[i][2], text(row, R.id.common_item_imageView_count_icon));
		}

		// opening 张三's chat clears its count
		listView.performItemClick(null, 3, 3);
		follow(list, ChatActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, LatestChatDB.queryLatestChat(null, "10000002").getUnreadCount());
		assertEquals("", text(listView.getAdapter().getView(3, null, listView), R.id.common_item_imageView_count_icon));
		assertEquals("1", text(listView.getAdapter().getView(1, null, listView), R.id.common_item_imageView_count_icon));

		// message search by a word of the conversation's name
		list.findViewById(R.id.search).performClick();
		SearchActivity search = follow(list, SearchActivity.class);
		ListView results = (ListView) search.findViewById(R.id.list_view);
		EditText edit = (EditText) search.findViewById(R.id.edSearch);
		edit.setText("项目");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("项目组", text(results.getAdapter().getView(0, null, results), R.id.common_item_textview));
		results.performItemClick(null, 0, 0);
		assertEquals(ChatActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		edit.setText("没有这个词");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, results.getAdapter().getCount());
	}
}
