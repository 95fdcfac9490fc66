/*
 * Tests the chat screen's media messages against StubServer and its object store: album and camera
 * pictures, local files, recorded video, locations, links and voice clips. Each test registers two
 * fresh members, logs in through Screens.login and opens the chat through loginAndChat. It then
 * drives the screen through results, touch events and the looper. Sending always goes through
 * sent, which waits for the upload and for the row's send intent, runs the send job by hand and
 * returns the row's content. That content is compared with what StubServer delivered and with the
 * bytes fetched back from the store URL. Received messages are pushed with StubServer.sendAs and
 * opened from their rows. Opened controllers and login's main screens are destroyed after each
 * test.
 */
package com.talrovan.robot.view.activity.chat;

import static com.talrovan.robot.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.talrovan.robot.R;
import com.talrovan.robot.Screens;
import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.constant.AppConstant;
import com.talrovan.robot.common.constant.ChatEnum;
import com.talrovan.robot.common.constant.Constant;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.ZoomImageView;
import com.talrovan.robot.common.utils.imgselect.LocalMedia;
import com.talrovan.robot.common.utils.imgselect.LocalMediaLoader;
import com.talrovan.robot.controller.MediaRecorderController;
import com.talrovan.robot.newactivity.ImageSelectActivity;
import com.talrovan.robot.newactivity.chat.ChatFileDownloadActivity;
import com.talrovan.robot.newactivity.chat.filexplorer.ChatFileEntryActivity;
import com.talrovan.robot.newactivity.chat.filexplorer.LocalFileExplorerActivity;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.serviceandroid.SendMsgAnService;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.me.ImagePagerActivity;
import com.talrovan.robot.view.component.ChatContentTextViewComponent;
import com.talrovan.robot.view.component.ChatFileComponent;
import com.talrovan.robot.vo.ChatVo;
import com.talrovan.robot.vo.MapLocationInfoVo;
import com.zb.service.api.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubserver.StubServer;

/** Images (album and camera), videos, voice clips, files, locations and links in the chat, through the OSS store of the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
	/**
	 * Controllers built through setup, destroyed in tearDown.
	 */
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
	/**
	 * The main screens returned by Screens.login; they have no controller here, so tearDown ends
	 * them through Instrumentation.
	 */
	private final List<Activity> mains = new ArrayList<>();

	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> screen : opened)
			screen.pause().stop().destroy();
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		for (Activity main : mains) {    // its message list would keep taking the next test's messages
			instrumentation.callActivityOnPause(main);
			instrumentation.callActivityOnStop(main);
			instrumentation.callActivityOnDestroy(main);
		}
		// Closes the connection, so each test logs in anew.
		Platform.terminate();
	}

	@Test
	public void sendsAnImageAndAFileAndOpensTheOnesReceived() throws Exception {
		// nanoTime modulo 10^8 is added to the base, so each run registers an eleven-digit number
		// the earlier runs are unlikely to have used. The friend gets that number plus one.
		String phone = String.valueOf(13700000000L + System.nanoTime() % 100000000L);
		String me = StubServer.addMember("+86" + phone, "pw1", "甲");
		String friend = StubServer.addMember("+86" + (Long.parseLong(phone) + 1), "pw2", "乙");
		StubServer.makeFriends(me, friend);
		ChatActivity chat = loginAndChat(phone, "pw1", friend);

		// 相册: the picked picture goes to the chat bucket, then the message to the friend
		tap(chat, R.id.album);
		// The album item starts ImageSelectActivity for a result, and the test answers it with the
		// path of a 40×30 PNG.
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(ImageSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
		File picture = png(new File(chat.getCacheDir(), "picked.png"));
		shadowOf(chat).receiveResult(pick.intent, ImageSelectActivity.CODE_RESULT_BACKPATHS,
				new Intent().putExtra(ImageSelectActivity.RESULT_PATHS, new String[]{picture.getPath()}));
		String image = sent(chat);
		assertTrue(image, image.matches("img=[-0-9a-f]+\\.png,\\d+,40,30"));
		// Skips the 4 characters of "img=" and stops at the first comma, leaving the object's name
		// in the store.
		String imageName = image.substring(4, image.indexOf(','));
		// The object fetched from the store must equal the picked file byte for byte.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), get(Constant.ALI_UPLOAD_CHAT_FILE_URL + imageName));

		// 文件 → 本地文件: the chosen file the same way
		tap(chat, R.id.file);
		ChatFileEntryActivity entry = follow(chat, ChatFileEntryActivity.class);
		entry.findViewById(R.id.local).performClick();
		ShadowActivity.IntentForResult local = shadowOf(entry).getNextStartedActivityForResult();
		assertEquals(LocalFileExplorerActivity.class.getName(), local.intent.getComponent().getClassName());
		File doc = new File(chat.getCacheDir(), "报告.txt");
		Files.write(doc.toPath(), "季度报告".getBytes(StandardCharsets.UTF_8));
		ArrayList<LocalMedia> chosen = new ArrayList<>();
		// lastModified is in milliseconds, and dividing by 1000 gives seconds.
		chosen.add(new LocalMedia(LocalMediaLoader.TYPE_DOCUMENT, doc.getPath(), doc.getName(), doc.lastModified() / 1000, doc.length()));
		shadowOf(entry).receiveResult(local.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(LocalFileExplorerActivity.RES_LOCAL, chosen));
		// The entry screen finishes as soon as it has the chosen file.
		assertTrue(entry.isFinishing());
		Screens.result(chat, entry);
		String file = sent(chat);
		// Size=12 is the UTF-8 length of 季度报告: four characters of 3 bytes each.
		assertTrue(file, file.matches("File=报告\\.txt,NFile=[-0-9a-f]+\\.txt,Size=12,Type=File"));
		// The last two lines of the friend's inbox are the image and then the file, in the order
		// they were sent.
		String[] inbox = StubServer.inbox(friend).split("\n");
		assertEquals(image, inbox[inbox.length - 2]);
		assertEquals(file, inbox[inbox.length - 1]);

		// received (the friend sends the same back, as their client would): the objects come from the store
		StubServer.sendAs(friend, "0", me, image);
		StubServer.sendAs(friend, "0", me, file);
		StubServer.sendAs(friend, "0", me, "File=旧合同.pdf,NFile=gone.pdf,Size=10,Type=File");    // no longer in the store
		// The 2 sent rows plus 3 received ones give 5. Rows 2, 3 and 4 are the received image,
		// file and missing file.
		waitFor(() -> chat.data.size() == 5);
		assertTrue(picture.delete());    // the pager takes the sent one from the store too
		// With the local copy deleted, the pager can only draw the sent picture from the store.
		row(chat, 2, R.id.imageLayout).performClick();
		ImagePagerActivity pager = follow(chat, ImagePagerActivity.class);
		ViewPager pages = pager.findViewById(R.id.pager);
		// Both images in the chat become pages. Row 2 is the second of them, so the pager opens at
		// page 1.
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());
		waitFor(() -> {    // both pages drawn from the store
			for (int i = 0; i < pages.getChildCount(); i++)
				if (((ZoomImageView) pages.getChildAt(i).findViewById(R.id.image)).getDrawable() == null)
					return false;
			return pages.getChildCount() == 2;
		});

		// the file: HEAD, then 下载 through Fetch into the downloads folder
		row(chat, 3, R.id.fileLayout).performClick();
		ChatFileDownloadActivity download = follow(chat, ChatFileDownloadActivity.class);
		waitFor(() -> "下载".equals(Screens.text(download, R.id.text)));
		download.findViewById(R.id.button).performClick();
		waitFor(() -> "打开".equals(Screens.text(download, R.id.text)));
		ChatVo fileVo = chat.data.get(3);
		// The downloaded copy holds the text written earlier.
		assertEquals("季度报告", new String(Files.readAllBytes(new File(ChatFileComponent.getLocalDownloadFilePath(download, fileVo)).toPath()), StandardCharsets.UTF_8));

		// the one whose object is gone: 源文件已失效
		row(chat, 4, R.id.fileLayout).performClick();
		ChatFileDownloadActivity expired = follow(chat, ChatFileDownloadActivity.class);
		// For an object missing from the store, the status line appears and the button row stays
		// hidden.
		waitFor(() -> expired.findViewById(R.id.status).getVisibility() == View.VISIBLE);
		assertEquals("源文件已失效，无法查看", Screens.text(expired, R.id.status));
		assertEquals(View.GONE, expired.findViewById(R.id.buttonLayout).getVisibility());

		// 拍照: the camera writes where the screen asked; the shot goes out as a picture too
		tap(chat, R.id.photograph);
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The test writes the shot to the fixed temporary path the screen asked the camera for,
		// before the result arrives.
		File shot = png(new File(Common.getImageCacheDir(chat), BaseActivity.TEMP_JPG_PHOTOGRAPH));
		byte[] shotBytes = Files.readAllBytes(shot.toPath());
		// The result carries no data, so the screen has to take the picture from that path.
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		String photo = sent(chat);
		// The name ends in .jpg although a PNG was written. The 40,30 match the shot's size.
		assertTrue(photo, photo.matches("img=[-0-9a-f]+\\.jpg,\\d+,40,30"));
		assertArrayEquals(shotBytes, get(Constant.ALI_UPLOAD_CHAT_FILE_URL + photo.substring(4, photo.indexOf(','))));

		// 录像: the clip the camera app recorded (as the media store describes it) goes out as a file
		tap(chat, R.id.video);
		ShadowActivity.IntentForResult recorder = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.intent.getAction());
		File clip = new File(chat.getCacheDir(), "clip.mp4");
		// 8 bytes, which the Size=8 below has to match.
		Files.write(clip.toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
		// The rows are set before the provider is registered. The result's URI then points at that
		// provider's authority.
		Screens.Rows.rows = new Object[][]{{clip.getPath(), clip.length()}};
		Robolectric.setupContentProvider(Screens.Rows.class, "robot.test.videos");
		shadowOf(chat).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://robot.test.videos/1")));
		String video = sent(chat);
		// The name is 短视频- followed by digits, with .mp4 kept from the clip.
		assertTrue(video, video.matches("File=短视频-\\d+\\.mp4,NFile=[-0-9a-f]+\\.mp4,Size=8,Type=File"));
		// "NFile=" is 6 characters long, so the object name runs from there to ",Size=".
		assertArrayEquals(Files.readAllBytes(clip.toPath()),
				get(Constant.ALI_UPLOAD_CHAT_FILE_URL + video.substring(video.indexOf("NFile=") + 6, video.indexOf(",Size="))));
	}

	@Test
	public void sendsALocationThatOpensOnTheMap() throws Exception {
		String phone = String.valueOf(13600000000L + System.nanoTime() % 100000000L);
		String me = StubServer.addMember("+86" + phone, "pw1", "丙");
		String friend = StubServer.addMember("+86" + (Long.parseLong(phone) + 1), "pw2", "丁");
		StubServer.makeFriends(me, friend);
		ChatActivity chat = loginAndChat(phone, "pw1", friend);
		// The GPS provider is switched on before the location item is tapped.
		shadowOf((LocationManager) chat.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		// 位置: the map screen answers with the spot and its screenshot (no AMap service here)
		tap(chat, R.id.location);
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(ChatLocationActivity.class.getName(), pick.intent.getComponent().getClassName());
		File shot = png(new File(chat.getCacheDir(), "map_1.png"));
		MapLocationInfoVo spot = new MapLocationInfoVo(shot.getPath(), shot.getName(), "杭州市西湖区文三路90号", 30.27, 120.13);
		shadowOf(chat).receiveResult(pick.intent, 2002, new Intent().putExtras(Common.putParcelable(spot)));
		String location = sent(chat);
		// The content holds the name, the path and the address, then the longitude before the
		// latitude (120.13,30.27). The constructor took them in the opposite order.
		assertEquals("location=map_1.png," + shot.getPath() + ",杭州市西湖区文三路90号,120.13,30.27", location);
		// The map screenshot is uploaded under its own file name, map_1.png.
		assertArrayEquals(Files.readAllBytes(shot.toPath()), get(Constant.ALI_UPLOAD_CHAT_FILE_URL + "map_1.png"));
		assertTrue(StubServer.inbox(friend).endsWith(location + "\n"));

		// received: the address on the card, a tap shows the spot on the map
		StubServer.sendAs(friend, "0", me, location);
		waitFor(() -> chat.data.size() == 2);
		assertEquals("杭州市西湖区文三路90号", Screens.text(row(chat, 1, R.id.location), R.id.location));
		row(chat, 1, R.id.image_view).performClick();
		ChatShowLocationActivity map = follow(chat, ChatShowLocationActivity.class);
		// The map screen gets the spot as the first entry of the "infos" list.
		MapLocationInfoVo shown = map.getIntent().<MapLocationInfoVo>getParcelableArrayListExtra("infos").get(0);
		assertEquals("杭州市西湖区文三路90号", shown.getAddress());
		assertEquals(30.27, shown.getLat(), 1e-9);
		assertEquals(120.13, shown.getLng(), 1e-9);

		// a link in a message opens in the chat's web view
		String link = AppConstant.CLOUD_DOMAIN + "/dzrweb/help.html";
		StubServer.sendAs(friend, "0", me, "说明见 " + link);
		waitFor(() -> chat.data.size() == 3);
		TextView bubble = ((ChatContentTextViewComponent) row(chat, 2, R.id.chat_content_textView_component)).getTextView();
		// Clicks every clickable span except plain URLSpans, so the app's own link handler runs
		// rather than a default browser intent.
		for (ClickableSpan span : ((Spanned) bubble.getText()).getSpans(0, bubble.length(), ClickableSpan.class))
			if (!(span instanceof URLSpan))
				span.onClick(bubble);
		Intent web = shadowOf(chat).getNextStartedActivity();
		assertEquals(ChatMenuWebView.class.getName(), web.getComponent().getClassName());
		assertEquals(link, web.getStringExtra("extra_url"));
	}

	@Test
	public void recordsAVoiceClipAndPlaysTheOneReceived() throws Exception {
		String phone = String.valueOf(13500000000L + System.nanoTime() % 100000000L);
		String me = StubServer.addMember("+86" + phone, "pw1", "戊");
		String friend = StubServer.addMember("+86" + (Long.parseLong(phone) + 1), "pw2", "己");
		StubServer.makeFriends(me, friend);
		// The singleton is cleared before getInstance below, so a new controller is made with this
		// test's context.
		Field single = MediaRecorderController.class.getDeclaredField("mediaRecorderController");
		single.setAccessible(true);
		single.set(null, null);    // the process-wide recorder keeps the application of the test that made it
		ChatActivity chat = loginAndChat(phone, "pw1", friend);
		MediaRecorderController recorder = MediaRecorderController.getInstance(chat);
		// Both permissions are granted before the press that starts recording.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);

		// 按住说话 a second and a half; the microphone is the test's AMR clip, put where the recorder was told to write
		chat.findViewById(R.id.voice_switch).performClick();
		View talk = chat.findViewById(R.id.talk);
		assertEquals(View.VISIBLE, talk.getVisibility());
		// Both events share the down time t. The up comes at t + 1500, so the press spans a second
		// and a half.
		long t = SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Waits until the controller has created its recorder and the shadow reports it recording.
		waitFor(() -> mic(recorder) != null && shadowOf(mic(recorder)).getState() == ShadowMediaRecorder.STATE_RECORDING);
		assertTrue(((DialogFragment) chat.getFragmentManager().findFragmentByTag("1000")).getDialog().isShowing());    // the microphone dialog
		// The output path the app gave the recorder, which is where the clip must be written for
		// the upload to find it.
		File clip = new File(shadowOf(mic(recorder)).getOutputPath());
		byte[] amr = new byte[6 + 50 * 32];    // "#!AMR\n" and 1 s of 12.2 kbit/s frames
		System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, amr, 0, 6);
		// The header byte is written at the start of each 32-byte frame, at offsets 6, 38, … 1574,
		// and the rest stays zero.
		for (int i = 6; i < amr.length; i += 32)
			amr[i] = 0x3C;
		Files.write(clip.toPath(), amr);
		// Real time passes for the press, then the looper runs the recorder's timed work.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();    // the recorder's second ticks
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 5, 5, 0));    // released where pressed: sent
		waitFor(() -> chat.data.size() == 1);
		String voice = sent(chat);
		// The content names the file the recorder wrote.
		assertEquals("recordFile=" + clip.getName() + ",1", voice);
		assertArrayEquals(amr, get(Constant.ALI_UPLOAD_CHAT_FILE_URL + clip.getName()));
		assertTrue(StubServer.inbox(friend).endsWith(voice + "\n"));

		// received: the clip comes from the store, a tap plays it (the player knows the clip by its bytes)
		assertTrue(clip.delete());
		// The shadow player identifies a file-descriptor source by the Base64 of the file's bytes.
		// The info below is registered under that same key, with 1000 ms of length.
		DataSource.setFileDescriptorTransform((fd, offset) -> Base64.getEncoder().encodeToString(bytes(fd)));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Base64.getEncoder().encodeToString(amr)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		StubServer.sendAs(friend, "0", me, voice);
		waitFor(() -> chat.data.size() == 2);
		ChatVo received = chat.data.get(1);
		// The received clip is downloaded from the store to the path the deleted file had.
		waitFor(received::isRecordDownloaded);
		assertArrayEquals(amr, Files.readAllBytes(clip.toPath()));
		row(chat, 1, R.id.text_view).performClick();
		waitFor(received::isPlaying);
		// Tapping the row plays this message on the shared controller and marks it as listened.
		assertTrue(recorder.isPlayingThis(received));
		assertTrue(received.isListened());
		// Playback stops at the end of the registered 1000 ms.
		waitFor(() -> !received.isPlaying());    // to the end of the clip
	}

	/** Logs in and opens the chat with the member, as the name card's 发消息 does. */
	private ChatActivity loginAndChat(String phone, String pwd, String other) throws Exception {
		// Keeps the main screen the login returns, for tearDown.
		mains.add(Screens.login(phone, pwd));
		// The OSS client is built only when no earlier test has set it.
		if (Globals.oss == null)    // what the splash screen sets up
			Globals.oss = new OSSClient(RuntimeEnvironment.getApplication(), AppConstant.OSS_ENDPOINT,
					new OSSPlainTextAKSKCredentialProvider("YOUR_OSS_ACCESS_KEY_ID", "YOUR_OSS_ACCESS_KEY_SECRET"));
		DZRMemberDB member = new DZRMemberDB();
		member.setMemId(other);
		member.setName(other);
		ChatActivity.start(RuntimeEnvironment.getApplication(), member);
		// ChatActivity.start is called on the application, and the intent it recorded is used to
		// build the screen.
		return setup(ChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Taps an item of the "more" panel. */
	private static void tap(ChatActivity chat, int item) {
		// Drains earlier for-result starts, so the next read returns the one this tap makes.
		while (shadowOf(chat).getNextStartedActivityForResult() != null)
			;    // the screens started before
		View image = chat.findViewById(item).findViewById(R.id.image_view);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart are sent to the item's image view.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();    // the panel's event reaches the screen on the main thread
	}

	/** Waits for the upload, runs the send job, waits for the server's answer; returns the content. */
	private static String sent(final ChatActivity chat) throws Exception {
		// The row is taken before waiting; it is the one being sent.
		final ChatVo last = chat.data.get(chat.data.size() - 1);
		// Waits until the upload progress of that row reads 0 and the screen's send intent carries
		// this same row as "bundleParam".
		waitFor(() -> last.getUploadProgress() == 0 && chat.sendMsgIntent != null
				&& last.equals(chat.sendMsgIntent.getParcelableExtra("bundleParam")));
		// The send job is run by hand with that intent.
		runJob(SendMsgAnService.class, chat.sendMsgIntent);
		waitFor(() -> ChatEnum.CHAT_MSG_SEND_SUCCESS.getValue().equals(chat.data.get(chat.data.size() - 1).getSuccess()));
		// Returns the content of the captured row after the last row has turned successful.
		return last.getContent();
	}

	/**
	 * Scrolls first and then waits for the holder, since a row is only bound once it is laid out.
	 */
	private static View row(ChatActivity chat, int position, int viewId) throws Exception {
		chat.chatListView.scrollToPosition(position);
		waitFor(() -> chat.chatListView.findViewHolderForAdapterPosition(position) != null);
		RecyclerView.ViewHolder holder = chat.chatListView.findViewHolderForAdapterPosition(position);
		View view = holder.itemView.findViewById(viewId);
		assertNotNull(view);
		return view;
	}

	/**
	 * Takes the next activity started from the screen, checks that it is of the expected class and
	 * builds it through setup.
	 */
	private <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return setup(type, next);
	}

	private <T extends Activity> T setup(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent);
		opened.add(screen);
		return screen.setup().get();
	}

	private static void runJob(Class<? extends JobIntentService> type, Intent work) throws Exception {
		JobIntentService service = Robolectric.setupService(type);
		Method handle = type.getDeclaredMethod("onHandleWork", Intent.class);
		handle.setAccessible(true);
		handle.invoke(service, work);
	}

	private static File png(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The recorder the controller is using now. */
	private static MediaRecorder mic(MediaRecorderController controller) throws Exception {
		// The recorder is a private field, so it is read by reflection.
		Field f = MediaRecorderController.class.getDeclaredField("mediaRecorder");
		f.setAccessible(true);
		return (MediaRecorder) f.get(controller);
	}

	/** What the descriptor's file holds (read without moving or closing it: the player owns it). */
	private static byte[] bytes(FileDescriptor fd) {
		try {
			FileChannel channel = new FileInputStream(fd).getChannel();
			ByteBuffer b = ByteBuffer.allocate((int) channel.size());
			// A positional read at offset 0 leaves the descriptor's position where it was. The int
			// cast limits the file to 2 GB.
			channel.read(b, 0);
			return b.array();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static byte[] get(String url) throws Exception {
		// Reads the whole response from the store URL in 8 KB chunks.
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// The loop ends when read returns 0 or −1.
			for (int n; (n = in.read(buf)) > 0; )
				b.write(buf, 0, n);
			return b.toByteArray();
		}
	}
}
