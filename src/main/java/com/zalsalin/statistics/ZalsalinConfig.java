package com.zalsalin.statistics;

/**
 * SDK-wide settings. DEBUG_MODE lets AppLogger's d and i write; ZalsalinClickAgent.setDebugMode
 * sets it.
 */
public class ZalsalinConfig {
	public static boolean DEBUG_MODE = false;
}
