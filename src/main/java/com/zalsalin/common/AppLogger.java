/*
 * Every logging call funnels its text through buildMessage before reaching android.util.Log under
 * the single TAG. Separately, getThrowableStr turns an exception into plain text for callers that
 * want a string instead of passing the throwable to Log.
 */
package com.zalsalin.common;

import android.text.TextUtils;
import android.util.Log;

import com.zalsalin.statistics.ZalsalinConfig;

/**
 * Thin wrapper over android.util.Log with one fixed tag. d and i write only when
 * ZalsalinConfig.DEBUG_MODE is set; v, w and e always write.
 */
public class AppLogger {
    protected static final String TAG = "zalsalin";

    public static void v(String message) {
        Log.v(TAG, buildMessage(message));
    }

    public static void v(String message, Throwable throwable) {
        Log.v(TAG, buildMessage(message), throwable);
    }

    public static void d(String message) {
    	if (ZalsalinConfig.DEBUG_MODE) {
    		Log.d(TAG, buildMessage(message));
    	}	
    }

    public static void d(String message, Throwable throwable) {
    	if (ZalsalinConfig.DEBUG_MODE) {
    		Log.d(TAG, buildMessage(message), throwable);
    	}	
    }

    public static void i(String message) {
    	if (ZalsalinConfig.DEBUG_MODE) {
    		Log.i(TAG, buildMessage(message));
    	}	
    }

    public static void i(String message, Throwable throwable) {
    	if (ZalsalinConfig.DEBUG_MODE) {
    		Log.i(TAG, buildMessage(message), throwable);
    	}	
    }

    public static void e(String message) {
    	Log.e(TAG, buildMessage(message));
    }

    public static void w(String message) {
    	Log.w(TAG, buildMessage(message));
    }

    public static void w(String message, Throwable throwable) {
    	Log.w(TAG, buildMessage(message), throwable);
    }

    /**
     * Logs only the throwable, with an empty message in place of text.
     */
    public static void w(Throwable throwable) {
    	Log.w(TAG, buildMessage(""), throwable);
    }

    public static void e(String message, Throwable throwable) {
    	Log.e(TAG, buildMessage(message), throwable);
    }
    
	/**
	 * TextUtils.isEmpty is true for both null and "", so a null message reaches Log as an empty
	 * string; any other text passes through unchanged.
	 */
	protected static String buildMessage(String str) {
		if (TextUtils.isEmpty(str)) str = "";
		
		return str;
	}
	
	/**
	 * Builds throwable.toString() followed by one "\n\tat frame" line per stack element, so an
	 * exception with two frames yields three lines. Causes are not appended, and a null throwable
	 * fails at getStackTrace.
	 */
	public static String getThrowableStr(Throwable throwable) {
        StackTraceElement[] elements = throwable.getStackTrace();
        StringBuilder sb = new StringBuilder();

        sb.append(throwable.toString());
        for (StackTraceElement stackTraceElement : elements) {
            sb.append("\n\tat " + stackTraceElement.toString());
        }

        return sb.toString();
    }
}
