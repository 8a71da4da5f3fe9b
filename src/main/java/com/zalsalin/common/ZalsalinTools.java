package com.zalsalin.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zalsalin.statistics.dao.SettingUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ZalsalinTools {

	/**
	 * Today's date, yyyy-MM-dd, on the server's clock: the device's shifted by the interval that
	 * UtcTimeDao stored.
	 */
	public static String getDate(Context context) {
		return format(context, "yyyy-MM-dd");
	}

	/**
	 * The time of day, HH:mm:ss, on the server's clock as in getDate.
	 */
	public static String getTime(Context context) {
		return format(context, "HH:mm:ss");
	}

	private static String format(Context context, String pattern) {
		long now = System.currentTimeMillis() + SettingUtility.getNormTimeInterval(context);
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(now));
	}

	public static byte[] inputStreamTobyte(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	public static boolean checkCallingPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
