/*
 * Robolectric tests that drive the profile editor, the activation code screen, the general
 * settings (font size, clearing chats, language) and the notification settings against the
 * StubServer. Each test first calls loggedIn(), which registers a fresh member and walks splash
 * and login. Tests move between screens by having next() take the intent a screen started and
 * start() build that activity from it. settle() is the shared clock: most waits call it up to 500
 * times, then leave the final assertion to report a timeout.
 */
package com.talrovan.robot.view.activity.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talrovan.robot.R;
import com.talrovan.robot.common.application.RobotApplication;
import com.talrovan.robot.common.constant.Constant;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.newactivity.SplashActivity;
import com.talrovan.robot.newactivity.me.LoginActivity;
import com.talrovan.robot.newactivity.me.MeInfoActivity;
import com.talrovan.robot.newactivity.me.NotificationConfigActivity;
import com.talrovan.robot.newactivity.me.NotificationTimeLimitActivity;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.LatestChatDB;
import com.talrovan.robot.newservice.NotifyService;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.component.FontArrowComponent;
import com.talrovan.robot.view.customeview.ConfigCheckLayout;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.zb.service.api.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** My profile and the settings screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {
	/**
	 * Shared by every test in the run; loggedIn() takes one number and increments it, so each test
	 * gets a member no earlier test used. Example: a nanoTime()/1000 of 5,001,234,567 gives
	 * 5,001,234,567 % 90,000,000 = 51,234,567, so the first phone is 13551234567.
	 */
	private static long nextPhone = 13500000000L + System.nanoTime() / 1000 % 90000000L;

	/**
	 * Runs after each test, so the next test starts with NotifyService released and Platform
	 * terminated.
	 */
	@After
	public void tearDown() {
		NotifyService.release();
		Platform.terminate();
	}

	@Test
	public void profileNameEmailAndAvatar() throws Exception {
		loggedIn();
		// nickname
		EditPersonInfoActivity2 edit = start(EditPersonInfoActivity2.class, next(start(MeInfoActivity.class, null), R.id.nameLayout));
		// save() maps the toast to a string resource id, so a success is checked without comparing
		// localized text.
		assertEquals(R.string.save_succ, save(edit, "新昵称"));
		assertTrue(edit.isFinishing());
		// email: a malformed one is refused on the screen, a good one is stored
		edit = start(EditPersonInfoActivity2.class, next(start(MeInfoActivity.class, null), R.id.mailLayout));
		// The malformed address must leave the editor open, so the same editor is reused for the
		// valid address that follows.
		assertEquals(R.string.wrong_email_format, save(edit, "me@example"));
		assertFalse(edit.isFinishing());
		assertEquals(R.string.save_succ, save(edit, "me@example.com"));
		// Besides the toast, the address must reach the locally stored member record.
		assertEquals("me@example.com", DbOperation.queryBaseDBByMemId().getEmail());

		// avatar: from the album, cropped, uploaded to the OSS store, set on the profile
		MeInfoActivity me = start(MeInfoActivity.class, null);
		// Storage permissions are granted before the avatar row is clicked.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		me.findViewById(R.id.avatarLayout).performClick();
		// Item 0 of the chooser dialog is the album choice; it starts an activity for result,
		// which is read on the next line.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult pick = shadowOf(me).getNextStartedActivityForResult();
		// A 64×64 JPEG stands in the cache directory as the picked picture, and its file Uri is
		// returned as the pick result.
		File picture = jpeg(new File(me.getCacheDir(), "picked.jpg"));
		shadowOf(me).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult crop = shadowOf(me).getNextStartedActivityForResult();
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File cropped = jpeg(new File(Common.getImageCacheDir(me), out.getLastPathSegment()));    // what the crop screen writes
		shadowOf(me).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
		GlideImageView avatar = me.findViewById(R.id.avatar);
		// Polls until the avatar view's URL becomes the crop output Uri; the assertion that
		// follows reports the case where it never does.
		for (int i = 0; i < 500 && !out.toString().equals(avatar.getUrl()); i++)
			settle();
		assertEquals(out.toString(), avatar.getUrl());
		String url = Constant.ALI_UPLOAD_ATTACHMENT_FILE_URL + cropped.getName();
		// Fetching the OSS URL (attachment base plus the cropped file's name) must return exactly
		// the cropped bytes, which proves the upload.
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), get(url));

		// a start without the local picture and name shows what the server has
		DZRMemberDB mine = DbOperation.queryBaseDBByMemId();
		// Blanking the local avatar and name forces the profile screen to fill both from the
		// server.
		mine.setAvatar("");
		mine.setName("");
		mine.save();
		// Restarts the screen up to 20 times, giving each start 50 settle rounds, until the avatar
		// shows the uploaded URL.
		for (int i = 0; i < 20 && !url.equals(avatar.getUrl()); i++) {
			me = start(MeInfoActivity.class, null);
			avatar = me.findViewById(R.id.avatar);
			for (int j = 0; j < 50 && !url.equals(avatar.getUrl()); j++)
				settle();
		}
		assertEquals(url, avatar.getUrl());
		// The server copy of the name is the nickname saved at the start of this test.
		assertEquals("新昵称", rightText(me, R.id.nameLayout));
	}

	@Test
	public void theActivationCodeIsRefusedAndNoCodeIsShown() throws Exception {
		loggedIn();
		ActivationCode screen = start(ActivationCode.class, next(start(MeInfoActivity.class, null), R.id.activationCodeLayout));
		// Waits for the failure toast; the checks after it confirm that no code or avatar row is
		// shown.
		for (int i = 0; i < 500 && !"查询失败".equals(ShadowToast.getTextOfLatestToast()); i++)
			settle();
		assertEquals("查询失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, screen.findViewById(R.id.avatarLayout).getVisibility());
		assertEquals("", ((TextView) screen.findViewById(R.id.activationcode)).getText().toString());
	}

	@Test
	public void generalFontSizeLanguageAndClearingTheChatStore() throws Exception {
		String me = loggedIn();
		// The controller is kept so that pause().resume() can later make the screen re-read the
		// stored font size.
		ActivityController<GeneralActivity> general = Robolectric.buildActivity(GeneralActivity.class).setup();
		GeneralActivity screen = general.get();

		// font size: the row opens the slider; the largest stop is stored and applied on return
		TextView label = screen.findViewById(R.id.clean_space).findViewById(R.id.font_arrow_component_label);
		float before = label.getTextSize();
		FontSizeActivity font = start(FontSizeActivity.class, next(screen, R.id.font_size));
		View slider = font.findViewById(R.id.slider_view);
		// One settle round lets the slider be laid out, so getWidth() is non-zero.
		settle();
		assertTrue(slider.getWidth() > 0);
		// One pixel inside the right padding, the touch lands on the largest stop.
		float x = slider.getWidth() - slider.getPaddingRight() - 1;
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
		// The largest stop is stored as 5.
		assertEquals(5, SharedPreferenceUtil.getFontSize());
		// Resuming re-applies the setting: the row shows the size's name and the label's text
		// grows.
		general.pause().resume();
		assertEquals(SharedPreferenceUtil.getFontSizeStr(screen), rightText(screen, R.id.font_size));
		assertTrue(label.getTextSize() > before);

		// clearing the contacts' chat records empties the local chat store after the confirmation
		message("10000009", me);
		assertTrue(new Select().from(ChatMsgDB.class).count() > 0);
		// The toast is reset so the wait after the confirmation sees only the toast from the
		// clearing.
		ShadowToast.reset();
		screen.findViewById(R.id.clean_contact).performClick();
		// One settle round lets the confirmation popup appear before its visibility is checked.
		settle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.popupBottomComponent).getVisibility());
		screen.findViewById(R.id.popup_ok).performClick();
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++)
			settle();
		assertEquals(screen.getString(R.string.general_tip_clean_success), ShadowToast.getTextOfLatestToast());
		// Both the message table and the latest-chat table must be empty.
		assertEquals(0, new Select().from(ChatMsgDB.class).count());
		assertEquals(0, new Select().from(LatestChatDB.LatestSingleAndGroupDB.class).count());

		// language: English, then back to the system's (Chinese); each choice restarts the main screen in it
		assertEquals("Messages", tab(pickLanguage(screen, 2)));
		assertEquals("en", SharedPreferenceUtil.getLanguageLocale());
		assertEquals("en", ((RobotApplication) RuntimeEnvironment.getApplication()).getLanguage());
		// A newly started settings screen shows the chosen language.
		assertEquals("English", rightText(start(GeneralActivity.class, null), R.id.multi_language));
		// Row 0 is the system language: the stored locale becomes null and the tab reads in
		// Chinese.
		assertEquals("消息", tab(pickLanguage(screen, 0)));
		assertNull(SharedPreferenceUtil.getLanguageLocale());
		assertEquals(screen.getString(R.string.system_language), rightText(start(GeneralActivity.class, null), R.id.multi_language));
	}

	@Test
	public void notificationsOffSoundOffAndAQuietWindow() throws Exception {
		String me = loggedIn();
		NotifyService.release();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationConfigActivity config = start(NotificationConfigActivity.class, null);
		ConfigCheckLayout notify = config.findViewById(R.id.newMsgNotify);
		// With notifications off, the sound row is hidden, and the message that follows must store
		// without showing a notification.
		switchTo(notify, false);
		assertEquals(View.GONE, config.findViewById(R.id.newMsgAlarm).getVisibility());
		message("10000011", me);
		assertEquals(0, shadowOf(nm).size());

		switchTo(notify, true);
		switchTo((ConfigCheckLayout) config.findViewById(R.id.newMsgAlarm), false);
		switchTo((ConfigCheckLayout) config.findViewById(R.id.newMsgVibrate), true);
		message("10000012", me);
		// Sound off with vibration on must use the "vibrate" channel.
		assertEquals("vibrate", latest(nm).getChannelId());

		// a do-not-disturb window around now: the next message comes without sound or vibration
		find(config.getWindow().getDecorView(), FontArrowComponent.class).performClick();
		// The click has already been made on the row found by class, so next() is given no id and
		// only collects the started screen.
		NotificationTimeLimitActivity quiet = start(NotificationTimeLimitActivity.class, next(config, 0));
		switchTo((ConfigCheckLayout) quiet.findViewById(R.id.timeLimitEnable), true);
		assertEquals(View.VISIBLE, quiet.findViewById(R.id.startTimeLayout).getVisibility());
		Calendar now = Calendar.getInstance();
		// The window starts one hour before now and ends one hour after. At 23:xx the end is
		// (23+1)%24 = 0, and at 00:xx the start is (0+23)%24 = 23, so the window wraps past
		// midnight.
		pickTime(quiet, R.id.startTimeLayout, (now.get(Calendar.HOUR_OF_DAY) + 23) % 24, now.get(Calendar.MINUTE));
		pickTime(quiet, R.id.endTimeLayout, (now.get(Calendar.HOUR_OF_DAY) + 1) % 24, now.get(Calendar.MINUTE));
		message("10000013", me);
		// The count is 2: the first message showed nothing, and the second and this one each added
		// one.
		assertEquals(2, shadowOf(nm).size());
		// Inside the quiet window, the channel is "none".
		assertEquals("none", latest(nm).getChannelId());
	}

	/** The app's start as a person goes through it: the agreement (the OSS client comes with it), then Login; returns the memId. */
	private static String loggedIn() throws Exception {
		String phone = String.valueOf(nextPhone++);
		String memId = StubServer.addMember("+86" + phone, "abc123", "赵六");
		SplashActivity splash = start(SplashActivity.class, null);
		// Ten settle rounds let the splash screen show its agreement dialog.
		for (int i = 0; i < 10; i++)
			settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// start() sets the intent's class, so the screen built is always LoginActivity, whatever
		// the splash screen started.
		LoginActivity login = start(LoginActivity.class, next(splash, 0));
		((EditText) login.findViewById(R.id.edAccount)).setText(phone);
		((EditText) login.findViewById(R.id.edPasswd)).setText("abc123");
		((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
		login.findViewById(R.id.btnLogin).performClick();
		Intent main = next(login, 0);
		// A null intent means login started nothing; the latest toast goes into the failure
		// message.
		assertNotNull("login failed: " + ShadowToast.getTextOfLatestToast(), main);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return memId;
	}

	/** Types into the editor and saves; returns the message the screen showed. */
	private static int save(EditPersonInfoActivity2 edit, String text) throws Exception {
		// Reset so that the wait sees only the toast from this save.
		ShadowToast.reset();
		((EditText) edit.findViewById(R.id.edit_text)).setText(text);
		edit.findViewById(R.id.app_header_component_right).performClick();
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++)
			settle();
		String shown = ShadowToast.getTextOfLatestToast();
		// The toast is compared with the three known messages; 0 is returned when no toast
		// appeared or none matched.
		for (int res : new int[]{R.string.save_succ, R.string.save_fail, R.string.wrong_email_format})
			if (edit.getString(res).equals(shown))
				return res;
		return 0;
	}

	private static MainActivity pickLanguage(GeneralActivity general, int row) throws Exception {
		// Passing the class makes next() pass over any other activity the settings screen started.
		SelectLanguageActivity select = start(SelectLanguageActivity.class, next(general, R.id.multi_language, SelectLanguageActivity.class));
		ListView list = select.findViewById(android.R.id.list);
		// Waits until the list has at least three rows, because rows 0 and 2 are picked from it.
		for (int i = 0; i < 500 && list.getCount() < 3; i++)
			settle();
		list.performItemClick(null, row, row);
		Intent main = shadowOf(select).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The restart must clear the task, so that the old screens do not stay in the former
		// language.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		return start(MainActivity.class, main);
	}

	/** The main screen's first tab label. */
	private static String tab(MainActivity main) {
		return String.valueOf(((BottomNavigationView) main.findViewById(R.id.navigator)).getMenu().getItem(0).getTitle());
	}

	private static void pickTime(NotificationTimeLimitActivity quiet, int row, int hour, int minute) throws Exception {
		quiet.findViewById(row).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The time is set and the positive button applied; the settle round lets the screen store
		// it.
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** A person's tap on the row's switch, when it is not in the wanted state. */
	private static void switchTo(ConfigCheckLayout row, boolean on) {
		// Clicks only when the state differs, so calling it twice is harmless; the assertion
		// checks that the click took effect.
		if (row.isConfigChecked() != on)
			((CompoundButton) row.findViewById(R.id.configCheck)).performClick();
		assertEquals(on, row.isConfigChecked());
	}

	/** A chat message from another member (phone 139 + from), sent through the replacement server; waits until it is stored. */
	private static void message(String from, String me) throws Exception {
		// Each call registers a sender with its own phone number, 139 followed by from.
		String sender = StubServer.addMember("+86139" + from, "abc123", "钱七");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Counts taken before sending. The stored-message wait allows 500 rounds; the notification
		// wait allows only 50, because a message the settings hold back never produces one.
		int stored = new Select().from(ChatMsgDB.class).count(), shown = shadowOf(nm).size();
		StubServer.sendAs(sender, "0", me, "你好");
		for (int i = 0; i < 500 && new Select().from(ChatMsgDB.class).count() == stored; i++)
			settle();
		// and its notification, unless the settings hold it back
		for (int i = 0; i < 50 && shadowOf(nm).size() == shown; i++)
			settle();
	}

	private static Notification latest(NotificationManager nm) {
		// The last notification in the list is taken as the newest; an empty list throws.
		List<Notification> all = shadowOf(nm).getAllNotifications();
		return all.get(all.size() - 1);
	}

	private static String rightText(Activity screen, int row) {
		return ((TextView) screen.findViewById(row).findViewById(R.id.right_text)).getText().toString();
	}

	/** The first view of the class in the tree (the rows that open a screen by class name have no id). */
	private static View find(View v, Class<?> cls) {
		// Depth-first, checking the view itself before its children, so the first match in tree
		// order is returned.
		if (cls.isInstance(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), cls);
			if (found != null)
				return found;
		}
		return null;
	}

	private static File jpeg(File file) throws Exception {
		// Creates the cache or image directory if it does not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank ARGB bitmap compressed at JPEG quality 90 is enough to give the picker and
			// the upload a real file.
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Stops when read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0; )
				b.write(buf, 0, n);
			return b.toByteArray();
		}
	}

	/** Clicks a view (0: none) and returns the next activity the screen started. */
	private static Intent next(Activity screen, int click) throws Exception {
		return next(screen, click, null);
	}

	/** The same, skipping started activities of other classes (with cls given). */
	private static Intent next(Activity screen, int click, Class<?> cls) throws Exception {
		// An id of 0 means no click; the method then only collects what the screen has already
		// started.
		if (click != 0)
			screen.findViewById(click).performClick();
		// Up to 500 settle rounds. With a class given, intents for other classes are taken from
		// the queue and dropped. Returns null on timeout.
		for (int i = 0; i < 500; i++) {
			settle();
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null && (cls == null || cls.getName().equals(next.getComponent().getClassName())))
				return next;
		}
		return null;
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setClass overrides the intent's target, so the built activity is always cls; a null
		// intent builds it with the default intent.
		if (intent != null)
			intent.setClass(RuntimeEnvironment.getApplication(), cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void settle() throws InterruptedException {
		// Advances the main looper's clock by 50 ms, running the tasks that fall due; the short
		// sleep lets background threads post their results.
		shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		Thread.sleep(10);
	}
}
