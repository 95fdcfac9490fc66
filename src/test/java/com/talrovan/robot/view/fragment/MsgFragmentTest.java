package com.talrovan.robot.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.talrovan.robot.Screens.login;
import static com.talrovan.robot.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.talrovan.robot.R;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.utils.TimeUtils;
import com.talrovan.robot.newservice.HeartBeatService;
import com.talrovan.robot.view.activity.MainActivity;
import com.zb.client.poco.OperIdDef;
import com.zb.client.poco.ServiceDef;
import com.zb.client.poco.ZBServicePacket;
import com.zb.service.api.Platform;

import java.io.DataInputStream;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Jobs 9-11: the home feed gets what arrived while away (unread sync) and what is pushed live, with a notification. */
@RunWith(RobolectricTestRunner.class)
public class MsgFragmentTest {

	@After
	public void tearDown() {
		Platform.terminate();
	}

	@Test
	public void offlineAndLiveMessagesReachTheFeedOnceAndClearAllEmptiesIt() throws Exception {
		StubServer.addMember("+8613900000091", "pa", "王五");
		String b = StubServer.addMember("+8613900000092", "pb", "赵六");
		try (Peer a = new Peer("+8613900000091", "pa")) {
			String offline = a.send(b, "你不在时发的");
			MainActivity main = login("13900000092", "pb");
			RecyclerView feed = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list);
			// the login restarts the heartbeat service, whose new link fetches the unread messages
			Intent beat = null;
			for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; )
				if (HeartBeatService.class.getName().equals(i.getComponent().getClassName())) beat = i;
			Robolectric.buildService(HeartBeatService.class, beat).create().startCommand(0, 1);
			waitFor(() -> feed.getAdapter().getItemCount() == 1);
			assertEquals(1, stored(offline));

			String live = a.send(b, "在线时发的");
			waitFor(() -> feed.getAdapter().getItemCount() == 2);
			NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
			waitFor(() -> posted(nm, "在线时发的") != null);
			assertEquals("王五", posted(nm, "在线时发的").extras.getString(Notification.EXTRA_TITLE));
			assertNotNull(nm.getNotificationChannel(posted(nm, "在线时发的").getChannelId()));

			// the same push again is dropped: the next message arrives behind it on the same link
			StubServer.pushAgain(b, live);
			a.send(b, "第三条");
			waitFor(() -> feed.getAdapter().getItemCount() == 3);
			assertEquals(1, stored(live));

			main.findViewById(R.id.clearAll).performClick();
			assertEquals(0, feed.getAdapter().getItemCount());
		}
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
