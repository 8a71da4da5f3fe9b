/*
 * Asks the statistics server for the current time for a given time-zone ID and keeps the response
 * code and the returned time for the caller to read afterwards.
 */
package com.zalsalin.statistics.dao.net;

import android.content.Context;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.net.HttpClientUtility;

import java.util.HashMap;

import org.json.JSONObject;

public class UtcTimeBean {
	private String zone_id;
	private String respCode;
	private long curTime;
	
	private Context context;
	
	public UtcTimeBean(Context context, String zone_id){
		this.context = context;
		this.zone_id = zone_id;
	}
	
	/**
	 * 从服务器获取当前UTC时间
	 * 
	 * @return 成功返回true
	 */
	public boolean getNetUtcTime(){
	    	String path = "http://stats.example:8080/stats/logserver/getUtcTime.do?";
	    	HashMap<String, String> params = new HashMap<String, String>();
	    	try{
	    		JSONObject jParam = new JSONObject();
	    		jParam.put("zone_id", zone_id);
	    		params.put("jsonparam", jParam.toString());
	    		String result = HttpClientUtility.getResponseStr(context, path, params, "POST");
	    		JSONObject jResult = new JSONObject(result);
	    		String respCode = jResult.optString("respCode");
	    		// The code is stored whenever the reply parses, so getRespCode shows why a false
	    		// result came back; the local respCode shadows the field.
	    		setRespCode(respCode);
	    		if("0000".equals(respCode)){
	    			// Set only on success; optLong yields 0 when curTime is absent, and otherwise
	    			// the field keeps its previous value, 0 for a new bean.
	    			setCurTime(jResult.optLong("curTime"));
	    			return true;
	    		}else{
	    			return false;
	    		}
	    	}catch(Exception e){
	    		AppLogger.e(e.getMessage());
	    	}
	    	
	    	return false;

	}
    
	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public long getCurTime() {
		return curTime;
	}

	public void setCurTime(long curTime) {
		this.curTime = curTime;
	}

}
