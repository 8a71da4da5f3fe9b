/*
 * Drives the demo screens through Robolectric and checks what each one records. Each test builds
 * an activity with setup(), acts on its views, then pauses it and calls settle(), so that buffered
 * records reach the database before it is read. The web test calls the JavaScript bridge object
 * directly. The last test deletes a file in the app's data folder and waits for the uninstall page
 * to be opened.
 */
package com.zalsalin.statistics;

import static com.zalsalin.statistics.AppState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.zalsalin.common.ZalsalinTools;
import com.zalsalin.statistics.activitys.AActivity;
import com.zalsalin.statistics.activitys.MainActivity;
import com.zalsalin.statistics.activitys.R;
import com.zalsalin.statistics.activitys.WebviewActivity;
import com.zalsalin.statistics.dao.SettingUtility;
import com.zalsalin.statistics.database.table.EkvTable;
import com.zalsalin.statistics.database.table.EventTable;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() throws Exception {
		// Only reset() runs here, so StatsServer stays stopped for these tests.
		reset();
	}

	@Test
	public void startShowsLayoutAndRecordsLaunch() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		for (int id : new int[] { R.id.mainbtn1, R.id.mainbtn2, R.id.edittext }) {
			assertEquals(View.VISIBLE, main.get().findViewById(id).getVisibility());
		}
		assertTrue(ZalsalinConfig.DEBUG_MODE);
		// Pausing writes the buffered records on a background thread; settle() waits for that
		// thread before the database is read.
		main.pause();
		settle();
		assertEquals("tagOncreate", db().getEvent().get(0).getTag());
		// The launch row must carry the session id that SettingUtility currently holds.
		assertEquals(SettingUtility.getSessionValue(app()), db().getLaunch().get(0).getSession_id());
	}

	@Test
	public void mainButtonOneRecordsMapAndOpensSecondScreen() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.mainbtn1).performClick();
		// Robolectric records the intent the click started, and it must name AActivity.
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(AActivity.class.getName(), next.getComponent().getClassName());
		main.pause();
		settle();
		EkvTable ekv = db().getEkv().get(0);
		assertEquals("tagMainBtn", ekv.getId());
		// The key/value map is stored in its toString form.
		assertEquals("{keys=value1}", ekv.getMap_kv());
		assertEquals(SettingUtility.getSessionValue(app()), ekv.getSession_id());
	}

	@Test
	public void secondScreenButtonOneRecordsAndCloses() throws Exception {
		ActivityController<AActivity> a = Robolectric.buildActivity(AActivity.class).setup();
		a.get().findViewById(R.id.mainbtn2).performClick();
		// mainbtn2 leaves the screen open and mainbtn1 finishes it; together the two clicks leave
		// exactly one event, tagOnA.
		assertFalse(a.get().isFinishing());
		a.get().findViewById(R.id.mainbtn1).performClick();
		assertTrue(a.get().isFinishing());
		a.pause();
		settle();
		assertEquals(1, db().getEvent().size());
		assertEquals("tagOnA", db().getEvent().get(0).getTag());
	}

	@Test
	public void webScreenBridgeRecordsEvents() throws Exception {
		ActivityController<WebviewActivity> web = Robolectric.buildActivity(WebviewActivity.class).setup();
		WebView view = web.get().findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(view);
		// The screen loads the bundled demo.html with JavaScript enabled, and the page calls the
		// bridge with the tag and label the test uses below.
		assertEquals("file:///android_asset/demo.html", shadow.getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		String page = new String(ZalsalinTools.inputStreamTobyte(app().getAssets().open("demo.html")), "UTF-8");
		assertTrue(page.contains("ZalsalinAgent.onEvent('tagWebLabel', 'labelWeb')"));

		// The object registered under "ZalsalinAgent" is the bridge, and calling it here does what
		// the page's script would do.
		ZalsalinAgentJsInterface bridge = (ZalsalinAgentJsInterface) shadow.getJavascriptInterface("ZalsalinAgent");
		bridge.onEvent("tagWeb");
		bridge.onEvent("tagWebLabel", "labelWeb");
		web.pause();
		settle();
		EventTable labelled = db().getEvent().get(1);
		assertEquals("tagWeb", db().getEvent().get(0).getTag());
		assertEquals("tagWebLabel labelWeb", labelled.getTag() + " " + labelled.getLabel());
		// getActivities is keyed by session id; the labelled event's session must list
		// WebviewActivity as its first stay.
		assertEquals(WebviewActivity.class.getName(), db().getActivities().get(labelled.getSession_id()).get(0).getActv_name());
	}

	@Test
	public void deletingAppDataOpensUninstallPage() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		File held = new File(app().getApplicationInfo().dataDir, "held");
		// Creating the file is not a watched event; only the delete that follows is.
		assertTrue(held.createNewFile());
		assertTrue(held.delete());
		Intent page = null;
		// The observer fires on its own thread, so the test polls up to 200 times 50 ms, about 10
		// s.
		for (int i = 0; i < 200 && page == null; i++) {
			Thread.sleep(50);
			page = shadowOf(app()).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://stats.example:8080/stats/uninstall.html", page.getDataString());
		// A second started activity must not appear, because the page opens only once however many
		// delete events follow.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
