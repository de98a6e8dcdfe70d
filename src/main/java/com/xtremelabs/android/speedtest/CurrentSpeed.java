/*
 * Holds one run's overall progress plus current and peak download and upload speeds, in units of
 * 2^20 bits per second as computed by SpeedtestThread. A single static instance in Speedtest is
 * shared: the measuring thread writes it and reads back the peaks, and the main screen reads every
 * value each time it redraws.
 */
package com.xtremelabs.android.speedtest;

class CurrentSpeed {
	private int overallProgress = 0;
	private double currentDownloadSpeed = 0;
	private double currentUploadSpeed = 0;

	private double maxDownloadSpeed = 0;
	private double maxUploadSpeed = 0;

	public int getOverallProgress() {
		return overallProgress;
	}

	public void setOverallProgress(int overallProgress) {
		this.overallProgress = overallProgress;
	}

	public double getCurrentDownloadSpeed() {
		return currentDownloadSpeed;
	}

	public void setCurrentDownloadSpeed(double currentDownloadSpeed) {
		this.currentDownloadSpeed = currentDownloadSpeed;
	}

	public double getCurrentUploadSpeed() {
		return currentUploadSpeed;
	}

	public void setCurrentUploadSpeed(double currentUploadSpeed) {
		this.currentUploadSpeed = currentUploadSpeed;
	}

	public double getMaxDownloadSpeed() {
		return maxDownloadSpeed;
	}

	public void setMaxDownloadSpeed(double maxDownloadSpeed) {
		this.maxDownloadSpeed = maxDownloadSpeed;
	}

	public double getMaxUploadSpeed() {
		return maxUploadSpeed;
	}

	public void setMaxUploadSpeed(double maxUploadSpeed) {
		this.maxUploadSpeed = maxUploadSpeed;
	}

	/**
	 * Zeroes everything; the main screen treats progress 0 as idle, so after a reset its button
	 * offers to start a run.
	 */
	public void reset() {
		overallProgress = 0;
		currentDownloadSpeed = 0;
		currentUploadSpeed = 0;

		maxDownloadSpeed = 0;
		maxUploadSpeed = 0;
	}
}
