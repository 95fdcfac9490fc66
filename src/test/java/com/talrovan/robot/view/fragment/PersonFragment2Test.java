/*
 * Signs in a member whose stub server already holds direct and group messages for them, then walks
 * through the conversation list, one conversation and message search. Each screen is opened by
 * reading the next started Intent from the current activity and building that activity. Every wait
 * runs the main looper between short sleeps so that answers from other threads can land. The
 * latest-chat table is the state the steps share: its unread counts feed the list badges, and
 * opening a conversation is expected to zero one of them.
 */
package com.talrovan.robot.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovan.robot.Screens;
import com.talrovan.robot.R;
import com.talrovan.robot.newactivity.chat.SearchActivity;
import com.talrovan.robot.newdb.LatestChatDB;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.activity.cloud.CommonPersonCpActivity2;
import com.zb.service.api.Platform;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The conversation list opened from the feed's header, opening a conversation, message search. */
@RunWith(RobolectricTestRunner.class)
public class PersonFragment2Test {

	@After
	public void tearDown() {
		// Stops the platform's link after each test, so the next test's login starts a link of its
		// own.
		Platform.terminate();
	}

	@Test
	public void conversationsNewestFirstWithUnreadCountsAndMessageSearch() throws Exception {
		String me = StubServer.addMember("+8613900001201", "p1201", "甲");
		String zhang = StubServer.addMember("+8613900001202", "p1202", "张三");
		String wang = StubServer.addMember("+8613900001203", "p1203", "王五");
		StubServer.makeFriends(me, zhang);
		StubServer.makeFriends(me, wang);
		String group = StubServer.addGroup("项目组", wang, me);
		// The send order sets the expected list order: 王五's direct "开会" goes last, so the
		// newest-first list puts it above the group and above 张三's two messages.
		StubServer.sendAs(zhang, "0", me, "早上好");
		StubServer.sendAs(zhang, "0", me, "在吗");
		StubServer.sendAs(wang, "1", group, "img=a.png,10,10");
		StubServer.sendAs(wang, "0", me, "开会");

		MainActivity main = login("13900001201", "p1201");
		// Three conversations are expected: 张三 direct, 王五 direct and the group; the list is opened
		// only after all of them reach the table.
		waitFor(() -> LatestChatDB.queryLatestChat().size() == 3);
		main.findViewById(R.id.fragment_public_cloudcoms).performClick();
		CommonPersonCpActivity2 list = follow(main, CommonPersonCpActivity2.class);
		ListView listView = (ListView) list.findViewById(R.id.list_view);
		// Position 0 is the list's header row, so conversations start at position 1.
		assertEquals(1 + 3, listView.getAdapter().getCount());
		String[][] expected = {{"王五", "开会", "1"}, {"项目组", "王五: [图片]", "1"}, {"张三", "在吗", "2"}};
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i][0], text(listView, 1 + i, R.id.common_item_textview));
			assertEquals(expected[i][1], text(listView, 1 + i, R.id.common_item_msg_info));
			assertEquals(expected[i][2], text(listView, 1 + i, R.id.common_item_imageView_count_icon));
		}

		// opening 张三's conversation clears its count
		listView.performItemClick(null, 3, 3);
		follow(list, ChatActivity.class);
		idle(5);
		// The cleared count is checked both in the table and in a freshly bound row 3, while row 1
		// (王五) must keep its count of 1.
		assertEquals(0, LatestChatDB.queryLatestChat(null, zhang).getUnreadCount());
		assertEquals("", text(listView, 3, R.id.common_item_imageView_count_icon));
		assertEquals("1", text(listView, 1, R.id.common_item_imageView_count_icon));

		// message search finds the conversation by a word of its name; a word that matches nothing shows none
		list.findViewById(R.id.search).performClick();
		SearchActivity search = follow(list, SearchActivity.class);
		ListView results = (ListView) search.findViewById(R.id.list_view);
		EditText edit = (EditText) search.findViewById(R.id.edSearch);
		edit.setText("项目");
		// "项目" is part of the group name 项目组 only, so exactly one result is expected.
		waitFor(() -> results.getAdapter().getCount() == 1);
		assertEquals("项目组", text(results, 0, R.id.common_item_textview));
		results.performItemClick(null, 0, 0);
		assertEquals(ChatActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		edit.setText("没有这个词");
		waitFor(() -> results.getAdapter().getCount() == 0);
	}

	private static String text(ListView list, int position, int id) {
		TextView view = (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
		// A hidden view reads as "", which is how a missing unread badge is asserted.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	private static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// setup takes the activity through creation to resume with the started Intent, so its
		// extras reach it as they would in the app.
		T activity = Robolectric.buildActivity(expected, next).setup().get();
		idle(2);
		return activity;
	}

	/** Logs in on the Login screen; the restarted heartbeat's link fetches what arrived meanwhile. */
	private static MainActivity login(String phone, String pwd) throws Exception {
		MainActivity main = Screens.login(phone, pwd);
		Screens.startLink(main);
		return main;
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Makes up to 150 tries; each advances the main looper 100 ms and sleeps 30 ms so
		// callbacks posted from other threads can arrive. The condition is checked once more after
		// the loop so that a timeout fails through the assertion.
		for (int i = 0; i < 150 && !done.call(); i++) {
			idle(1);
			Thread.sleep(30);
		}
		assertTrue("not within 15 s", done.call());
	}

	private static void idle(int times) {
		for (int i = 0; i < times; i++) shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
	}
}
