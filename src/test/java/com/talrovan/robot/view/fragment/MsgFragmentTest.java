package com.talrovan.robot.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.talrovan.robot.Screens.login;
import static com.talrovan.robot.Screens.startLink;
import static com.talrovan.robot.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.activeandroid.query.Select;
import com.talrovan.robot.R;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.utils.TimeUtils;
import com.talrovan.robot.newservice.HeartBeatService;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.component.ChatContentTextViewComponent;
import com.zb.client.poco.OperIdDef;
import com.zb.client.poco.ServiceDef;
import com.zb.client.poco.ZBServicePacket;
import com.zb.service.api.Platform;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The home feed gets what waited while away (unread sync, with the older ones fetched) and what is pushed live, with a notification; 清空 stays. */
@RunWith(RobolectricTestRunner.class)
public class MsgFragmentTest {

	@After
	public void tearDown() {
		Platform.terminate();
	}

	@Test
	public void waitingAndLiveMessagesReachTheFeedOnceInOrderAndClearAllStays() throws Exception {
		String a = StubServer.addMember("+8613900000091", "pa", "王五");
		StubServer.addMember("+8613900000093", "pc", "孙七");
		String b = StubServer.addMember("+8613900000092", "pb", "赵六");
		try (Peer pa = new Peer("+8613900000091", "pa"); Peer pc = new Peer("+8613900000093", "pc")) {
			// waiting for b: three texts from a, one from c, two in a group of theirs, three reimbursements a asks b to
			// approve, two company alerts
			String offline = pa.send(b, "一");
			pa.send(b, "二");
			pa.send(b, "三");
			pc.send(b, "你好");
			String gid = StubServer.addGroup("三人行", a, b);
			String inGroup = StubServer.sendAs(a, "1", gid, "群里一");
			StubServer.sendAs(a, "1", gid, "群里二");
			for (int i = 1; i <= 3; i++)
				apply(a, b, String.valueOf(i * 100));
			StubServer.pushAlert(b, "900210", "41");
			StubServer.pushAlert(b, "900210", "44");
			MainActivity main = login("13900000092", "pb");
			RecyclerView feed = feed(main);
			// the login restarts the heartbeat service, whose new link fetches the unread messages
			startLink(main);
			// each once, oldest first (approval cards are rows of type 7, the work ticket 15, the warning 18)
			List<String> waited = Arrays.asList("一", "二", "三", "你好", "群里一", "群里二", "#7", "#7", "#7", "#15", "#18");
			waitFor(() -> rows(feed).equals(waited));
			waitFor(() -> StubServer.waiting(b).isEmpty());
			assertEquals(1, stored(offline));
			assertEquals(1, stored(inGroup));

			// a live message goes last, where the feed scrolls to
			String live = pa.send(b, "在线时发的");
			waitFor(() -> feed.getAdapter().getItemCount() == 12);
			assertEquals("在线时发的", rows(feed).get(11));
			NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
			waitFor(() -> posted(nm, "在线时发的") != null);
			assertEquals("王五", posted(nm, "在线时发的").extras.getString(Notification.EXTRA_TITLE));
			assertNotNull(nm.getNotificationChannel(posted(nm, "在线时发的").getChannelId()));

			// the same push again is dropped: the next message arrives behind it on the same link
			StubServer.pushAgain(b, live);
			pa.send(b, "第三条");
			waitFor(() -> feed.getAdapter().getItemCount() == 13);
			assertEquals(1, stored(live));

			// 清空 hides all that was shown, also once the main screen is opened again
			main.findViewById(R.id.clearAll).performClick();
			assertEquals(0, feed.getAdapter().getItemCount());
			Platform.terminate();
			pc.send(b, "后来的");
			pa.send(b, "最后的");
			MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
			RecyclerView feed2 = feed(again);
			SwipeRefreshLayout loading = again.findViewById(R.id.refreshLayout);
			waitFor(() -> !loading.isRefreshing());
			assertEquals(0, feed2.getAdapter().getItemCount());
			// what waited meanwhile comes with the restarted link (newest first), and shows oldest first
			Robolectric.buildService(HeartBeatService.class, new Intent().putExtra("cmd", 2)).create().startCommand(0, 1);
			waitFor(() -> rows(feed2).equals(Arrays.asList("后来的", "最后的")));
		}
	}

	private static RecyclerView feed(MainActivity main) {
		return main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list);
	}

	/** The feed's rows in order: a text row's text, else "#" and its view type. */
	@SuppressWarnings("unchecked")
	private static List<String> rows(RecyclerView feed) {
		RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) feed.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < a.getItemCount(); i++) {
			int type = a.getItemViewType(i);
			RecyclerView.ViewHolder h = a.createViewHolder(feed, type);
			a.bindViewHolder(h, i);
			out.add(type == 4 ? ((ChatContentTextViewComponent) h.itemView.findViewById(R.id.content)).getTextView().getText().toString() : "#" + type);
		}
		return out;
	}

	/** A reimbursement of the seeded company (flow 5002) that starter asks approver to approve, as the form screen submits it. */
	private static void apply(String starter, String approver, String amount) throws Exception {
		String data = new JSONObject().put("flowId", "5002")
				.put("flowForm", new JSONObject().put("createrId", starter).put("createrName", "王五"))
				.put("flowFormField", new JSONArray().put(new JSONObject().put("fieldTitle", "金额").put("isRequire", "1").put("fieldValue", amount)))
				.put("flowPersonalExecution", new JSONArray().put(new JSONObject().put("memid", approver).put("type", 0))).toString();
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.shared().split(":")[2]
				+ "/flow/m/api/workflow/application/save").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static int stored(String msgId) {
		return new Select().from(ChatMsgDB.class).where("date=?", TimeUtils.stringToDate(msgId, TimeUtils.YMDHMS).getTime()).count();
	}

	private static Notification posted(NotificationManager nm, String text) {
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
		return null;
	}

	/** Another member on a link of its own (a second phone), in the app's packet format. */
	private static class Peer implements AutoCloseable {
		private final Socket socket;
		private final DataInputStream in;
		private String token = "";

		Peer(String phone, String pwd) throws Exception {
			socket = new Socket("127.0.0.1", Integer.parseInt(StubServer.shared().split(":")[1]));
			in = new DataInputStream(socket.getInputStream());
			token = call(ServiceDef.POS_APP_MEMBER, "LoginApp.memberLoginByPhone",
					new JSONObject().put("phone", phone).put("pwd", pwd).put("type", "phone")).getString("token");
		}

		/** A text as ChatSendMsg sends it; returns the server's msgId. */
		String send(String to, String text) throws Exception {
			return call(ServiceDef.POS_APP_UMSG, "MessageApp.ChatSendMsg",
					new JSONObject().put("type", 0).put("recver", to).put("content", text).put("at", "")).getString("msgId");
		}

		private JSONObject call(short position, String method, JSONObject req) throws Exception {
			ZBServicePacket p = new ZBServicePacket(ServiceDef.POS_CLIENT, position, OperIdDef.OPER_SYSTEM_APP_CALL, method, "[1]peer", token);
			p.writeString(req.toString());
			p.end();
			socket.getOutputStream().write(p.getBytesM());
			while (true) {
				byte[] packet = new byte[23];
				in.readFully(packet, 0, 23);
				int size = (packet[5] & 0xff) | (packet[6] & 0xff) << 8 | (packet[7] & 0xff) << 16;
				byte[] whole = java.util.Arrays.copyOf(packet, 23 + size);
				in.readFully(whole, 23, size);
				ZBServicePacket r = new ZBServicePacket(whole);
				if (method.equals(r.getCallMethod())) return r.jsonObject.getJSONObject("params");
			}
		}

		@Override
		public void close() throws Exception {
			socket.close();
		}
	}
}
