/*
 * Checks StatisSpDao, which stores log records in preferences and builds a header-and-body JSON
 * with getLogData. Launch, activities, event, ekv and terminate records are written first. The
 * body then shows that activities attach to the next terminate and that ekv entries are grouped
 * under the session id. A terminate record written through run() sends the whole log once the
 * server is up, and the store is empty afterwards.
 */
package com.zalsalin.statistics;

import static com.zalsalin.statistics.AppState.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.zalsalin.statistics.dao.SettingUtility;
import com.zalsalin.statistics.dao.StatisSpDao;
import com.zalsalin.stubs.StatsServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpDaoTest {

	@Before
	public void setUp() throws Exception {
		reset();
	}

	private static void record(String json, int flag) throws Exception {
		// run() is called on the test thread, so the record is stored before this returns.
		new StatisSpDao(app(), new JSONObject(json), flag).run();
	}

	@Test
	public void preferencesLogStore() throws Exception {
		Context c = app();
		record("{\"session_id\":\"s1\"}", StatisSpDao.FLAG_RECORD_LAUNCH);
		record("{\"A\":100}", StatisSpDao.FLAG_RECORD_ACTIVITIES);
		record("{\"tag\":\"t\"}", StatisSpDao.FLAG_RECORD_EVENT);
		record("{\"id\":\"k1\"}", StatisSpDao.FLAG_RECORD_EKV);
		record("{\"id\":\"k2\"}", StatisSpDao.FLAG_RECORD_EKV);
		StatisSpDao.recordTerminate(c, new JSONObject("{\"session_id\":\"s1\"}"));
		StatisSpDao.recordTerminate(c, new JSONObject("{\"session_id\":\"s2\"}"));

		JSONObject log = new JSONObject(StatisSpDao.getLogData(c));
		assertEquals("demoappkey", log.getJSONObject("header").getString("appkey"));
		JSONObject body = log.getJSONObject("body");
		assertEquals("s1", body.getJSONArray("launch").getJSONObject(0).getString("session_id"));
		assertEquals("t", body.getJSONArray("event").getJSONObject(0).getString("tag"));
		// The activities recorded before the first terminate go with it; the second terminate
		// finds none left, so its array is empty.
		assertEquals("[{\"A\":100}]", body.getJSONArray("terminate").getJSONObject(0).getJSONArray("activities").toString());
		assertEquals("the first terminate took the activities", 0,
				body.getJSONArray("terminate").getJSONObject(1).getJSONArray("activities").length());
		String session = SettingUtility.getSessionValue(c);
		// ekv entries sit in order under a key equal to the current session id.
		assertEquals("[{\"id\":\"k1\"},{\"id\":\"k2\"}]",
				body.getJSONArray("ekv").getJSONObject(0).getJSONArray(session).toString());

		// The server is still stopped from reset(), so the terminate below cannot be sent.
		settle();
		record("{\"session_id\":\"s3\"}", StatisSpDao.FLAG_RECORD_TERMINATE);
		// Index 2 follows s1 and s2, so the unsent s3 is kept after them.
		assertEquals("server down: kept", "s3", new JSONObject(StatisSpDao.getLogData(c)).getJSONObject("body")
				.getJSONArray("terminate").getJSONObject(2).getString("session_id"));
		online();
		record("{\"session_id\":\"s4\"}", StatisSpDao.FLAG_RECORD_TERMINATE);
		List<String> sent = StatsServer.received("upload.do");
		// All four terminates, s1 to s4, go out in one upload, and afterwards the body has no keys
		// left.
		assertEquals(4, new JSONObject(sent.get(sent.size() - 1)).getJSONObject("body").getJSONArray("terminate").length());
		assertEquals("terminate's flag sends and empties", 0,
				new JSONObject(StatisSpDao.getLogData(c)).getJSONObject("body").length());
	}
}
