/*
 * Main screen of a network speed meter. Its button starts or cancels one run of the shared
 * SpeedtestThread. That thread writes progress and speeds into the static mResults and posts
 * mUpdateResults to mHandler, so updateResultsInUi redraws on the UI thread from the shared state.
 * The thread and the results are both static, so they outlive an activity recreated on rotation;
 * onCreate re-attaches the thread to the new instance and redraws at once. The options menu opens
 * the History and About screens.
 */
package com.xtremelabs.android.speedtest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import java.text.DecimalFormat;

public class Speedtest extends Activity implements View.OnClickListener {

	/**
	 * Expected download size in bytes; SpeedtestThread divides bytes read by it for the 0..50
	 * progress, and reaching it forces a final refresh.
	 */
	static final int DOWNLOAD_FILE_SIZE = 4468241; // 4.3MiB

	// used to show download and upload speed when it occurs
	final Handler mHandler = new Handler();

	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};

	// shared results, updated by the speedtest thread
	static CurrentSpeed mResults = new CurrentSpeed();

	/**
	 * Static so a recreated activity still sees a run in progress; a Thread can be started only
	 * once, so doSpeedtest swaps in a new instance once this one has left the NEW state.
	 */
	private static SpeedtestThread speedtestThread = new SpeedtestThread();

	// Menu
	private static final int HISTORY_ID = Menu.FIRST;
	private static final int ABOUT_ID = Menu.FIRST + 1;

	private AdView mAd;

	public static void debug(String string) {
	}

	/**
	 * Never returns null: a missing id yields 40 zeros, a 15-digit id gets 25 zeros in front, and
	 * ids of 40 or more characters come back unchanged.
	 */
	public static String getUniqueID(TelephonyManager tm) {
		String uniqueID = tm.getDeviceId();
		if (uniqueID == null) {
			// no telephony: no device id
			uniqueID = "";
		}

		// left-pad the device id with 0s to 40 characters
		while (uniqueID.length() < 40) {
			uniqueID = "0" + uniqueID;
		}

		return uniqueID;
	}

	/**
	 * Update results on UI thread
	 */
	private void updateResultsInUi() {
		// Reads every value from the shared results, so it can run any number of times; any
		// exception thrown while setting views is swallowed.
		try {
			// set all the results on the screen
			setOverallProgress(mResults.getOverallProgress());

			setDownloadSpeed(mResults.getCurrentDownloadSpeed(), mResults
					.getMaxDownloadSpeed());
			setUploadSpeed(mResults.getCurrentUploadSpeed(), mResults
					.getMaxUploadSpeed());

			setDownloadSpeedProgressBar(mResults.getCurrentDownloadSpeed(),
					mResults.getMaxDownloadSpeed());
			setUploadSpeedProgressBar(mResults.getCurrentUploadSpeed(), mResults
					.getMaxUploadSpeed());
			// if speedtest is running show "cancel speedtest" if not running show "start speedtest"
			Button b = (Button) findViewById(R.id.StartSpeedtestButton);
			// Progress 0 or 100 means no run is active, because reset() sets 0 and every run ends
			// at 100, so the button offers start; anything in between offers cancel.
			if (mResults.getOverallProgress() == 0
					|| mResults.getOverallProgress() == 100) {
				b.setText(getResources().getText(R.string.startspeedtest));
			} else {
				b.setText(getResources().getText(R.string.cancelspeedtest));
			}

			int overallprogress = mResults.getOverallProgress();
			ProgressBar download = (ProgressBar) findViewById(R.id.LatencyDownloadProgressSmall);
			ProgressBar upload = (ProgressBar) findViewById(R.id.LatencyUploadProgressSmall);
			// The small spinners may be missing from a layout, hence the null checks; the download
			// one shows for progress 1..50 and the upload one for 51..99, matching the thread's
			// two halves.
			if (download != null) {
				if (overallprogress > 0 && overallprogress <= 50) {
					download.setVisibility(View.VISIBLE);
				} else {
					download.setVisibility(View.INVISIBLE);
				}
			}
			if (upload != null) {
				if (overallprogress > 50 && overallprogress < 100) {
					upload.setVisibility(View.VISIBLE);
				} else {
					upload.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {
			// UI update failures are ignored
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// determine screen size
		int height = this.getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		int width = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		// Layout is chosen once per creation by comparing display height and width; a square
		// display gets landscape.
		if (height > width) {
			// Portrait mode
			setContentView(R.layout.portrait);
		} else {
			// Landscape mode
			setContentView(R.layout.landscape);
		}
		Button b = (Button) findViewById(R.id.StartSpeedtestButton);
		// The label comes from the shared results because a run may already be going when the
		// activity is recreated.
		if (mResults.getOverallProgress() == 0
				|| mResults.getOverallProgress() == 100) {
			b.setText(getResources().getText(R.string.startspeedtest));
		} else {
			b.setText(getResources().getText(R.string.cancelspeedtest));
		}
		b.setOnClickListener(this);

		if (findViewById(R.id.LatencyDownloadProgressSmall) != null) {
			ProgressBar download = (ProgressBar) findViewById(R.id.LatencyDownloadProgressSmall);
			download.setVisibility(View.INVISIBLE);
		}
		if (findViewById(R.id.LatencyUploadProgressSmall) != null) {
			ProgressBar upload = (ProgressBar) findViewById(R.id.LatencyUploadProgressSmall);
			upload.setVisibility(View.INVISIBLE);
		}

		mAd = (AdView) findViewById(R.id.ad);
		mAd.requestFreshAd();
		// Points the static thread, running or not, at this instance so its later posts reach this
		// screen's handler and views.
		speedtestThread.setSpeedtest(this);
		updateResultsInUi();
	}

	/**
	 * Inflate the menu with actions
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, HISTORY_ID, 0, R.string.menu_history);
		menu.add(0, ABOUT_ID, 0, R.string.menu_about);

		return true;
	}

	public void onClick(View v) {
		doSpeedtest();
	}

	/**
	 * Runs speedtest, or cancels if it's running
	 */
	private void doSpeedtest() {

		// If a run is active, only the cancel flag is set; the thread itself clears inuse when run
		// ends. Otherwise results are zeroed and redrawn before the thread starts, and inuse is
		// set before start so a second click in between cancels rather than starting again.
		synchronized (speedtestThread) {
			// cancel currently running speedtest
			debug("doing speedtest sync " + speedtestThread.isInuse() + " " +  toString() + " " + Thread.currentThread().toString() );
			if ( speedtestThread.isInuse() ) {
				speedtestThread.cancel();

			} else {
				// Starting a thread twice throws IllegalThreadStateException, so any thread no
				// longer NEW is replaced.
				if ( !speedtestThread.getState().equals( Thread.State.NEW ) ) {
					speedtestThread = new SpeedtestThread();				
				}
				mResults.reset();
				mHandler.post( mUpdateResults );
				speedtestThread.setInuse(true);
				speedtestThread.setSpeedtest(this);
				speedtestThread.start();
				debug("doing speedtest done " + speedtestThread.isInuse() + " " + toString() + " " + Thread.currentThread().toString() );
			}		
		}
	}

	private void setOverallProgress(int progress) {

		TextView percentprogress = (TextView) findViewById(R.id.OverallProgressBarLabelTop);
		// For example, 37 shows as "37% complete".
		percentprogress.setText(progress + "% complete");

		ProgressBar progressbar = (ProgressBar) findViewById(R.id.OverallProgressBar);
		progressbar.setProgress(progress);

	}

	/***
	 * set download speedometer progress bar
	 * 
	 * @param speed
	 * @param maxspeed
	 */
	private void setDownloadSpeedProgressBar(double speed, double maxspeed) {
		setSpeedProgressBar(speed, maxspeed, R.id.DownloadProgressBar);

	}

	/***
	 * set upload speedometer progress bar
	 * 
	 * @param speed
	 * @param maxspeed
	 */
	private void setUploadSpeedProgressBar(double speed, double maxspeed) {
		setSpeedProgressBar(speed, maxspeed, R.id.UploadProgressBar);

	}

	/***
	 * set download speedometer speed
	 * 
	 * @param speed
	 * @param maxspeed
	 */
	private void setDownloadSpeed(double speed, double maxspeed) {

		setSpeed(speed, maxspeed, R.id.DownloadSpeed, R.id.MaxDownloadSpeed);
	}

	/***
	 * set upload speedometer speed
	 * 
	 * @param speed
	 * @param maxspeed
	 */
	private void setUploadSpeed(double speed, double maxspeed) {

		setSpeed(speed, maxspeed, R.id.UploadSpeed, R.id.MaxUploadSpeed);
	}

	/***
	 * set speedometer speed
	 * 
	 * @param speed
	 * @param maxspeed
	 * @param speedid
	 * @param maxspeedid
	 */
	private void setSpeed(double speed, double maxspeed, int speedid,
			int maxspeedid) {
		String text;

		// convert Mbit/s to Kbit/s
		speed = speed * 1024;
		maxspeed = maxspeed * 1024;

		// One decimal place after scaling by 1024: 1.5 Mbit/s shows as "1536.0 Kbit/s".
		DecimalFormat onePlace = new DecimalFormat("0.0");
		text = onePlace.format(speed) + " Kbit/s";

		TextView tspeed = (TextView) findViewById(speedid);
		tspeed.setText(text);
		TextView tmaxspeed = (TextView) findViewById(maxspeedid);
		text = onePlace.format(maxspeed) + " Kbit/s";
		tmaxspeed.setText(text);

	}

	/***
	 * set speedometer visualization progress bar
	 * 
	 * @param speed
	 * @param maxspeed
	 * @param progressbar_id
	 */
	private void setSpeedProgressBar(double speed, double maxspeed,
			int progressbar_id) {

		// The bar shows current speed as primary progress and the peak as secondary progress, both
		// mapped through the same curve.
		ProgressBar progressbar = (ProgressBar) findViewById(progressbar_id);

		int progress = convertSpeedToProgress(speed);
		int maxprogress = convertSpeedToProgress(maxspeed);

		progressbar.setProgress(progress);
		progressbar.setSecondaryProgress(maxprogress);
	}

	/**
	 * this converts a download speed (Mbps), clamped to 0..50, to progress
	 * units using a fitted sum-of-exponentials curve.
	 */
	private static int convertSpeedToProgress(double x_in) {
		// Speeds outside 0..50 are clamped first, so the result always lies between the curve's
		// values at 0 and at 50.
		if (x_in < 0) {
			x_in = 0;
		}
		if (x_in > 50) {
			x_in = 50;
		}

		double a, b, c, d, e, f, g, progress;
		a = -38.194485724780016;
		b = 0.7466419259986037;
		c = -44.563345862815886;
		d = 0.051240831466214956;
		e = -20.815260162510082;
		f = 14.049286476021393;
		g = 103.18220660947318;
		// At 0 the terms sum to about -0.39, which truncates to 0; at 50 only the c term is left,
		// about -3.44, giving about 99.74, which truncates to 99.
		progress = a * Math.exp(-b * x_in) + c * Math.exp(-d * x_in)
				+ e * Math.exp(-f * x_in) + g;

		return (int) progress;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Intent i;

		// HISTORY_ID and ABOUT_ID are the ids added in onCreateOptionsMenu; any other item goes to
		// the default handling.
		switch (item.getItemId()) {
		case HISTORY_ID:
			i = new Intent(this, History.class);
			startActivity(i);
			return true;
		case ABOUT_ID:
			i = new Intent(this, About.class);
			startActivity(i);
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

}
