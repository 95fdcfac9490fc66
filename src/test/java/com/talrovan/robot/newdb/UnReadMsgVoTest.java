/*
 * Parses two UnreadVo entries from JSON with GsonUtils and checks how they order and which chat
 * each belongs to. setUp puts the Robolectric application in Globals.appContext and sets the
 * current user to 10000001 before each test.
 */
package com.talrovan.robot.newdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.comutils.GsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The server's message object (server.md 4.2) as the client reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnReadMsgVoTest {
	/**
	 * A group message (msgType "1", groupId 501) whose standby1 holds JSON nested as an escaped
	 * string.
	 */
	private static final String GROUP_MSG = "{\"msgId\":\"2024-05-01 10:00:00.123\",\"msgType\":\"1\",\"sender\":\"10000002\","
			+ "\"receiver\":\"501\",\"recver\":\"501\",\"groupId\":\"501\",\"groupName\":\"项目组\",\"groupAvatar\":\"g.png\","
			+ "\"name\":\"张三\",\"avatar\":\"a.png\",\"note\":null,\"gnote\":\"老张\",\"content\":\"hello\",\"at\":\"\","
			+ "\"standby1\":\"{\\\"type\\\":\\\"notify\\\"}\",\"standby2\":null,\"ppId\":\"\",\"mId\":\"\",\"notDisturb\":true}";

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		Globals.appContext = app;
		Common.setUserMemId(10000001L);    // ChatVo and getChatSourceId read the current user
	}

	@Test
	public void unreadEntriesSortByTimeAndNameTheirChat() {
		UnreadVo older = GsonUtils.fromJson("{\"msg\":" + GROUP_MSG + ",\"count\":3,\"time\":1000}", UnreadVo.class);
		UnreadVo newer = GsonUtils.fromJson("{\"msg\":{\"msgType\":\"0\",\"sender\":\"10000002\",\"receiver\":\"10000001\"},\"count\":1,\"time\":2000}", UnreadVo.class);
		// Entries order by their time field: 1000 against 2000 must give a negative result.
		assertTrue(older.compareTo(newer) < 0);
		// For the group message the chat is the group, 501, not the sender.
		assertEquals("501", UnreadInvalidTime.getChatSourceId(older.getMsg()));
		// For the private message (msgType "0") sent by 10000002 to the current user, the chat is
		// the sender.
		assertEquals("10000002", UnreadInvalidTime.getChatSourceId(newer.getMsg()));
	}
}
