package com.zalsalin.statistics.policy;

import android.content.Context;
import android.text.TextUtils;

import com.zalsalin.common.AppLogger;
import com.zalsalin.statistics.dao.SettingUtility;

import org.json.JSONObject;

/**
 * The server's send policy. sdk_switch -500 stops all records (RecordLogThread); gps_switch 1
 * turns location records on (LocationUtility). Both are 0 until a policy is known.
 */
public class PolicyBean {

	private static PolicyBean instance;
	private int sdk_switch;
	private int gps_switch;

	private PolicyBean() {}

	/**
	 * Made once, from the policy PolicyDao stored, so a policy outlives a restart.
	 */
	public static synchronized PolicyBean getInstance(Context context) {
		if (instance == null) {
			instance = new PolicyBean();
			instance.read(SettingUtility.getPolocyJson(context));
		}
		return instance;
	}

	/**
	 * Takes sdk_switch and gps_switch from a "0000" answer of getSendStrategy.do.
	 */
	public static void jsonToBean(Context context, String json) {
		getInstance(context).read(json);
	}

	private void read(String json) {
		if (TextUtils.isEmpty(json)) return;
		try {
			JSONObject jPolicy = new JSONObject(json);
			sdk_switch = jPolicy.optInt("sdk_switch");
			gps_switch = jPolicy.optInt("gps_switch");
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}

	public int getSdk_switch() {
		return sdk_switch;
	}

	public int getGps_switch() {
		return gps_switch;
	}
}
