/*
 * Runs QR codes through the scanner without a camera. qrCard opens ShowQRActivity, waits for its
 * QR image and writes that bitmap to a PNG in the cache dir. pick builds a scanner, taps the
 * header's right button, checks that an ACTION_GET_CONTENT request went out and answers it with
 * the file's Uri. scan then idles until the scanner starts a screen that has a component. Native
 * graphics mode gives real bitmap pixels for decoding, and the camera permission is granted before
 * each test.
 */
package com.talrovan.robot.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.talrovan.robot.R;
import com.talrovan.robot.newactivity.chat.AttendGroupActivity;
import com.talrovan.robot.newactivity.chat.ShowQRActivity;
import com.talrovan.robot.view.activity.cloud.WebAppScanQRActivity;
import com.zb.service.api.Platform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** QR cards made by ShowQRActivity, read back through the scanner's album path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MipcaActivityCaptureTest {

	@Before
	public void grantCamera() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	@After
	public void tearDown() {
		Platform.terminate();
	}

	@Test
	public void groupCardOpensJoinGroup() throws Exception {
		// A TYPE_GROUP card for id 42 must open AttendGroupActivity with groupid "42".
		Intent next = scan(MipcaActivityCapture.class, qrCard(ShowQRActivity.TYPE_GROUP, "42"));
		assertEquals(AttendGroupActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("42", next.getStringExtra("groupid"));
	}

	@Test
	public void pictureWithoutQrSaysNotFound() throws Exception {
		// A 200 by 200 bitmap in one solid colour holds no code, so decoding has to fail.
		Bitmap plain = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		plain.eraseColor(0xFF3366CC);
		MipcaActivityCapture capture = pick(MipcaActivityCapture.class, png(plain, "plain.png"));
		// Starts the toast count at zero, so only a toast shown after the pick ends the wait.
		ShadowToast.reset();
		// At most 100 rounds of idle, which is about 10 s of looper time, stopping at the first
		// toast.
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
			idle();
		}
		assertEquals(capture.getString(R.string.scan_fail_not_cognize), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webAppScannerReturnsTheText() throws Exception {
		WebAppScanQRActivity scanner = pick(WebAppScanQRActivity.class, qrCard(ShowQRActivity.TYPE_ME, "10002"));
		// This scanner finishes with the text as its result instead of opening a screen.
		for (int i = 0; i < 100 && !scanner.isFinishing(); i++) {
			idle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		// A TYPE_ME card for id 10002 must decode to exactly this JSON text.
		assertEquals("{\"scanType\":\"mem\",\"id\":\"10002\"}", shadowOf(scanner).getResultIntent().getStringExtra("content"));
	}

	/** Opens ShowQRActivity and saves the QR code it draws as a PNG. */
	private static File qrCard(int type, String id) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ShowQRActivity.start(host, id, type);
		ShowQRActivity show = Robolectric.buildActivity(ShowQRActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ImageView qr = (ImageView) show.findViewById(R.id.qr);
		// The drawable is set some time after setup, so the looper is idled until it appears.
		for (int i = 0; i < 100 && qr.getDrawable() == null; i++) {
			idle();
		}
		assertNotNull(qr.getDrawable());
		// The file name holds the type and id, so different cards never overwrite each other.
		return png(((BitmapDrawable) qr.getDrawable()).getBitmap(), "qr_" + type + "_" + id + ".png");
	}

	private static File png(Bitmap bitmap, String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, and Android ignores the quality value for it.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Taps "相册" in the scanner's header and hands it the picture. */
	private static <T extends MipcaActivityCapture> T pick(Class<T> scannerClass, File picture) {
		T scanner = Robolectric.buildActivity(scannerClass).setup().get();
		scanner.findViewById(R.id.app_header_component_right).performClick();
		ShadowActivity.IntentForResult album = shadowOf(scanner).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		// Answers the album request as if the gallery had returned this file as a file Uri.
		shadowOf(scanner).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		return scanner;
	}

	/** The screen the scanner opens for the picture. */
	private static Intent scan(Class<? extends MipcaActivityCapture> scannerClass, File picture) throws Exception {
		MipcaActivityCapture scanner = pick(scannerClass, picture);
		// Up to 100 rounds; a started intent without a component is passed over.
		for (int i = 0; i < 100; i++) {
			idle();
			Intent next = shadowOf(scanner).getNextStartedActivity();
			// the album request itself is listed among the started ones
			if (next != null && next.getComponent() != null) {
				return next;
			}
		}
		fail("nothing opened");
		// Never reached, because fail throws; the return only satisfies the compiler.
		return null;
	}

	private static void idle() throws InterruptedException {
		// Advances the main looper's clock by 100 ms and runs the tasks due, then sleeps 30 ms of
		// real time so work on other threads can progress.
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		Thread.sleep(30);
	}
}
