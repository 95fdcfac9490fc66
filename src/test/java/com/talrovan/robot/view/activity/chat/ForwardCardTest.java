package com.talrovan.robot.view.activity.chat;

import static com.talrovan.robot.Screens.follow;
import static com.talrovan.robot.Screens.login;
import static com.talrovan.robot.Screens.text;
import static com.talrovan.robot.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.talrovan.robot.R;
import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.constant.AppConstant;
import com.talrovan.robot.common.constant.ChatEnum;
import com.talrovan.robot.common.constant.Constant;
import com.talrovan.robot.common.utils.Share;
import com.talrovan.robot.common.utils.ZoomImageView;
import com.talrovan.robot.newactivity.chat.CloudMoreActivity;
import com.talrovan.robot.newactivity.chat.DZRFriActivity;
import com.talrovan.robot.newactivity.chat.MoreActivity;
import com.talrovan.robot.newactivity.chat.NameCardActivity;
import com.talrovan.robot.newactivity.chat.SelectGroupMemberActivity;
import com.talrovan.robot.newactivity.chat.SelectedMemberActivity;
import com.talrovan.robot.newactivity.cloud.CloudCardActivity;
import com.talrovan.robot.newactivity.cloud.CloudLocationActivity;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.serviceandroid.SendMsgAnService;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.activity.me.ImagePagerActivity;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.talrovan.robot.vo.ChatShareLinkVo;
import com.talrovan.robot.vo.ChatVo;
import com.talrovan.robot.vo.GroupVo;
import com.talrovan.robot.wxapi.WXEntryActivity;
import com.zb.service.api.Platform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okio.Okio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A name card and a company card forwarded from the card screens; a location and a picture shared with their pictures; a link shared out of the app. */
@RunWith(RobolectricTestRunner.class)
// The WeChat OpenSDK's classes (version 51) carry no stack map frames (Android needs none): instrumented, they get them and load on the JVM.
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class ForwardCardTest {
	/** The fixture's company (stubs/server/fixtures/cloud-companies.json). */
	private static final long PPID = 900030580L;
	/** A company with a place on the map (stubs/server/fixtures/cloud-companies.json). */
	private static final long PLACED = 900050001L;

	/** The chats a test opened: closed before the next login and after the test, so none stays on the Rx bus. */
	private final List<ActivityController<ChatActivity>> chats = new ArrayList<>();

	@After
	public void tearDown() {
		closeChats();
		Platform.terminate();
	}

	@Test
	public void cardsSentFromTheCardScreensOpenTheRightCard() throws Exception {
		String me = StubServer.addMember("+8613900001501", "pa", "甲");
		String yi = StubServer.addMember("+8613900001502", "pb", "乙");
		String bing = StubServer.addMember("+8613900001503", "pc", "丙");
		String ding = StubServer.addMember("+8613900001504", "pd", "丁");
		StubServer.makeFriends(me, yi);
		StubServer.makeFriends(me, bing);
		String gid = StubServer.addGroup("项目群", me, bing + "|" + ding);
		MainActivity main = login("13900001501", "pa");

		// 乙's name card → 更多 → 发送名片 → 丙
		NameCardActivity.detailInfo(main, yi);
		NameCardActivity card = follow(main, NameCardActivity.class);
		waitFor(() -> DZRMemberDB.queryByMemId(yi) != null);
		card.findViewById(R.id.app_header_component_right).performClick();
		MoreActivity more = follow(card, MoreActivity.class);
		more.findViewById(R.id.sendCard).performClick();
		SelectGroupMemberActivity picker = follow(more, SelectGroupMemberActivity.class);
		ListView friends = picker.findViewById(android.R.id.list);
		waitFor(() -> row(friends, "丙") >= 0);
		friends.performItemClick(null, row(friends, "丙"), 0);
		assertTrue(picker.isFinishing());
		send(chat(picker));
		assertTrue(StubServer.inbox(bing).startsWith("card={\"id\":\"" + yi + "\",\"name\":\"乙\""));

		// the company's card → 更多 → 发送企业名片 → 群聊 → 项目群
		CloudCardActivity.start(main, PPID);
		CloudCardActivity company = follow(main, CloudCardActivity.class);
		waitFor(() -> "ExampleCo云企业中心演示号".equals(text(company, R.id.name)));
		company.findViewById(R.id.app_header_component_right).performClick();
		CloudMoreActivity cloudMore = follow(company, CloudMoreActivity.class);
		cloudMore.findViewById(R.id.sendCard).performClick();
		SelectGroupMemberActivity picker2 = follow(cloudMore, SelectGroupMemberActivity.class);
		((Spinner) picker2.findViewById(R.id.spinner)).setSelection(1);
		idle();
		ListView groups = picker2.findViewById(R.id.list);
		waitFor(() -> group(groups, gid) >= 0);
		groups.performItemClick(null, group(groups, gid), 0);
		send(chat(picker2));
		String cloudCard = "card={\"id\":\"" + PPID + "\",\"name\":\"ExampleCo云企业中心演示号\",";
		assertTrue(StubServer.inbox(bing).split("\n")[1].startsWith(cloudCard));
		assertTrue(StubServer.inbox(ding).startsWith(cloudCard));
		assertTrue(StubServer.inbox(ding).trim().endsWith("\"iscloud\":\"1\"}"));

		// 丙 on his phone: each card opens its own card screen
		ChatActivity withJia = chatWithJia(me, "13900001503", "pc");
		Intent opened = openCard(withJia);
		assertEquals(NameCardActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(yi, opened.getStringExtra("memId"));

		GroupVo groupVo = new GroupVo();
		groupVo.setGroupId(gid);
		groupVo.setChatTitle("项目群");
		groupVo.setIsGroupChat();
		ChatActivity.start(withJia, groupVo);
		opened = openCard(chat(withJia));
		assertEquals(CloudCardActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(PPID, opened.getLongExtra("ppid", 0));
	}

	/** A company's place and a picture shared to a friend go up to the chat bucket first; the friend's chat shows them from there. */
	@Test
	public void aLocationAndAPictureSharedArriveWithTheirPictures() throws Exception {
		String me = StubServer.addMember("+8613900001505", "pa", "甲");
		String yi = StubServer.addMember("+8613900001506", "pb", "乙");
		StubServer.makeFriends(me, yi);
		MainActivity main = login("13900001505", "pa");
		if (Globals.oss == null)    // what the splash screen sets up
			Globals.oss = new OSSClient(main.getApplication(), AppConstant.OSS_ENDPOINT,
					new OSSPlainTextAKSKCredentialProvider("YOUR_OSS_ACCESS_KEY_ID", "YOUR_OSS_ACCESS_KEY_SECRET"));

		// a company's card → 位置 → 发送 → 乙: the map's picture goes to the chat bucket, then the message
		CloudCardActivity.start(main, PLACED);
		CloudCardActivity company = follow(main, CloudCardActivity.class);
		waitFor(() -> "杭州精工数控机床有限公司".equals(text(company, R.id.name)));
		company.findViewById(R.id.addressLayout).performClick();
		CloudLocationActivity place = follow(company, CloudLocationActivity.class);
		place.findViewById(R.id.app_header_component_right).performClick();
		waitFor(() -> shadowOf(place).peekNextStartedActivity() != null);
		SelectGroupMemberActivity picker = follow(place, SelectGroupMemberActivity.class);
		ListView friends = picker.findViewById(android.R.id.list);
		waitFor(() -> row(friends, "乙") >= 0);
		friends.performItemClick(null, row(friends, "乙"), 0);
		String location = send(chat(picker));
		String[] loc = location.substring("location=".length()).split(",");
		assertEquals("杭州市余杭区良渚街道 8 号", loc[2]);
		assertArrayEquals(Files.readAllBytes(new File(loc[1]).toPath()), get(Constant.ALI_UPLOAD_CHAT_FILE_URL + loc[0]));

		// a picture (分享 of my QR card hands it on as img://) → 好友 → 乙: sent as an uploaded picture
		File picture = new File(main.getCacheDir(), "group_" + me + "_qr.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		WXEntryActivity sheet = sheet(main, ChatShareLinkVo.PREFIX_IMG + picture.getPath());
		sheet.findViewById(R.id.dzrFriend).performClick();
		DZRFriActivity pick = follow(sheet, DZRFriActivity.class);
		ListView list = pick.findViewById(android.R.id.list);
		waitFor(() -> row(list, "乙") >= 0);
		list.performItemClick(null, row(list, "乙"), 0);
		String image = send(chat(pick));
		assertTrue(image, image.matches("img=[-0-9a-f]+\\.png,\\d+,40,30"));
		String name = image.substring(4, image.indexOf(','));
		assertArrayEquals(Files.readAllBytes(picture.toPath()), get(Constant.ALI_UPLOAD_CHAT_FILE_URL + name));
		assertTrue(picture.delete() && new File(loc[1]).delete());    // 乙 has them from the store only

		// 乙 on his phone: the map's picture in the location, the picture opened from the chat
		ChatActivity chat = chatWithJia(me, "13900001506", "pb");
		waitFor(() -> chat.data.size() == 2);
		assertEquals(Constant.ALI_UPLOAD_CHAT_FILE_URL + loc[0], ((GlideImageView) bubble(chat, 0, R.id.image_view)).getUrl());
		bubble(chat, 1, R.id.imageLayout).performClick();
		ViewPager pages = follow(chat, ImagePagerActivity.class).findViewById(R.id.pager);
		waitFor(() -> pages.getChildCount() == 1 && ((ZoomImageView) pages.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);
	}

	@Test
	public void aLinkSharedOutIsCopiedAndTheMissingAppsSaySo() throws Exception {
		String url = "http://127.0.0.1/share/notice";
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();

		// the targets offered for a link; 复制链接 puts it on the clipboard
		WXEntryActivity sheet = sheet(host, url);
		for (int id : new int[]{R.id.dzrFriend, R.id.dzrGroup, R.id.wxFriend, R.id.wxZone, R.id.qqFriend, R.id.qqZone,
				R.id.weiboShare, R.id.msgShare, R.id.copyUrl, R.id.openInBrowser})
			assertEquals(View.VISIBLE, sheet.findViewById(id).getVisibility());
		sheet.findViewById(R.id.copyUrl).performClick();
		ClipboardManager clip = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		assertTrue(sheet.isFinishing());

		// 短信 and 浏览器打开 hand the link to the system's apps
		sheet = sheet(host, url);
		sheet.findViewById(R.id.msgShare).performClick();
		assertEquals("分享:" + url, shadowOf(sheet).getNextStartedActivity().getStringExtra("sms_body"));
		sheet = sheet(host, url);
		sheet.findViewById(R.id.openInBrowser).performClick();
		Intent browser = shadowOf(sheet).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());

		// 电子人好友: the friend picker, with the link to forward
		sheet = sheet(host, url);
		sheet.findViewById(R.id.dzrFriend).performClick();
		assertTrue(sheet.isFinishing());
		assertEquals(DZRFriActivity.class.getName(), shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());

		// no WeChat here: its SDK refuses the request and nothing comes back; the sheet stays
		sheet = sheet(host, url);
		sheet.findViewById(R.id.wxFriend).performClick();
		idle();
		assertFalse(sheet.isFinishing());
		Share share = Share.get(sheet);
		assertFalse(share.getWeiXinAPI().isWXAppInstalled());
		assertFalse(share.text2WeChat(url, false));
		// no Weibo either: its SDK sends nothing and answers nothing
		sheet.findViewById(R.id.weiboShare).performClick();
		idle();
		assertFalse(sheet.isFinishing());
		// no QQ: its SDK answers with an error, the sheet says 分享失败 and closes
		sheet.findViewById(R.id.qqFriend).performClick();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		assertTrue(sheet.isFinishing());

		// an image: only the targets that take one
		sheet = sheet(host, "img:///sdcard/pic.jpg");
		assertEquals(View.GONE, sheet.findViewById(R.id.copyUrl).getVisibility());
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.wxFriend).getVisibility());
	}

	private ChatActivity chat(Activity from) {
		ActivityController<ChatActivity> ctl = Robolectric.buildActivity(ChatActivity.class, shadowOf(from).getNextStartedActivity());
		chats.add(ctl);
		return ctl.setup().get();
	}

	/** Logs in on another phone as the receiver and opens the chat with 甲 (memId me). */
	private ChatActivity chatWithJia(String me, String phone, String password) throws Exception {
		closeChats();
		Platform.terminate();
		Platform.startup(AppConstant.SOCKET_IP, AppConstant.SOCKET_PORT);
		MainActivity main = login(phone, password);
		DZRMemberDB sender = new DZRMemberDB();
		sender.setMemId(me);
		sender.setName("甲");
		ChatActivity.start(main, sender);
		return chat(main);
	}

	private void closeChats() {
		for (ActivityController<ChatActivity> ctl : chats)
			ctl.pause().stop().destroy();
		chats.clear();
	}

	private static WXEntryActivity sheet(Activity host, String url) {
		WXEntryActivity.start(host, url, "通知", "", 5);
		return follow(host, WXEntryActivity.class);
	}

	/** Runs the send job the chat enqueued (Robolectric doesn't; after the upload, if any) and waits for the server's answer; returns the content. */
	private static String send(ChatActivity chat) throws Exception {
		waitFor(() -> chat.sendMsgIntent != null);
		JobIntentService service = Robolectric.setupService(SendMsgAnService.class);
		Method handle = SendMsgAnService.class.getDeclaredMethod("onHandleWork", Intent.class);
		handle.setAccessible(true);
		handle.invoke(service, chat.sendMsgIntent);
		waitFor(() -> ChatEnum.CHAT_MSG_SEND_SUCCESS.getValue().equals(chat.data.get(chat.data.size() - 1).getSuccess()));
		return chat.data.get(chat.data.size() - 1).getContent();
	}

	/** A view of the chat's row at position. */
	private static View bubble(ChatActivity chat, int position, int viewId) throws Exception {
		chat.chatListView.scrollToPosition(position);
		waitFor(() -> chat.chatListView.findViewHolderForAdapterPosition(position) != null);
		return chat.chatListView.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return Okio.buffer(Okio.source(in)).readByteArray();
		}
	}

	/** Waits for a card from someone else in the chat and taps it; returns the screen it starts. */
	private static Intent openCard(ChatActivity chat) throws Exception {
		waitFor(() -> card(chat) >= 0);
		int at = card(chat);
		chat.chatListView.scrollToPosition(at);
		idle();
		RecyclerView.ViewHolder holder = chat.chatListView.findViewHolderForAdapterPosition(at);
		holder.itemView.findViewById(R.id.card_view).performClick();
		return shadowOf(chat).getNextStartedActivity();
	}

	private static int card(ChatActivity chat) {
		for (int i = chat.data.size() - 1; i >= 0; i--) {
			ChatVo vo = chat.data.get(i);
			if (!vo.isSentFromSelf() && vo.getContent() != null && vo.getContent().startsWith("card="))
				return i;
		}
		return -1;
	}

	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.name) != null && name.equals(text(row, R.id.name)))
				return i;
		}
		return -1;
	}

	private static int group(ListView list, String gid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof SelectedMemberActivity.Grp && gid.equals(((SelectedMemberActivity.Grp) item).id()))
				return i;
		}
		return -1;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
	}
}
