/*
 * Measures the offset between server time and the device clock and keeps a stored offset in
 * SettingUtility, returning true only when a new offset was saved.
 */
package com.zalsalin.statistics.dao.net;

import android.content.Context;

import com.zalsalin.common.AppLogger;
import com.zalsalin.statistics.dao.SettingUtility;

import java.util.Calendar;

public class UtcTimeDao {
    public static boolean doUtcTime(Context context){
    	
    	String zone_id = Calendar.getInstance().getTimeZone().getID();
    	UtcTimeBean bean = new UtcTimeBean(context, zone_id);
    	if(!bean.getNetUtcTime()){
    		AppLogger.i("get net utc time fail..");
    		return false;
    	}
    	long serveTime = bean.getCurTime(); //服务器时间
    	long clientTime = System.currentTimeMillis(); //手机时间
    	
    	long intv = serveTime - clientTime; //和标准时间间隔
    	AppLogger.i("net utc intv = "+intv);
    	
    	// With the 300000 ms (5 minute) threshold: server 1000000 and client 400000 give 600000; a
    	// stored 0 differs by at least 300000, so 600000 is saved and true returned. Offsets under
    	// 5 minutes reset the stored value to 0; exactly 300000 changes nothing.
    	if(Math.abs(intv)>300000L){ //时间间隔超过5分钟
    		long prevIntv = SettingUtility.getNormTimeInterval(context); //原来的时间间隔
    		if(Math.abs(prevIntv-intv) >= 300000L){
    			SettingUtility.setNormTimeInterval(context, intv);
    			return true;
    		}else{
    			return false;
    		}
    	}else if(Math.abs(intv)<300000L){
    		//时间改变后的合格时间恢复
        	SettingUtility.setNormTimeInterval(context, 0);
    	}
    	
    	return false;
    }
   
}
