/*
 * Builds JSON upload payloads from stored statistics records and later deletes the rows that were
 * sent. getLogData reads each supported table through DatabaseManager, turns every row into a JSON
 * object grouped under one key per table, and wraps the result with HeaderData's header. While
 * reading, each format method records the row ids it used in the shared delMap. delLogMap deletes
 * those ids and resets the map, so it belongs after a getLogData whose payload was delivered.
 * getFeedbackData wraps one given feedback record in the same envelope and leaves delMap alone.
 */
package com.zalsalin.statistics.dao;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalsalin.common.AppLogger;
import com.zalsalin.statistics.database.DatabaseManager;
import com.zalsalin.statistics.database.table.ActivitiesTable;
import com.zalsalin.statistics.database.table.EkvTable;
import com.zalsalin.statistics.database.table.ErrorTable;
import com.zalsalin.statistics.database.table.EventTable;
import com.zalsalin.statistics.database.table.FeedbackTable;
import com.zalsalin.statistics.database.table.LaunchTable;
import com.zalsalin.statistics.database.table.LocationTable;
import com.zalsalin.statistics.database.table.TerminateTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenerLogJson {
	
	/**
	 * Maps a table name such as "launch", "terminate" or "activities" to the _id values read by
	 * the last getBody. Each format method replaces the entry for its key, so a later read that
	 * finds rows overwrites the earlier ids instead of adding to them.
	 */
	private static HashMap<String,ArrayList<String>> delMap = new HashMap<String,ArrayList<String>>();
	private static final String SP_HEADER = "header";
	private static final String SP_BODY = "body";
	
	/**
	 * Returns "" when no table yields a row or an exception occurs; otherwise returns
	 * {"header":{...},"body":{...}} as text, logging how long the body took to build.
	 */
	public static String getLogData(Context context){
		
		try {
			long start = SystemClock.elapsedRealtime();
			JSONObject body = getBody(context);
			long end = SystemClock.elapsedRealtime();
			AppLogger.i("getBody intv = " + (end - start));
			// An empty body means nothing is queued, so no header-only payload is produced.
			if(body.length() == 0){
				return "";
			}
			JSONObject json = new JSONObject();
			
			json.put(SP_HEADER, HeaderData.getInstance(context).getHeader());
			json.put(SP_BODY, body);
			
			return json.toString();
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
		
		return "";
	}
	
	/**
	 * The body holds a single-element "feedback" array built from the argument, with no database
	 * read and no ids queued for deletion.
	 */
	public static String getFeedbackData(Context context, FeedbackTable feedback){
		
		try {
			JSONObject body = new JSONObject();
			formatFeedback(body,feedback);
			
			// The body stays empty only when formatFeedback caught an exception, for example on a
			// null feedback.
			if(body.length() == 0){
				return "";
			}
			JSONObject json = new JSONObject();
			
			json.put(SP_HEADER, HeaderData.getInstance(context).getHeader());
			json.put(SP_BODY, body);
			
			return json.toString();
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
		
		return "";
	}
	
	/**
	 * Each format method catches its own exceptions, so a table that fails is left out of the body
	 * and its ids are not queued, while the other tables are still included.
	 */
	private static JSONObject getBody(Context context){
		
		JSONObject body = new JSONObject();
		DatabaseManager dbm = DatabaseManager.getInstance(context);
		
		formatLaunch(body, dbm);
		formatTerminate(body, dbm);
		formatEvent(body, dbm);
		formatEkv(body, dbm);
		formatError(body, dbm);
		formatLoaction(body, dbm);
		formatFeedback(body, dbm);
		
		return body;
	}

	/**
	 * Each table's id list goes to deleteTableItem in one call. The map is reset afterwards, so a
	 * second call deletes nothing until getLogData runs again.
	 */
	public static void delLogMap(Context context){
		long start = SystemClock.elapsedRealtime();
		Iterator<Entry<String, ArrayList<String>>> iter = delMap.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String,ArrayList<String>> entry = iter.next();
			String tableName = entry.getKey();
			ArrayList<String> ids = entry.getValue();
			DatabaseManager dbm = DatabaseManager.getInstance(context);
			dbm.deleteTableItem(tableName, ids);
		}
		long end = SystemClock.elapsedRealtime();
		AppLogger.i("delLogMap intv = " + (end - start));
		cleanIdsMap();
	}

	/**
	 * Each terminate row gets its session's activities nested as an array of single-key objects,
	 * e.g. activities "A" with duration 5 and "B" with 3 give "activities":[{"A":5},{"B":3}].
	 * Activity ids are queued under "activities", so they are deleted together with the terminate
	 * rows; activities whose session has no terminate row are not queued.
	 */
	private static void formatTerminate(JSONObject body, DatabaseManager dbm) {
		
		try {
			ArrayList<String> tids = new ArrayList<String>();
			ArrayList<String> aids = new ArrayList<String>();
			
			ArrayList<TerminateTable> arrTerminate = dbm.getTerminate();
			JSONArray jTerminateArr = new JSONArray();
			for (int i = 0; i < arrTerminate.size(); i++) {
				TerminateTable terminate = arrTerminate.get(i);
				tids.add(terminate.get_id());
				JSONObject jTerminate = new JSONObject();
				jTerminate.put("session_id", terminate.getSession_id());
				jTerminate.put("date", terminate.getDate());
				jTerminate.put("time", terminate.getTime());
				jTerminate.put("duration", terminate.getDuration());
				jTerminate.put("dntr", terminate.getDntr());
				jTerminate.put("uptr", terminate.getUptr());
				
				// The activities map is keyed by session id and read again for every terminate
				// row.
				HashMap<String, ArrayList<ActivitiesTable>> mapActv = dbm.getActivities();
				ArrayList<ActivitiesTable> arrActv = mapActv.get(terminate.getSession_id());
				if(arrActv != null && arrActv.size() != 0){
					JSONArray jActvArr = new JSONArray();
					for (int j = 0; j < arrActv.size(); j++) {
						JSONObject jActv = new JSONObject();
						ActivitiesTable actv = arrActv.get(j);
						aids.add(actv.get_id());
						jActv.put(actv.getActv_name(), actv.getDuration());
						jActvArr.put(jActv);
					}
					jTerminate.put("activities", jActvArr);
				}
				
				jTerminateArr.put(jTerminate);
			}
			// The key is only added when rows exist, and ids are only queued for rows that were
			// read without an exception.
			if(jTerminateArr.length() > 0 ){
				body.put("terminate", jTerminateArr);
			}
			if(tids.size() > 0){
				delMap.put("terminate", tids);
			}
			if(aids.size() > 0){
				delMap.put("activities", aids);
			}
			
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}

	/**
	 * Each launch row becomes {session_id, date, time}, and its _id is queued under "launch".
	 */
	private static void formatLaunch(JSONObject body, DatabaseManager dbm) {
		try {
			ArrayList<LaunchTable> arrLaunch = dbm.getLaunch();
			JSONArray jLaunchArr = new JSONArray();
			ArrayList<String> ids = new ArrayList<String>();
			for(LaunchTable launch : arrLaunch){
				ids.add(launch.get_id());
				JSONObject jLaunch = new JSONObject();
				jLaunch.put("session_id", launch.getSession_id());
				jLaunch.put("date", launch.getDate());
				jLaunch.put("time", launch.getTime());
				
				jLaunchArr.put(jLaunch);
			}
			if(jLaunchArr.length() > 0){
				body.put("launch", jLaunchArr);
			}
			if(ids.size() > 0 ){
				delMap.put("launch", ids);
			}
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}

	/**
	 * Each event row becomes one JSON object and its _id is queued under "event"; du and label are
	 * optional fields.
	 */
	private static void formatEvent(JSONObject body, DatabaseManager dbm) {
		try {
			ArrayList<String> eids = new ArrayList<String>();
			ArrayList<EventTable> arrEvent = dbm.getEvent();
			
			JSONArray jEventArr = new JSONArray();
			for(EventTable event : arrEvent){
				eids.add(event.get_id());
				JSONObject jEvent = new JSONObject();
				jEvent.put("session_id", event.getSession_id());
				jEvent.put("date", event.getDate());
				jEvent.put("time", event.getTime());
				jEvent.put("acc", event.getAcc());
				String du = event.getDu();
				// A du of "0" or an empty du leaves the key out, while "12" gives "du":"12".
				if(!TextUtils.isEmpty(du) && !"0".equals(du)){
					jEvent.put("du", du);
				}
				String label = event.getLabel();
				if(!TextUtils.isEmpty(label)){
					jEvent.put("label", label);
				}
				jEvent.put("tag", event.getTag());
				
				jEventArr.put(jEvent);
			}
			if(jEventArr.length() > 0){
				body.put("event", jEventArr);
			}
			if(eids.size() > 0 ){
				delMap.put("event", eids);
			}
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}

	/**
	 * The "id" field comes from getId, while deletion uses the separate _id. Pairs from map_kv are
	 * added at the top level of the same item, so a map_kv key such as "date" replaces the value
	 * set above.
	 */
	private static void formatEkv(JSONObject body, DatabaseManager dbm) {
		try {
			ArrayList<String> ekvids = new ArrayList<String>();
			ArrayList<EkvTable> ekvs = dbm.getEkv();
			JSONArray jEkvArr = new JSONArray();
			for(EkvTable ekv : ekvs){
				ekvids.add(ekv.get_id());
				JSONObject item = new JSONObject();
				item.put("id", ekv.getId());
				item.put("session_id", ekv.getSession_id());
				item.put("date", ekv.getDate());
				item.put("time", ekv.getTime());
				
				String du = ekv.getDu();
				if(!TextUtils.isEmpty(du) && !"0".equals(du)){
					item.put("du", du);
				}
				
				putMapKv(ekv, item);
				
				jEkvArr.put(item);
			}
			if(jEkvArr.length() > 0){
				body.put("ekv", jEkvArr);
			}
			if(ekvids.size() > 0 ){
				delMap.put("ekv", ekvids);
			}
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}

	/**
	 * Each error row becomes {context, date, time}, and its _id is queued under "error".
	 */
	private static void formatError(JSONObject body, DatabaseManager dbm) {
		try {
			ArrayList<String> errids = new ArrayList<String>();
			ArrayList<ErrorTable> arrError = dbm.getError();
			JSONArray jErrorArr = new JSONArray();
			for(ErrorTable error : arrError){
				errids.add(error.get_id());
				JSONObject jError = new JSONObject();
				jError.put("context", error.getContext());
				jError.put("date", error.getDate());
				jError.put("time", error.getTime());
				
				jErrorArr.put(jError);
			}
			if(jErrorArr.length() > 0){
				body.put("error", jErrorArr);
			}
			if(errids.size() > 0 ){
				delMap.put("error", errids);
			}
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}
	
	/**
	 * Each location row becomes {lat, lon, gps_time}, and its _id is queued under "location".
	 */
	private static void formatLoaction(JSONObject body, DatabaseManager dbm) {
		try {
			ArrayList<String> lids = new ArrayList<String>();
			ArrayList<LocationTable> arrLoaction = dbm.getLoaction();
			JSONArray jLoactionArr = new JSONArray();
			for(LocationTable loaction : arrLoaction){
				lids.add(loaction.get_id());
				JSONObject jLoaction = new JSONObject();
				jLoaction.put("lat", loaction.getLat());
				jLoaction.put("lon", loaction.getLon());
				jLoaction.put("gps_time", loaction.getGps_time());
				
				jLoactionArr.put(jLoaction);
			}
			if(jLoactionArr.length() > 0){
				body.put("location", jLoactionArr);
			}
			if(lids.size() > 0 ){
				delMap.put("location", lids);
			}
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}

	/**
	 * Reads every stored feedback row and queues its ids under "feedback". It has the same field
	 * layout as the single-record overload below.
	 */
	private static void formatFeedback(JSONObject body, DatabaseManager dbm) {
		try {
			ArrayList<String> lids = new ArrayList<String>();
			ArrayList<FeedbackTable> arr = dbm.getFeedback();
			JSONArray jFeedbackArr = new JSONArray();
			for(FeedbackTable item : arr){
				lids.add(item.get_id());
				JSONObject jFeedback = new JSONObject();
				
				jFeedback.put("user_id", item.getUser_id());
				jFeedback.put("user_name", item.getUser_name());
				jFeedback.put("type", item.getType());
				jFeedback.put("content", item.getContent());
				jFeedback.put("qq", item.getQq());
				jFeedback.put("email", item.getEmail());
				jFeedback.put("phone", item.getPhone());
				jFeedback.put("other", item.getOther());
				jFeedback.put("time", item.getTime());
				jFeedback.put("date", item.getDate());
				
				jFeedbackArr.put(jFeedback);
			}
			if(jFeedbackArr.length() > 0){
				body.put("feedback", jFeedbackArr);
			}
			if(lids.size() > 0 ){
				delMap.put("feedback", lids);
			}
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}
	
	/**
	 * The array always holds exactly one element, so the length check only confirms the put
	 * succeeded.
	 */
	private static void formatFeedback(JSONObject body, FeedbackTable feedback) {
		try {
			JSONArray jFeedbackArr = new JSONArray();
			JSONObject jFeedback = new JSONObject();
			
			jFeedback.put("user_id", feedback.getUser_id());
			jFeedback.put("user_name", feedback.getUser_name());
			jFeedback.put("type", feedback.getType());
			jFeedback.put("content", feedback.getContent());
			jFeedback.put("qq", feedback.getQq());
			jFeedback.put("email", feedback.getEmail());
			jFeedback.put("phone", feedback.getPhone());
			jFeedback.put("other", feedback.getOther());
			jFeedback.put("time", feedback.getTime());
			jFeedback.put("date", feedback.getDate());
			
			jFeedbackArr.put(jFeedback);
			if(jFeedbackArr.length() > 0){
				body.put("feedback", jFeedbackArr);
			}
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}
	
	/**
	 * 拆分map_kv
	 * @param ekv
	 * @param item
	 */
	private static void putMapKv(EkvTable ekv, JSONObject item) {
		// A null map_kv, or one shorter than two characters, throws here and is only logged, so
		// the item keeps its other fields.
		try {
			String sMap = ekv.getMap_kv();
			// Drops the first and last characters, which suits the text a Map's toString produces:
			// "{a=1, b=2}" becomes "a=1, b=2", giving a:"1" and b:"2".
			sMap = sMap.substring(1, sMap.length() - 1);
			if(sMap.contains(",")){ //如果包含多个键值对
				String[] sArr = sMap.split(",");
				for(String skv : sArr){
					// Only the text between the first and second "=" becomes the value, so "k=x=y"
					// yields k:"x".
					String[] kv = skv.split("=");
					if(kv != null && kv.length > 1){
						String key = kv[0].trim();
						String value = kv[1].trim();
						// Pairs with an empty key, an empty value, or a value reading "null" in
						// any letter case are skipped.
						if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)){
							item.put(key, value);
						}
					}
				}
			}else{ //如果不包含多个键值对
				String[] kv = sMap.split("=");
				if(kv != null && kv.length > 1){
					String key = kv[0].trim();
					String value = kv[1].trim();
					if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)){
						item.put(key, value);
					}
				}
			}
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}
	
	/**
     * 清除待删除数据
     */
    public static void cleanIdsMap(){
    	// Called by delLogMap after deleting. Calling it alone drops the queued ids, so those rows
    	// remain and are read again by the next getLogData.
    	delMap = new HashMap<String,ArrayList<String>>();
    }
}
