/*
 * Fetches the sending policy by posting the device header; on response code "0000" it stores the
 * raw response, parses it into PolicyBean and records when the update happened.
 */
package com.zalsalin.statistics.dao.net;

import android.content.Context;
import android.os.SystemClock;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.net.HttpClientUtility;
import com.zalsalin.statistics.dao.HeaderData;
import com.zalsalin.statistics.dao.SettingUtility;
import com.zalsalin.statistics.policy.PolicyBean;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 更新根据服务器的返参 更新数据
 *
 */
public class PolicyDao {
	
	public static void  getNetPolicy(Context context){
		try{
			String path =  "http://stats.example:8080/stats/logserver/getSendStrategy.do?";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("jsonparam", HeaderData.getInstance(context).getHeader().toString());
			String result= HttpClientUtility.getResponseStr(context, path, params, "POST");
			JSONObject jResult = new JSONObject(result);
			String respCode = jResult.optString("respCode");
			if("0000".equals(respCode)){//上传成功
				// The raw text is saved before parsing; the time stored afterwards is
				// SystemClock.elapsedRealtime, milliseconds since boot, which ignores wall-clock
				// changes but restarts from zero after a reboot.
				SettingUtility.setPolocyJson(context, result);
				//解析存入策略
				PolicyBean.jsonToBean(context, result);
				//更新配置的时间
				SettingUtility.setUpdateConfigTime(context, SystemClock.elapsedRealtime());
			}
		}catch(Exception e){
			AppLogger.e(e.getMessage());
		}
	}

}
