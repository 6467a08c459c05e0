package com.mx.melberio;

import java.net.URL;

/**
 * Reports the online time and schedules the next report; after a network failure it tries again at
 * the same interval. A refusal (another user, a bad key) ends the reports.
 */
final class ReconnectTask extends OnlineTimeTask {
	private final AccountManager owner;

	ReconnectTask(AccountManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		int result;
		try {
			result = AccountManager.reportOnlineTime(new URL(AccountManager.getOnlineUrl()));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (1 == result)
			status = 1;
		if (1 == result || 0 == result)
			owner.scheduleOnlineTask(interval);
	}
}
