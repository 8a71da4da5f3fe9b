/*
 * Wraps the private preferences file zalsalin_statistics with typed reads and writes of long and
 * String values. Each write opens its own editor and calls commit, which writes to storage before
 * it returns, so the next read sees the new value.
 */
package com.zalsalin.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the SDK's own shared-preferences file.
 */
public class SpHelper {

	private static final String SP_NAME = "zalsalin_statistics";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static long getSharedPreferences(Context context, String key, long defValue) {
		return getSp(context).getLong(key, defValue);
	}

	public static String getSharedPreferences(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	public static void setEditor(Context context, String key, long value) {
		getSp(context).edit().putLong(key, value).commit();
	}

	public static void setEditor(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}
}
