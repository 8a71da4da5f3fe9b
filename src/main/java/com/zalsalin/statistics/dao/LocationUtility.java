/*
 * Records the device's last known location when the policy's GPS switch is on. getLocation asks
 * for the GPS provider's last fix if fine-location permission is held, and falls back to the
 * network provider if coarse permission is held. checkTime accepts the fix only if its timestamp
 * is newer than the one kept in SettingUtility, and saves the new time and coordinates there. An
 * accepted fix is written to the database on a separate RecordLogThread.
 */
package com.zalsalin.statistics.dao;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.ZalsalinTools;
import com.zalsalin.statistics.database.table.LocationTable;
import com.zalsalin.statistics.policy.PolicyBean;

public class LocationUtility {

    public static void recordLocation(Context context) {

        // Any switch value other than 1 skips location recording entirely.
        if (isGpsSwitchOn(context)) {

            Location l = getLocation(context);
            // getLocation gives null when no permission applies, neither provider has a fix, or
            // the lookup throws.
            if(l == null)
            	return;
            // checkTime already stores the time on success, so the same fix seen again is
            // rejected. E.g. stored 1000 and fix 1500 gives true and stores 1500; the next call
            // with that fix gives 1500 > 1500, false.
            boolean isSuccess = checkTime(context, l);
            if (isSuccess){
            	LocationTable lt = new LocationTable();
            	// Coordinates and time are stored as decimal strings via string concatenation.
            	lt.setLat(l.getLatitude() + "");
            	lt.setLon(l.getLongitude() + "");
            	lt.setGps_time(l.getTime() + "");
            	// The database write runs on its own thread, so this method returns without
            	// waiting for it.
            	new RecordLogThread(context, lt, RecordLogThread.FLAG_RECORD_LOACTION).start();
            }
        }
    }
    
    private static boolean isGpsSwitchOn(Context context){
    	int value = PolicyBean.getInstance(context).getGps_switch();
    	
    	if(1 == value){
    		return true;
    	}
    	else{
    		return false;
    	}
    }

    // Only a fix newer than the last stored one counts; it is then remembered
    private static boolean checkTime(Context context, Location location) {
    	
    	long time = location.getTime();
        // The comparison is strict, so equal timestamps are rejected; the stored default of 0 lets
        // the first fix with a positive time through.
        if(time > SettingUtility.getLastGpsChangeTime(context)){
        	SettingUtility.setLastGpsChangeTime(context, time);
        	SettingUtility.setLat(context, location.getLatitude() + "");
        	SettingUtility.setLon(context, location.getLongitude() + "");
        	return true;
        }
    	return false;
    }

    private static Location getLocation(Context context) {
    	  try {
	        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	        Location l = null;
	        // The GPS fix is preferred; the network provider is only asked when fine permission is
	        // missing or GPS has no cached fix.
	        if (ZalsalinTools.checkCallingPermission(context, "android.permission.ACCESS_FINE_LOCATION")){
	        	l = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		        if(l != null){
		        	AppLogger.d("get location from gps:" + l.getLatitude() + "," + l.getLongitude() );
		        	return l;
		        }
	        }
	        if(ZalsalinTools.checkCallingPermission(context, "android.permission.ACCESS_COARSE_LOCATION")){
	        	l = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		        if(l != null){
		        	AppLogger.d("get location from network:" + l.getLatitude() + "," + l.getLongitude() );
		        	return l;
		        }
	        }
	        
		    AppLogger.d("Could not get location from GPS or Cell-id, lack ACCESS_COARSE_LOCATION or ACCESS_COARSE_LOCATION permission?");
    	  }catch(Exception e){
    		  AppLogger.e(e.getMessage());
    	  }
    	  return null;
    }

}
