/*
 * Robolectric tests that run the Speedtest activity against a local StandInServer, which the app
 * reaches through the JVM's HTTP proxy properties. Before each test, setUp sets the device id and
 * starts a fresh server; tearDown stops it. Each test builds the activity, taps the start button,
 * then calls finish() so the speed test thread's work and its posted UI updates are done before
 * any TextView is read. The static helpers are shared with Start, which runs the same flow without
 * assertions.
 */
package com.xtremelabs.android.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import example.StandInServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SpeedtestTest {

	static final String DEVICE_ID = "358240051111110";
	/**
	 * 25 zeros plus the 15-digit DEVICE_ID make 40 characters, the same length the history test
	 * expects when there is no device id at all.
	 */
	static final String UNIQUE_ID = "0000000000000000000000000" + DEVICE_ID;

	private StandInServer server;

	static TelephonyManager telephony() {
		return (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** the device's part: a device id, and the proxy settings pointing at the stand-in server */
	static StandInServer hostDevice() throws IOException {
		// This runs before any activity is built, so the uniqueID the app derives from it matches
		// UNIQUE_ID.
		shadowOf(telephony()).setDeviceId(DEVICE_ID);
		StandInServer server = new StandInServer();
		proxy(server.getPort());
		return server;
	}

	static void proxy(int port) {
		// HttpURLConnection reads these system properties, so requests to the app's fixed hosts go
		// to this local port. They are JVM-wide and stay set between tests, so each setUp
		// overwrites them with the new server's port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	/** waits for the speed test to end and shows what it posted */
	static void finish() throws InterruptedException {
		// getAllStackTraces lists the threads alive at this moment. Only SpeedtestThread instances
		// already running are joined, which is why this is called after the tap that starts one.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof SpeedtestThread) {
				thread.join();
			}
		}
		// Runs what the speed test thread posted to the main looper, so the labels hold their
		// final text.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Speedtest activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Before
	public void setUp() throws IOException {
		server = hostDevice();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void assertOpens(int orientation) {
		Speedtest activity = Robolectric.buildActivity(Speedtest.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Child 0 of the content frame is the inflated layout root, whose orientation comes from
		// the portrait or "land" resources.
		assertEquals(orientation, ((LinearLayout) content.getChildAt(0)).getOrientation());
		assertEquals("Start Speedtest", text(activity, R.id.StartSpeedtestButton));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.LatencyDownloadProgressSmall).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.LatencyUploadProgressSmall).getVisibility());
	}

	@Test
	public void mainScreenOpensInPortrait() {
		assertOpens(LinearLayout.VERTICAL);
	}

	@Test
	@Config(qualifiers = "land")
	public void mainScreenOpensInLandscape() {
		assertOpens(LinearLayout.HORIZONTAL);
	}

	@Test
	public void speedTestShowsAndReportsItsResults() throws Exception {
		// a phone on a CDMA network
		shadowOf(telephony()).setCellLocation(new CdmaCellLocation());
		Speedtest activity = Robolectric.buildActivity(Speedtest.class).setup().get();
		activity.findViewById(R.id.StartSpeedtestButton).performClick();
		finish();

		assertEquals("100% complete", text(activity, R.id.OverallProgressBarLabelTop));
		assertEquals("Start Speedtest", text(activity, R.id.StartSpeedtestButton));
		// Each upload POST increments this counter on the server, and one full run is expected to
		// make 25 of them.
		assertEquals(25, server.uploads.get());
		// Reports are keyed by the uniqueID query field, and one run sends exactly one create
		// request.
		List<Map<String, String>> reports = server.results.get(UNIQUE_ID);
		assertEquals(1, reports.size());
		// With an empty CdmaCellLocation, the reported cellid is expected to be "na".
		assertEquals("na", reports.get(0).get("cellid"));
		DecimalFormat kbits = new DecimalFormat("0.0");
		// The reported value times 1024 is what the screen shows, to one decimal; e.g. 2.5 becomes
		// "2560.0 Kbit/s".
		String down = kbits.format(Double.parseDouble(reports.get(0).get("downSpeed")) * 1024) + " Kbit/s";
		String up = kbits.format(Double.parseDouble(reports.get(0).get("upSpeed")) * 1024) + " Kbit/s";
		assertEquals(down, text(activity, R.id.DownloadSpeed));
		assertEquals(up, text(activity, R.id.UploadSpeed));
		// mResults is static, so it still holds this run's speeds after the thread ends.
		assertTrue(down, Speedtest.mResults.getCurrentDownloadSpeed() > 0);
		assertTrue(up, Speedtest.mResults.getCurrentUploadSpeed() > 0);
	}

	@Test
	public void secondTapCancelsTheSpeedTest() throws Exception {
		// A bare socket acts as the proxy here. The app's download connection is accepted, sent
		// only headers announcing a full-size body, and then left stalled, so the speed test is
		// still mid-download when the second tap comes.
		try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			proxy(held.getLocalPort());
			Speedtest activity = Robolectric.buildActivity(Speedtest.class).setup().get();
			View button = activity.findViewById(R.id.StartSpeedtestButton);
			button.performClick();
			try (Socket download = held.accept()) {
				download.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + Speedtest.DOWNLOAD_FILE_SIZE + "\r\n\r\n").getBytes());
				// The second tap cancels while the socket is open. Closing it after the tap ends
				// the stalled read.
				button.performClick();
			}
			finish();
			assertEquals("0% complete", text(activity, R.id.OverallProgressBarLabelTop));
			assertEquals("0.0 Kbit/s", text(activity, R.id.DownloadSpeed));
			assertEquals("Start Speedtest", text(activity, R.id.StartSpeedtestButton));
		}
	}

	@Test
	public void unreachableServerEndsTheSpeedTest() throws Exception {
		// With the server stopped, every request fails. The run is still expected to reach 100%
		// with zero speeds and a reset button.
		server.stop();
		Speedtest activity = Robolectric.buildActivity(Speedtest.class).setup().get();
		activity.findViewById(R.id.StartSpeedtestButton).performClick();
		finish();
		assertEquals("100% complete", text(activity, R.id.OverallProgressBarLabelTop));
		assertEquals("0.0 Kbit/s", text(activity, R.id.DownloadSpeed));
		assertEquals("0.0 Kbit/s", text(activity, R.id.UploadSpeed));
		assertEquals("Start Speedtest", text(activity, R.id.StartSpeedtestButton));
	}

	private WebView openFromMenu(int item, Class<? extends android.app.Activity> screen) {
		Speedtest activity = Robolectric.buildActivity(Speedtest.class).setup().get();
		shadowOf(activity).clickMenuItem(item);
		// The started intent is passed on to the new screen, so whatever it carries reaches that
		// activity.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get().findViewById(R.id.WebView);
	}

	@Test
	public void historyLoadsThisHandsetsResults() {
		WebView webView = openFromMenu(Menu.FIRST, History.class);
		assertEquals("http://stats.example/speedtest12/history?uniqueID=" + UNIQUE_ID + "&isPro=0&appVersion=1.2",
				shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void historyPadsOnlyShortDeviceIds() throws InterruptedException {
		TelephonyManager tm = telephony();
		// no telephony: no device id
		shadowOf(tm).setDeviceId(null);
		WebView webView = openFromMenu(Menu.FIRST, History.class);
		assertEquals("http://stats.example/speedtest12/history?uniqueID=" + "0".repeat(40) + "&isPro=0&appVersion=1.2",
				shadowOf(webView).getLastLoadedUrl());
		// a device id longer than 40 characters is kept as it is, within a time limit
		String longId = "1".repeat(41);
		shadowOf(tm).setDeviceId(longId);
		String[] uniqueID = new String[1];
		// The call runs on a daemon thread with a 5-second join. A call that never returns leaves
		// uniqueID[0] null, which fails the assertion instead of hanging the test, and the thread
		// does not keep the JVM alive.
		Thread padding = new Thread(() -> uniqueID[0] = Speedtest.getUniqueID(tm));
		padding.setDaemon(true);
		padding.start();
		padding.join(5000);
		assertEquals(longId, uniqueID[0]);
	}

	@Test
	public void aboutLoadsTheAboutPage() {
		WebView webView = openFromMenu(Menu.FIRST + 1, About.class);
		assertEquals("http://stats.example/speedtest/about", shadowOf(webView).getLastLoadedUrl());
	}
}
