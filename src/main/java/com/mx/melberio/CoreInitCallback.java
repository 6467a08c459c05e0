package com.mx.melberio;

/** Run on the core thread once AccountManager is set up: loads the saved accounts. */
final class CoreInitCallback implements Runnable {
	private final AccountManager owner;

	CoreInitCallback(AccountManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.loadSavedUsers();
	}
}
