package com.zalsalin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * Stand-in for the stats log server at http://stats.example:8080/stats/logserver/, which can't be
 * had here. It listens on 127.0.0.1:8080; the build's hosts file points stats.example there.
 * Each call is a POST with the form field jsonparam, gzip-compressed or not, and gets JSON with
 * respCode, "0000" meaning success. What arrives is kept in a list and printed, a line each.
 */
public class StatsServer {

	private static final String PATH = "/stats/logserver/";
	private static HttpServer server;
	private static final List<String[]> received = new ArrayList<String[]>();

	/** Policy that getSendStrategy.do answers with. */
	public static volatile int sdkSwitch = 0;
	public static volatile int gpsSwitch = 0;
	/** Added to this machine's clock in getUtcTime.do's curTime. */
	public static volatile long clockOffset = 0;

	public static synchronized void start() throws Exception {
		if (server != null) return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext(PATH, StatsServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server == null) return;
		server.stop(0);
		server = null;
	}

	/**
	 * The jsonparam values received so far by that call, such as "upload.do", oldest first.
	 */
	public static List<String> received(String call) {
		List<String> params = new ArrayList<String>();
		synchronized (received) {
			for (String[] r : received) {
				if (r[0].equals(call)) params.add(r[1]);
			}
		}
		return params;
	}

	private static void handle(HttpExchange exchange) throws java.io.IOException {
		String call = exchange.getRequestURI().getPath().substring(PATH.length());
		InputStream in = exchange.getRequestBody();
		if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		String param = formField(new String(in.readAllBytes(), StandardCharsets.UTF_8), "jsonparam");
		synchronized (received) {
			received.add(new String[] { call, param });
		}
		System.out.println("stats server <- " + call + " " + param);

		String answer;
		try {
			answer = answer(call, new JSONObject(param)).put("respCode", "0000").toString();
		} catch (Exception e) {
			answer = "{\"respCode\":\"9999\"}";
		}

		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * The answer's fields beside respCode; a request that doesn't fit its call throws.
	 */
	private static JSONObject answer(String call, JSONObject json) throws Exception {
		JSONObject answer = new JSONObject();
		if (call.equals("upload.do") || call.equals("unloadFeedbackLog.do")) {
			json.getJSONObject("header");
			json.getJSONObject("body");
		} else if (call.equals("getSendStrategy.do")) {
			answer.put("sdk_switch", sdkSwitch);
			answer.put("gps_switch", gpsSwitch);
		} else if (call.equals("getUtcTime.do")) {
			answer.put("curTime", System.currentTimeMillis() + clockOffset);
		} else {
			throw new IllegalArgumentException("no such call: " + call);
		}
		return answer;
	}

	private static String formField(String form, String name) {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}
}
