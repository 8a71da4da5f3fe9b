/*
 * Loads one classpath properties resource when the class initializes and serves its app_host and
 * postfix keys; a load failure is logged as a warning.
 */
package com.zalsalin.common;

import java.io.InputStream;
import java.util.Properties;

public class PropertyUtility {
	
	private static final String FILE_NAME = "com/cmsdk_config.properties";
	private static Properties prop = null;
	
	static {
		try (InputStream in = PropertyUtility.class.getClassLoader().getResourceAsStream(FILE_NAME)) {
			// Created before load, so a failed load leaves it empty and the getters then return
			// null.
			prop = new Properties();
			prop.load(in);
		} catch(Exception e) {
			AppLogger.w(e.getMessage());
		}
	}
	
	public static String getAppHost() {
		if (prop == null) return "";
		
		return prop.getProperty("app_host");
	}
	
	public static String getPostfix() {
		if (prop == null) return ""; 
				
		return prop.getProperty("postfix");
	}
	
}
