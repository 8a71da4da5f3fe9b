/*
 * Checks session bounds, screen stays, event buffering and crash capture. staysAndSessions moves
 * Robolectric's clock between lifecycle steps and compares the stored durations with the time it
 * moved. eventVariantsAndBuffer shows that events wait in a buffer, which is written out when it
 * is full or on onPause. The last test shows an uncaught exception is stored as an error row and
 * then passed on to the handler that was set before.
 */
package com.zalsalin.statistics;

import static com.zalsalin.statistics.AppState.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.zalsalin.statistics.activitys.AActivity;
import com.zalsalin.statistics.activitys.MainActivity;
import com.zalsalin.statistics.dao.SettingUtility;
import com.zalsalin.statistics.database.table.ActivitiesTable;
import com.zalsalin.statistics.database.table.EventTable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	@Before
	public void setUp() throws Exception {
		reset();
	}

	@Test
	public void staysAndSessions() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		String first = SettingUtility.getSessionValue(app());
		// MainActivity stays 1500 ms before it pauses.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
		main.pause();
		// AActivity starts before MainActivity stops, as in a normal screen switch, so the app
		// never goes to the background and the session id stays the same.
		ActivityController<AActivity> a = Robolectric.buildActivity(AActivity.class).setup();
		main.stop();
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		a.pause();
		main.restart().resume();
		a.stop().destroy();
		assertEquals("AActivity and back is one session", first, SettingUtility.getSessionValue(app()));
		// After 700 ms MainActivity pauses and stops with no other screen open; settle() lets that
		// stop finish, and resuming afterwards must start a new session.
		ShadowSystemClock.advanceBy(Duration.ofMillis(700));
		main.pause().stop();
		settle();
		main.restart().resume();
		String second = SettingUtility.getSessionValue(app());
		assertNotEquals("back from the background is a new session", first, second);
		settle();

		// Robolectric's lifecycle steps move the clock a few ms on their own.
		ArrayList<ActivitiesTable> stays = db().getActivities().get(first);
		String[] names = { "MainActivity", "AActivity", "MainActivity" };
		// Each stay's duration should match the clock step taken while that screen was in front.
		long[] millis = { 1500, 500, 700 };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], stays.get(i).getActv_name().replaceAll(".*\\.", ""));
			assertAbout(millis[i], stays.get(i).getDuration());
		}
		// Only the first session has ended. Its duration is 1500 + 500 + 700 = 2700, and there are
		// two launches, one per session.
		assertEquals(1, db().getTerminate().size());
		assertEquals(first, db().getTerminate().get(0).getSession_id());
		assertAbout(2700, db().getTerminate().get(0).getDuration());
		assertEquals(2, db().getLaunch().size());
	}

	/**
	 * This accepts anything from the expected value up to 199 ms above it; for example, 1500
	 * expected passes for 1500 to 1699.
	 */
	private static void assertAbout(long expected, String millis) {
		long actual = Long.parseLong(millis);
		assertTrue(millis, actual >= expected && actual < expected + 200);
	}

	@Test
	public void eventVariantsAndBuffer() throws Exception {
		Context c = app();
		ZalsalinClickAgent.onEvent(c, "a");
		ZalsalinClickAgent.onEvent(c, "b", 10);
		ZalsalinClickAgent.onEvent(c, "c", "lc");
		settle();
		// a, b and c fill the buffer of three, so no rows exist yet.
		assertEquals("the buffer holds three", 0, db().getEvent().size());
		ZalsalinClickAgent.onEvent(c, "d", "ld", 5);
		settle();
		// Calling d finds the buffer full, so a, b and c are written, while d waits in the buffer.
		assertEquals("the fourth writes them", 3, db().getEvent().size());
		ZalsalinClickAgent.onEventDuration(c, "e", 10L);
		ZalsalinClickAgent.onEventDuration(c, "f", "lf", 20L);
		// The begin calls add nothing to the buffer; each end call records one event, timed from
		// its begin.
		ZalsalinClickAgent.onEventBegin(c, "g");
		ZalsalinClickAgent.onEventBegin(c, "h", "lh");
		ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		ZalsalinClickAgent.onEventEnd(c, "g");
		// g found the buffer full, so d, e and f went out on a thread of their own; let it end
		// before the last batch's thread starts, as the two may write in either order.
		settle();
		// h's duration is 100 + 50 = 150 ms.
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		ZalsalinClickAgent.onEventEnd(c, "h", "lh");
		// The repeated end for h and the end for "never", which had no begin, must add no rows.
		ZalsalinClickAgent.onEventEnd(c, "h", "lh");
		ZalsalinClickAgent.onEventEnd(c, "never");
		// onPause writes out g and h, which are still buffered.
		ZalsalinClickAgent.onPause(c);
		settle();

		List<String> events = new ArrayList<String>();
		for (EventTable e : db().getEvent()) {
			events.add(e.getTag() + " " + e.getAcc() + " " + e.getLabel() + " " + e.getDu());
		}
		// When not given, the count is 1, the label null and the duration 0; b's 10 and d's 5 are
		// stored as counts.
		assertEquals("[a 1 null 0, b 10 null 0, c 1 lc 0, d 5 ld 0, e 1 null 10, f 1 lf 20, g 1 null 100, h 1 lh 150]",
				events.toString());
	}

	@Test
	public void uncaughtExceptionIsRecordedThenHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] handedOn = new Throwable[1];
		// The handler set here is the one the agent must pass exceptions on to after storing them.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
		try {
			ZalsalinClickAgent.onEvent(app(), "first");
			settle();
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			crashing.start();
			// join() makes sure the handler has run before the checks.
			crashing.join();
			assertEquals("boom", handedOn[0].getMessage());
			String stack = db().getError().get(0).getContext();
			// The stored text is the exception's toString followed by stack frames, the first of
			// them in this test class.
			assertTrue(stack, stack.startsWith("java.lang.IllegalStateException: boom\n\tat com.zalsalin.statistics.SessionTest"));
		} finally {
			// Restoring the earlier handler keeps this test from affecting later ones.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
