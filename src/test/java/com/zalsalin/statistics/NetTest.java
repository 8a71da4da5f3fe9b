/*
 * Checks the HTTP helpers and the request header against StatsServer, with Wi-Fi made the active
 * network in setUp. httpHelpers posts one form field and expects respCode "0000" from the server.
 * An unknown path or an empty URL gives an empty string rather than an exception. A large gzip
 * upload must arrive unchanged, and with no active network neither the string call nor the stream
 * call may reach the server. requestHeader reads the header HeaderData builds, first on Wi-Fi and
 * then on mobile LTE.
 */
package com.zalsalin.statistics;

import static com.zalsalin.statistics.AppState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zalsalin.common.ZalsalinTools;
import com.zalsalin.common.net.HttpClientUtility;
import com.zalsalin.statistics.dao.HeaderData;
import com.zalsalin.stubs.StatsServer;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetTest {

	private static final String SERVER = "http://stats.example:8080/stats/logserver/";

	@Before
	public void setUp() throws Exception {
		// reset() stops the server and clears the singletons, so online() must come after it; the
		// other order would leave each test with the server down.
		reset();
		online();
	}

	/**
	 * Every call here sends a single form field named "jsonparam" that carries the JSON text.
	 */
	private static HashMap<String, String> param(String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jsonparam", value);
		return map;
	}

	@Test
	public void httpHelpers() throws Exception {
		HashMap<String, String> zone = param("{\"zone_id\":\"UTC\"}");
		String answer = HttpClientUtility.getResponseStr(app(), SERVER + "getUtcTime.do", zone, "POST");
		assertEquals("0000", new JSONObject(answer).getString("respCode"));
		// An unknown path and an empty URL both come back as "", so callers detect a failed
		// request by the empty answer.
		assertEquals("", HttpClientUtility.getResponseStr(app(), "http://stats.example:8080/none", zone, "POST"));
		assertEquals("", HttpClientUtility.getResponseStr(app(), "", zone, "POST"));

		StringBuilder big = new StringBuilder();
		// Each of the 500 repeats holds ASCII, two non-ASCII characters and &, =, %, + and a
		// space, so the body is long and needs escaping in form encoding.
		for (int i = 0; i < 500; i++) big.append("s\u4e2d\u56fd&=%+ ");
		String log = new JSONObject().put("header", new JSONObject()).put("body", new JSONObject().put("text", big)).toString();
		answer = HttpClientUtility.getGzipResponseStr(app(), SERVER + "upload.do", param(log), "POST");
		assertEquals("0000", new JSONObject(answer).getString("respCode"));
		// The last body StatsServer recorded for upload.do must equal the log exactly, so
		// compression and encoding must not alter the text.
		assertEquals(log, StatsServer.received("upload.do").get(StatsServer.received("upload.do").size() - 1));

		// getResponseStream returns the raw response, which is read in full and decoded as UTF-8.
		byte[] body = ZalsalinTools.inputStreamTobyte(HttpClientUtility.getResponseStream(app(), SERVER + "getUtcTime.do", zone, "POST"));
		assertEquals("0000", new JSONObject(new String(body, "UTF-8")).getString("respCode"));

		HashMap<String, String> ua = HttpClientUtility.getUA(app());
		// "wifi" comes from the network that online() made active; "1.0" is the same app version
		// that requestHeader expects.
		assertEquals("wifi 1.0", ua.get("network") + " " + ua.get("ver"));
		HashMap<String, String> kv = new HashMap<String, String>();
		kv.put("k", "v");
		// getHost adds "?" when the URL has none, reuses a trailing "?" without doubling it, and
		// joins with "&" after an existing query.
		assertEquals("http://h/a?k=v", HttpClientUtility.getHost("http://h/a", kv));
		assertEquals("http://h/a?k=v", HttpClientUtility.getHost("http://h/a?", kv));
		assertEquals("http://h/a?x=1&k=v", HttpClientUtility.getHost("http://h/a?x=1", kv));
		kv.put("k", "a b&\u4e2d");
		// Values are percent-encoded as UTF-8 with the space as %20, not "+", and "&" as %26.
		assertEquals("http://h/a?k=a%20b%26%E4%B8%AD", HttpClientUtility.getHost("http://h/a", kv));

		// Mobile with subtype 0 gives no extra network detail, yet the request must still succeed.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		answer = HttpClientUtility.getResponseStr(app(), SERVER + "getUtcTime.do", zone, "POST");
		assertEquals("mobile, no extra info", "0000", new JSONObject(answer).getString("respCode"));

		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// The request count is taken before and after the calls; equal counts show that with a
		// null network the helpers return "" and null without connecting.
		int requests = StatsServer.received("getUtcTime.do").size();
		assertEquals("", HttpClientUtility.getResponseStr(app(), SERVER + "getUtcTime.do", zone, "POST"));
		assertNull(HttpClientUtility.getResponseStream(app(), SERVER + "getUtcTime.do", zone, "POST"));
		assertEquals(requests, StatsServer.received("getUtcTime.do").size());
	}

	@Test
	public void requestHeader() throws Exception {
		JSONObject header = HeaderData.getInstance(app()).getHeader();
		// These values must come from the app's configuration and from the Wi-Fi network set in
		// setUp.
		assertEquals("demoappkey demochannel android android wifi wifi 1 1.0",
				header.getString("appkey") + " " + header.getString("channel") + " " + header.getString("sdk_type") + " "
						+ header.getString("os") + " " + header.getString("access") + " "
						+ header.getString("access_subtype") + " " + header.getString("version_code") + " "
						+ header.getString("app_version"));
		assertTrue(header.getString("date").matches("\\d{4}-\\d\\d-\\d\\d"));
		assertTrue(header.getString("time").matches("\\d\\d:\\d\\d:\\d\\d"));

		// The type is set to LTE in both ConnectivityManager and TelephonyManager, and the same
		// HeaderData instance must then report "4G", so getHeader follows the current network.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE,
				true, NetworkInfo.State.CONNECTED));
		shadowOf(app().getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		header = HeaderData.getInstance(app()).getHeader();
		assertEquals("4G", header.getString("access"));
	}
}
