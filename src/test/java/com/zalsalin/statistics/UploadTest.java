/*
 * Checks uploads to StatsServer. Starting a new session sends the previous session's records and
 * deletes them from the database, while a failed send keeps them. The tests also cover the
 * server's policy switches, one location row per new location, server clock offsets and feedback.
 * setUp makes Wi-Fi active and starts the server. Tests that stop the server restart it in
 * finally, so later steps and tests find it running.
 */
package com.zalsalin.statistics;

import static com.zalsalin.statistics.AppState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.zalsalin.statistics.activitys.MainActivity;
import com.zalsalin.statistics.activitys.R;
import com.zalsalin.statistics.dao.HeaderData;
import com.zalsalin.statistics.dao.RecordLogThread;
import com.zalsalin.statistics.dao.SettingUtility;
import com.zalsalin.statistics.database.table.EventTable;
import com.zalsalin.statistics.database.table.LaunchTable;
import com.zalsalin.statistics.policy.PolicyBean;
import com.zalsalin.stubs.StatsServer;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	@Before
	public void setUp() throws Exception {
		reset();
		online();
	}

	/**
	 * Returns the body of the latest request StatsServer received on that call.
	 */
	private static JSONObject lastBody(String call) throws Exception {
		List<String> received = StatsServer.received(call);
		return new JSONObject(received.get(received.size() - 1)).getJSONObject("body");
	}

	/** Ends the session with no screen, so the next agent call begins one. */
	private static void newSession(String tag) throws Exception {
		// onStop with no screen open ends the session; the next agent call begins a new one and
		// triggers its upload, and settle() waits for it.
		ZalsalinClickAgent.onStop(app());
		ZalsalinClickAgent.onEvent(app(), tag);
		settle();
	}

	@Test
	public void newSessionUploadsTheLastOneAndFailureKeepsIt() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		main.get().findViewById(R.id.mainbtn1).performClick();
		main.pause().stop();
		settle();
		String first = SettingUtility.getSessionValue(app());
		int uploads = StatsServer.received("upload.do").size();
		main.restart().resume();
		settle();

		// Exactly one more upload must follow the return from the background.
		assertEquals(uploads + 1, StatsServer.received("upload.do").size());
		JSONObject body = lastBody("upload.do");
		JSONObject terminate = body.getJSONArray("terminate").getJSONObject(0);
		assertEquals(first, terminate.getString("session_id"));
		// Activity entries are keyed by the full class name.
		assertTrue(terminate.getJSONArray("activities").getJSONObject(0).has(MainActivity.class.getName()));
		assertEquals("tagOncreate", body.getJSONArray("event").getJSONObject(0).getString("tag"));
		assertEquals("value1", body.getJSONArray("ekv").getJSONObject(0).getString("keys"));
		// The new session's launch goes out in the same upload as the previous session's records.
		assertEquals(SettingUtility.getSessionValue(app()), body.getJSONArray("launch").getJSONObject(0).getString("session_id"));
		// Every row that was sent has been deleted.
		assertTrue(db().getTerminate().isEmpty() && db().getEvent().isEmpty() && db().getEkv().isEmpty());

		main.pause().stop();
		// With the server down the new session's upload fails; finally restarts the server even if
		// the steps throw.
		StatsServer.stop();
		try {
			main.restart().resume();
			settle();
		} finally {
			StatsServer.start();
		}
		// The failed send keeps one terminate row and one launch row.
		assertEquals(1, db().getTerminate().size());
		assertEquals(1, db().getLaunch().size());
	}

	@Test
	public void policyIsStoredAndApplied() throws Exception {
		StatsServer.sdkSwitch = -500;
		StatsServer.gpsSwitch = 1;
		ZalsalinClickAgent.onEvent(app(), "first");
		settle();
		// Dropping the singleton makes getInstance read the values again, which shows the switches
		// were stored and not only held in memory.
		clear(PolicyBean.class);
		assertEquals(-500, PolicyBean.getInstance(app()).getSdk_switch());
		assertEquals(1, PolicyBean.getInstance(app()).getGps_switch());
		int launches = db().getLaunch().size();
		// Under this policy a launch record written directly adds no row.
		new RecordLogThread(app(), new LaunchTable(), RecordLogThread.FLAG_RECORD_LAUNCH).run();
		assertEquals(launches, db().getLaunch().size());
	}

	/** Location rows stored or already sent. */
	private static int locations() throws Exception {
		int count = db().getLoaction().size();
		for (String log : StatsServer.received("upload.do")) {
			// optJSONArray returns null when a sent body has no location key, and that counts as
			// zero.
			JSONArray sent = new JSONObject(log).getJSONObject("body").optJSONArray("location");
			count += sent == null ? 0 : sent.length();
		}
		return count;
	}

	@Test
	public void locationIsRecordedOncePerFix() throws Exception {
		StatsServer.gpsSwitch = 1;
		// Location permission is granted and a GPS location with time 1000 is set as the last
		// known one.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.5);
		fix.setLongitude(121.25);
		fix.setTime(1000);
		shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		int before = locations();
		newSession("first");
		// The first new session records the location once.
		assertEquals(before + 1, locations());
		newSession("second");
		// The same location, with the same time, is not recorded a second time.
		assertEquals("the same fix again", before + 1, locations());
		JSONObject header = HeaderData.getInstance(app()).getHeader();
		// The header reports the last location's latitude and longitude.
		assertEquals("31.5 121.25", header.getString("lat") + " " + header.getString("lon"));
	}

	@Test
	public void serverClockShiftsRecordTimes() throws Exception {
		// The server clock is 600000 ms (10 minutes) ahead, and the stored event time must be
		// about that much past the device clock, within 5000 ms.
		StatsServer.clockOffset = 600000;
		newSession("first");
		ZalsalinClickAgent.onEvent(app(), "shifted");
		ZalsalinClickAgent.onPause(app());
		settle();
		EventTable shifted = db().getEvent().get(db().getEvent().size() - 1);
		// The stored date and time fields are parsed together in the default time zone.
		long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(shifted.getDate() + " " + shifted.getTime()).getTime();
		assertEquals(System.currentTimeMillis() + 600000d, at, 5000);

		StatsServer.clockOffset = 60000;
		newSession("second");
		// With a 60000 ms offset the stored interval is 0, so an offset this small is not kept.
		assertEquals(0, SettingUtility.getNormTimeInterval(app()));
	}

	@Test
	public void feedbackIsSentOrKeptForTheNextUpload() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		EditText text = main.get().findViewById(R.id.edittext);
		int sent = StatsServer.received("unloadFeedbackLog.do").size();
		// Whitespace-only text sends nothing; " good app " is trimmed and sent once.
		text.setText("   ");
		main.get().findViewById(R.id.mainbtn2).performClick();
		text.setText(" good app ");
		main.get().findViewById(R.id.mainbtn2).performClick();
		settle();
		assertEquals(sent + 1, StatsServer.received("unloadFeedbackLog.do").size());
		assertEquals("good app", lastBody("unloadFeedbackLog.do").getJSONArray("feedback").getJSONObject(0).getString("content"));

		StatsServer.stop();
		try {
			text.setText("offline");
			main.get().findViewById(R.id.mainbtn2).performClick();
			settle();
		} finally {
			StatsServer.start();
		}
		// With the server down, the feedback is stored in the database.
		assertEquals("offline", db().getFeedback().get(0).getContent());
		main.pause().stop();
		// The next session's upload carries the stored feedback and deletes its row.
		main.restart().resume();
		settle();
		assertEquals("offline", lastBody("upload.do").getJSONArray("feedback").getJSONObject(0).getString("content"));
		assertTrue(db().getFeedback().isEmpty());
	}
}
