package com.zalsalin.common;

import java.util.Properties;

public class PropertyUtility {
	
	private static final String FILE_NAME = "com/cmsdk_config.properties";
	private static Properties prop = null;
	
	static {
		// prop is assigned before load, so a failed load leaves it empty rather than null, and the
		// getters then return null, not "".
		try {
			prop = new Properties();
			prop.load(PropertyUtility.class.getClassLoader().getResourceAsStream(FILE_NAME));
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
