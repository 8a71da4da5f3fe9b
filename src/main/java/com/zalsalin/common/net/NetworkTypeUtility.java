/*
 * Names the device's current connection for reports. Both methods first ask ConnectivityManager
 * for the active network and report Wi-Fi as "wifi". Otherwise getNetworkClass maps the telephony
 * network type to a generation, while getNetworkName passes on the active network's subtype name.
 */
package com.zalsalin.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkTypeUtility {

	/**
	 * "wifi" on Wi-Fi, else "2G", "3G" or "4G" by the mobile network type, else "unknown".
	 */
	public static String getNetworkClass(TelephonyManager tm, Context context) {
		NetworkInfo info = getActiveInfo(context);
		// Wi-Fi is checked first because the telephony type below describes the mobile radio, even
		// while data goes over Wi-Fi.
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// This is also reached when no network is active. Any type not listed here, such as
		// NETWORK_TYPE_UNKNOWN, gives "unknown".
		switch (tm.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4G";
		default:
			return "unknown";
		}
	}

	/**
	 * "wifi" on Wi-Fi, else the active network's subtype name (such as "LTE"), or "" with none.
	 */
	public static String getNetworkName(TelephonyManager tm, Context context) {
		NetworkInfo info = getActiveInfo(context);
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		return info.getSubtypeName() == null ? "" : info.getSubtypeName();
	}

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active.
		return cm.getActiveNetworkInfo();
	}
}
