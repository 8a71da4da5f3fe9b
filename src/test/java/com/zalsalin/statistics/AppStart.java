package com.zalsalin.statistics;

import com.zalsalin.statistics.activitys.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, run by `mvn -q test -Dtest=AppStart`: the stand-in server up, Wi-Fi the active
 * network, the app's log on standard output, then MainActivity through create, start and resume,
 * as the system launches it. The server prints each request it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void launch() throws Exception {
		ShadowLog.stream = System.out;
		AppState.online();
		Robolectric.buildActivity(MainActivity.class).create().start().resume();
		AppState.settle();
	}
}
