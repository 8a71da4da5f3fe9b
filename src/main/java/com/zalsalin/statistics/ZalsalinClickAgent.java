/*
 * Front door of the statistics SDK. Lifecycle calls go straight to the SessionManage singleton.
 * Event calls build an EventTable or EkvTable row stamped with the current session value, which
 * starts a session if none is current, and with the date and time from ZalsalinTools, then queue
 * the row in EventBuffer. Timed events keep their start time in the shared beginTimes map between
 * onEventBegin and onEventEnd. Feedback skips the buffer and goes to FeedbackDao.
 */
package com.zalsalin.statistics;

import android.content.Context;
import android.os.SystemClock;

import com.zalsalin.common.ZalsalinTools;
import com.zalsalin.statistics.bean.FeedbackBean;
import com.zalsalin.statistics.dao.EventBuffer;
import com.zalsalin.statistics.dao.net.FeedbackDao;
import com.zalsalin.statistics.database.table.EkvTable;
import com.zalsalin.statistics.database.table.EventTable;
import com.zalsalin.statistics.database.table.FeedbackTable;
import com.zalsalin.statistics.session.SessionManage;

import java.util.HashMap;

/**
 * The SDK's facade: screens report resume, pause and stop; the app reports events and feedback.
 */
public class ZalsalinClickAgent {

	/**
	 * Begun events, by tag and label, with the elapsedRealtime they began at.
	 */
	private static HashMap<String, Long> beginTimes = new HashMap<String, Long>();

	public static void setDebugMode(boolean debugMode) {
		ZalsalinConfig.DEBUG_MODE = debugMode;
	}

	public static void onResume(Context context) {
		SessionManage.getInstance().onResume(context);
	}

	public static void onPause(Context context) {
		SessionManage.getInstance().onPause(context);
	}

	public static void onStop(Context context) {
		SessionManage.getInstance().onStop(context);
	}

	/**
	 * Every plain event overload ends in recordEvent with acc 1 unless one is given and with du 0;
	 * only the duration and end calls pass their own du.
	 */
	public static void onEvent(Context context, String tag) {
		onEvent(context, tag, null, 1);
	}

	public static void onEvent(Context context, String tag, int acc) {
		onEvent(context, tag, null, acc);
	}

	public static void onEvent(Context context, String tag, String label) {
		onEvent(context, tag, label, 1);
	}

	public static void onEvent(Context context, String tag, String label, int acc) {
		recordEvent(context, tag, label, acc, 0);
	}

	/**
	 * One ekv row: map_kv is the map's "{a=1, b=2}" text, which GenerLogJson splits again.
	 */
	public static void onEvent(Context context, String tag, HashMap<String, String> map) {
		EkvTable ekv = new EkvTable();
		ekv.setSession_id(SessionManage.getInstance().onEventGetSessionValue(context));
		ekv.setId(tag);
		ekv.setDate(ZalsalinTools.getDate(context));
		ekv.setTime(ZalsalinTools.getTime(context));
		ekv.setMap_kv(map.toString());
		EventBuffer.getBuffer(context).addEventBean(ekv);
	}

	public static void onEventDuration(Context context, String tag, long du) {
		recordEvent(context, tag, null, 1, du);
	}

	public static void onEventDuration(Context context, String tag, String label, long du) {
		recordEvent(context, tag, label, 1, du);
	}

	public static void onEventBegin(Context context, String tag) {
		onEventBegin(context, tag, null);
	}

	public static void onEventBegin(Context context, String tag, String label) {
		synchronized (beginTimes) {
			// The key joins tag and label with a newline, so tag play with a null label gives
			// "play\nnull". onEventEnd must pass the same pair, and a second begin before the end
			// replaces the first start time.
			beginTimes.put(tag + "\n" + label, SystemClock.elapsedRealtime());
		}
	}

	public static void onEventEnd(Context context, String tag) {
		onEventEnd(context, tag, null);
	}

	/**
	 * Records the event with the time since its begin as du; with no begin, records nothing.
	 */
	public static void onEventEnd(Context context, String tag, String label) {
		Long begin;
		synchronized (beginTimes) {
			// The entry is removed here, so a second end for the same pair finds nothing and
			// records nothing.
			begin = beginTimes.remove(tag + "\n" + label);
		}
		if (begin != null) {
			// elapsedRealtime ignores wall-clock changes. An event begun at 10000 and ended at
			// 12500 gets du 2500.
			recordEvent(context, tag, label, 1, SystemClock.elapsedRealtime() - begin);
		}
	}

	public static void feedback(Context context, FeedbackBean bean) {
		FeedbackTable feedback = new FeedbackTable();
		feedback.setContent(bean.getContent());
		feedback.setDate(ZalsalinTools.getDate(context));
		feedback.setTime(ZalsalinTools.getTime(context));
		FeedbackDao.uploadFeedback(context, feedback);
	}

	private static void recordEvent(Context context, String tag, String label, int acc, long du) {
		EventTable event = new EventTable();
		event.setSession_id(SessionManage.getInstance().onEventGetSessionValue(context));
		event.setTag(tag);
		event.setDate(ZalsalinTools.getDate(context));
		event.setTime(ZalsalinTools.getTime(context));
		event.setAcc(acc + "");
		event.setLabel(label);
		event.setDu(du + "");
		// The row is buffered, not written at once; SessionManage.onPause has the buffer write its
		// events.
		EventBuffer.getBuffer(context).addEventBean(event);
	}
}
