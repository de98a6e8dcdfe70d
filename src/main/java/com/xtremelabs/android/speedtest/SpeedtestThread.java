/*
 * Runs one measurement on its own thread in three phases: download a fixed file, post a packaged
 * image piece 25 times, then report the results with handset and location details as a GET query.
 * Each phase writes into Speedtest.mResults and posts speedtest.mUpdateResults to that screen's
 * handler, with overall progress 0..50 for download, 50..100 for upload and 100 at the end. The
 * volatile cancel flag is polled between chunks and between uploads, and any exception jumps
 * progress to 100. run ends by resetting the results if cancelled, then clearing inuse;
 * setSpeedtest must be called before start.
 */
package com.xtremelabs.android.speedtest;

import android.content.Context;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class SpeedtestThread extends Thread {
	/**
	 * Set true by Speedtest before start and false only as the last step of run; volatile so the
	 * UI thread sees each write.
	 */
	private volatile boolean inuse = false;
	/**
	 * One-way: nothing shown clears it, so a cancelled thread stays cancelled and Speedtest builds
	 * a new thread for the next run.
	 */
	private volatile boolean cancel = false;
	private static final String DOWNLOAD_WIFI_JPG = "http://cdn.example/download_wifi.jpg";
	/**
	 * Receives the posted redraws and supplies resources and system services; it may be swapped
	 * mid-run when the activity is recreated, so later posts go to the newest instance.
	 */
	private Speedtest speedtest;

	public Speedtest getSpeedtest() {
		return speedtest;
	}

	public void setSpeedtest(Speedtest speedtest) {
		this.speedtest = speedtest;
	}

	public void run() {
		try {
			if (!cancel) {
				byte[] bytearray = new byte[32 * 2048];
				long bytesread = 0;
				long bytestotal = 0;
				long currenttime;
				long starttime = System.currentTimeMillis();
				long lastupdatetime = starttime;
				long delta = 0;
				double currentDownloadSpeed = 0;
				double maxDownloadSpeed = 0;
				int overallProgress = 0;
				URL urlServer = new URL(DOWNLOAD_WIFI_JPG);
				InputStream in = urlServer.openStream();

				BufferedInputStream bufIn = new BufferedInputStream(in, bytearray.length);
				while (true) {
					if (cancel) {
						break;
					}
					bytesread = bufIn.read(bytearray);
					if (bytesread == -1) {
						break;
					}

					bytestotal += bytesread;
					// Shared results are refreshed only when more than 100 ms have passed since
					// the last refresh or once the expected size is reached, so the UI thread is
					// not sent one post per chunk.
					currenttime = System.currentTimeMillis();

					// only get update after a certain time, and at the end
					if (currenttime - lastupdatetime > 100 || bytestotal >= Speedtest.DOWNLOAD_FILE_SIZE) {
						// Rate is cumulative bits over the time since start, in units of 2^20 bits
						// per second: 1,048,576 bytes after 2,000 ms gives 8 / 2 = 4.0.
						delta = (currenttime - starttime);

						// data size bits / time elapsed
						// shows in megabits per second
						double rate = bytestotal * 8.0 / 1024 / 1024
								/ (delta / 1000.0);

						currentDownloadSpeed = rate;
						// The peak is read back from the shared results, which reset() zeroed
						// before the run, and replaced only when exceeded. The progress line below
						// maps bytes read onto 0..50: 2,234,121 of 4,468,241 bytes gives 25.
						maxDownloadSpeed = Speedtest.mResults
								.getMaxDownloadSpeed();
						// download - hardcode 4.3MB as total size
						// download is 50% of total overall progress
						overallProgress = (int) ((bytestotal / (float) Speedtest.DOWNLOAD_FILE_SIZE) * 100 / 2);
						if (currentDownloadSpeed > maxDownloadSpeed) {
							maxDownloadSpeed = currentDownloadSpeed;
						}
						Speedtest.mResults
								.setCurrentDownloadSpeed(currentDownloadSpeed);
						Speedtest.mResults
								.setMaxDownloadSpeed(maxDownloadSpeed);
						Speedtest.mResults.setOverallProgress(overallProgress);
						speedtest.mHandler.post(speedtest.mUpdateResults);
						lastupdatetime = currenttime;
					}

				}
				bufIn.close();
			}

			// JPEG upload
			Speedtest.mResults.setOverallProgress(50);
			speedtest.mHandler.post(speedtest.mUpdateResults);

			// stores JPEG bytes
			// small piece that is posted 25 times
			if (!cancel) {
				Resources res = speedtest.getResources();
				// The raw piece is read with a single read call; total is what that call returned
				// and becomes the body length of every POST.
				InputStream in = res.openRawResource(R.raw.upimg_piece);

				byte[] bytearray = new byte[32 * 2048];
				BufferedInputStream bufIn = new BufferedInputStream(in,
						bytearray.length);
				int total = bufIn.read(bytearray);
				bufIn.close();

				int count = 0;
				int numuploads = 25;
				long delta = 0;
				double maxUploadSpeed = 0;
				double currentUploadSpeed = 0;

				long totaluploaded = 0;
				long totaldeltatime = 0;
				long start = 0;
				long stop = 0;

				int progress = 0;
				// Each pass is a fresh POST of the same bytes; cancel is checked only before a
				// pass, so a cancel waits for the current request to finish.
				for (; count < numuploads && !cancel; count++) {
					start = System.currentTimeMillis();
					URL url = new URL(
							"http://cdn.example/speedtest/upload");
					URLConnection connection = url.openConnection();
					connection.setUseCaches(false);
					HttpURLConnection httpConnection = (HttpURLConnection) connection;
					httpConnection.setRequestMethod("POST");
					httpConnection.setDoOutput(true);
					httpConnection.setDoInput(true);

					httpConnection.setRequestProperty("Content-Type",
							"image/JPEG");
					httpConnection.setRequestProperty("Content-Length", ""
							+ total);

					OutputStream output = httpConnection.getOutputStream();
					output.write(bytearray, 0, total);

					output.close();
					// the JDK sends the POST only when its response is asked for
					httpConnection.getResponseCode();

					// the first uploads are not counted in the speed
					if (count > 10) {
						// Passes 0 to 10, eleven of the 25, are skipped, so speed comes from
						// passes 11 to 24. Each pass is timed from before opening the connection
						// until the response code arrives, so request overhead is included.
						stop = System.currentTimeMillis();
						delta = stop - start;
						totaluploaded += total;
						totaldeltatime += delta;
						// Cumulative bytes over cumulative timed milliseconds, so one slow pass is
						// averaged in rather than replacing the value.
						double rate = (totaluploaded) * 8.0 / 1024 / 1024
								/ (totaldeltatime / 1000.0);

						currentUploadSpeed = rate;
						maxUploadSpeed = Speedtest.mResults
								.getMaxUploadSpeed();
						if (currentUploadSpeed > maxUploadSpeed) {
							maxUploadSpeed = currentUploadSpeed;
						}
						Speedtest.mResults
								.setCurrentUploadSpeed(currentUploadSpeed);
						Speedtest.mResults.setMaxUploadSpeed(maxUploadSpeed);
					}
					// The pass count maps onto 50..99: count 12 gives 12/25 × 50 = 24, so 74; the
					// last pass, 24, gives 98, and 100 is set after the loop.
					progress = (int) (((float) count / numuploads) * 100 / 2);
					progress = 50 + progress;
					Speedtest.mResults.setOverallProgress(progress);
					speedtest.mHandler.post(speedtest.mUpdateResults);

				}
			}
			// Set to 100 even after a cancel; checkCancel at the end zeroes it again.
			Speedtest.mResults.setOverallProgress(100);
			speedtest.mHandler.post(speedtest.mUpdateResults);

			if (!cancel) {
				// report results to the server
				String stringconnectiontype = "0";

				ConnectivityManager cm = (ConnectivityManager) speedtest.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				String stringnetworktype;
				int networktype = activeNetwork.getType();
				// TYPE_WIFI = 1;
				// TYPE_MOBILE = 0;
				if (networktype == ConnectivityManager.TYPE_WIFI) {
					stringnetworktype = "1";
				} else {
					stringnetworktype = "0";
				}

				// TelephonyManager is used here to make the report more informative, plus
				// it is used to uniquely identify the handset.
				TelephonyManager tm = (TelephonyManager) speedtest.getSystemService(Context.TELEPHONY_SERVICE);

				// device id padded to 40 characters
				String uniqueID = Speedtest.getUniqueID(tm);

				
				// connectionType conversions:
				// WIFI = -1
				// UNKNOWN = 0
				// NETWORK_TYPE_UMTS = 1;
				if (networktype == ConnectivityManager.TYPE_WIFI) {
					stringconnectiontype = "-1";
				} else {
					int type = tm.getNetworkType();
					if (type == TelephonyManager.NETWORK_TYPE_UMTS) {
						stringconnectiontype = "1";
					}
				}

				// cellid information
				CellLocation cl = tm.getCellLocation();
				// Cell id and area code are filled only for a GSM cell location; otherwise both
				// are sent as na.
				String cellid = "na";
				String lac = "na";
				if (cl instanceof GsmCellLocation) {
					GsmCellLocation gsmcl = (GsmCellLocation) cl;

					cellid = gsmcl.getCid() + "";
					lac = gsmcl.getLac() + "";
				}

				// GPS Location Information
				double altitude = 0;
				double latitude = 0;
				double longitude = 0;
				float accuracy = 0;

				LocationManager manager = (LocationManager) speedtest.getSystemService(Context.LOCATION_SERVICE);
				Location loc = null;
				Criteria criteria = new Criteria();
				// Only coarse, no-cost, enabled providers qualify, and only their last known fix
				// is used, with no new fix requested; with no provider or no fix, every location
				// field is sent as 0.
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				criteria.setCostAllowed(false);

				String provider = manager.getBestProvider(criteria, true);
				if (provider != null) {
					loc = manager.getLastKnownLocation(provider);
				}
				if (loc != null) {
					altitude = loc.getAltitude();
					latitude = loc.getLatitude();
					longitude = loc.getLongitude();

					accuracy = loc.getAccuracy();
				}

				// send information through GET query string
				StringBuffer buf = new StringBuffer();
				// Reported speeds are the last current and peak values left in the shared results;
				// both accuracy parameters carry the same accuracy value, and date is whole
				// seconds since the epoch.
				String url = "http://stats.example/speedtest12/create?";
				buf.append("downSpeed="
						+ Speedtest.mResults.getCurrentDownloadSpeed());
				buf.append("&");
				buf.append("upSpeed="
						+ Speedtest.mResults.getCurrentUploadSpeed());
				buf.append("&");
				buf.append("maxDownloadSpeed="
						+ Speedtest.mResults.getMaxDownloadSpeed());
				buf.append("&");
				buf.append("maxUploadSpeed="
						+ Speedtest.mResults.getMaxUploadSpeed());
				buf.append("&");
				buf.append("altitude=" + altitude);
				buf.append("&");
				buf.append("latitude=" + latitude);
				buf.append("&");
				buf.append("longtitude=" + longitude);
				buf.append("&");
				buf.append("horizontalAccuracy=" + accuracy);
				buf.append("&");
				buf.append("verticalAccuracy=" + accuracy);
				buf.append("&");

				buf.append("uniqueID=" + uniqueID);
				buf.append("&");
				int timestampinseconds = (int) (System.currentTimeMillis() / 1000.0);
				buf.append("date=" + timestampinseconds);
				buf.append("&");
				buf.append("isWifi=" + stringnetworktype);
				buf.append("&");
				buf.append("connectionType=" + stringconnectiontype);
				buf.append("&");
				buf.append("isPro=" + 0);
				buf.append("&");

				buf.append("appVersion=" + "1.3");
				buf.append("&");
				buf.append("systemName=" + "Android%20OS");
				buf.append("&");
				buf.append("systemVersion=" + "1.2");
				buf.append("&");
				buf.append("model=" + "G1");
				buf.append("&");
				buf.append("name=" + "G1");
				buf.append("&");
				buf.append("cellid=" + cellid);
				buf.append("&");
				buf.append("lac=" + lac);
				String query = buf.toString();

				URL reportUrl = new URL(
						url + query);
				URLConnection connection = reportUrl.openConnection();
				connection.setRequestProperty("User-agent", "speedtest");

				// Opening the input stream sends the GET; the body is closed unread.
				InputStream input = connection.getInputStream();
				input.close();
			}

		} catch (Exception e) {
			// An exception in any phase lands here: progress 100 relabels the button as start, and
			// run still falls through to checkCancel and to clearing inuse.
			Speedtest.mResults.setOverallProgress(100);
			speedtest.mHandler.post(speedtest.mUpdateResults);
		}

		// The reset happens before inuse is cleared, so a click cannot start a new run until this
		// reset is done, and the reset cannot wipe the new run's results.
		checkCancel();
		inuse = false;
	}

	private void checkCancel() {
		// A cancelled run ends back at 0% with zero speeds, which the screen shows as idle.
		if (cancel) {
			Speedtest.mResults.reset();
			speedtest.mHandler.post(speedtest.mUpdateResults);
		}
	}

	public boolean isInuse() {
		return inuse;
	}

	public void setInuse(boolean inuse) {
		this.inuse = inuse;
	}

	public void cancel() {
		this.cancel = true;
	}
}
