/*
 * Drives the side letter bar with synthetic touches and checks its two outputs. The listener
 * should hear a letter only when the touched letter changes. The dialog TextView should show the
 * current letter while a finger is down and hide on release.
 */
package com.talrovan.robot.view.component;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SideBarComponentTest {

	/**
	 * Builds a one-pointer event at x 10, inside the 20 px wide bar, with both times set to now;
	 * only the action and y differ between calls.
	 */
	private static MotionEvent touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 10, y, 0);
	}

	@Test
	public void reportsTheTouchedLetterAndShowsItUntilRelease() {
		SideBarComponent bar = new SideBarComponent(RuntimeEnvironment.getApplication());
		bar.layout(0, 0, 20, 270); // 27 letters, 10 px each
		TextView dialog = new TextView(RuntimeEnvironment.getApplication());
		dialog.setVisibility(View.INVISIBLE);
		bar.setTextView(dialog);
		final List<String> letters = new ArrayList<>();
		bar.setOnTouchingLetterChangedListener(new SideBarComponent.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});

		// With 270 px over 27 letters, y 25 falls in slot 2 (25 / 10), which the test expects to
		// be "C"; y 28 stays in that slot, and y 265 falls in slot 26, the last, expected to be
		// "#".
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 25));
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 28)); // same letter: not reported again
		assertEquals(View.VISIBLE, dialog.getVisibility());
		assertEquals("C", dialog.getText().toString());
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 265));
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 400)); // below the bar: ignored
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 265));

		assertEquals("[C, #]", letters.toString());
		assertEquals(View.INVISIBLE, dialog.getVisibility());
	}
}
