/*
 * Batches event and key-value records in memory and writes them to the database on a background
 * thread. getBuffer must run first, since it creates the shared list, and only its first context
 * is kept. addEventBean flushes the held batch once it is full, and recordEvent flushes whatever
 * remains.
 */
package com.zalsalin.statistics.dao;

import android.content.Context;
import android.os.SystemClock;

import com.zalsalin.common.AppLogger;
import com.zalsalin.statistics.database.DatabaseManager;
import com.zalsalin.statistics.database.table.BaseTable;
import com.zalsalin.statistics.database.table.EkvTable;
import com.zalsalin.statistics.database.table.EventTable;

import java.util.ArrayList;

public class EventBuffer {
	
	private static EventBuffer instance;
	private static ArrayList<BaseTable> eventBuffer;
	/**
	 * With a limit of 3, the fourth add flushes the three held records and then starts the next
	 * batch with itself.
	 */
	private static final int CACHE_LIMIT = 3;
	private static Context context;
	
	private EventBuffer(){}
	
	public static EventBuffer getBuffer(Context _context){
		if(instance == null){
			context = _context;
			instance = new EventBuffer();
			eventBuffer = new ArrayList<BaseTable>();
		}
		return instance;
	}
	
	public void addEventBean(BaseTable bean){
		if(eventBuffer.size() < CACHE_LIMIT){
			eventBuffer.add(bean);
		}else{
			recordEvent();
			eventBuffer.add(bean);
		}
	}
	
	public void recordEvent(){
		if(eventBuffer.size() > 0){
			AppLogger.e("record buffer event , size = " + eventBuffer.size());
			// The thread copies the list in its constructor, so clearing it here leaves the batch
			// being written intact.
			new RecordEvent(eventBuffer).start();
			eventBuffer.clear();
		}
	}
	
	class RecordEvent extends Thread{
		
		ArrayList<BaseTable> eventCache = new ArrayList<BaseTable>();
		
		public RecordEvent(ArrayList<BaseTable> cache) {
			eventCache.addAll(cache);
		}
		
		@Override
		public void run() {
			long start = SystemClock.elapsedRealtime();
			
			for (int i = 0; i < eventCache.size(); i++) {
				BaseTable bean = eventCache.get(i);
				// Other BaseTable types are skipped without a log entry.
				if(bean instanceof EventTable){
					DatabaseManager.getInstance(context).addEvent((EventTable)bean);
				}else if(bean instanceof EkvTable){
					DatabaseManager.getInstance(context).addEkv((EkvTable)bean);
				}
			}
			
			long end = SystemClock.elapsedRealtime();
			AppLogger.d("event cache , record event = " + (end - start));
		}
	}
}
