package com.talrovan.robot.view.activity.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.amap.api.maps2d.MapView;
import com.talrovan.robot.R;
import com.talrovan.robot.Screens;
import com.talrovan.robot.common.constant.AppConstant;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.utils.TimeUtils;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.vo.ChatMenuVo;
import com.zb.service.api.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Company work alerts as feed cards, their web apps with the native bridges, shift confirmation, the gateway map (fixture stubs/server/fixtures/work-alerts.json, company 900210). */
@RunWith(RobolectricTestRunner.class)
public class WorkAlertTest {
	private static final String COMPANY = "900210";

	@After
	public void tearDown() {
		Platform.terminate();
	}

	@Test
	public void alertsBecomeCardsThatOpenTheirWebAppsAndAShiftIsConfirmed() throws Exception {
		String phone = String.format("137%08d", System.nanoTime() % 100000000L);
		String me = StubServer.addMember("+86" + phone, "pw21", "值班员");
		MainActivity main = Screens.login(phone, "pw21");
		RecyclerView feed = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list);
		Screens.startLink(main);

		// one alert of each kind the feed shows as a card, each once the one before has arrived
		String[] kinds = {"10", "40", "41", "42", "43", "44", "45"};
		for (int i = 0; i < kinds.length; i++) {
			String alert = StubServer.pushAlert(me, COMPANY, kinds[i]);
			int cards = i + 1;
			int[] polls = {0};
			Screens.waitFor(() -> {
				if (feed.getAdapter().getItemCount() == cards)
					return true;
				if (++polls[0] % 20 == 0)
					StubServer.pushAgain(me, alert);    // pushed while the restarted link was not yet up: again (a repeat is dropped)
				return false;
			});
		}
		shows(feed, 7, "请假单需要您的审批");
		shows(feed, 14, "换班提醒", "明日白班请确认", "上班时间：", "08:00-16:00", "未确认");
		shows(feed, 15, "一号机组检修工作票", "编号：", "DX-2026-0031", "操作项目：", "更换给水泵密封", "备注：", "已许可开工", "执行中");
		shows(feed, 16, "通知", "二号锅炉日常巡检待接单", "消息来自：", "巡检系统", "详情");
		shows(feed, 17, "缺陷处理", "发现人：", "李工", "缺陷类型：", "紧急缺陷", "缺陷内容：", "凝汽器真空泄漏", "开始处理");
		shows(feed, 18, "通知", "主变油温超过预警值", "消息来自：", "预警中心", "详情");
		shows(feed, 19, "转运申请", "申请人：", "王五", "申请车间：", "燃料车间", "详情");
		assertEquals("[转运存消息]", String.valueOf(warning(main).extras.getCharSequence(Notification.EXTRA_TEXT)));

		// an alert type the app does not know is acknowledged and dropped
		String odd = StubServer.pushAlert(me, COMPANY, "47");
		Screens.waitFor(() -> StubServer.waiting(me).isEmpty());
		idle(10);
		assertEquals(7, feed.getAdapter().getItemCount());
		assertEquals(0, new Select().from(ChatMsgDB.class).where("date=?", TimeUtils.stringToDate(odd, TimeUtils.YMDHMS).getTime()).count());

		// a device warning is not a feed card: it shows in the company chat, which its notification opens
		StubServer.pushAlert(me, COMPANY, "17");
		Screens.waitFor(() -> String.valueOf(warning(main).extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("warn="));
		assertEquals(7, feed.getAdapter().getItemCount());
		Intent tap = shadowOf(warning(main).contentIntent).getSavedIntent();
		assertEquals(CloudBusinessChatActivity.class.getName(), tap.getComponent().getClassName());
		CloudBusinessChatActivity chat = Robolectric.buildActivity(CloudBusinessChatActivity.class, tap).setup().get();
		RecyclerView lines = chat.findViewById(R.id.chat_list);
		Screens.waitFor(() -> lines.getAdapter().getItemCount() == 8);
		assertEquals("炉膛负压超限|设备编号|GW-0001|预警信息|检查引风机挡板开度", texts(card(lines, 13).findViewById(R.id.chat_content_warn_component)));
		assertTrue(texts(card(lines, 15).findViewById(R.id.chat_content_approval_component)).startsWith("一号机组检修工作票|编号：|DX-2026-0031"));

		// the work ticket opens its web app through the sign-in hop; the page carries the bridges
		drain();
		card(feed, 15).findViewById(R.id.content).performClick();
		WebAppHomeActivity ticket = Screens.follow(main, WebAppHomeActivity.class);
		WebView web = ticket.findViewById(R.id.webapp_webView);
		String page = open(web, "/dzrweb/app/work-ticket/dist/index.html?memId=" + me + "&ppId=" + COMPANY, "#/mobile/ticket/router?status=3&templateId=12&ticketId=3001");
		assertTrue(page.contains("<title>工作票</title>"));
		assertTrue(page.contains("openScan.SendDataFromScanHtml()"));
		assertTrue(page.contains("function getScanResult("));

		// the page's scan button: the bridge opens the scanner, its text goes back to the page
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Object bridge = shadowOf(web).getJavascriptInterface("openScan");
		Method scan = bridge.getClass().getMethod("SendDataFromScanHtml");
		assertNotNull(scan.getAnnotation(JavascriptInterface.class));
		scan.invoke(bridge);
		ShadowActivity.IntentForResult scanner = shadowOf(ticket).getNextStartedActivityForResult();
		assertEquals(WebAppScanQRActivity.class.getName(), scanner.intent.getComponent().getClassName());
		shadowOf(ticket).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("content", "GW-0001"));
		assertEquals("getScanResult(\"GW-0001\");", shadowOf(web).getLastEvaluatedJavascript());
		// a page of another site, reached by a link, gets no bridge
		shadowOf(web).getWebViewClient().onPageStarted(web, "https://elsewhere.example/news.html", null);
		shadowOf(ticket).clearNextStartedActivities();
		scan.invoke(bridge);
		assertNull(shadowOf(ticket).getNextStartedActivity());

		// the page's map link opens the gateway map framed on the company's gateways (the one without coordinates left off)
		assertTrue(page.contains("href=\"dzr://openMap\""));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "dzr://openMap"));
		GatewayMapActivity map = Screens.follow(ticket, GatewayMapActivity.class);
		MapView mapView = map.findViewById(R.id.map);
		Screens.waitFor(() -> mapView.getMap().getCameraPosition().zoom == 14);
		// a search for one: the map closes in on it; a tap on its group, then on it, shows its card
		((EditText) map.findViewById(R.id.input)).setText("GW-0002");
		map.findViewById(R.id.search).performClick();
		Screens.waitFor(() -> mapView.getMap().getCameraPosition().zoom == 16);
		Screens.waitFor(() -> {
			tap(mapView);
			return texts(mapView).contains("产品ID:  GW-0002|");
		});

		// the patrol order opens its page in mobile-produce
		drain();
		card(feed, 16).findViewById(R.id.content).performClick();
		WebAppHomeActivity patrol = Screens.follow(main, WebAppHomeActivity.class);
		page = open(patrol.findViewById(R.id.webapp_webView), "/dzrweb/app/mobile-produce/index.html?memId=" + me + "&ppId=" + COMPANY, "#/inspectionManage/orderReceiving?id=5201");
		assertTrue(page.contains("<title>生产管理</title>"));

		// 确认 on the shift card: the server records it, the card shows it confirmed
		card(feed, 14).findViewById(R.id.shiftButton).performClick();
		Screens.waitFor(() -> "5".equals(StubServer.shiftStatus(COMPANY, "8101")));
		Screens.waitFor(() -> texts(card(feed, 14)).contains("已确认"));
		assertEquals(View.GONE, card(feed, 14).findViewById(R.id.shift).getVisibility());

		// a web app that signs in with a one-off auth code (the monitor module's page)
		ChatMenuVo monitor = new ChatMenuVo();
		monitor.setMenuValue("/dzrweb/app/monitor-h5/product.html");
		monitor.setPpId(Long.parseLong(COMPANY));
		monitor.setName("设备监控");
		drain();
		WebAppHomeActivity.start(main, monitor);
		WebAppHomeActivity product = Screens.follow(main, WebAppHomeActivity.class);
		WebView productWeb = product.findViewById(R.id.webapp_webView);
		Screens.waitFor(() -> shadowOf(productWeb).getLastLoadedUrl() != null);
		String signIn = shadowOf(productWeb).getLastLoadedUrl();
		assertTrue(Uri.parse(signIn).getQueryParameter("authCode").length() > 0);
		assertTrue(get(signIn, 200).contains("<title>设备监控</title>"));
		assertEquals("授权码无效", get(signIn, 403));
	}

	@Test
	public void alertsPushedWhileLoggedOutAllReachTheFeed() throws Exception {
		String phone = String.format("136%08d", System.nanoTime() % 100000000L);
		String me = StubServer.addMember("+86" + phone, "pw21b", "值班员");
		String[] sent = {StubServer.pushAlert(me, COMPANY, "41"), StubServer.pushAlert(me, COMPANY, "42"), StubServer.pushAlert(me, COMPANY, "43")};
		MainActivity main = Screens.login(phone, "pw21b");
		Screens.startLink(main);
		// the unread sync brings the newest with the count of the company chat, the feed the other two from its history
		Screens.waitFor(() -> StubServer.waiting(me).isEmpty() && stored(sent[0]) + stored(sent[1]) + stored(sent[2]) == 3);
		// the next start of the main screen shows them
		main.finish();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		RecyclerView feed = again.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list);
		Screens.waitFor(() -> feed.getAdapter().getItemCount() == 3);
		for (String msgId : sent)
			assertEquals(1, stored(msgId));
		shows(feed, 15, "一号机组检修工作票");
		shows(feed, 16, "二号锅炉日常巡检待接单");
		shows(feed, 17, "凝汽器真空泄漏");
	}

	private static int stored(String msgId) {
		return new Select().from(ChatMsgDB.class).where("date=?", TimeUtils.stringToDate(msgId, TimeUtils.YMDHMS).getTime()).count();
	}

	/** Waits for the web screen's first page, checks where the sign-in hop sends it, and fetches that page as the WebView would. */
	private static String open(WebView web, String path, String route) throws Exception {
		Screens.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(AppConstant.CLOUD_DOMAIN + "/dzrweb/authnocode.html?"));
		String to = Uri.parse(url).getQueryParameter("redirecturl");
		assertTrue(to, to.startsWith(AppConstant.CLOUD_DOMAIN + path + "&") && to.endsWith(route));
		// the sign-in hop lands on the page, as the WebView tells its client
		shadowOf(web).getWebViewClient().onPageStarted(web, to, null);
		return get(url, 200);
	}

	private static String get(String url, int status) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(status, c.getResponseCode());
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; )
				b.write(buf, 0, n);
			return new String(b.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** The feed's row of this view type, bound as the list binds it. */
	@SuppressWarnings("unchecked")
	private static View card(RecyclerView feed, int viewType) {
		RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) feed.getAdapter();
		for (int i = 0; i < a.getItemCount(); i++) {
			if (a.getItemViewType(i) == viewType) {
				RecyclerView.ViewHolder h = a.createViewHolder(feed, viewType);
				a.bindViewHolder(h, i);
				return h.itemView;
			}
		}
		throw new AssertionError("no card of type " + viewType);
	}

	/** The feed's card of this view type shows each of these texts. */
	private static void shows(RecyclerView feed, int viewType, String... parts) {
		String shown = texts(card(feed, viewType));
		for (String part : parts)
			assertTrue(shown + " lacks " + part, ("|" + shown + "|").contains("|" + part + "|"));
	}

	/** The visible texts of the card inside a feed row (or of the given card), joined by "|". */
	private static String texts(View row) {
		StringBuilder b = new StringBuilder();
		collect(row.findViewById(R.id.content) != null ? row.findViewById(R.id.content) : row, b);
		return b.toString();
	}

	/** The company alert notification (one per company), null while there is none. */
	private static Notification warning(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (context.getString(R.string.com_intelli_robot).equals(n.extras.getString(Notification.EXTRA_TITLE)))
				return n;
		return null;
	}

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			b.append(b.length() == 0 ? "" : "|").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), b);
	}

	/** A finger's tap just above the map's centre, where the marker of the point it is centred on stands. */
	private static void tap(View map) {
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f - 1, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f - 1, 0));
	}

	/** Forgets the screens started so far, so follow() takes the next one. */
	private static void drain() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
	}

	private static void idle(int times) {
		for (int i = 0; i < times; i++)
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
	}
}
