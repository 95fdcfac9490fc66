package com.talrovan.robot.newactivity.cloud;

import static com.talrovan.robot.Screens.text;
import static com.talrovan.robot.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.amap.api.maps2d.model.LatLng;
import androidx.recyclerview.widget.RecyclerView;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.okhttp.Request;
import com.talrovan.robot.R;
import com.talrovan.robot.Screens;
import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.constant.AppConstant;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.controller.CloudOfficeController;
import com.talrovan.robot.controller.PunchCardController;
import com.talrovan.robot.newactivity.ImageSelectActivity;
import com.talrovan.robot.view.activity.cloud.CommonCloudCpActivity2;
import com.zb.service.api.Platform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * Punch the clock at the seeded company, whose attendance group (fixture
 * stubs/server/fixtures/cloud-companies.json) is a 300 m circle around the office, 09:00-18:00;
 * each person signs in and opens 考勤打卡 in the company's workspace from the main screen. The
 * device's GPS (Robolectric's location service) reports where the person stands; the device's
 * clock is set through its time zone.
 */
@RunWith(RobolectricTestRunner.class)
public class PunchCardTest {
	private static final String PP = "900030580";
	/** The office as the device's GPS reports it (WGS-84). */
	private static final double OFFICE_LAT = 30.28150, OFFICE_LNG = 120.11900;
	private final TimeZone zone = TimeZone.getDefault();
	/** The signed-in person's workspace of the company. */
	private CommonCloudCpActivity2 workspace;

	/** Just after midnight, 18:10 today would need a zone over the +18 h a zone may have: wait that out. */
	@Before
	public void notJustAfterMidnight() throws InterruptedException {
		long now = System.currentTimeMillis();
		long sinceMidnight = Math.floorMod(now + zone.getOffset(now), 86400000L);
		if (sinceMidnight < 11 * 60000L)
			Thread.sleep(11 * 60000L - sinceMidnight);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		Platform.terminate();
	}

	@Test
	public void punchInInsideThePlaceAndOutAfterWorkMakeOneFullDay() throws Exception {
		employee("李雷", "302", OFFICE_LAT, OFFICE_LNG);
		clockAt(8, 50);
		PunchCardActivity screen = punchScreen();
		View in = activeRow(screen, 0, "正常打卡");
		assertEquals("上班打卡 09:00:00", text(in, R.id.title));
		assertTrue(text(in, R.id.location).startsWith("已进入考勤范围"));
		in.findViewById(R.id.buttonLayout).performClick();
		assertEquals("打卡成功", punchResult(screen, "NORMAL"));
		waitFor(() -> rows(screen) == 2);

		clockAt(18, 10);
		PunchCardActivity evening = punchScreen();
		View out = activeRow(evening, 1, "正常打卡");
		assertEquals("下班打卡 18:00:00", text(out, R.id.title));
		out.findViewById(R.id.buttonLayout).performClick();
		assertEquals("打卡成功", punchResult(evening, "NORMAL"));

		// 考勤规则 in the header: the group's rules
		evening.findViewById(R.id.app_header_component_right).performClick();
		PunchCardRuleActivity rules = Screens.follow(evening, PunchCardRuleActivity.class);
		waitFor(() -> "总部考勤组".equals(text(rules, R.id.info)));
		assertEquals("李雷", text(rules, R.id.name));
		assertEquals("第1次 09:00-18:00\n第2次 -", text(rules, R.id.rule));
		// closed before its answers come: they are dropped with the screen
		evening.findViewById(R.id.app_header_component_right).performClick();
		ActivityController<PunchCardRuleActivity> closed = Robolectric.buildActivity(PunchCardRuleActivity.class, shadowOf(evening).getNextStartedActivity());
		// no idle between opening and closing, so no answer can come in between
		closed.create().start().resume().pause().stop().destroy();
		waitFor(() -> closed.get().tasksAllFinish());
		assertEquals("", text(closed.get(), R.id.name));

		// 统计: this month holds one full day, 08:50-18:10
		((BottomNavigationView) evening.findViewById(R.id.navigator)).setSelectedItemId(R.id.statistics);
		waitFor(() -> evening.findViewById(R.id.workDays) != null && "1天".equals(header(evening, R.id.workDays)));
		assertEquals("9.3小时", header(evening, R.id.averageTime));
		assertEquals("0次,0分钟", header(evening, R.id.late));
		assertEquals("0次", header(evening, R.id.earlyQuit));
		assertEquals("0次", header(evening, R.id.missing));
	}

	@Test
	public void outsideThePlaceOnlyAFieldPunchWithRemarkAndPhotoIsTaken() throws Exception {
		String me = employee("韩梅梅", "304", OFFICE_LAT + 0.02, OFFICE_LNG);
		clockAt(8, 50);
		PunchCardActivity screen = punchScreen();
		activeRow(screen, 0, "外勤打卡").findViewById(R.id.buttonLayout).performClick();
		PunchCardOutActivity field = Screens.follow(screen, PunchCardOutActivity.class);
		waitFor(() -> field.getCurrentLocation() != null);

		// the rules refuse a normal punch 2 km from the office
		LatLng here = new LatLng(field.getCurrentLocation().getLatitude(), field.getCurrentLocation().getLongitude());
		AtomicReference<String> answer = new AtomicReference<>();
		new PunchCardController().punchCard(Long.parseLong(me), Long.parseLong(PP), null, 1, Common.getTodayDate(), "08:50:00", 1, here, null, null, "", "dev", reply(answer));
		waitFor(() -> answer.get() != null);
		assertTrue(answer.get(), answer.get().contains("不在考勤范围内"));

		// 外勤打卡: remark and a photo from the album; the photo goes to the OSS store first
		((EditText) field.findViewById(R.id.input)).setText("拜访客户");
		field.findViewById(R.id.pic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		Intent pick = shadowOf(field).getNextStartedActivity();
		assertEquals(ImageSelectActivity.class.getName(), pick.getComponent().getClassName());
		File photo = new File(field.getCacheDir(), "visit.png");
		try (FileOutputStream o = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		shadowOf(field).receiveResult(pick, ImageSelectActivity.CODE_RESULT_BACKPATHS, new Intent().putExtra("paths", new String[]{photo.getPath()}));
		field.findViewById(R.id.button).performClick();
		assertEquals("打卡成功", punchResult(field, "NORMAL"));
		waitFor(field::isFinishing);
		Screens.result(screen, field);
		waitFor(() -> rows(screen) == 2);
		assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.outBadage).getVisibility());

		String record = StubServer.attendance(me);
		assertTrue(record, record.contains("\"amOnType\":\"2\"") && record.contains("\"amOnDescription\":\"拜访客户\""));
		Matcher img = Pattern.compile("\"amOnImg\":\"([^\"]+)\"").matcher(record);
		assertTrue(record, img.find());
		try (InputStream stored = new URL(img.group(1)).openStream()) {
			assertEquals(photo.length(), readAll(stored).length);
		}
	}

	@Test
	public void earlyLeaveAsksFirstAndTheManagerSeesTheDayAndMonth() throws Exception {
		employee("张伟", "303", OFFICE_LAT, OFFICE_LNG);
		clockAt(8, 50);
		PunchCardActivity morning = punchScreen();
		activeRow(morning, 0, "正常打卡").findViewById(R.id.buttonLayout).performClick();
		punchResult(morning, "NORMAL");

		clockAt(15, 0);
		PunchCardActivity afternoon = punchScreen();
		activeRow(afternoon, 1, "早退打卡").findViewById(R.id.buttonLayout).performClick();
		waitFor(() -> shown(afternoon, "0") != null);
		shown(afternoon, "0").findViewById(R.id.ok).performClick();
		assertEquals("早退打卡成功", punchResult(afternoon, "EARLYQUIT"));

		// the manager of 总经办 (the company's fixture) has not punched in by 18:10: the missed punch offers the 补卡 form
		StubServer.addMember("+8613900000301", "secret1", null);
		signIn("+8613900000301");
		clockAt(18, 10);
		PunchCardActivity manager = punchScreen();
		waitFor(() -> rows(manager) == 2);
		View missing = row(manager, 0);
		assertEquals(View.VISIBLE, missing.findViewById(R.id.apply).getVisibility());
		missing.findViewById(R.id.apply).performClick();
		waitFor(() -> shadowOf(manager).peekNextStartedActivity() != null);
		Intent apply = shadowOf(manager).getNextStartedActivity();
		assertEquals(StartApprovalActivity.class.getName(), apply.getComponent().getClassName());
		assertEquals("补卡", ((CloudOfficeController.Approval) apply.getParcelableExtra("type")).name);

		// he punches out; his month shows the missed punch, whose 补卡 opens the same form
		activeRow(manager, 1, "正常打卡").findViewById(R.id.buttonLayout).performClick();
		punchResult(manager, "NORMAL");
		((BottomNavigationView) manager.findViewById(R.id.navigator)).setSelectedItemId(R.id.statistics);
		waitFor(() -> manager.findViewById(R.id.missing) != null && "1次".equals(header(manager, R.id.missing)));
		ViewGroup missed = manager.findViewById(R.id.missing);
		missed.performClick();
		missed.getChildAt(1).findViewById(R.id.contentBtn).performClick();
		waitFor(() -> shown(manager, "apply") != null);
		shown(manager, "apply").findViewById(R.id.mendApply).performClick();
		waitFor(() -> shadowOf(manager).peekNextStartedActivity() != null);
		apply = shadowOf(manager).getNextStartedActivity();
		assertEquals("补卡", ((CloudOfficeController.Approval) apply.getParcelableExtra("type")).name);

		// 统计 has three tabs for a manager, below the header, and the page below them: today and the month of the company, by department
		assertEquals(View.VISIBLE, manager.findViewById(R.id.topTab).getVisibility());
		NavigationTabStrip tabs = manager.findViewById(R.id.topTab);
		waitFor(() -> tabs.getWidth() > 0);
		int[] strip = new int[2], page = new int[2];
		tabs.getLocationInWindow(strip);
		manager.findViewById(R.id.fragmentContainer).getLocationInWindow(page);
		assertTrue(strip[1] >= manager.findViewById(R.id.app_header_component).getHeight());
		assertTrue(page[1] >= strip[1] + tabs.getHeight());
		tap(tabs, 1);
		waitFor(() -> manager.findViewById(R.id.detail) != null);
		manager.findViewById(R.id.detail).performClick();
		PunchCardTodayStatisticsActivity today = Screens.follow(manager, PunchCardTodayStatisticsActivity.class);
		RecyclerView punched = today.findViewById(R.id.list);
		waitFor(() -> punched.getAdapter().getItemCount() >= 2);
		int mine = 0;
		for (int i = 0; i < punched.getAdapter().getItemCount(); i++) {
			PunchCardTodayStatisticsActivity.VH vh = (PunchCardTodayStatisticsActivity.VH) punched.getAdapter().createViewHolder(punched, 0);
			punched.getAdapter().bindViewHolder(vh, i);
			mine += "张伟".equals(vh.name.getText().toString()) ? 1 : 0;
		}
		// in and out
		assertEquals(2, mine);

		tap(tabs, 2);
		waitFor(() -> manager.findViewById(R.id.punchCardCount) != null);
		ListView depts = manager.findViewById(R.id.list);
		waitFor(() -> deptHours(depts, "软件组") != null);
		// 08:50-15:00 in 软件组
		assertEquals("6.2小时", deptHours(depts, "软件组"));
	}

	/** A new member who works for the company in dept, signed in, standing at lat/lng. */
	private String employee(String name, String dept, double lat, double lng) throws Exception {
		String phone = String.format("+86139%08d", System.nanoTime() % 100000000L);
		String memId = StubServer.addMember(phone, "secret1", name);
		StubServer.addColleague(PP, dept, memId, "1");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
		// the OSS client as the app's start makes it
		Globals.oss = new OSSClient(app, AppConstant.OSS_ENDPOINT, new OSSPlainTextAKSKCredentialProvider("YOUR_OSS_ACCESS_KEY_ID", "YOUR_OSS_ACCESS_KEY_SECRET"));
		signIn(phone);
		return memId;
	}

	/** The person of the phone signs in: main screen › 业务圈 › 关注的云企业 › the company's workspace. */
	private void signIn(String phone) throws Exception {
		workspace = Screens.workspace(Screens.login(phone.substring(3), "secret1"), Screens.COMPANY);
		ListView modules = workspace.findViewById(R.id.list_view);
		waitFor(() -> modules.getAdapter().getCount() == 3);
	}

	/** The device's clock shows h:m today: its time zone is set so (the JVM's clock can't be moved). */
	private void clockAt(int h, int m) {
		long now = System.currentTimeMillis();
		long local = now + zone.getOffset(now);
		long target = Math.floorDiv(local, 86400000L) * 86400000L + (h * 60 + m) * 60000L;
		long minutes = (zone.getOffset(now) + target - local) / 60000L;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
	}

	/** 办公 › 考勤打卡 (module 20101) in the workspace (the punch tab shows once the manager check is back). */
	private PunchCardActivity punchScreen() {
		ListView modules = workspace.findViewById(R.id.list_view);
		GridView office = modules.getAdapter().getView(1, null, modules).findViewById(R.id.menus);
		View punch = office.getAdapter().getView(2, null, office);
		assertEquals("考勤打卡", text(punch, R.id.title));
		punch.performClick();
		return Screens.follow(workspace, PunchCardActivity.class);
	}

	/** A finger's tap on tab i of the strip's three. */
	private static void tap(NavigationTabStrip tabs, int i) {
		float x = tabs.getWidth() * (i + 0.5f) / 3, y = tabs.getHeight() / 2f;
		tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static int rows(Activity a) {
		ListView list = a.findViewById(R.id.list);
		return list == null ? 0 : list.getAdapter().getCount();
	}

	private static View row(Activity a, int i) {
		ListView list = a.findViewById(R.id.list);
		return list.getAdapter().getView(i, null, list);
	}

	/** Row i, the punch button, once it shows title (the clock and the location are known). */
	private static View activeRow(Activity a, int i, String title) throws Exception {
		waitFor(() -> rows(a) == i + 1 && title.equals(text(row(a, i), R.id.buttonTitle)) && !text(row(a, i), R.id.buttonClock).isEmpty());
		return row(a, i);
	}

	private static String header(Activity a, int item) {
		return text(a.findViewById(item), R.id.headerValue);
	}

	private static Dialog shown(Activity a, String tag) {
		DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
		return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d.getDialog() : null;
	}

	/** The punch's result dialog (tagged with the time state): its text, then it is closed. */
	private static String punchResult(Activity a, String tag) throws Exception {
		waitFor(() -> shown(a, tag) != null || shown(a, "FAIL") != null);
		Dialog d = shown(a, tag) != null ? shown(a, tag) : shown(a, "FAIL");
		String result = ((TextView) d.findViewById(R.id.text)).getText().toString();
		d.findViewById(R.id.ok).performClick();
		return result;
	}

	private static String deptHours(ListView list, String dept) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (dept.equals(text(v, R.id.title)))
				return text(v, R.id.info);
		}
		return null;
	}

	private static OkHttpUtils2.HttpResponse reply(AtomicReference<String> answer) {
		return new OkHttpUtils2.HttpResponse() {
			@Override
			public void onResponseSuc(String rspStr) {
				answer.set(rspStr);
			}

			@Override
			public boolean onFailure(Request request, IOException e) {
				answer.set("failure " + e);
				return true;
			}
		};
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			b.write(buf, 0, n);
		return b.toByteArray();
	}
}
