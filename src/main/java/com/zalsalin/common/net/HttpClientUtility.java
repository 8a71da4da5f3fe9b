/*
 * Sends GET or POST requests through a fresh AndroidHttpClient per call and hands back the body as
 * a string or stream. Each public fetch method checks the host and connectivity, then builds the
 * request with buildRequest, which first applies any carrier WAP proxy via setProxy. It runs the
 * request through getHttpResponse, accepts only status 200, and in finally aborts the request and
 * closes the client. Failures of any kind surface as an empty string or null rather than an
 * exception. getUA and getHost are helpers for assembling the parameter map and query string.
 */
package com.zalsalin.common.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.ZalsalinTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpClientUtility {
	
	/**
	 * Returns "" when the host is empty, no network is active, the response is missing or not 200,
	 * or any exception occurs; the caller cannot tell these cases apart.
	 */
	public static String getResponseStr(Context context, String host, HashMap<String, String> map, String method) throws Exception {
		if (TextUtils.isEmpty(host)) { return ""; }
		
		//判断是否有网络
		if (!isNetActive(context)) { return ""; }
        
		// Each call gets its own client, so no connection state carries between requests; the
		// finally block must close it.
		AndroidHttpClient hc = getHttpClient();
        HttpRequestBase httpRequest = null;
        try {
        	httpRequest = buildRequest(hc, context, host, map, method, false);
        	HttpResponse response = getHttpResponse(hc, httpRequest, method);
            // getHttpResponse returns null on an I/O or protocol failure, so the null check covers
            // that path too.
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	String responseStr = EntityUtils.toString(response.getEntity());
            	AppLogger.i("host result = " + responseStr);
				return responseStr;
            } else {
            	return "";
            }
        } catch(Exception e) {
        	AppLogger.e(e.getMessage());
        	return "";
        } finally {
        	// Runs on every path, including the return that carries a body; isAborted skips
        	// requests that getHttpResponse already aborted on failure.
        	if (httpRequest != null && !httpRequest.isAborted()) {
        		httpRequest.abort();
        	}
        	
        	hc.close();
        }
    }
	
	/**
	 * Same contract as getResponseStr, except that a POST form body goes through the compression
	 * step in buildRequest.
	 */
	public static String getGzipResponseStr(Context context, String host, HashMap<String, String> map, String method) throws Exception {
		if (TextUtils.isEmpty(host)) { return ""; }
		
		//判断是否有网络
		if (!isNetActive(context)) { return ""; }
        
		AndroidHttpClient hc = getHttpClient();
        HttpRequestBase httpRequest = null;
        try {
        	httpRequest = buildRequest(hc, context, host, map, method, true);
        	HttpResponse response = getHttpResponse(hc, httpRequest, method);
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	String responseStr = EntityUtils.toString(response.getEntity());
            	AppLogger.i("host result = " + responseStr);
				return responseStr;
            } else {
            	return "";
            }
        } catch(Exception e) {
        	AppLogger.e(e.getMessage());
        	return "";
        } finally {
        	if (httpRequest != null && !httpRequest.isAborted()) {
        		httpRequest.abort();
        	}
        	
        	hc.close();
        }
    }
	
	/**
	 * Returns the body only for status 200, read whole before finally closes the client, as a
	 * stream; null in every other case.
	 */
	public static InputStream getResponseStream(Context context, String host, HashMap<String, String> map, String method) throws Exception {
		if (TextUtils.isEmpty(host)) { return null; }
		
		//判断是否有网络
		if (!isNetActive(context)) { return null; }
        
		AndroidHttpClient hc = getHttpClient();
        HttpRequestBase httpRequest = null;
        try {
        	httpRequest = buildRequest(hc, context, host, map, method, false);
            HttpResponse response = getHttpResponse(hc, httpRequest, method);
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	// The body is copied into memory because the client is closed in finally before
            	// the caller reads the stream.
            	return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
            } else {
            	return null;
            }
        } catch(Exception e) {
        	AppLogger.e(e.getMessage());
        	return null;
        } finally {
        	if (httpRequest != null && !httpRequest.isAborted()) {
        		httpRequest.abort();
        	}
        	
        	hc.close();
        }
    }
	
	/**
	 * Only the active network counts; with none active, or one reported unavailable, requests are
	 * skipped.
	 */
	public static boolean isNetActive(Context context) {
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo info = cm.getActiveNetworkInfo();
    	if(info != null) {
    		return info.isAvailable();
    	}
    	return false;
    }
	
	/**
	 * Catches protocol and I/O errors, logs them, aborts the request and returns null, so callers
	 * see failure only as a null response.
	 */
	private static HttpResponse getHttpResponse(HttpClient hc, HttpRequestBase httpRequest, String method) {
        HttpResponse response = null;
        try {
			response = hc.execute(httpRequest);
		} catch(ClientProtocolException e) {
			AppLogger.e(e.getMessage());
			httpRequest.abort();
		} catch (IOException e) {
			AppLogger.e(e.getMessage());
			httpRequest.abort();
		}
		return response;
    }
	
	private static HttpRequestBase buildRequest(HttpClient hc, Context context, String host, HashMap<String, String> map, String method, boolean isGzip) throws UnsupportedEncodingException, URISyntaxException {
        
		//判断是否需要设置代理
        setProxy(context, hc);
		
        // The method comparison ignores case, and any value other than POST, null included, builds
        // a GET.
        if (HttpConst.POST.equalsIgnoreCase(method)) {
        	List<BasicNameValuePair> nameValues = new ArrayList<BasicNameValuePair>();
			// A null map still yields a POST with an empty form body.
			if (map != null) {
				Set<String> set = map.keySet();
				for (String str : set) {
					String value = map.get(str);
					// Null or empty values are sent as empty strings, so every key appears in the
					// form.
					if (TextUtils.isEmpty(value)) value = "";
					nameValues.add(new BasicNameValuePair(str, value));
				}
				AppLogger.d("post params = " + nameValues.toString());
			}
			AbstractHttpEntity entity = new UrlEncodedFormEntity(nameValues, HttpConst.CHARSET);
			
			// The form entity is read into bytes and replaced by AndroidHttpClient's compressed
			// entity; if reading throws IOException, the uncompressed form entity is kept and
			// sent.
			if (isGzip) {
				AppLogger.d("gzip start entity length = " + entity.getContentLength());
				byte[] content = null;
				try {
					content = ZalsalinTools.inputStreamTobyte(entity.getContent());
					entity = AndroidHttpClient.getCompressedEntity(content, null);
				} catch (IOException e) {
					e.printStackTrace();
				}
				AppLogger.d("gzip end entity length = " + entity.getContentLength());
			}
			
        	HttpPost httpRequest = new HttpPost();
        	// host must be a complete URI; a malformed one throws URISyntaxException, which the
        	// public callers turn into an empty result.
        	httpRequest.setURI(new URI(host));
	        httpRequest.setEntity(entity);
	        httpRequest.setHeader("Charset", HttpConst.CHARSET);

	        return httpRequest;
        } else {
        	// Keys and values go into the URL percent-encoded as UTF-8.
        	host = getHost(host, map);
        	HttpGet httpRequest = new HttpGet(host);  
	        httpRequest.setHeader("Charset", HttpConst.CHARSET);
	        
	        return httpRequest;
        }
    }
    
    /**
     * Returns a new client each time; the caller owns it and must close it, as the fetch methods
     * do in finally.
     */
    public static AndroidHttpClient getHttpClient() {
    	return AndroidHttpClient.newInstance("iSEAL");
    }
    
    /**
     * Runs before each request; Wi-Fi and other non-mobile types leave the client's default route
     * untouched.
     */
    private static void setProxy(Context context, HttpClient hc) {
    	if (!isNetActive(context)) return;
    	
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo info = cm.getActiveNetworkInfo();
    	if(info==null) { return; }
		
		int type = info.getType();
		if (type == ConnectivityManager.TYPE_MOBILE) {
			String netType = info.getExtraInfo();
			// WAP access points other than 3gwap go through the carrier's proxy; no extra info, no proxy
			if(netType == null || !netType.contains(HttpConst.WAP) || "3gwap".equals(netType)) {
				return;
			}
			
			HttpHost proxy = null;
			// An extra-info value equal to ctwap, ignoring case, selects CTWAP_PROXY; any other
			// name containing wap selects WAP_PROXY, both on PROXY_PORT.
			if (!HttpConst.CTWAP.equalsIgnoreCase(netType)) {
				proxy = new HttpHost(HttpConst.WAP_PROXY, HttpConst.PROXY_PORT);
			} else {
				proxy = new HttpHost(HttpConst.CTWAP_PROXY, HttpConst.PROXY_PORT);
			}
			
			hc.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		
		return;
    }
    
    /**
     * Builds four entries: os as "andr_" plus the release, brand, ver as the app's versionName
     * (empty if the package lookup fails), and network.
     */
    public static HashMap<String, String> getUA(Context context)
    {
    	String version = "";
    	PackageInfo pi;
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version=pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo info = cm.getActiveNetworkInfo();
    	String networkType = "";
    	// network is "wifi" for a Wi-Fi type name, otherwise the type name and extra info joined
    	// by '_'. For example, MOBILE with extra info x gives "MOBILE_x", and a null extra info
    	// appears as the text null; with no active network it stays empty.
    	if(info != null) {
    		String type = info.getTypeName();
    		if("wifi".equalsIgnoreCase(type)) {
    			networkType = "wifi";
    		} else {
    			networkType = info.getTypeName() + '_' + info.getExtraInfo();
    		}
    	}
		
		HashMap<String, String> params = new HashMap<String, String>();
    	params.put("os","andr_" + Build.VERSION.RELEASE);
    	params.put("brand",android.os.Build.BRAND);
    	params.put("ver", version);
    	params.put("network", networkType);
    	
    	return params;
    }
    
    public static String getHost(String host, HashMap<String, String> map) {
    	if (host.contains("?")) { //已经有?存在
    		if (host.endsWith("?")) { //如果"?"在host最后一位
    			return host + handlerURLParams(map);
    		} else {
    			return host + "&" + handlerURLParams(map);
    		}
    	} else {
    		return host + "?" + handlerURLParams(map);
    	}
    }
    
    /**
     * Produces key=value pairs, each side percent-encoded, joined by '&'. Order follows HashMap
     * iteration, so it is not fixed.
     */
    private static String handlerURLParams(HashMap<String, String> map) {
    	if (map == null || map.size() == 0) return "";
    	
    	StringBuilder sb = new StringBuilder();
    	Set<Map.Entry<String, String>> set = map.entrySet();
    	for (Map.Entry<String, String> entry : set) {
    		String value = entry.getValue();
    		if (TextUtils.isEmpty(value)) value = "";
	    	// Uri.encode escapes reserved characters, so a key "a b" with value "c&d" becomes
	    	// "a%20b=c%26d".
	    	sb.append(Uri.encode(entry.getKey()) + "=" + Uri.encode(value) + "&");
    	}
	    	
    	// Drops the trailing '&' left by the last pair; the map was non-empty, so sb always has
    	// content here.
    	if (sb.length() > 0) {
    		sb.deleteCharAt(sb.length()-1);
    	}		
    	
    	return sb.toString();
    }
}
