/*
 * Buffers statistics records in shared preferences, one key per record kind, each value a JSON
 * object wrapping a single array, and assembles them into one upload payload. A StatisSpDao is a
 * one-shot thread built with a record and a flag; run takes the class monitor and appends the
 * record to the matching array by reading the stored string, parsing it, putting the record in and
 * writing it back. Activity records wait under their own key until a terminate record arrives and
 * absorbs them. The terminate path then builds a header-plus-body log, uploads it and, only on
 * success, resets every uploaded key to its empty template.
 */
package com.zalsalin.statistics.dao;

import android.content.Context;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.SpHelper;
import com.zalsalin.statistics.dao.net.UploadDao;
import com.zalsalin.statistics.session.SessionManage;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisSpDao extends Thread{

	private Context context;
	private JSONObject jsonObj;
	/**
	 * Selects the branch taken in run; a value with no case there leaves storage untouched.
	 */
	private int flag = 0;
	
	public static final int FLAG_RECORD_LAUNCH = 1;
	public static final int FLAG_RECORD_ACTIVITIES = 2;
	public static final int FLAG_RECORD_TERMINATE = 3;
	public static final int FLAG_RECORD_LOACTION = 4;
	public static final int FLAG_RECORD_ERROR = 5;
	public static final int FLAG_RECORD_EVENT = 6;
	public static final int FLAG_RECORD_EKV = 7;
	public static final String SP_HEADER = "header";//头
	public static final String SP_BODY = "body";//体
	public static final String SP_JSON_BODY = "{\""+SP_BODY+"\":{}}";
	
	public static final String SP_LAUNCH = "launch";
	/**
	 * Each SP_JSON_* template is both the default returned when its key is unset and the value
	 * cleanAll writes back; getBody compares stored strings against it to decide whether a kind
	 * holds any records.
	 */
	private static final String SP_JSON_LAUNCH = "{\""+SP_LAUNCH+"\":[]}";
	
	public static final String SP_TERMINATE = "terminate";
	private static final String SP_JSON_TERMINATE = "{\""+SP_TERMINATE+"\":[]}";
	
	public static final String SP_ACTIVITIES = "activities";
	public static final String SP_JSON_ACTIVITIES = "{\""+SP_ACTIVITIES+"\":[]}";
	
	private static final String SP_LOACTION = "loaction";
	private static final String SP_JSON_LOACTION = "{\""+SP_LOACTION+"\":[]}";
	
	private static final String SP_EKV = "ekv";
	private static final String SP_JSON_EKV = "{\""+SP_EKV+"\":[]}";
	
	private static final String SP_EVENT = "event";
	private static final String SP_JSON_EVENT = "{\""+SP_EVENT+"\":[]}";
	
	private static final String SP_ERROR = "error";
	private static final String SP_JSON_ERROR = "{\""+SP_ERROR+"\":[]}";
	
	
	public StatisSpDao(Context context, JSONObject jsonObj, int flag) {
		this.context = context;
		this.jsonObj = jsonObj;
		this.flag = flag;
	}
	
	@Override
	public void run(){
		// This is the same monitor each get/set accessor takes, so the re-entrant accessors add no
		// blocking here, while this outer lock makes a record's whole read-append-write one step
		// relative to other StatisSpDao threads.
		synchronized (StatisSpDao.class) {
			switch(flag){
			case FLAG_RECORD_LAUNCH:  recordLaunch(context, jsonObj); break;
			case FLAG_RECORD_ACTIVITIES: 
			{
				long start = System.currentTimeMillis();
				recordActivities(context, jsonObj);
				// Math.abs keeps the logged duration non-negative if the wall clock is moved back
				// during the call.
				long time = Math.abs(System.currentTimeMillis() - start) ;
				AppLogger.e("recordActivities time = "+time);
				break;
			}
			case FLAG_RECORD_TERMINATE: {
				// Recording comes first so the new terminate record, with the pending activities
				// folded in, is part of the payload built on the next line.
				recordTerminate(context, jsonObj); 
				if (UploadDao.uploadLog(context, getLogData(context))) {
					// Reached only when uploadLog reports success; on failure every buffered
					// record stays stored and is included again in the next terminate upload.
					cleanAll(context);
				}
				break;
			}
			case FLAG_RECORD_EVENT: {
				long start = System.currentTimeMillis();
				recordEvent(context, jsonObj);
				long time = Math.abs(System.currentTimeMillis() - start) ;
				AppLogger.e("recordEvent time = "+time);
				break;
			}
		
			case FLAG_RECORD_EKV: {
				recordEkv(context, jsonObj);
				break;
			}
				
			}
		}
	}
	
	/**
	 * 生成日志
	 * @param context
	 * @return
	 */
	public static String getLogData( Context context){
		// Returns the JSON text with "header" and "body" entries, or an empty string if building
		// either part throws.
		try{
			JSONObject json = new JSONObject();
			json.put("header", HeaderData.getInstance(context).getHeader());
			json.put("body", getBody(context));
			AppLogger.e(json.toString());
			return json.toString();
		}catch(Exception e){
			AppLogger.e(e.getMessage());
		}
		return "";
	}
	
	//=======================生成日志
	
	private static JSONObject getBody(Context context){
		// A kind is added only when its stored string differs from its empty template; for
		// example, right after cleanAll the launch key holds exactly {"launch":[]}, so the body
		// has no launch entry. Activities are not read here; they reach the log inside terminate
		// records. Any parse failure abandons the whole body and yields null.
		try{
			JSONObject body = new JSONObject();			
			
			//launch
			String sLaunch = getLaunch(context);
			if(!SP_JSON_LAUNCH.equals(sLaunch)){
				JSONObject launchJson = new JSONObject(sLaunch);
    			JSONArray jLaunch = launchJson.optJSONArray(SP_LAUNCH); //拷贝内容
    			body.put("launch", jLaunch);
			}
			
			//error
			String sError = getError(context);
			if(!SP_JSON_ERROR.equals(sError)){
				JSONObject errJson = new JSONObject(sError);
				JSONArray jErr = errJson.optJSONArray(SP_ERROR); //拷贝内容
				body.put("error", jErr);
			}
			
			//Loaction
			String sLoaction = getLoaction(context);
			if(!SP_JSON_LOACTION.equals(sLoaction)){
				JSONObject loactionJson = new JSONObject(sLoaction);
				JSONArray jLoaction = loactionJson.optJSONArray(SP_LOACTION); //拷贝内容
				body.put("loaction", jLoaction);
			}
			
			//ekv
			String sEkv = getEkv(context);
			if(!SP_JSON_EKV.equals(sEkv)){
				JSONObject ekvJson = new JSONObject(sEkv);
				JSONArray jEkv = ekvJson.optJSONArray(SP_EKV); //拷贝内容
				body.put("ekv", jEkv);
			}
			
			//event
			String sEvent = getEvent(context);
			if(!SP_JSON_EVENT.equals(sEvent)){
				JSONObject eventJson = new JSONObject(sEvent);
				JSONArray jEvent = eventJson.optJSONArray(SP_EVENT); //拷贝内容
				body.put("event", jEvent);
			}
			
			//terminate
			String sTerminate = getTerminate(context);
			if(!SP_JSON_TERMINATE.equals(sTerminate)){
				JSONObject terminateJson = new JSONObject(sTerminate);
				JSONArray jTerminate = terminateJson.optJSONArray(SP_TERMINATE); //拷贝内容
				body.put("terminate", jTerminate);
			}
			
			return body;
		}catch(Exception e){
			AppLogger.e(e.getMessage());
		}
		
		return null;
	}

	/**
	 * Resets the six kinds that getBody uploads; activities are left alone because recordTerminate
	 * already empties them.
	 */
	public static void cleanAll(Context context){
			SpHelper.setEditor(context, SP_ERROR, SP_JSON_ERROR);
			SpHelper.setEditor(context, SP_LAUNCH, SP_JSON_LAUNCH);
			SpHelper.setEditor(context, SP_LOACTION, SP_JSON_LOACTION);
			SpHelper.setEditor(context, SP_EKV, SP_JSON_EKV);
			SpHelper.setEditor(context, SP_EVENT, SP_JSON_EVENT);
			SpHelper.setEditor(context, SP_TERMINATE, SP_JSON_TERMINATE);
	}
	
	//========================apply启动次数
	private static String getLaunch(Context context){
		// Every accessor locks StatisSpDao.class, so a single read or write never overlaps another
		// accessor or a running StatisSpDao thread.
		synchronized (StatisSpDao.class) {
			return SpHelper.getSharedPreferences(context, SP_LAUNCH, SP_JSON_LAUNCH);
		}
	}
	
	private static void setLaunch(Context context,String launch){
		synchronized (StatisSpDao.class) {
			SpHelper.setEditor(context, SP_LAUNCH, launch);
		}
	}
	
    /**
     * Appends one launch record to the stored launch array; any exception is logged and the record
     * is not stored.
     */
    public static void recordLaunch(Context context,JSONObject launchJsonObj){
    	try {
    		JSONObject json = new JSONObject(getLaunch(context));
    		JSONArray array = json.getJSONArray(SP_LAUNCH);
    		array.put(launchJsonObj);
    		setLaunch(context, json.toString());
    		AppLogger.i("launchs =="+json.toString());
		} catch (Exception e) {
			AppLogger.e("record Launch fail :",e);
		}
    }

    //========================结束次数
	private static String getTerminate(Context context){
		synchronized (StatisSpDao.class) {
			return SpHelper.getSharedPreferences(context, SP_TERMINATE, SP_JSON_TERMINATE);
		}
	}
	
	private static void setTerminate(Context context,String terminate){
		synchronized (StatisSpDao.class) {
			SpHelper.setEditor(context, SP_TERMINATE, terminate);
		}
	}
	
    /**
     * Moves the buffered activities into the given terminate record under "activities", then
     * appends that record to the terminate array; the passed object is modified in place.
     */
    public static void recordTerminate(Context context,JSONObject terminateJsonObj){
    	try {
    		String activities = getActivities(context); 
    		JSONObject actvjson = new JSONObject(activities);
    		JSONArray actvArray = actvjson.getJSONArray(SP_ACTIVITIES);
    		terminateJsonObj.put(SP_ACTIVITIES, actvArray);
    		// Clearing comes only after the array has been attached to the terminate record; done
    		// earlier, the pending activities would be lost.
    		setActivities(context, SP_JSON_ACTIVITIES);//导入终端后清空activities
    		
    		String terminate = getTerminate(context);   
    		JSONObject json = new JSONObject(terminate);
    		JSONArray array = json.getJSONArray(SP_TERMINATE);
    		array.put(terminateJsonObj);
    		setTerminate(context, json.toString());
    		AppLogger.i("terminate =="+json.toString());
		} catch (Exception e) {
			AppLogger.e("record Terminates fail :",e);
		}
    }
    
	private static String getActivities(Context context){
		synchronized (StatisSpDao.class) {
			return SpHelper.getSharedPreferences(context, SP_ACTIVITIES, SP_JSON_ACTIVITIES);
		}
	}
	
	private static void setActivities(Context context,String activities){
		synchronized (StatisSpDao.class) {
			SpHelper.setEditor(context, SP_ACTIVITIES, activities);
		}
	}
    /**
     * Appends one activity record; these stay buffered until recordTerminate moves them into a
     * terminate record.
     */
    public static void recordActivities(Context context,JSONObject actvJsonObj){
    	try {
    		String activities = getActivities(context);      		
    		JSONObject json = new JSONObject(activities);
    		JSONArray array = json.getJSONArray(SP_ACTIVITIES);
    		array.put(actvJsonObj);
    		setActivities(context, json.toString());
    		AppLogger.i("activities =="+json.toString());
		} catch (Exception e) {
			AppLogger.e("record activities fail :",e);
		}
    }

	/**
	 * Location and error strings are read and written whole through these public accessors; run
	 * has no case that appends to them.
	 */
	public static String getLoaction(Context context){
		synchronized (StatisSpDao.class) {
			return SpHelper.getSharedPreferences(context, SP_LOACTION, SP_JSON_LOACTION);
		}
	}
	
	public static void setLoaction(Context context,String loaction){
		synchronized (StatisSpDao.class) {
			SpHelper.setEditor(context, SP_LOACTION, loaction);
		}
	}
	
	public static String getEkv(Context context){	
		synchronized (StatisSpDao.class) {
			return SpHelper.getSharedPreferences(context, SP_EKV, SP_JSON_EKV);
		}	
	}
	
	public static void setEkv(Context context,String ekv){
		synchronized (StatisSpDao.class) {
			SpHelper.setEditor(context, SP_EKV, ekv);
		}
	}
	
	private static String getEvent(Context context){	
		synchronized (StatisSpDao.class) {
			return SpHelper.getSharedPreferences(context, SP_EVENT, SP_JSON_EVENT);
		}	
	}
	
	private static void setEvent(Context context,String event){
		synchronized (StatisSpDao.class) {
			SpHelper.setEditor(context, SP_EVENT, event);
		}
	}
	
	/**
	 * Same read, append and write cycle as recordLaunch, on the event key.
	 */
	public static void recordEvent(Context context,JSONObject jEvent){
		try {
			JSONObject json = new JSONObject(getEvent(context));
			JSONArray array = json.getJSONArray(SP_EVENT);
			array.put(jEvent);
			setEvent(context, json.toString());
			AppLogger.i("events =="+json.toString());
		} catch (Exception e) {
			AppLogger.e("record events fail :",e);
		}
	}
	
	/**
	 * Stores events grouped by session: the ekv array holds objects that each map a session value
	 * to an array of events.
	 */
	public static void recordEkv(Context context,JSONObject jEvent){
		try {
			// The current session value from SessionManage is the grouping key for this event.
			String sessionValue = SessionManage.getInstance().onEventGetSessionValue(context);
			
			JSONObject json = new JSONObject(getEkv(context));
			JSONArray arrEkv = json.getJSONArray(SP_EKV);
			JSONArray sessionValueArr = null;
			if(0!=arrEkv.length()){
				for(int i=0; i<arrEkv.length(); i++) {
		    		 JSONObject sessionJson =(JSONObject) arrEkv.get(i);
		    		 sessionValueArr = sessionJson.optJSONArray(sessionValue);
		    	}
				// No group array was found for this session, so a new single-event group object is
				// appended.
				if(null==sessionValueArr){
					// 按会话分组存放事件
					JSONObject sessionJson = new JSONObject();
					sessionValueArr = new JSONArray();
					sessionValueArr.put(jEvent);
					sessionJson.put(sessionValue, sessionValueArr);
					arrEkv.put(sessionJson); 
				}else{
					sessionValueArr.put(jEvent);//数组添加新项目
				}	
			}else{//第一条记录
				// For an empty array the first group is created; session value s1 and event e1
				// give {"ekv":[{"s1":[e1]}]}.
				JSONObject sessionJson = new JSONObject();
				sessionValueArr = new JSONArray();
				sessionValueArr.put(jEvent);
				sessionJson.put(sessionValue, sessionValueArr);
				arrEkv.put(sessionJson);
			}
			// The whole array, groups included, is rewritten as one string.
			setEkv(context, json.toString());
			AppLogger.i("ekvs =="+json.toString());
		} catch (Exception e) {
			AppLogger.e("record ekv fail :",e);
		}
	}
	
	public static String getError(Context context){
		synchronized (StatisSpDao.class) {
			return SpHelper.getSharedPreferences(context, SP_ERROR, SP_JSON_ERROR);
		}
	}
	
	public static void setError(Context context,String error){
		synchronized (StatisSpDao.class) {
			SpHelper.setEditor(context, SP_ERROR, error);
		}
	}
	
	
}
