/*
 * Runs a bare subclass of BaseActivity under Robolectric to check two behaviours. The loading
 * dialog is counted across nested showLoading and hideLoading calls, and ableUpdate turns false
 * once the screen is finished. Each test builds a fresh screen through start.
 */
package com.talrovan.robot.view.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	public static class Screen extends BaseActivity {
	}

	/**
	 * setTheme has to reach the activity before setup, which runs onCreate. The shared preferences
	 * are initialised before any of the lifecycle runs.
	 */
	private Screen start() {
		SharedPreferenceUtil.initSP(RuntimeEnvironment.getApplication());
		ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class);
		controller.get().setTheme(R.style.AppTheme);
		return controller.setup().get();
	}

	@Test
	public void loadingStaysUpUntilTheLastNestedTaskEnds() {
		Screen screen = start();
		screen.showLoading();
		screen.showLoading();
		assertTrue(screen.progressHUD.isShowing());
		// The two shows share one dialog, and it carries the app's progress text.
		assertEquals(screen.getString(R.string.app_progress_dialog_text), shadowMessage(screen));

		screen.hideLoading();
		// The count goes from 2 to 1, so the dialog stays up until the second hide.
		assertTrue(screen.progressHUD.isShowing());
		screen.hideLoading();
		assertFalse(screen.progressHUD.isShowing());

		// an unpaired hide leaves the count at 0, so the next show/hide pair works as before
		screen.hideLoading();
		screen.showLoading();
		assertTrue(screen.progressHUD.isShowing());
		screen.hideLoading();
		assertFalse(screen.progressHUD.isShowing());
	}

	@Test
	public void updatesStopOnceTheScreenIsGone() {
		Screen screen = start();
		assertTrue(screen.ableUpdate());
		screen.finish();
		assertFalse(screen.ableUpdate());
	}

	/**
	 * Reads the message Robolectric's shadow recorded for the dialog. String.valueOf turns the
	 * CharSequence into a String that assertEquals can compare.
	 */
	private static String shadowMessage(Screen screen) {
		return String.valueOf(org.robolectric.Shadows.shadowOf(screen.progressHUD).getMessage());
	}
}
