/*
 * Runs ChatMsgDbOperation queries against the app's ActiveAndroid database, seeding rows through
 * ChatMsgDB.saveOnes so the latest-chat unread counts are kept up as for incoming messages. setUp
 * initializes preferences and ActiveAndroid and sets the current member before any row is saved.
 */
package com.talrovan.robot.common.utils.dbopration;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.newdb.LatestChatDB;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** ChatMsgDbOperation on real rows of the app's database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatDbOperationTest {
	private static final String ME = "10000001";
	private static final String FRIEND = "10000002";
	/**
	 * Base timestamp in ms; seeded messages are spaced from it in whole seconds.
	 */
	private static final long T0 = 1700000000000L;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		Globals.appContext = app;
		SharedPreferenceUtil.initSP(app);
		ActiveAndroid.initialize(app);
		Common.setUserMemId(Long.parseLong(ME));
	}

	/** A single-chat message saved the way incoming ones are (row + latest-chat row with unread count). */
	private static ChatMsgDB single(String sender, String recver, long time, int unread) {
		ChatMsgDB m = new ChatMsgDB();
		m.setType(ChatMsgDB.TYPE_SINGLECHAT);
		m.setSender(sender);
		m.setRecver(recver);
		m.setContent("text " + time);
		m.setDate(new Date(time));
		m.saveOnes(unread);
		return m;
	}

	@Test
	public void homeFeedTakesTheNewestPageOfIncomingMessagesOldestFirst() {
		for (int i = 0; i < 25; i++) {
			// 25 incoming messages at T0 through T0+24000, one second apart.
			single(FRIEND, ME, T0 + i * 1000, 1);
		}
		single(ME, FRIEND, T0 + 30000, 0);    // sent by me: not in the feed

		List<ChatMsgDB> page1 = ChatMsgDbOperation.queryPage(ME, T0 + 60000);
		assertEquals(ChatMsgDbOperation.PAGE_SIZE, page1.size());
		// With PAGE_SIZE 20 (index 19 is the last), the newest 20 of 25 are kept: the five oldest
		// (T0 to T0+4000) drop, so the page runs from T0+5000 to T0+24000.
		assertEquals(T0 + 5000, page1.get(0).getDate().getTime());
		assertEquals(T0 + 24000, page1.get(19).getDate().getTime());

		// Index 3 is T0+5000+3×1000 = T0+8000, so the lookup by that date must find the same row.
		assertEquals(page1.get(3).getId(), ChatMsgDbOperation.queryOneByDate(T0 + 8000).getId());
	}

	@Test
	public void cloudPagingAndUnreadClearing() {
		for (int i = 0; i < 3; i++) {
			ChatMsgDB m = new ChatMsgDB();
			m.setType(ChatMsgDB.TYPE_CLOUDCHAT);
			m.setPpId("900001");
			m.setmId("7");
			m.setSender("900001");
			m.setContent("alarm " + i);
			m.setDate(new Date(T0 + i * 1000));
			m.saveOnes(1);
		}
		// Each saveOnes(1) adds one to the module's unread count: three saves give 3.
		assertEquals(3, LatestChatDB.queryLatestModule("900001", "7").getUnreadCount());

		List<ChatMsgDB> page = ChatMsgDbOperation.queryPageCom("900001", "7", T0 + 1000, T0 + 2000);
		// Of the messages at T0, T0+1000 and T0+2000, only the one at T0+1000 comes back for this
		// window.
		assertEquals(1, page.size());
		assertEquals("alarm 1", page.get(0).getContent());

		ChatMsgDbOperation.clearCloudCount("900001", "7");
		assertEquals(0, LatestChatDB.queryLatestModule("900001", "7").getUnreadCount());

		ChatMsgDbOperation.saveOneWelcome(900002L, "某公司");    // main module "0", one unread
		LatestChatDB welcome = LatestChatDB.queryLatestModule("900002", "0");
		assertEquals(1, welcome.getUnreadCount());
		assertEquals("欢迎关注某公司", welcome.getChatMsgDB().getContent());
	}
}
