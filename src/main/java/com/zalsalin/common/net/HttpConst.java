/*
 * Holds the method names, charset, and carrier proxy hosts and port that HttpClientUtility matches
 * against and builds requests with.
 */
package com.zalsalin.common.net;

public class HttpConst {
	public final static String POST = "POST";
	public final static String GET = "GET";
	public final static String CHARSET = "UTF-8";
	
	public final static String WAP = "wap";
	public final static String CTWAP = "ctwap";
	public final static String WAP_PROXY = "10.0.0.172";
	public final static String CTWAP_PROXY = "10.0.0.200";
	public final static int PROXY_PORT = 80;
}
