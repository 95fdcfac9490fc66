/*
 * Walks the app's startup screens inside Robolectric: each activity from the launcher intent
 * onward is built and set up, the looper is drained, and its texts and a PNG snapshot are emitted.
 * A showing dialog is captured and confirmed, then the next started activity becomes the next
 * screen. Activities and dialogs share one screen count.
 */
package com.talrovan.robot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;


/**
 * The start, with Robolectric as the host: the stub server runs (StubServerListener), it boots the application and the manifest's launcher
 * activity, follows the activities it starts, prints each screen's visible texts and saves target/screen-N.png.
 * Not a test (Surefire's includes skip it): mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class AppStart {

	private int screens;

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
		// Follows at most five activities, stopping early when there is no launcher intent or an
		// activity starts nothing further.
		for (int i = 0; intent != null && i < 5; i++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			settle();
			show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				// a dialog asks the person first: show it, then answer it as a person agreeing would
				View root = dialog.getWindow().getDecorView();
				show(activity.getClass().getSimpleName() + " dialog", root);
				View ok = root.findViewById(R.id.ok);
				if (ok != null) ok.performClick();
				settle();
			}
			// Read after the dialog is handled, so an activity started by confirming it can be
			// picked up; a null result ends the loop.
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void settle() {
		// 30 steps of 100 ms advance the main looper by 3 s of simulated time, letting posted and
		// delayed work run.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
	}

	private void show(String name, View root) throws Exception {
		System.out.println("== Screen " + (++screens) + ": " + name);
		texts(root);
		// Math.max keeps the bitmap at least 1×1, since a view that was never laid out reports
		// zero size and createBitmap rejects zero dimensions.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Path is relative to the working directory; the file number matches the printed screen
		// number.
		File out = new File("target/screen-" + screens + ".png");
		try (OutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("   (" + out.getPath() + ")");
	}

	private static void texts(View v) {
		// A non-VISIBLE view hides its whole subtree, so nothing under a GONE or INVISIBLE parent
		// is printed.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			CharSequence hint = ((TextView) v).getHint();
			// Text wins over hint; a hint is printed in brackets only when the text is empty, and
			// views with neither print nothing.
			if (t != null && t.length() > 0) System.out.println("   " + t);
			else if (hint != null && hint.length() > 0) System.out.println("   [" + hint + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
		}
	}
}
