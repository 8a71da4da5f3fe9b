/*
 * Attaches a ZalsalinAgentJsInterface to the WebView before loading the bundled page, so whatever
 * the interface sets up on the view is in place before the page starts loading. The lifecycle
 * overrides match AActivity's, and this screen has no buttons.
 */
package com.zalsalin.statistics.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalsalin.statistics.ZalsalinAgentJsInterface;
import com.zalsalin.statistics.ZalsalinClickAgent;

/**
 * Shows the asset page demo.html and forwards pause, resume and stop to ZalsalinClickAgent.
 */
public class WebviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		WebView webview = findViewById(R.id.webview);
		
		// No reference is kept; the object receives this activity, the WebView and a fresh
		// WebChromeClient, and nothing else here uses it.
		new ZalsalinAgentJsInterface(this, webview, new WebChromeClient());
		
		webview.loadUrl("file:///android_asset/demo.html");
	}

	@Override
	protected void onPause() {
		super.onPause();
		ZalsalinClickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZalsalinClickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ZalsalinClickAgent.onStop(this);
	}

}
