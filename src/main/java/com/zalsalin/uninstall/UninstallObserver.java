package com.zalsalin.uninstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.FileObserver;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.PropertyUtility;

/**
 * Watches the app's data folder. When it or what it holds is deleted, as at an uninstall, it opens
 * the uninstall page app_host + postfix of com/cmsdk_config.properties, once.
 */
public class UninstallObserver extends FileObserver {

	/**
	 * Kept so that the watch is not collected; a new startWork replaces it.
	 */
	private static UninstallObserver observer;
	private Context context;
	private boolean opened = false;

	private UninstallObserver(Context context, String dataDir) {
		super(dataDir, FileObserver.DELETE | FileObserver.DELETE_SELF);
		this.context = context;
	}

	public static synchronized void startWork(Context context) {
		if (observer != null) {
			observer.stopWatching();
		}
		Context app = context.getApplicationContext();
		observer = new UninstallObserver(app, app.getApplicationInfo().dataDir);
		observer.startWatching();
	}

	@Override
	public synchronized void onEvent(int event, String path) {
		if (opened) return;
		opened = true;
		stopWatching();
		String url = PropertyUtility.getAppHost() + PropertyUtility.getPostfix();
		AppLogger.d("uninstall, open " + url);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
