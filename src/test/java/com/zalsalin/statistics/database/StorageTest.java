/*
 * Checks DatabaseManager and GenerLogJson on a fresh database. getLogData builds the header and
 * body from stored rows, and delLogMap then deletes only the rows it sent. The upgrade test runs
 * DatabaseHelper.onUpgrade on version 1 and version 2 schemas and checks the tables that version 3
 * adds.
 */
package com.zalsalin.statistics.database;

import static com.zalsalin.statistics.AppState.*;
import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalsalin.statistics.dao.GenerLogJson;
import com.zalsalin.statistics.database.table.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	@Before
	public void setUp() throws Exception {
		reset();
	}

	/**
	 * These helpers fill only the fields the assertions read.
	 */
	private static TerminateTable terminate(String session) {
		TerminateTable t = new TerminateTable();
		t.setSession_id(session);
		t.setDuration("0");
		return t;
	}

	private static ActivitiesTable activity(String session, String name) {
		ActivitiesTable a = new ActivitiesTable();
		a.setSession_id(session);
		a.setActv_name(name);
		a.setDuration("100");
		return a;
	}

	private static EventTable event(String tag, String label, String du) {
		EventTable e = new EventTable();
		e.setTag(tag);
		e.setLabel(label);
		e.setDu(du);
		return e;
	}

	@Test
	public void logDataSendsFinishedSessionsAndDeletesExactlyWhatWasSent() throws Exception {
		DatabaseManager d = db();
		LaunchTable launch = new LaunchTable();
		launch.setSession_id("s1");
		d.addLaunch(launch);
		d.addTerminate(terminate("s1"));
		d.addActivities(activity("s1", "A"));
		// The s2 terminate is added last, which makes it the running session's row.
		d.addTerminate(terminate("s2"));
		d.addActivities(activity("s2", "B"));
		TerminateTable update = terminate("s1");
		update.setDuration("900");
		// updataTerminate changes the duration of the s1 row to 900.
		d.updataTerminate(update);
		d.addEvent(event("plain", "", "0"));
		d.addEvent(event("timed", "l", "5"));
		EkvTable ekv = new EkvTable();
		ekv.setId("k");
		ekv.setMap_kv("{a=1, b=null, c=3}");
		d.addEkv(ekv);
		d.addError(new ErrorTable());
		d.addLocation(new LocationTable());
		d.addFeedback(new FeedbackTable());

		JSONObject log = new JSONObject(GenerLogJson.getLogData(app()));
		assertEquals("demoappkey", log.getJSONObject("header").getString("appkey"));
		JSONObject body = log.getJSONObject("body");
		// Only s1 is sent, because s2's terminate belongs to the running session.
		assertEquals(1, body.getJSONArray("terminate").length());
		JSONObject s1 = body.getJSONArray("terminate").getJSONObject(0);
		// s1's stays appear as one object per activity, mapping the name to its duration.
		assertEquals("s1 900 {\"A\":\"100\"}", s1.getString("session_id") + " " + s1.getString("duration") + " "
				+ s1.getJSONArray("activities").getJSONObject(0));
		JSONObject plain = body.getJSONArray("event").getJSONObject(0);
		// An event with duration "0" and an empty label leaves both keys out.
		assertFalse(plain.has("du") || plain.has("label"));
		JSONObject timed = body.getJSONArray("event").getJSONObject(1);
		assertEquals("5 l", timed.getString("du") + " " + timed.getString("label"));
		JSONObject kv = body.getJSONArray("ekv").getJSONObject(0);
		// The map_kv text is split into key/value pairs; b, whose value is "null", is dropped.
		assertEquals("k 1 3", kv.getString("id") + " " + kv.getString("a") + " " + kv.getString("c"));
		assertFalse(kv.has("b"));
		for (String table : new String[] { "launch", "error", "location", "feedback" }) {
			assertEquals(table, 1, body.getJSONArray(table).length());
		}

		// This event is added after getLogData, so delLogMap must leave it in place.
		d.addEvent(event("meanwhile", "", "0"));
		GenerLogJson.delLogMap(app());
		assertEquals("meanwhile", d.getEvent().get(0).getTag());
		assertEquals(1, d.getEvent().size());
		assertTrue(d.getLaunch().isEmpty() && d.getEkv().isEmpty() && d.getError().isEmpty()
				&& d.getLoaction().isEmpty() && d.getFeedback().isEmpty() && d.getTerminate().isEmpty());
		// s1's activities are deleted and s2's stay with their session.
		assertNull(d.getActivities().get("s1"));
		assertEquals(1, d.getActivities().get("s2").size());
		d.addTerminate(terminate("s3"));
		// After s3 is added, s2's terminate row is still the first, so it was not deleted.
		assertEquals("the running session's row stays", "s2", d.getTerminate().get(0).getSession_id());
	}

	@Test
	public void upgradeFromVersionsOneAndTwo() {
		for (int version = 1; version <= 2; version++) {
			// Each pass builds an in-memory database whose terminate table lacks isover in version
			// 1 and has it in version 2.
			SQLiteDatabase old = SQLiteDatabase.create(null);
			old.execSQL("create table terminate(_id integer primary key autoincrement, session_id varchar(40)"
					+ (version == 2 ? ", isover integer);" : ");"));
			// After the upgrade, terminate has an isover column and a feedback table exists in
			// both cases.
			DatabaseHelper.getInstance(app()).onUpgrade(old, version, 3);
			old.execSQL("insert into terminate(isover) values (1);");
			old.execSQL("insert into feedback(content) values ('x');");
			// With one row in each table, the cross join yields the single row "1 x".
			Cursor c = old.rawQuery("select isover, content from terminate, feedback", null);
			assertTrue(c.moveToFirst());
			assertEquals("1 x", c.getInt(0) + " " + c.getString(1));
			c.close();
			old.close();
		}
	}
}
