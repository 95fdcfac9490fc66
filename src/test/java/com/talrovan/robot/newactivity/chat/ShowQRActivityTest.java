/*
 * Covers the logged-in member's QR card end to end: it is drawn, saved once storage permission is
 * granted, and shared. A second member then scans the saved file through the scanner's album
 * picker and is taken to the first member's name card. Native graphics mode renders the QR bitmap
 * for real, so the saved file has content the scanner can decode.
 */
package com.talrovan.robot.newactivity.chat;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.talrovan.robot.R;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.activity.MipcaActivityCapture;
import com.talrovan.robot.view.activity.PermissionsActivity;
import com.talrovan.robot.wxapi.WXEntryActivity;
import com.zb.service.api.Platform;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.talrovan.robot.Screens.*;

/** My QR card, saved and shared; another member picks the saved picture in the scanner and lands on my name card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowQRActivityTest {

	/**
	 * Runs after the test even when it fails.
	 */
	@After
	public void tearDown() {
		Platform.terminate();
	}

	@Test
	public void myCardIsSavedSharedAndScannedOntoMyNameCard() throws Exception {
		String jia = StubServer.addMember("+8613900001601", "pa", "甲");
		StubServer.addMember("+8613900001602", "pb", "乙");
		// Only 甲 logs in here. 乙 is registered now so that he can log in later and scan.
		MainActivity main = login("13900001601", "pa");

		ShowQRActivity.meQR(main);
		ShowQRActivity card = follow(main, ShowQRActivity.class);
		assertEquals("甲", text(card, R.id.title));
		ImageView qr = card.findViewById(R.id.qr);
		// The QR image is generated asynchronously, so the test waits for it before saving.
		waitFor(() -> qr.getDrawable() != null);

		// saving asks for the storage first
		card.findViewById(R.id.save).performClick();
		// Without storage permission, saving only opens PermissionsActivity.
		assertEquals(PermissionsActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
		shadowOf(card.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
		String savedTo = card.getString(R.string.pic_saved_to);
		card.findViewById(R.id.save).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(savedTo));
		// The toast text is the saved-to prefix followed by the file path. Cutting off the
		// prefix's length leaves the path.
		File picture = new File(ShadowToast.getTextOfLatestToast().substring(savedTo.length()));
		assertTrue(picture.length() > 0);
		card.findViewById(R.id.share).performClick();
		waitFor(() -> shadowOf(card).peekNextStartedActivity() != null);
		Intent share = shadowOf(card).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("img://" + picture.getAbsolutePath(), share.getStringExtra("share_url"));

		// 乙 scans the saved card from the album
		MainActivity other = login("13900001602", "pb");
		MipcaActivityCapture.start(other);
		MipcaActivityCapture scanner = follow(other, MipcaActivityCapture.class);
		scanner.findViewById(R.id.app_header_component_right).performClick();
		ShadowActivity.IntentForResult album = shadowOf(scanner).getNextStartedActivityForResult();
		// The saved file is returned as the album's chosen image, as if 乙 had picked it.
		shadowOf(scanner).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitFor(scanner::isFinishing);
		Intent next;
		// the album request is listed among the started ones
		do {
			// The loop skips started intents that name no component class.
			next = shadowOf(scanner).getNextStartedActivity();
		} while (next.getComponent() == null);
		assertEquals(NameCardActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(jia, next.getStringExtra("memId"));
		// The scanner has finished, so the name card is built directly from the intent it started.
		NameCardActivity nameCard = Robolectric.buildActivity(NameCardActivity.class, next).setup().get();
		waitFor(() -> "甲".equals(text(nameCard, R.id.name)));
	}
}
