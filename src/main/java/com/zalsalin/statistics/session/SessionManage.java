package com.zalsalin.statistics.session;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.ZalsalinTools;
import com.zalsalin.statistics.dao.EventBuffer;
import com.zalsalin.statistics.dao.GenerLogJson;
import com.zalsalin.statistics.dao.LocationUtility;
import com.zalsalin.statistics.dao.RecordLogThread;
import com.zalsalin.statistics.dao.SettingUtility;
import com.zalsalin.statistics.dao.net.PolicyDao;
import com.zalsalin.statistics.dao.net.UploadDao;
import com.zalsalin.statistics.dao.net.UtcTimeDao;
import com.zalsalin.statistics.database.table.ActivitiesTable;
import com.zalsalin.statistics.database.table.ErrorTable;
import com.zalsalin.statistics.database.table.LaunchTable;
import com.zalsalin.statistics.database.table.TerminateTable;

import java.util.HashMap;
import java.util.UUID;

/**
 * Keeps the current session. One begins at the first call of a process and at the first resume
 * after the app went to the background, that is after a stop that left no screen resumed.
 */
public class SessionManage {

	private static SessionManage instance;
	private String sessionValue;
	/**
	 * The resumed screens, each with the elapsedRealtime it came up at.
	 */
	private HashMap<Context, Long> resumed = new HashMap<Context, Long>();

	private SessionManage() {}

	public static synchronized SessionManage getInstance() {
		if (instance == null) {
			instance = new SessionManage();
		}
		return instance;
	}

	/**
	 * The current session's value, beginning a session when none is current.
	 */
	public synchronized String onEventGetSessionValue(Context context) {
		if (TextUtils.isEmpty(sessionValue)) {
			beginSession(context);
		}
		return sessionValue;
	}

	public synchronized void onResume(Context context) {
		onEventGetSessionValue(context);
		resumed.put(context, SystemClock.elapsedRealtime());
	}

	/**
	 * Records the screen's stay and writes the buffered events.
	 */
	public synchronized void onPause(Context context) {
		Long start = resumed.remove(context);
		if (start != null) {
			ActivitiesTable actv = new ActivitiesTable();
			actv.setActv_name(context.getClass().getName());
			actv.setSession_id(onEventGetSessionValue(context));
			actv.setDuration((SystemClock.elapsedRealtime() - start) + "");
			new RecordLogThread(context, actv, RecordLogThread.FLAG_RECORD_ACTIVITIES).start();
		}
		EventBuffer.getBuffer(context).recordEvent();
	}

	/**
	 * With no screen left resumed the app is in the background: the session is over.
	 */
	public synchronized void onStop(Context context) {
		if (resumed.isEmpty()) {
			AppLogger.d("session over = " + sessionValue);
			sessionValue = null;
		}
	}

	private void beginSession(Context context) {
		sessionValue = UUID.randomUUID().toString();
		SettingUtility.setSessionValue(context, sessionValue);
		SettingUtility.setSessionStartTime(context, SystemClock.elapsedRealtime());
		AppLogger.d("session begin = " + sessionValue);
		watchCrash(context);

		final LaunchTable launch = new LaunchTable();
		launch.setSession_id(sessionValue);
		launch.setDate(ZalsalinTools.getDate(context));
		launch.setTime(ZalsalinTools.getTime(context));

		final TerminateTable terminate = new TerminateTable();
		terminate.setSession_id(sessionValue);
		terminate.setDuration("0");
		terminate.setDate(launch.getDate());
		terminate.setTime(launch.getTime());
		long[] trafic = SettingUtility.getUidRTxBytes(context);
		terminate.setDntr(trafic[0] + "");
		terminate.setUptr(trafic[1] + "");

		new Thread() {
			@Override
			public void run() {
				// The rows come first, so the upload below already sees the last session as over.
				new RecordLogThread(context, launch, RecordLogThread.FLAG_RECORD_LAUNCH).run();
				new RecordLogThread(context, terminate, RecordLogThread.FLAG_RECORD_TERMINATE).run();
				UtcTimeDao.doUtcTime(context);
				PolicyDao.getNetPolicy(context);
				LocationUtility.recordLocation(context);
				uploadLog(context);
			}
		}.start();
	}

	/**
	 * Sends what is stored; only a good answer deletes the rows that were sent.
	 */
	private static void uploadLog(Context context) {
		synchronized (GenerLogJson.class) {
			String data = GenerLogJson.getLogData(context);
			if (TextUtils.isEmpty(data)) return;
			if (UploadDao.uploadLog(context, data)) {
				GenerLogJson.delLogMap(context);
			} else {
				GenerLogJson.cleanIdsMap();
			}
		}
	}

	/**
	 * Puts CrashHandler in front of the default handler, unless it is there already.
	 */
	private static void watchCrash(Context context) {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (!(previous instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, previous));
		}
	}

	/**
	 * Writes an error row for an uncaught exception, on the dying thread, then hands the exception
	 * on to the handler that was there before.
	 */
	private static class CrashHandler implements Thread.UncaughtExceptionHandler {
		private Context context;
		private Thread.UncaughtExceptionHandler previous;

		CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
			this.context = context;
			this.previous = previous;
		}

		public void uncaughtException(Thread thread, Throwable throwable) {
			try {
				ErrorTable error = new ErrorTable();
				error.setContext(AppLogger.getThrowableStr(throwable));
				error.setDate(ZalsalinTools.getDate(context));
				error.setTime(ZalsalinTools.getTime(context));
				new RecordLogThread(context, error, RecordLogThread.FLAG_RECORD_ERROR).run();
			} catch (Exception e) {
				AppLogger.e(e.getMessage());
			}
			if (previous != null) {
				previous.uncaughtException(thread, throwable);
			}
		}
	}
}
