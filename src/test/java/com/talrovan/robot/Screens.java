package com.talrovan.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.newactivity.base.CategoryActivity;
import com.talrovan.robot.newactivity.cloud.AttentCloudActivity;
import com.talrovan.robot.newactivity.me.LoginActivity;
import com.talrovan.robot.newservice.HeartBeatService;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.activity.cloud.CommonCloudCpActivity2;
import com.talrovan.robot.view.activity.cloud.CommonPublicCpActivity2;
import com.talrovan.robot.view.fragment.MsgFragment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers shared by the screen tests: log in as a person would, wait, follow the next screen. */
public final class Screens {
	private Screens() {
	}

	/** Logs in on the Login screen; returns the main screen it opens. */
	public static MainActivity login(String phone, String pwd) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		if (!SharedPreferenceUtil.loginByPhone())
			login.findViewById(R.id.tvLoginSwitch).performClick();
		((EditText) login.findViewById(R.id.edAccount)).setText(phone);
		((EditText) login.findViewById(R.id.edPasswd)).setText(pwd);
		((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
		login.findViewById(R.id.btnLogin).setEnabled(true);
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/**
	 * Brings up the message link the login asked for (its last HeartBeatService start) once the main screen's feed
	 * listens for messages, as on a phone, where the feed's first idle comes long before the server's answer.
	 */
	public static void startLink(MainActivity main) throws Exception {
		Object feed = main.getSupportFragmentManager().getFragments().get(0);
		Field receiver = MsgFragment.class.getDeclaredField("sendMsgReceiver");
		receiver.setAccessible(true);
		waitFor(() -> receiver.get(feed) != null);
		Intent beat = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
			if (HeartBeatService.class.getName().equals(i.getComponent().getClassName())) beat = i;
		Robolectric.buildService(HeartBeatService.class, beat).create().startCommand(0, 1);
	}

	/** The seeded company (stubs/server/fixtures/cloud-companies.json) whose workspace holds 办公 and the robot. */
	public static final String COMPANY = "ExampleCo云企业中心演示号";

	/** From the main screen: 业务圈 › 关注的云企业 › the company of that name; returns its workspace. */
	public static CommonCloudCpActivity2 workspace(MainActivity main, String company) throws Exception {
		main.findViewById(R.id.fragment_public_attention).performClick();
		CommonPublicCpActivity2 circle = follow(main, CommonPublicCpActivity2.class);
		ListView rows = circle.findViewById(R.id.fragment_public_clould_company_listview);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.fragment_public_attention).performClick();
		AttentCloudActivity followed = follow(circle, AttentCloudActivity.class);
		ListView list = followed.findViewById(android.R.id.list);
		waitFor(() -> entry(list, company) >= 0);
		int at = entry(list, company);
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		return follow(followed, CommonCloudCpActivity2.class);
	}

	private static int entry(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof CategoryActivity.Item && name.equals(((CategoryActivity.Item) list.getAdapter().getItem(i)).content()))
				return i;
		return -1;
	}

	/** Runs the main looper until done holds (15 s at most). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 150 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(30);
		}
		assertTrue("not within 15 s", done.call());
	}

	/** Starts the screen that from started last, checking its class. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Hands the finished screen's result to the screen that started it. */
	public static void result(Activity caller, Activity done) {
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A content provider that answers every query with these rows, in the columns asked for. */
	public static class Rows extends ContentProvider {
		public static Object[][] rows = new Object[0][];

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] r : rows)
				c.addRow(r);
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
