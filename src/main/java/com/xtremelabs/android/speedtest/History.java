/*
 * Shows the server's history page for this handset in a web view. The query string carries the
 * device id, left-padded with zeros to 40 characters by Speedtest.getUniqueID, together with fixed
 * isPro and appVersion values.
 */
package com.xtremelabs.android.speedtest;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

public class History extends Activity {

	private static final String HISTORY_URL = "http://stats.example/speedtest12/history?";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		// Make WebView load the server side web app.
		WebView webView = (WebView) findViewById(R.id.WebView);
		// TelephonyManager is used to uniquely identify the handset.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Always 0 here, the same isPro value that SpeedtestThread sends with each report.
		int isPro = 0;
		// device id padded to 40 characters
		String uniqueID = Speedtest.getUniqueID(tm);

		// send information through GET query string
		String url = HISTORY_URL + "uniqueID=" + uniqueID + "&isPro=" + isPro
				+ "&appVersion=1.2";

		webView.loadUrl(url);
	}
}
