package com.mx.garralia.cloud;

/** Reads the device list again, on the TaskExecutor. */
final class DeviceRefreshTask implements Runnable {
	final DeviceManager manager;

	DeviceRefreshTask(DeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.syncDevices();
	}
}
