package com.mx.garralia.statistics;

/** Uploads the packed statistics archives that are still waiting in the temp folder. */
final class SendStatisticsTask implements Runnable {
	final StatisticsManager manager;

	SendStatisticsTask(StatisticsManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.uploadFiles(".*[_]{2}.*.zip", "https://upload.example/android/ueip", "file");
	}
}
