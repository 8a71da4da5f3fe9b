/*
 * Writes one prebuilt table row to the database on a background thread, choosing the
 * DatabaseManager add method and the cast of bean from the flag given at construction. The
 * policy's SDK switch is read when the thread runs, so a row can be dropped even after it was
 * queued. Each case times its write with the wall clock and logs the elapsed milliseconds. The
 * activities case also updates the session's terminate row, using a duration derived from the
 * stored session start time.
 */
package com.zalsalin.statistics.dao;

import android.content.Context;
import android.os.SystemClock;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.ZalsalinTools;
import com.zalsalin.statistics.database.DatabaseManager;
import com.zalsalin.statistics.database.table.ActivitiesTable;
import com.zalsalin.statistics.database.table.BaseTable;
import com.zalsalin.statistics.database.table.EkvTable;
import com.zalsalin.statistics.database.table.ErrorTable;
import com.zalsalin.statistics.database.table.EventTable;
import com.zalsalin.statistics.database.table.FeedbackTable;
import com.zalsalin.statistics.database.table.LaunchTable;
import com.zalsalin.statistics.database.table.LocationTable;
import com.zalsalin.statistics.database.table.TerminateTable;
import com.zalsalin.statistics.policy.PolicyBean;

public class RecordLogThread extends Thread {
	public static final int FLAG_RECORD_LAUNCH 		= 1;
	public static final int FLAG_RECORD_ACTIVITIES 	= 2;
	public static final int FLAG_RECORD_TERMINATE 	= 3;
	public static final int FLAG_RECORD_LOACTION 	= 4;
	public static final int FLAG_RECORD_ERROR 		= 5;
	public static final int FLAG_RECORD_EVENT 		= 6;
	public static final int FLAG_RECORD_EKV		 	= 7;
	public static final int FLAG_RECORD_FEEDBACK 	= 8;
	
	/**
	 * The row to write; its concrete class must match flag, or the cast in run throws
	 * ClassCastException.
	 */
	private BaseTable bean;
	private Context context;
	/**
	 * The default 0 matches no case, so a thread with that flag writes nothing.
	 */
	private int flag = 0;

	/**
	 * Only stores the arguments; nothing is written until start() runs run() on the new thread.
	 */
	public RecordLogThread(Context _context, BaseTable _bean, int _flag){
		this.context = _context;
		this.bean = _bean;
		this.flag = _flag;
	}
	
	@Override
	public void run(){
		// 判断策略开关OFF_NO_RECORD
        int sdk_switch = PolicyBean.getInstance(context).getSdk_switch();
        // -500 returns before any database access, so the row is discarded rather than kept for
        // later.
        if(-500 == sdk_switch){
        	AppLogger.d("Sdk_Switch - OFF_NO_RECORD " + ", and no record = " + flag);
        	return;
        }	
		long start, end;
        // A flag outside 1 to 8 matches no case and the thread ends without writing.
        switch(flag){
		case FLAG_RECORD_LAUNCH:{
			// start and end are used only for the debug log of how long the write took.
			start = System.currentTimeMillis();
			DatabaseManager.getInstance(context).addLaunch((LaunchTable)bean);
			end = System.currentTimeMillis();
			AppLogger.d("record launch = " + (end - start));
		}
			break;
		case FLAG_RECORD_ACTIVITIES:{
			start = System.currentTimeMillis();
			DatabaseManager.getInstance(context).addActivities((ActivitiesTable)bean);
			
			// A fresh terminate row gets only the activities row's session id, a duration, a time
			// and a date; it goes to updataTerminate, not addTerminate.
			TerminateTable	terminateTable = new TerminateTable();
			terminateTable.setSession_id(((ActivitiesTable)bean).getSession_id());
	        long startTime = SettingUtility.getSessionStartTime(context);
	        
	        // Duration is the current elapsedRealtime minus the stored start. E.g. start 10000 and
	        // now 25000 give "15000". A stored start larger than the current value gives a
	        // negative difference, which is clamped to 0.
	        long endTime = SystemClock.elapsedRealtime();
	        long duration = (endTime - startTime);
	        if(duration < 0){
	        	duration = 0;
	        }
	        terminateTable.setDuration(duration + "");
	        terminateTable.setTime(ZalsalinTools.getTime(context));
	        terminateTable.setDate(ZalsalinTools.getDate(context));
	        DatabaseManager.getInstance(context).updataTerminate(terminateTable);
			
			end = System.currentTimeMillis();
			AppLogger.d("record activities = " + (end - start));
		}
			break;
		case FLAG_RECORD_TERMINATE:{
			start = System.currentTimeMillis();
			DatabaseManager.getInstance(context).addTerminate((TerminateTable)bean);
			end = System.currentTimeMillis();
			AppLogger.d("record terminate = " + (end - start));
		}
			break;
		case FLAG_RECORD_LOACTION:{
			start = System.currentTimeMillis();
			DatabaseManager.getInstance(context).addLocation((LocationTable)bean);
			end = System.currentTimeMillis();
			AppLogger.d("record location = " + (end - start));
		}
			break;
		case FLAG_RECORD_ERROR:{
			start = System.currentTimeMillis();
			DatabaseManager.getInstance(context).addError((ErrorTable)bean);
			end = System.currentTimeMillis();
			AppLogger.d("record ERROR = " + (end - start));
		}
			break;
		case FLAG_RECORD_EVENT:{
			start = System.currentTimeMillis();
			DatabaseManager.getInstance(context).addEvent((EventTable)bean);
			end = System.currentTimeMillis();
			AppLogger.d("record event = " + (end - start));
		}
			break;
		case FLAG_RECORD_EKV:{
			start = System.currentTimeMillis();
			DatabaseManager.getInstance(context).addEkv((EkvTable)bean);
			end = System.currentTimeMillis();
			AppLogger.d("record EKV = " + (end - start));
			
		}    
		break;
		case FLAG_RECORD_FEEDBACK:{
			start = System.currentTimeMillis();
			DatabaseManager.getInstance(context).addFeedback((FeedbackTable)bean);
			end = System.currentTimeMillis();
			AppLogger.d("record feedback = " + (end - start));
		}
			break;
		 
		}
	}
}
