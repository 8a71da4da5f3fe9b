/*
 * Static accessors over SpHelper's shared preferences, one private key constant per setting. They
 * hold the policy JSON, report and config times and intervals, the last accepted location fix,
 * session data, the login user id, and network traffic baselines. Getters return 0 or "" when a
 * key was never written. Other classes share these values: LocationUtility reads and writes the
 * last GPS time and coordinates, and RecordLogThread reads the session start. getUidRTxBytes is
 * the only method with logic: it returns the traffic since the stored baseline and moves the
 * baseline forward.
 */
package com.zalsalin.statistics.dao;

import android.content.Context;
import android.net.TrafficStats;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.SpHelper;

public class SettingUtility {
    
    // Returns {rx, tx} bytes of this uid since the last call, or {-1, -1} if unavailable
    public static long[] getUidRTxBytes(Context context){
        // r and t hold the current totals, and dnTr and upTr the totals saved by the previous
        // call. Their default of 0 makes the first result the whole total.
        long r = 0, t = 0;
        long dnTr = 0;
        long upTr = 0;
        long eDn = -1;
        long eUp = -1;
        // temp stays {-1, -1} when the uid check fails, any value is negative, or an Error is
        // thrown.
        long[] temp = new long[] { eDn, eUp};
        try {
            dnTr = SpHelper.getSharedPreferences(context, DNTR, 0l);
            upTr = SpHelper.getSharedPreferences(context, UPTR, 0l);
            int uid = android.os.Process.myUid();
            if (uid == -1) {
                return temp;
            }
            // These are cumulative byte counts for the uid. TrafficStats.UNSUPPORTED is -1, which
            // then fails the check below and gives {-1, -1}.
            r = TrafficStats.getUidRxBytes(uid);
            t = TrafficStats.getUidTxBytes(uid);
            // The baseline is saved only when both readings are positive, so zero or unsupported
            // readings keep the old one. The old values were already loaded above, so the
            // difference still uses them.
            if(t>0 && r>0){
                SpHelper.setEditor(context, UPTR, t);
                SpHelper.setEditor(context, DNTR, r);
            }

            if(dnTr>=0&&upTr>=0&&r>=0&&t>=0){
                // If either counter is now below its baseline, both baselines are reset to 0 and
                // the full current totals are returned. E.g. stored rx 5000 and now 1200 gives rx
                // 1200.
                if((r-dnTr)<0||(t-upTr)<0){
                    dnTr = 0;
                    upTr = 0;
                    AppLogger.e("has reboot...dntr = 0 , uptr = 0");
                }
                // In the normal case, stored 5000/2000 and current 8000/2600 give {3000, 600}.
                eDn = r - dnTr;
                eUp = t - upTr;
                temp[0] = eDn;
                temp[1] = eUp;
            }
        } catch (Error e) {
            AppLogger.e(e.getMessage());
        }

        return temp;
    }

    private static final String DNTR = "dntr";
    private static final String UPTR = "uptr";

    
    /**
     * The policy is kept as one JSON string, "" when none is stored.
     */
    private static final String POLICY_JSON = "policy_json";
    public static String getPolocyJson(Context context){
    	return SpHelper.getSharedPreferences(context, POLICY_JSON, "");
    }
    public static void setPolocyJson(Context context, String bytes){
    	SpHelper.setEditor(context, POLICY_JSON, bytes);
    }
    
    /**
     * Stored as a long; 0 means it was never set.
     */
    private static final String UPDATE_CONFIG_TIME = "updateConfigTime";
    public static void setUpdateConfigTime(Context context, long value){
		SpHelper.setEditor(
				context,
				SettingUtility.UPDATE_CONFIG_TIME,
				value);
	}
	
	public static long getUpdateConfigTime(Context context){
		return SpHelper.getSharedPreferences(
				context,
				SettingUtility.UPDATE_CONFIG_TIME, 0l);
	}
    
    //基础数据的上报时间
    private static final String REPORT_LOG_TIME = "report_time";
    public static void setReportTime(Context context, long value){
    	SpHelper.setEditor(context, REPORT_LOG_TIME, value);
    }
	public static long getReportTime(Context context){
		return SpHelper.getSharedPreferences(context, REPORT_LOG_TIME, 0l);
	}
	
	//用户数据的上报时间间隔
	private static final String REPORT_LOG_TIME_INTERVAL = "report_time_interval";
	/**
	 * This interval is stored as a String, unlike the long norm interval below.
	 */
	public static void setReportTimeIntv(Context context, String value){
		SpHelper.setEditor(context, REPORT_LOG_TIME_INTERVAL, value);
	}
	public static String getReportTimeIntv(Context context){
		return SpHelper.getSharedPreferences(context, REPORT_LOG_TIME_INTERVAL, "");
	}
	
	//基础数据的上报时间间隔
	private static final String NORM_TIME_INTERVAL = "norm_time_interval";
	public static void setNormTimeInterval(Context context, long value){
		SpHelper.setEditor(context, NORM_TIME_INTERVAL, value);
	}
	public static long getNormTimeInterval(Context context){
		return SpHelper.getSharedPreferences(context, NORM_TIME_INTERVAL, 0l);
	}
	
	/**
	 * LocationUtility.checkTime accepts only fixes newer than this value, so the default 0 lets
	 * the first fix through.
	 */
	private static final String LAST_GPS_CHANGE_TIME = "last_gps_change_time";
	public static void setLastGpsChangeTime(Context context, long value){
		SpHelper.setEditor(context, LAST_GPS_CHANGE_TIME, value);
	}
	public static long getLastGpsChangeTime(Context context){
		return SpHelper.getSharedPreferences(context, LAST_GPS_CHANGE_TIME, 0l);
	}

	/**
	 * Written together with the GPS time and longitude whenever a newer fix is accepted.
	 */
	private static final String LOCATION_LAT = "location_lat";
	public static void setLat(Context context, String value){
		SpHelper.setEditor(context, LOCATION_LAT, value);
	}
	public static String getLat(Context context){
		return SpHelper.getSharedPreferences(context, LOCATION_LAT, "");
	}

	private static final String LOCATION_LON = "location_lon";
	public static void setLon(Context context, String value){
		SpHelper.setEditor(context, LOCATION_LON, value);
	}
	public static String getLon(Context context){
		return SpHelper.getSharedPreferences(context, LOCATION_LON, "");
	}
	
	/**
	 * RecordLogThread subtracts this from SystemClock.elapsedRealtime, so its durations only make
	 * sense if the value comes from that clock.
	 */
	private static final String SESSION_START_TIME = "session_start_Time";
	public static void setSessionStartTime(Context context, long value){
		SpHelper.setEditor(context, SESSION_START_TIME, value);
	}
	public static long getSessionStartTime(Context context){
		return SpHelper.getSharedPreferences(context, SESSION_START_TIME, 0l);
	}

	private static final String SESSION_VALUE = "session_value";
	public static void setSessionValue(Context context, String value){
		SpHelper.setEditor(context, SESSION_VALUE, value);
	}
	public static String getSessionValue(Context context){
		return SpHelper.getSharedPreferences(context, SESSION_VALUE, "");
	}
	
	private static final String LOGIN_USERID = "login_userid";
    public static void setLoginUserid(Context context, String value){
    	SpHelper.setEditor(context, LOGIN_USERID, value);
    }
    public static String getLoginUserid(Context context){
    	return SpHelper.getSharedPreferences(context, LOGIN_USERID, "");
    }
}
