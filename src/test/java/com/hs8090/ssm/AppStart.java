/*
 * Test that launches the app twice through its launcher intent and follows every activity started,
 * from the current screen or from the application, until none is left. It then prints the visible
 * texts of the last screen. The second launch runs in the same process and sees what the first one
 * stored.
 */
package com.hs8090.ssm;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as Android runs it (README: "Run the app"): the manifest's launcher activity by its
 * launcher intent, each screen it starts followed, the services it starts run; prints the screen that
 * results. The first launch shows the guide, so the app is then launched a second time.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		for (int launch = 1; launch <= 2; launch++) {
			Intent intent = Screens.app().getPackageManager().getLaunchIntentForPackage(Screens.app().getPackageName());
			Activity a = Screens.start(intent);
			// a is always the newest screen. Each round advances the looper clock 2 s, runs one
			// pass of due tasks and started services via waitFor(() -> true), then advances
			// another 2 s so delayed posts fire before the next start is checked.
			for (Activity n; ; a = n) {
				Screens.idleFor(2000);
				Screens.waitFor(() -> true);
				Screens.idleFor(2000);
				n = Screens.next(a);
				// Falls back to activities started through the application, such as those started
				// from services.
				if (n == null) n = Screens.next(null);
				if (n == null) break;
			}
			Screens.waitFor(() -> true);
			System.out.println("== launch " + launch + " ==\n" + Screens.texts(a));
		}
	}
}
