/*
 * Prints the final progress, speeds and button text of one full speed test run instead of
 * asserting on them. It reuses SpeedtestTest's hostDevice, finish and text helpers. The activity
 * is chosen through the manifest's launch intent rather than by naming Speedtest, so whatever the
 * manifest declares as launcher is what gets started.
 */
package com.xtremelabs.android.speedtest;

import static com.xtremelabs.android.speedtest.SpeedtestTest.finish;
import static com.xtremelabs.android.speedtest.SpeedtestTest.hostDevice;
import static com.xtremelabs.android.speedtest.SpeedtestTest.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import example.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Robolectric hosts it, against the stand-in server: opens
 * the launcher activity, taps "Start Speedtest" once and prints the screen at
 * the end of the test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		StandInServer server = hostDevice();
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent is resolved from the manifest's launcher entry for this package. It is
		// null if there is none, and the next line then throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class name is only known at run time, so the cast is unchecked, hence the
		// suppression.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// If the launcher is not Speedtest, this cast throws before any tap.
		Speedtest activity = (Speedtest) Robolectric.buildActivity(launcher, launch).setup().get();
		activity.findViewById(R.id.StartSpeedtestButton).performClick();
		finish();
		System.out.println(text(activity, R.id.OverallProgressBarLabelTop));
		System.out.println("Download: " + text(activity, R.id.DownloadSpeed) + " (max " + text(activity, R.id.MaxDownloadSpeed) + ")");
		System.out.println("Upload: " + text(activity, R.id.UploadSpeed) + " (max " + text(activity, R.id.MaxUploadSpeed) + ")");
		System.out.println("Button: " + text(activity, R.id.StartSpeedtestButton));
		server.stop();
	}
}
