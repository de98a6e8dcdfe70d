/*
 * Shows a screen whose only content is a web view loading a fixed about page from the server,
 * using the shared web view layout.
 */
package com.xtremelabs.android.speedtest;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class About extends Activity {

	private static final String ABOUT_URL = "http://stats.example/speedtest/about";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		// Make WebView load the server side web app.
		WebView webView = (WebView) findViewById(R.id.WebView);
		webView.loadUrl(ABOUT_URL);
	}
}
