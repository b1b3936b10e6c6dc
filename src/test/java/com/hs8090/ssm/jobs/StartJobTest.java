/*
 * Launches the app the way the launcher would and checks where the start leads. The first launch
 * ends on the guide, whose start button opens MainActivity, and a later launch goes straight to
 * MainActivity. After that second launch the test moves the clock on and runs the main looper,
 * checking that the home tab's work stops and leaves MainFragment in the centre with 首页 shown.
 */
package com.hs8090.ssm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.hs8090.ssm.MainActivity;
import com.hs8090.ssm.R;
import com.hs8090.ssm.Screens;
import com.hs8090.ssm.fragment.MainFragment;
import com.hs8090.ssm.ui.IntroduceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Job 1: the start, from the manifest's launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	private Activity launch() {
		// Resolved from the manifest's launcher entry rather than from a named activity class.
		Intent i = Screens.app().getPackageManager().getLaunchIntentForPackage(Screens.app().getPackageName());
		Activity loading = Screens.start(i);
		// Idles 1500 ms so the loading screen's delayed start of the next screen has run before
		// Screens.next looks for it.
		Screens.idleFor(1500);
		return Screens.next(loading);
	}

	@Test
	public void firstLaunchShowsTheGuideThenLaterLaunchesGoToTheHomeTab() {
		Screens.server();
		Activity guide = launch();
		assertEquals(IntroduceActivity.class, guide.getClass());
		Screens.click(guide, R.id.btn_introduce_start);
		assertEquals(MainActivity.class, Screens.next(guide).getClass());

		MainActivity main = (MainActivity) launch();
		// the home tab runs 4.5 s, as long as the README's start lets it; it must settle, not keep the main looper busy
		ShadowSystemClock.advanceBy(Duration.ofMillis(4500));
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The cap of 10000 tasks ends the loop if a task keeps posting itself; the assertion below
		// then reports the busy looper.
		for (int tasks = 0; tasks < 10000 && !looper.isIdle(); tasks++) looper.runOneTask();
		assertTrue("the home tab keeps the main looper busy", looper.isIdle());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_main_center) instanceof MainFragment);
		assertTrue(Screens.texts(main).contains("首页"));
	}
}
