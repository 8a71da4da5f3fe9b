package com.zalsalin.statistics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalsalin.statistics.dao.EventBuffer;
import com.zalsalin.statistics.dao.GenerLogJson;
import com.zalsalin.statistics.dao.HeaderData;
import com.zalsalin.statistics.database.DatabaseManager;
import com.zalsalin.statistics.policy.PolicyBean;
import com.zalsalin.statistics.session.SessionManage;
import com.zalsalin.stubs.StatsServer;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test helpers. Robolectric keeps the code's singletons from one test to the next, with an
 * earlier test's Context: reset() gives each test the state of a new process.
 */
public class AppState {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static DatabaseManager db() {
		return DatabaseManager.getInstance(app());
	}

	public static void reset() throws Exception {
		settle();
		clear(DatabaseManager.class, HeaderData.class, EventBuffer.class, PolicyBean.class, SessionManage.class,
				Class.forName("com.zalsalin.statistics.database.DatabaseHelper"));
		GenerLogJson.cleanIdsMap();
		StatsServer.stop();
		StatsServer.sdkSwitch = 0;
		StatsServer.gpsSwitch = 0;
		StatsServer.clockOffset = 0;
	}

	/**
	 * Drops the singletons of those classes, as a restart of the process does.
	 */
	public static void clear(Class<?>... classes) throws Exception {
		for (Class<?> c : classes) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/**
	 * Makes Wi-Fi the active network, as on a device on Wi-Fi, and starts the stand-in server.
	 */
	public static void online() throws Exception {
		ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		Field typeName = NetworkInfo.class.getDeclaredField("mTypeName");
		typeName.setAccessible(true);
		typeName.set(wifi, "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		StatsServer.start();
	}

	/**
	 * Waits until every thread the code started has ended.
	 */
	public static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				busy |= t.isAlive() && t.getClass().getName().startsWith("com.zalsalin.statistics");
			}
			if (!busy) return;
			Thread.sleep(20);
		}
		fail("the code's threads are still running");
	}
}
