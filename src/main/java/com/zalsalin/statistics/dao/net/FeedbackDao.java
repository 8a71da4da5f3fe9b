/*
 * Sends one feedback entry to the statistics server on a new background thread and, if the send
 * fails in any way, hands the entry to a RecordLogThread so it is kept locally. uploadFeedback
 * returns at once and gives the caller no result.
 */
package com.zalsalin.statistics.dao.net;

import android.content.Context;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.net.HttpClientUtility;
import com.zalsalin.statistics.dao.GenerLogJson;
import com.zalsalin.statistics.dao.RecordLogThread;
import com.zalsalin.statistics.database.table.FeedbackTable;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedbackDao{
	
	//上传反馈
	public static void uploadFeedback(Context context,FeedbackTable feedback ){
		new Thread() {
    	       @Override
    	       public void run() {
    	           try{
        		    	// The payload is built inside the thread, so serialization also stays off
        		    	// the caller's thread.
        		    	String data = GenerLogJson.getFeedbackData(context, feedback);
        		    	String path = "http://stats.example:8080/stats/logserver/unloadFeedbackLog.do?";
        		    	
        		    	HashMap<String, String> params = new HashMap<String, String>();
        		    	params.put("jsonparam", data);
        		    	String result = HttpClientUtility.getGzipResponseStr(context, path, params, "POST");
        		    	JSONObject jResult = new JSONObject(result);
        		    	String respCode = jResult.optString("respCode");
        		    	if("0000".equals(respCode)){
        		    		AppLogger.i(" --> upload feedback success");
        		    	}else{
        		    		// Any code other than "0000" is thrown so it takes the same local-save
        		    		// path in the catch as network or parse errors.
        		    		throw new RuntimeException("upload feedback fail");
        		    	}
    	           }catch(Exception e){
    	        	   AppLogger.e(e.getMessage());
    	        	   // 上传失败时保存到本地
    	        	   new RecordLogThread(context, feedback, RecordLogThread.FLAG_RECORD_FEEDBACK).start();
    	           }	           
    	       }
    	   }.start();
	}

}
