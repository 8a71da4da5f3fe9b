package com.zalsalin.statistics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The agent's JavaScript bridge. The caller keeps no reference, so the constructor attaches it to
 * the view: the page calls it as window.ZalsalinAgent.
 */
public class ZalsalinAgentJsInterface {

	private Activity activity;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public ZalsalinAgentJsInterface(Activity activity, WebView webview, WebChromeClient client) {
		this.activity = activity;
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(this, "ZalsalinAgent");
		webview.setWebChromeClient(client);
	}

	@JavascriptInterface
	public void onEvent(String tag) {
		ZalsalinClickAgent.onEvent(activity, tag);
	}

	@JavascriptInterface
	public void onEvent(String tag, String label) {
		ZalsalinClickAgent.onEvent(activity, tag, label);
	}
}
