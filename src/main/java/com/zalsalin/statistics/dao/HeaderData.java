/*
 * Collects device, app, network and user values into the JSON header sent with every upload. One
 * instance, made by the first getInstance call with that call's context, keeps the package info
 * and TelephonyManager. getHeader calls each getter in turn. Most getters re-read their source on
 * every call, store the result in a field of the same name, and often turn null into "". appkey,
 * sdk_type, channel, req_time and ip are read once and reused while non-empty; appkey, channel and
 * req_time can also be set from outside.
 */
package com.zalsalin.statistics.dao;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.ZalsalinTools;
import com.zalsalin.common.net.NetworkTypeUtility;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class HeaderData {
	
	private Context ctx;
	private TelephonyManager tm;
	private static HeaderData instance;
	
	private String os;
	private String access_subtype;
	private String package_name;
	private String cpu;
	private String appkey;
	private String sdk_version;
	private String app_version;
	private String device_id;
	private String resolution;
	private String access;
	private String country;
	private String version_code;
	private String os_version;
	private String imsi;
	private String device_model;
	private String timezone;
	private String sdk_type;
	private String mc;
	private String req_time;
	private String carrier;
	private String language;
	private String channel;
	private String ip;
	private String lon;
	private String lat;
	private String date;
	private String time;
	private String userid;
	private String brand;
	/**
	 * Stays null when the package lookup fails. The getters that read it then throw, and getHeader
	 * catches that.
	 */
	private PackageInfo info;
	
	private HeaderData(Context _ctx){
		this.ctx = _ctx;
		try {
			info = _ctx.getPackageManager().getPackageInfo(_ctx.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			AppLogger.e(e.getMessage());
		}
		this.tm = (TelephonyManager)_ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static HeaderData getInstance(Context _ctx){
		if(instance == null){
			instance = new HeaderData(_ctx);
		}
		return instance;
	}
	
	/**
	 * Fields are put in the order listed. An exception from any getter stops the filling, and the
	 * partly filled header is returned rather than thrown.
	 */
	public JSONObject getHeader(){
		
		JSONObject jsonHeader = new JSONObject();
		try {
			jsonHeader.put("os", getOs());
			jsonHeader.put("access_subtype", getAccess_subtype());
			jsonHeader.put("package_name", getPackage_name());
			jsonHeader.put("cpu", getCpu());
			jsonHeader.put("appkey", getAppkey());
			jsonHeader.put("sdk_version", getSdk_version());
			jsonHeader.put("app_version", getApp_version());
			jsonHeader.put("device_id", getDevice_id());
			jsonHeader.put("resolution", getResolution());
			jsonHeader.put("access", getAccess());
			jsonHeader.put("country", getCountry());
			jsonHeader.put("version_code", getVersion_code());
			jsonHeader.put("os_version", getOs_version());
			jsonHeader.put("imsi", getImsi());
			jsonHeader.put("device_model", getDevice_model());
			jsonHeader.put("timezone", getTimezone());
			jsonHeader.put("sdk_type", getSdk_type());
			jsonHeader.put("mc", getMc());
			jsonHeader.put("req_time", getReq_time());
			jsonHeader.put("carrier", getCarrier());
			jsonHeader.put("language", getLanguage());
			jsonHeader.put("channel", getChannel());
			jsonHeader.put("ip", getIp());
			jsonHeader.put("lon", getLon());
			jsonHeader.put("lat", getLat());
			jsonHeader.put("date", getDate());
			jsonHeader.put("time", getTime());
			jsonHeader.put("brand", getBrand());
			jsonHeader.put("userid", getUserid());
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
		
		return jsonHeader;
	}
	

	public String getOs() {
		os = "android";
		return os;
	}

	public String getAccess_subtype() {
		access_subtype =  NetworkTypeUtility.getNetworkName(tm, ctx);
		return access_subtype;
	}

	public String getPackage_name() {
		package_name = info.packageName;
		return package_name;
	}

	public String getCpu(){
    	
    	cpu = Build.CPU_ABI;
    	// Both a null CPU_ABI and the literal text "null" become "".
    	if(cpu == null || "null".equals(cpu)){
    		cpu = "";
    	}
    	return cpu;
    }
	
	/**
	 * Reads the "ZALSALIN_APPKEY" meta-data once and caches it while non-empty. Because
	 * String.valueOf turns a missing entry into the text "null", that text is also cached.
	 */
	public String getAppkey() {
		
		if(TextUtils.isEmpty(appkey)){
			ApplicationInfo appInfo = null;
			try {
				appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),  
						PackageManager.GET_META_DATA);
				appkey = String.valueOf(appInfo.metaData.get("ZALSALIN_APPKEY"));
			} catch (NameNotFoundException e) {
				AppLogger.e(e.getMessage());
			}
			// This only applies when the lookup threw before appkey was ever assigned.
			if(appkey == null){
				appkey = "";
			}
		}
		
		return appkey;
	}
	
	/**
	 * A non-empty value here skips the meta-data read. Setting null or "" makes the next getAppkey
	 * read the meta-data again.
	 */
	public void setAppkey(String appkey){
		this.appkey = appkey;
	}

	public String getSdk_version() {
		sdk_version = "1.4";
		return sdk_version;
	}

	public String getApp_version() {
		app_version =  info.versionName;
		return app_version;
	}

	public String getDevice_id(){
    	
    	device_id = tm.getDeviceId();
    	if(device_id == null){
    		device_id = "";
    	}
		return device_id;
    }

	public String getResolution(){
    	
    	DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
    	// A display 1080 pixels wide and 1920 high gives "1080*1920".
    	resolution = dm.widthPixels + "*" + dm.heightPixels; 
		return resolution;
    }

	public String getAccess(){
    	
    	access = NetworkTypeUtility.getNetworkClass(tm, ctx);
		return access;
    }

	public String getCountry(){
    	
    	country = tm.getNetworkCountryIso();
    	if(country == null){
    		country = "";
    	}
		return country;
    }
	
	public String getVersion_code(){
    	
    	version_code = String.valueOf(info.versionCode);
		return version_code;
    }

	public String getOs_version(){
    	
    	os_version = Build.VERSION.RELEASE;
    	if(os_version == null){
    		os_version = "";
    	}
		return os_version;
    }

	public String getImsi(){
    	
    	imsi = tm.getSubscriberId();
    	if(imsi == null){
    		imsi = "";
    	}
		return imsi;
    }

	public String getDevice_model(){
    	
    	device_model = Build.MODEL;
    	if(device_model == null){
    		device_model = "";
    	}
		return device_model;
    }

	public String getTimezone(){
    	
    	try {
    		// Any exception is ignored, keeping the value from an earlier call, or "" if there was
    		// none.
    		timezone = Calendar.getInstance().getTimeZone().getID();
		} catch (Exception e) {
		}
    	
    	if(timezone == null){
    		timezone = "";
    	}
		return timezone;
    }

	public String getSdk_type() {
		
		// 如果获取不到CMMOBI_SDK_TYPE 默认是android
		if(TextUtils.isEmpty(sdk_type)){
			ApplicationInfo appInfo = null;
			try {
				appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),  
						PackageManager.GET_META_DATA);
				String sdkType = String.valueOf(appInfo.metaData.get("ZALSALIN_SDK_TYPE"));
				if(!TextUtils.isEmpty(sdkType) && !"null".equals(sdkType)){
					sdk_type = sdkType;
				}else{
					sdk_type = "android";
				}
			} catch (Exception e) {
				AppLogger.e(e.getMessage());
			}
		}
		
		return sdk_type;
	}

	public String getMc(){
    	
    	try {
			// On any exception the MAC value from an earlier call is kept, or "" if there was
			// none.
			WifiManager wifi = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
			WifiInfo winfo = wifi.getConnectionInfo();
			mc = winfo.getMacAddress();
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
    	
    	if(mc == null){
    		mc = "";
    	}
		return mc;
    }

	/**
	 * The value is read from SettingUtility only while the field is empty, then cached.
	 */
	public String getReq_time() {
		if(TextUtils.isEmpty(req_time)){
			req_time = SettingUtility.getReportTimeIntv(ctx);
		}
		return req_time;
	}

	/**
	 * Stores the value in the field and in SettingUtility, so a later instance reads it back
	 * through getReq_time.
	 */
	public void setReq_time(String _req_time) {
		req_time = _req_time;
		SettingUtility.setReportTimeIntv(ctx, _req_time);
	}

	public String getCarrier() {
		carrier = tm.getNetworkOperatorName();
		if(carrier == null){
			carrier = "";
		}
		return carrier;
	}

	public String getLanguage() {
		
		language = Locale.getDefault().getLanguage();
		if(language == null){
			language = "";
		}
		return language;
	}

	public String getChannel() {
		if(TextUtils.isEmpty(channel)){
			ApplicationInfo appInfo = null;
			try {
			    //使用getApplicationInfo方法
			    appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
				// getString returns null for a missing or non-string entry, which becomes "".
				// Since "" counts as empty, the lookup repeats on the next call.
				channel = appInfo.metaData.getString("ZALSALIN_CHANNEL");
			} catch (NameNotFoundException e) {
				AppLogger.e(e.getMessage());
			}
			if(channel == null){
				channel = "";
			}
		}
		return channel;
	}
	
	public void setChannel(String channel){
		this.channel = channel;
	}

	/**
	 * Nothing else assigns ip, so getHeader always sends this fixed text.
	 */
	public String getIp() {
		if(TextUtils.isEmpty(ip)){
			ip = "##ip$$";
		}
		return ip;
	}

	public String getLon() {
		// lon and lat come from SettingUtility on every call, without turning null into "".
		lon =  SettingUtility.getLon(ctx);
		return lon;
	}

	public String getLat() {
		lat = SettingUtility.getLat(ctx);
		return lat;
	}

	public String getDate(){
		
		// date and time are taken from ZalsalinTools on every call rather than cached.
		date =  ZalsalinTools.getDate(ctx);
		
		return date;
	}
	
	public String getTime(){
		
		time = ZalsalinTools.getTime(ctx);
		return time;
	}
	
	public String getBrand(){
    	
    	brand = Build.MANUFACTURER;
    	if(brand == null){
    		brand = "";
    	}
		return brand;
    }
    
	/**
	 * The logged-in user id is re-read from SettingUtility on every call, with null sent as "".
	 */
	private String getUserid(){
		
		userid = SettingUtility.getLoginUserid(ctx);
		if(userid == null){
			userid = "";
		}
		return userid;
	}
}
