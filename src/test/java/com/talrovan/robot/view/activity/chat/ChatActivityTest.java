/*
 * Drives the chat screen end to end against StubServer. The tests cover paging history, sending
 * and receiving, forwarding to a group, deleting, retrying a failed text and refusing an empty
 * one. Robolectric does not run JobIntentService work or the main looper by itself, so the helpers
 * do both: runJob calls onHandleWork directly and idle or waitFor step the looper. Every activity
 * goes through setup, which records its controller so tearDown can destroy it. The link to the
 * server is closed after each test.
 */
package com.talrovan.robot.view.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.constant.AppConstant;
import com.talrovan.robot.common.constant.ChatEnum;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.dbopration.ChatMsgDbOperation;
import com.talrovan.robot.newactivity.chat.NameCardActivity;
import com.talrovan.robot.newactivity.chat.SelectGroupMemberActivity;
import com.talrovan.robot.newactivity.me.LoginActivity;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.service.FriendInfoService;
import com.talrovan.robot.serviceandroid.SendMsgAnService;
import com.talrovan.robot.vo.ChatShareLinkVo;
import com.talrovan.robot.vo.ChatVo;
import com.talrovan.robot.vo.GroupVo;
import com.zb.service.api.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The chat screen against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/** The screens a test opened: closed after it, so none stays on the Rx bus for the next test. */
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	@After
	public void tearDown() {
		// Destroys every screen the test opened, so none is left listening for the next test's
		// messages.
		for (ActivityController<? extends Activity> screen : opened) {
			screen.pause().stop().destroy();
		}
		// Closes the connection after each test; every test therefore logs in again through the
		// Login screen.
		Platform.terminate();
	}

	@Test
	public void chatsWithAFriendFromTheNameCard() throws Exception {
		// addMember returns the id that the later calls use for that member.
		final String me = StubServer.addMember("+8613900001101", "pw1101", "甲");
		final String friend = StubServer.addMember("+8613900001102", "pw1102", "乙");
		String third = StubServer.addMember("+8613900001103", "pw1103", "丙");
		StubServer.makeFriends(me, friend);
		String group = StubServer.addGroup("三人群", me, friend + "|" + third);
		// sent earlier from another device of mine: only the server has them
		for (int i = 1; i <= 25; i++) {
			StubServer.sendAs(me, "0", friend, "旧消息" + i);
		}
		// login consumes the main screen's intent, so the next started activity read from login is
		// the name card.
		LoginActivity login = login("13900001101", "pw1101");
		// The friend-info job is run by hand, and the test then waits until the friend's member
		// row has been stored.
		runJob(FriendInfoService.class, new Intent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DZRMemberDB.queryByMemId(friend) != null;
			}
		});

		// the friend's name card: 发消息 opens the chat, whose newest page comes from the server
		NameCardActivity.detailInfo(login, friend);
		// detailInfo starts the card from login, and the intent it started is the one used to
		// build NameCardActivity.
		NameCardActivity card = setup(Robolectric.buildActivity(NameCardActivity.class, shadowOf(login).getNextStartedActivity()));
		card.findViewById(R.id.msg).performClick();
		final ChatActivity chat = open(shadowOf(card).getNextStartedActivity());
		// 25 messages live only on the server and the first page holds 20. The page runs from 旧消息6
		// to 旧消息25 (25 − 20 = 5 left over), at indices 0 to 19.
		waitFor(size(chat, 20));
		assertEquals("旧消息6", chat.data.get(0).getContent());
		assertEquals("旧消息25", chat.data.get(19).getContent());

		// two texts reach the friend, each taking the server's msgId as its time
		send(chat, "你好");
		send(chat, "在吗");
		// The friend's inbox ends with both texts, in the order they were sent.
		assertTrue(StubServer.inbox(friend).endsWith("你好\n在吗\n"));
		ChatVo hello = chat.data.get(20), there = chat.data.get(21);
		assertEquals(ChatEnum.CHAT_MSG_SEND_SUCCESS.getValue(), hello.getSuccess());
		assertEquals(ChatEnum.CHAT_MSG_SEND_SUCCESS.getValue(), there.getSuccess());
		// Each date comes from the server's msgId, so the later send has the later date.
		assertTrue(hello.getDate().before(there.getDate()));

		// scrolling back: the local store has no more, the server the five oldest
		chat.loadOlder();
		// 20 history rows plus 2 sent, plus the 5 oldest from the server, makes 27 rows, with 旧消息1
		// now first.
		waitFor(size(chat, 27));
		assertEquals("旧消息1", chat.data.get(0).getContent());

		// a reply while the screen is open
		StubServer.sendAs(friend, "0", me, "在的");
		waitFor(size(chat, 28));
		assertEquals("在的", chat.data.get(27).getContent());

		// long press on a received image, 转发, then the group picked: the group chat sends it to everyone
		StubServer.sendAs(friend, "0", me, "img=fwd.jpg,120,90");
		waitFor(size(chat, 29));
		// After the reply (index 27) the received image is at index 28.
		longPress(chat, 28, R.id.imageLayout);
		clickInDialog(R.id.chat_content_dialog_copy);
		// 转发 opens SelectGroupMemberActivity, and the intent carries the content as an extra.
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(SelectGroupMemberActivity.class.getName(), pick.getComponent().getClassName());
		GroupVo groupVo = new GroupVo();
		groupVo.setGroupId(group);
		groupVo.setChatTitle("三人群");
		groupVo.setIsGroupChat();
		// Calls share2Group directly with that content instead of running the picker screen, then
		// opens the group chat it starts.
		ChatActivity.share2Group(chat, ChatShareLinkVo.newTextShare(pick.getStringExtra("content")), groupVo);
		ChatActivity groupChat = open(shadowOf(chat).getNextStartedActivity());
		// Runs the send job with the group chat's own intent. Both the friend and the third member
		// must receive the image.
		runJob(SendMsgAnService.class, groupChat.sendMsgIntent);
		waitFor(sent(groupChat));
		assertTrue(StubServer.inbox(friend).endsWith("img=fwd.jpg,120,90\n"));
		assertTrue(StubServer.inbox(third).endsWith("img=fwd.jpg,120,90\n"));

		// 删除 removes one text here only
		longPress(chat, 26, R.id.text);
		clickInDialog(R.id.chat_content_dialog_delete);
		// 29 rows drop to 28.
		assertEquals(28, chat.data.size());
		assertFalse(contents(chat).contains("在吗"));
		// The stored row is found by its date (the msgId) and is flagged as deleted, not removed.
		assertTrue(ChatMsgDbOperation.queryByDate(there.getDate().getTime()).isDeleted());
		// A freshly opened screen reads from the local store and leaves the flagged row out.
		ChatActivity again = open(ChatActivityIntents.single(friend));
		assertFalse(contents(again).contains("在吗"));
		assertTrue(contents(again).contains("你好"));

		// the menu outlives a rotation: 删除 on the rebuilt one still removes its message
		int row = 0;
		while (!"你好".equals(again.data.get(row).getContent()))
			row++;
		longPress(again, row, R.id.text);
		// The last controller opened is the one for again. recreate rebuilds the activity, so
		// turned.get() returns the new instance from then on.
		@SuppressWarnings("unchecked")
		ActivityController<ChatActivity> turned = (ActivityController<ChatActivity>) opened.get(opened.size() - 1);
		turned.recreate();
		// Waits for the rebuilt screen to reload its list before the menu's delete is pressed.
		waitFor(() -> contents(turned.get()).contains("你好"));
		// clickInDialog asserts that the latest dialog is showing, so this step also checks that
		// the long-press menu is back after the rebuild.
		clickInDialog(R.id.chat_content_dialog_delete);
		assertFalse(contents(turned.get()).contains("你好"));
	}

	@Test
	public void aTextThatFailedIsSentAgainFromItsRetryIcon() throws Exception {
		StubServer.addMember("+8613900001104", "pw1104", "丁");
		String friend = StubServer.addMember("+8613900001105", "pw1105", "戊");
		login("13900001104", "pw1104");
		ChatActivity chat = open(ChatActivityIntents.single(friend));
		// no link: no answer within the send service's 5 s, the text is marked failed
		Platform.terminate();
		chat.chatFooterComponent.getEditText().setText("断网时发的");
		chat.findViewById(R.id.send_msg).performClick();
		idle(2);
		runJob(SendMsgAnService.class, chat.sendMsgIntent);
		// 60 rounds of 100 ms move the looper clock 6 s, past the send service's 5 s wait.
		idle(60);
		ChatVo failed = chat.data.get(chat.data.size() - 1);
		assertEquals(ChatEnum.CHAT_MSG_SEND_FAIL.getValue(), failed.getSuccess());
		assertFalse(StubServer.inbox(friend).contains("断网时发的"));

		// Reconnects before the retry so the second attempt can reach the server.
		Platform.startup(AppConstant.SOCKET_IP, AppConstant.SOCKET_PORT);
		RecyclerView.ViewHolder row = chat.chatListView.findViewHolderForAdapterPosition(chat.data.size() - 1);
		// On a failed row the chat_send_loading view is visible and acts as the retry button.
		View retry = row.itemView.findViewById(R.id.chat_send_loading);
		assertEquals(View.VISIBLE, retry.getVisibility());
		retry.performClick();
		idle(2);
		runJob(SendMsgAnService.class, chat.sendMsgIntent);
		waitFor(sent(chat));
		// The retry resends the same row rather than adding a copy, so the list still holds one
		// message.
		assertEquals(1, chat.data.size());
		assertTrue(StubServer.inbox(friend).endsWith("断网时发的\n"));

		// two texts sent before the screen takes in the first: each keeps its own words
		chat.chatFooterComponent.getEditText().setText("第一句");
		chat.findViewById(R.id.send_msg).performClick();
		chat.chatFooterComponent.getEditText().setText("第二句");
		chat.findViewById(R.id.send_msg).performClick();
		idle(2);
		// contents ends each text with a newline, so the three rows must appear in this order with
		// their own words.
		assertEquals("断网时发的\n第一句\n第二句\n", contents(chat));
	}

	@Test
	public void anEmptyTextIsNotSent() {
		ChatActivity chat = open(ChatActivityIntents.single("10000999"));
		EditText editor = chat.chatFooterComponent.getEditText();
		View send = chat.findViewById(R.id.send_msg);
		// Whitespace alone keeps the send button hidden.
		editor.setText("   ");
		assertEquals(View.GONE, send.getVisibility());
		editor.setText("");
		// performClick still runs the listener on a GONE view, so the empty text reaches the send
		// handler.
		send.performClick();
		idle(5);
		assertTrue(chat.data.isEmpty());
		// No row, no send intent and no stored message must result.
		assertNull(chat.sendMsgIntent);
		assertEquals(0, ChatMsgDbOperation.queryPageChat(ChatMsgDB.TYPE_SINGLECHAT, "10000999", 0, Long.MAX_VALUE).size());
	}

	/** Types the text, presses 发送 and runs the send job the system would start. */
	private static void send(ChatActivity chat, String text) throws Exception {
		chat.chatFooterComponent.getEditText().setText(text);
		chat.findViewById(R.id.send_msg).performClick();
		// Lets the screen build the row and its send intent before the job is run with that
		// intent.
		idle(2);
		runJob(SendMsgAnService.class, chat.sendMsgIntent);
		waitFor(sent(chat));
	}

	/**
	 * Checks only the last row, which is the one most recently sent.
	 */
	private static Callable<Boolean> sent(final ChatActivity chat) {
		return new Callable<Boolean>() {
			public Boolean call() {
				ChatVo last = chat.data.get(chat.data.size() - 1);
				return ChatEnum.CHAT_MSG_SEND_SUCCESS.getValue().equals(last.getSuccess());
			}
		};
	}

	private static Callable<Boolean> size(final ChatActivity chat, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return chat.data.size() == n;
			}
		};
	}

	/**
	 * Joins each row's content with a trailing newline, so expected strings end in a newline.
	 */
	private static String contents(ChatActivity chat) {
		StringBuilder b = new StringBuilder();
		for (ChatVo vo : chat.data) {
			b.append(vo.getContent()).append('\n');
		}
		return b.toString();
	}

	/**
	 * RecyclerView only keeps holders for rows that are laid out, so the row is scrolled to first.
	 * The looper is then idled so layout runs before the holder is looked up.
	 */
	private static void longPress(ChatActivity chat, int position, int viewId) {
		chat.chatListView.scrollToPosition(position);
		idle(2);
		RecyclerView.ViewHolder holder = chat.chatListView.findViewHolderForAdapterPosition(position);
		assertNotNull(holder);
		holder.itemView.findViewById(viewId).performLongClick();
		idle(2);
	}

	/**
	 * Uses the newest dialog Robolectric recorded and requires it to be showing before clicking
	 * inside it.
	 */
	private static void clickInDialog(int viewId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(viewId).performClick();
		idle(2);
	}

	/**
	 * After setup the looper gets 200 ms so work posted during creation has run.
	 */
	private ChatActivity open(Intent intent) {
		ChatActivity chat = setup(Robolectric.buildActivity(ChatActivity.class, intent));
		idle(2);
		return chat;
	}

	/**
	 * Every controller is recorded here so tearDown can destroy it.
	 */
	private <T extends Activity> T setup(ActivityController<T> screen) {
		opened.add(screen);
		return screen.setup().get();
	}

	/** Robolectric keeps JobIntentService work queued: the test does the system's part and runs it. */
	private static void runJob(Class<? extends JobIntentService> type, Intent work) throws Exception {
		// setupService creates the service, and onHandleWork is protected, so it is reached by
		// reflection and run on the test thread.
		JobIntentService service = Robolectric.setupService(type);
		Method handle = type.getDeclaredMethod("onHandleWork", Intent.class);
		handle.setAccessible(true);
		handle.invoke(service, work);
	}

	/** Logs in through the Login screen, as LoginTest does; the main screen it opens is taken off its list. */
	private LoginActivity login(String phone, String pwd) throws Exception {
		LoginActivity login = setup(Robolectric.buildActivity(LoginActivity.class));
		// The screen switches to phone login only when it is not already in that mode.
		if (!SharedPreferenceUtil.loginByPhone()) {
			login.findViewById(R.id.tvLoginSwitch).performClick();
		}
		((EditText) login.findViewById(R.id.edAccount)).setText(phone);
		((EditText) login.findViewById(R.id.edPasswd)).setText(pwd);
		((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
		login.findViewById(R.id.btnLogin).setEnabled(true);
		login.findViewById(R.id.btnLogin).performClick();
		final Activity l = login;
		// Waits until login has started its next screen, which means the server accepted the
		// login.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(l).peekNextStartedActivity() != null;
			}
		});
		// Takes the main screen's intent off login's list, so a later read returns the next screen
		// it starts.
		shadowOf(login).getNextStartedActivity();
		return login;
	}

	/**
	 * Up to 100 rounds, each advancing the looper 100 ms and sleeping 50 ms of real time so
	 * network threads can progress. That is about 5 s of real waiting in all, and the last check
	 * fails with "timed out".
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			idle(1);
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.call());
	}

	/**
	 * Each round moves the main looper clock 100 ms and runs whatever falls due.
	 */
	private static void idle(int times) {
		for (int i = 0; i < times; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
	}

	/** The intents the app's starters build. */
	private static final class ChatActivityIntents {
		/**
		 * The intent is built through ChatActivity.start, with the member's name set to its id,
		 * and read back from the application's started activities.
		 */
		static Intent single(String memId) {
			DZRMemberDB member = new DZRMemberDB();
			member.setMemId(memId);
			member.setName(memId);
			ChatActivity.start(RuntimeEnvironment.getApplication(), member);
			return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
	}
}
