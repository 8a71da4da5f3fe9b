/*
 * Posts a finished log string to the statistics server and reports whether it was accepted.
 */
package com.zalsalin.statistics.dao.net;

import android.content.Context;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.net.HttpClientUtility;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 上传日志
 *
 */
public class UploadDao {

	public static boolean uploadLog(final Context context,String data){
		boolean isUpSuccess = false;
		try{
			String path = "http://stats.example:8080/stats/logserver/upload.do?";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("jsonparam", data);
			String result = HttpClientUtility.getGzipResponseStr(context, path, params, "POST");
			JSONObject jResult = new JSONObject(result);
          	String respCode = jResult.optString("respCode");
          	
          	// Only response code "0000" counts as success; any other code, a non-JSON reply or any
          	// exception leaves the result false.
          	if("0000".equals(respCode)){//上传成功
          		isUpSuccess = true;
          		AppLogger.i(" --> upload success");
          	}
		}catch(Exception e){
			// getMessage can be null, so a fixed text is logged instead.
			AppLogger.e(e.getMessage()==null?"upload fail":e.getMessage());
		}
		return isUpSuccess;
	}
	
}
