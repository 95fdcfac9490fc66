package com.talrovan.robot.newactivity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.db.GroupDB;
import com.talrovan.robot.common.utils.dbopration.ChatMsgDbOperation;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.newactivity.me.EditActivity;
import com.talrovan.robot.newdb.LatestChatDB;
import com.talrovan.robot.serviceandroid.SendMsgAnService;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.activity.chat.GroupActivity;
import com.talrovan.robot.view.activity.cloud.CommonPersonCpActivity2;
import com.talrovan.robot.view.customeview.ConfigCheckLayout;
import com.talrovan.robot.vo.GroupVo;
import com.zb.service.api.Platform;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.talrovan.robot.Screens.*;

/** A group created from the group list, its card (name, notice, members, admin, quit), joining by QR; single-chat settings. */
@RunWith(RobolectricTestRunner.class)
public class GroupCardActivityTest {

	@After
	public void tearDown() {
		Platform.terminate();
	}

	@Test
	public void createRenameNoticeMembersAdminAndQuit() throws Exception {
		String me = StubServer.addMember("+8613900000161", "pa", "甲");
		String yi = StubServer.addMember("+8613900000162", "pb", "乙");
		String bing = StubServer.addMember("+8613900000163", "pc", "丙");
		String ding = StubServer.addMember("+8613900000164", "pd", "丁");
		for (String f : new String[]{yi, bing, ding})
			StubServer.makeFriends(me, f);
		MainActivity main = login("13900000161", "pa");

		// the group list → 添加 → pick 乙 and 丙
		GroupActivity.start(main);
		ActivityController<GroupActivity> listCtl = Robolectric.buildActivity(GroupActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		GroupActivity groups = listCtl.get();
		groups.findViewById(R.id.app_header_component_right).performClick();
		pick(groups, "乙", "丙");
		listCtl.pause().stop().restart().start().resume();
		ListView list = groups.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter().getCount() == 2);
		GroupVo group = (GroupVo) list.getAdapter().getItem(1);
		String gid = group.getGroupId();
		assertEquals(sorted(me, yi, bing), members(gid));
		assertEquals(me, StubServer.group(gid).split("\\|")[1]);

		// the card, as the conversation list opens it
		GroupCardActivity.startForResult(groups, 1, gid, "PersonFragment");
		GroupCardActivity card = follow(groups, GroupCardActivity.class);
		waitFor(() -> "3人".equals(text(card, R.id.right_text)));

		// rename
		card.findViewById(R.id.gnameLayout).performClick();
		EditActivity edit = follow(card, EditActivity.class);
		((EditText) edit.findViewById(R.id.edit)).setText("周末聚餐");
		edit.findViewById(R.id.app_header_component_right).performClick();
		waitFor(edit::isFinishing);
		result(card, edit);
		assertEquals("周末聚餐", text(card, R.id.name));
		assertTrue(StubServer.group(gid).startsWith("周末聚餐|"));

		// a notice, which reaches 乙 (offline: waiting for him)
		card.findViewById(R.id.gnoticeLayout).performClick();
		GroupNoticeActivity notice = follow(card, GroupNoticeActivity.class);
		waitFor(() -> notice.findViewById(R.id.emptyHint).getVisibility() == View.VISIBLE);
		notice.findViewById(R.id.app_header_component_right).performClick();
		EditGrpNoticeActivity post = follow(notice, EditGrpNoticeActivity.class);
		((EditText) post.findViewById(R.id.edit)).setText("周六晚七点");
		post.findViewById(R.id.app_header_component_right).performClick();
		waitFor(post::isFinishing);
		result(notice, post);
		assertEquals("周六晚七点", text(notice, R.id.content));
		assertTrue(StubServer.waiting(yi).contains("notice=周六晚七点"));

		// add 丁, then remove 丙, who is told
		memberCell(card, 2).performClick();
		result(card, pick(card, "丁"));
		waitFor(() -> "4人".equals(text(card, R.id.right_text)));
		memberCell(card, 1).performClick();
		GroupMemActivity remove = follow(card, GroupMemActivity.class);
		ListView mems = remove.findViewById(android.R.id.list);
		waitFor(() -> rows(mems).contains("丙"));
		mems.performItemClick(null, rows(mems).indexOf("丙"), 0);
		remove.findViewById(R.id.commit).performClick();
		waitFor(remove::isFinishing);
		assertEquals(sorted(me, yi, ding), members(gid));
		assertTrue(StubServer.waiting(bing).contains("你已被甲移出群聊"));

		// 乙 becomes the admin: the card offers quitting, no more removing
		card.findViewById(R.id.assignAdmin).performClick();
		GroupMemActivity assign = follow(card, GroupMemActivity.class);
		ListView cands = assign.findViewById(android.R.id.list);
		waitFor(() -> rows(cands).contains("乙"));
		cands.performItemClick(null, rows(cands).indexOf("乙"), 0);
		waitFor(assign::isFinishing);
		result(card, assign);
		assertEquals("退出群聊", ((TextView) card.findViewById(R.id.button)).getText().toString());
		assertEquals("周末聚餐", text(card.findViewById(R.id.gnameLayout), R.id.right_text));
		assertTrue(StubServer.group(gid).startsWith("周末聚餐|" + yi + "|"));

		// a member who is not the admin cannot remove: the server says no
		GroupMemActivity.deleteForResult(card, gid, "周末聚餐", yi, 9);
		GroupMemActivity refused = follow(card, GroupMemActivity.class);
		ListView left = refused.findViewById(android.R.id.list);
		waitFor(() -> rows(left).contains("丁"));
		left.performItemClick(null, rows(left).indexOf("丁"), 0);
		refused.findViewById(R.id.commit).performClick();
		waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(sorted(me, yi, ding), members(gid));

		// quit: back to the main screen, out of the group here and on the server
		card.findViewById(R.id.button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(card::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
		assertEquals(sorted(yi, ding), members(gid));
		assertNull(GroupDB.query(gid));
	}

	@Test
	public void joinsByTheGroupsQrScreen() throws Exception {
		String me = StubServer.addMember("+8613900000165", "pa", "甲");
		String yi = StubServer.addMember("+8613900000166", "pb", "乙");
		String bing = StubServer.addMember("+8613900000167", "pc", "丙");
		String ding = StubServer.addMember("+8613900000168", "pd", "丁");
		String gid = StubServer.addGroup("周末爬山", yi, bing + "|" + ding);
		MainActivity main = login("13900000165", "pa");

		AttendGroupActivity.start(main, gid);
		AttendGroupActivity join = follow(main, AttendGroupActivity.class);
		waitFor(() -> "周末爬山".equals(text(join, R.id.title)));
		assertEquals("3人", text(join, R.id.info));
		join.findViewById(R.id.attend).performClick();
		waitFor(() -> "进入群聊".equals(text(join, R.id.attend)));
		assertEquals(sorted(me, yi, bing, ding), members(gid));
		assertTrue(StubServer.waiting(yi).contains("甲加入了群聊"));
		join.findViewById(R.id.attend).performClick();
		assertEquals(ChatActivity.class.getName(), shadowOf(join).getNextStartedActivity().getComponent().getClassName());
	}

	/** A friend's chat settings: do-not-disturb kept by the server, history cleared, a group started with them. */
	@Test
	public void singleChatSettings() throws Exception {
		String me = StubServer.addMember("+8613900000169", "pa", "甲");
		String yi = StubServer.addMember("+8613900000170", "pb", "乙");
		String bing = StubServer.addMember("+8613900000171", "pc", "丙");
		StubServer.makeFriends(me, yi);
		StubServer.makeFriends(me, bing);
		MainActivity main = login("13900000169", "pa");
		StubServer.sendAs(yi, "0", me, "在吗");
		waitFor(() -> ChatMsgDbOperation.queryPage(me, Long.MAX_VALUE).size() == 1);

		SingleChatSetActivity.start(main, yi, 1);
		SingleChatSetActivity set = follow(main, SingleChatSetActivity.class);
		set.findViewById(R.id.clNotDisturb).findViewById(R.id.configCheck).performClick();
		waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(DbOperation.unableToDisturb(0, yi));
		// kept by the server: with the local flag gone, the screen takes it from there again
		DbOperation.setPersonDistrubRec(yi, false);
		SingleChatSetActivity again = Robolectric.buildActivity(SingleChatSetActivity.class, set.getIntent()).setup().get();
		waitFor(() -> ((ConfigCheckLayout) again.findViewById(R.id.clNotDisturb)).isConfigChecked());

		set.findViewById(R.id.cleanMsg).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ChatMsgDbOperation.queryPage(me, Long.MAX_VALUE).isEmpty());
		assertEquals("clear", shadowOf(set).getResultIntent().getStringExtra("clear"));

		set.findViewById(R.id.vStartGroup).performClick();
		pick(set, "丙");
		waitFor(() -> DbOperation.getAllGroup().size() == 1);
		assertEquals(sorted(me, yi, bing), members(DbOperation.getAllGroup().get(0).getGroupId()));
	}

	/** @ in the group chat picks a member; offline then, they find 有人@我 on the conversation list. */
	@Test
	public void aMentionedMemberWhoWasOfflineSeesItOnTheConversationList() throws Exception {
		String me = StubServer.addMember("+8613900000172", "pa", "甲");
		String yi = StubServer.addMember("+8613900000173", "pb", "乙");
		String gid = StubServer.addGroup("读书会", me, yi);
		MainActivity main = login("13900000172", "pa");

		// the group chat: a typed @ opens the members, 乙 is picked; a plain message follows
		GroupVo group = new GroupVo();
		group.setGroupId(gid);
		group.setChatTitle("读书会");
		group.setIsGroupChat();
		ChatActivity.start(main, group);
		ActivityController<ChatActivity> chatCtl = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		ChatActivity chat = chatCtl.get();
		EditText editor = chat.findViewById(R.id.rich_editor);
		shadowOf(Looper.getMainLooper()).idle();    // the draft is put back first; an @ after it opens the picker
		editor.append("@");
		waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
		GroupMemActivity at = follow(chat, GroupMemActivity.class);
		ListView mems = at.findViewById(android.R.id.list);
		waitFor(() -> rows(mems).contains("乙"));
		mems.performItemClick(null, rows(mems).indexOf("乙"), 0);
		assertTrue(at.isFinishing());
		result(chat, at);
		editor.append(" 明早开会");
		send(chat, yi, "明早开会");
		editor.setText("记得带书");
		send(chat, yi, "记得带书");
		chatCtl.pause().stop().destroy();

		// 乙 logs in here, later: the start-up link's own unread fetch (3 s after it came up) is done by then,
		// so the link his login replaces is not cut in the middle of it; the new link brings the messages, then the mention
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		MainActivity yis = login("13900000173", "pb");
		startLink(yis);
		waitFor(() -> LatestChatDB.queryLatestChat(gid, null) != null && LatestChatDB.queryLatestChat(gid, null).isMentioned());
		yis.findViewById(R.id.fragment_public_cloudcoms).performClick();
		ListView chats = follow(yis, CommonPersonCpActivity2.class).findViewById(R.id.list_view);
		View row = chats.getAdapter().getView(1, null, chats);
		assertEquals("读书会", text(row, R.id.common_item_textview));
		assertEquals("[有人@我]甲: 记得带书", text(row, R.id.common_item_msg_info));
	}

	/** Presses 发送 and runs the send job the chat enqueued (Robolectric leaves it queued); waits until the server has the text. */
	private static void send(ChatActivity chat, String to, String text) throws Exception {
		chat.findViewById(R.id.send_msg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Field work = ChatActivity.class.getDeclaredField("sendMsgIntent");
		work.setAccessible(true);
		Method handle = SendMsgAnService.class.getDeclaredMethod("onHandleWork", Intent.class);
		handle.setAccessible(true);
		handle.invoke(Robolectric.setupService(SendMsgAnService.class), work.get(chat));
		waitFor(() -> StubServer.waiting(to).endsWith(text + "\n"));
	}

	/** The group's members on the server, sorted, comma-separated. */
	private static String members(String gid) throws Exception {
		String[] m = StubServer.group(gid).split("\\|")[2].split(",");
		return sorted(m);
	}

	private static String sorted(String... ids) {
		String[] s = ids.clone();
		Arrays.sort(s);
		return String.join(",", s);
	}

	/** Opens the picker from, ticks the friends by name and submits; the picker closes (and releases its selection). */
	private static SelectGroupMemberActivity pick(Activity from, String... names) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(SelectGroupMemberActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<SelectGroupMemberActivity> ctl = Robolectric.buildActivity(SelectGroupMemberActivity.class, next).setup();
		SelectGroupMemberActivity picker = ctl.get();
		ListView friends = picker.findViewById(android.R.id.list);
		waitFor(() -> rows(friends).contains(names[0]));
		for (String n : names)
			friends.performItemClick(null, rows(friends).indexOf(n), 0);
		picker.findViewById(R.id.commit).performClick();
		waitFor(picker::isFinishing);
		ctl.pause().stop().destroy();
		return picker;
	}

	/** A cell of the card's member strip counted from its end: 1 remove (admins only), 2 add. */
	private static View memberCell(GroupCardActivity card, int fromEnd) {
		RecyclerView strip = card.findViewById(R.id.memList);
		RecyclerView.Adapter adapter = strip.getAdapter();
		RecyclerView.ViewHolder holder = adapter.createViewHolder(strip, 0);
		adapter.bindViewHolder(holder, adapter.getItemCount() - fromEnd);
		return holder.itemView.findViewById(R.id.avatar);
	}

	/** Each row's name (a member's group name, or a letter header). */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(text(row, row.findViewById(R.id.name) != null ? R.id.name : R.id.text));
		}
		return out;
	}
}
