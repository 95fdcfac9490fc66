package com.talrovan.robot.view.activity.chat;

import static com.talrovan.robot.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;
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
import com.talrovan.robot.controller.DownFileController;
import com.talrovan.robot.controller.MediaRecorderController;
import com.talrovan.robot.common.utils.imgselect.LocalMediaLoader;
import com.talrovan.robot.newactivity.ImageSelectActivity;
import com.talrovan.robot.newactivity.chat.ChatFileDownloadActivity;
import com.talrovan.robot.newactivity.chat.filexplorer.ChatFileEntryActivity;
import com.talrovan.robot.newactivity.chat.filexplorer.LocalFileExplorerActivity;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.serviceandroid.SendMsgAnService;
import com.talrovan.robot.view.activity.me.ImagePagerActivity;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Jobs 13 and 15: images, files, voice and locations in the chat, through the OSS store of the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> screen : opened)
			screen.pause().stop().destroy();
		Platform.terminate();
	}

	@Test
	public void sendsAnImageAndAFileAndOpensTheOnesReceived() throws Exception {
		String phone = String.valueOf(13700000000L + System.nanoTime() % 100000000L);
		String me = StubServer.addMember("+86" + phone, "pw1", "甲");
		String friend = StubServer.addMember("+86" + (Long.parseLong(phone) + 1), "pw2", "乙");
		StubServer.makeFriends(me, friend);
		ChatActivity chat = loginAndChat(phone, "pw1", friend);

		// 相册: the picked picture goes to the chat bucket, then the message to the friend
		tap(chat, R.id.album);
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(ImageSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
		File picture = png(new File(chat.getCacheDir(), "picked.png"));
		shadowOf(chat).receiveResult(pick.intent, ImageSelectActivity.CODE_RESULT_BACKPATHS,
				new Intent().putExtra(ImageSelectActivity.RESULT_PATHS, new String[]{picture.getPath()}));
		String image = sent(chat);
		assertTrue(image, image.matches("img=[-0-9a-f]+\\.png,\\d+,40,30"));
		String imageName = image.substring(4, image.indexOf(','));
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
		chosen.add(new LocalMedia(LocalMediaLoader.TYPE_DOCUMENT, doc.getPath(), doc.getName(), doc.lastModified() / 1000, doc.length()));
		shadowOf(entry).receiveResult(local.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(LocalFileExplorerActivity.RES_LOCAL, chosen));
		assertTrue(entry.isFinishing());
		Screens.result(chat, entry);
		String file = sent(chat);
		assertTrue(file, file.matches("File=报告\\.txt,NFile=[-0-9a-f]+\\.txt,Size=12,Type=File"));
		String[] inbox = StubServer.inbox(friend).split("\n");
		assertEquals(image, inbox[inbox.length - 2]);
		assertEquals(file, inbox[inbox.length - 1]);

		// received (the friend sends the same back, as their client would): the objects come from the store
		StubServer.sendAs(friend, "0", me, image);
		StubServer.sendAs(friend, "0", me, file);
		StubServer.sendAs(friend, "0", me, "File=旧合同.pdf,NFile=gone.pdf,Size=10,Type=File");    // no longer in the store
		waitFor(() -> chat.data.size() == 5);
		assertTrue(picture.delete());    // the pager takes the sent one from the store too
		row(chat, 2, R.id.imageLayout).performClick();
		ImagePagerActivity pager = follow(chat, ImagePagerActivity.class);
		ViewPager pages = pager.findViewById(R.id.pager);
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
		assertEquals("季度报告", new String(Files.readAllBytes(new File(ChatFileComponent.getLocalDownloadFilePath(download, fileVo)).toPath()), StandardCharsets.UTF_8));

		// the one whose object is gone: 源文件已失效
		row(chat, 4, R.id.fileLayout).performClick();
		ChatFileDownloadActivity expired = follow(chat, ChatFileDownloadActivity.class);
		waitFor(() -> expired.findViewById(R.id.status).getVisibility() == View.VISIBLE);
		assertEquals("源文件已失效，无法查看", Screens.text(expired, R.id.status));
		assertEquals(View.GONE, expired.findViewById(R.id.buttonLayout).getVisibility());
	}

	@Test
	public void recordsAVoiceClipInSpeexAndPlaysTheOneReceived() throws Exception {
		String phone = String.valueOf(13500000000L + System.nanoTime() % 100000000L);
		Field recorder = MediaRecorderController.class.getDeclaredField("mediaRecorderController");
		recorder.setAccessible(true);
		recorder.set(null, null);    // the singleton keeps an earlier test's application (and its folders)
		String me = StubServer.addMember("+86" + phone, "pw1", "戊");
		String friend = StubServer.addMember("+86" + (Long.parseLong(phone) + 1), "pw2", "己");
		StubServer.makeFriends(me, friend);
		ChatActivity chat = loginAndChat(phone, "pw1", friend);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
		// the microphone hears 1.5 s of a 440 Hz tone (16 kHz, 16 bit), at its own pace
		final ByteArrayInputStream mic = new ByteArrayInputStream(tone(24000));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				SystemClock.sleep(size * 1000L / 32000 + 1);
				return Math.max(0, mic.read(data, offset, size));
			}
		});

		// 按住说话, hold, let go: the clip is Speex-encoded, put in the store and sent
		chat.findViewById(R.id.voice_switch).performClick();
		View talk = chat.findViewById(R.id.talk);
		long t = SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 5, 5, 0));
		long until = System.currentTimeMillis() + 1700;
		waitFor(() -> System.currentTimeMillis() > until);
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 1700, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		String voice = sent(chat);
		assertTrue(voice, voice.matches("recordFile=[-0-9a-f]+\\.amr,1"));
		File clip = new File(chat.data.get(0).getRecordFilePath(chat));
		byte[] speex = Files.readAllBytes(clip.toPath());
		int frames = 0;
		for (int i = 0; i < speex.length; i += 1 + (speex[i] & 0xff))
			frames++;
		assertTrue("frames " + frames, frames >= 60 && frames <= 80);    // 20 ms each, 13 a read of 8000 bytes
		assertTrue(speex.length < 24000 / 4);
		assertArrayEquals(speex, get(DownFileController.getRecordUrl(chat.data.get(0))));

		// received back: fetched from the store, played through the decoder
		assertTrue(clip.delete());
		StubServer.sendAs(friend, "0", me, voice);
		waitFor(() -> chat.data.size() == 2);
		final ChatVo received = chat.data.get(1);
		waitFor(received::isRecordDownloaded);
		assertArrayEquals(speex, Files.readAllBytes(new File(received.getRecordFilePath(chat)).toPath()));
		final ByteArrayOutputStream speaker = new ByteArrayOutputStream();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> speaker.write(data, 0, data.length);
		ShadowAudioTrack.addAudioDataListener(listener);
		row(chat, 1, R.id.text_view).performClick();
		assertTrue(received.isPlaying());
		waitFor(() -> !received.isPlaying());
		ShadowAudioTrack.removeAudioDataListener(listener);
		assertEquals(frames * Platform.SPEEX_FRAME_SIZE_BYTE, speaker.size());
		assertTrue(rms(speaker.toByteArray()) > 1000);    // the tone, not silence
	}

	@Test
	public void sendsALocationThatOpensOnTheMap() throws Exception {
		String phone = String.valueOf(13600000000L + System.nanoTime() % 100000000L);
		String me = StubServer.addMember("+86" + phone, "pw1", "丙");
		String friend = StubServer.addMember("+86" + (Long.parseLong(phone) + 1), "pw2", "丁");
		StubServer.makeFriends(me, friend);
		ChatActivity chat = loginAndChat(phone, "pw1", friend);
		shadowOf((LocationManager) chat.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		// 位置: the map screen answers with the spot and its screenshot (no AMap service here)
		tap(chat, R.id.location);
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(ChatLocationActivity.class.getName(), pick.intent.getComponent().getClassName());
		File shot = png(new File(chat.getCacheDir(), "map_1.png"));
		MapLocationInfoVo spot = new MapLocationInfoVo(shot.getPath(), shot.getName(), "杭州市西湖区文三路90号", 30.27, 120.13);
		shadowOf(chat).receiveResult(pick.intent, 2002, new Intent().putExtras(Common.putParcelable(spot)));
		String location = sent(chat);
		assertEquals("location=map_1.png," + shot.getPath() + ",杭州市西湖区文三路90号,120.13,30.27", location);
		assertArrayEquals(Files.readAllBytes(shot.toPath()), get(Constant.ALI_UPLOAD_CHAT_FILE_URL + "map_1.png"));
		assertTrue(StubServer.inbox(friend).endsWith(location + "\n"));

		// received: the address on the card, a tap shows the spot on the map
		StubServer.sendAs(friend, "0", me, location);
		waitFor(() -> chat.data.size() == 2);
		assertEquals("杭州市西湖区文三路90号", Screens.text(row(chat, 1, R.id.location), R.id.location));
		row(chat, 1, R.id.image_view).performClick();
		ChatShowLocationActivity map = follow(chat, ChatShowLocationActivity.class);
		MapLocationInfoVo shown = map.getIntent().<MapLocationInfoVo>getParcelableArrayListExtra("infos").get(0);
		assertEquals("杭州市西湖区文三路90号", shown.getAddress());
		assertEquals(30.27, shown.getLat(), 1e-9);
		assertEquals(120.13, shown.getLng(), 1e-9);
	}

	/** Logs in and opens the chat with the member, as the name card's 发消息 does. */
	private ChatActivity loginAndChat(String phone, String pwd, String other) throws Exception {
		Screens.login(phone, pwd);
		if (Globals.oss == null)    // what the splash screen sets up
			Globals.oss = new OSSClient(RuntimeEnvironment.getApplication(), AppConstant.OSS_ENDPOINT,
					new OSSPlainTextAKSKCredentialProvider("YOUR_OSS_ACCESS_KEY_ID", "YOUR_OSS_ACCESS_KEY_SECRET"));
		DZRMemberDB member = new DZRMemberDB();
		member.setMemId(other);
		member.setName(other);
		ChatActivity.start(RuntimeEnvironment.getApplication(), member);
		return setup(ChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Taps an item of the "more" panel. */
	private static void tap(ChatActivity chat, int item) {
		while (shadowOf(chat).getNextStartedActivityForResult() != null)
			;    // the screens started before
		View image = chat.findViewById(item).findViewById(R.id.image_view);
		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();    // the panel's event reaches the screen on the main thread
	}

	/** Waits for the upload, runs the send job, waits for the server's answer; returns the content. */
	private static String sent(final ChatActivity chat) throws Exception {
		final ChatVo last = chat.data.get(chat.data.size() - 1);
		waitFor(() -> last.getUploadProgress() == 0 && chat.sendMsgIntent != null
				&& last.equals(chat.sendMsgIntent.getParcelableExtra("bundleParam")));
		runJob(SendMsgAnService.class, chat.sendMsgIntent);
		waitFor(() -> ChatEnum.CHAT_MSG_SEND_SUCCESS.getValue().equals(chat.data.get(chat.data.size() - 1).getSuccess()));
		return last.getContent();
	}

	private static View row(ChatActivity chat, int position, int viewId) throws Exception {
		chat.chatListView.scrollToPosition(position);
		waitFor(() -> chat.chatListView.findViewHolderForAdapterPosition(position) != null);
		RecyclerView.ViewHolder holder = chat.chatListView.findViewHolderForAdapterPosition(position);
		View view = holder.itemView.findViewById(viewId);
		assertNotNull(view);
		return view;
	}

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

	/** samples of a 440 Hz tone at 16 kHz, 16-bit little-endian */
	private static byte[] tone(int samples) {
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		return pcm;
	}

	private static double rms(byte[] pcm) {
		double sum = 0;
		for (int i = 0; i + 1 < pcm.length; i += 2) {
			short v = (short) ((pcm[i] & 0xff) | pcm[i + 1] << 8);
			sum += v * v;
		}
		return Math.sqrt(sum / (pcm.length / 2));
	}

	private static File png(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				b.write(buf, 0, n);
			return b.toByteArray();
		}
	}
}
