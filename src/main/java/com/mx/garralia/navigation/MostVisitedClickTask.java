package com.mx.garralia.navigation;

import com.mx.garralia.history.HistoryDao;

/**
 * A tap on a most visited page: a page in quick dial is taken out (message 124), another is added
 * (0), or marked when its address is in quick dial already (-2); -1 when the add failed. The list
 * is read again to show the new marks.
 */
final class MostVisitedClickTask implements Runnable {
	final QuickDialMostVisitedFragment fragment;
	final int addToQa;
	final String url;
	final String title;

	MostVisitedClickTask(QuickDialMostVisitedFragment fragment, int addToQa, String url, String title) {
		this.fragment = fragment;
		this.addToQa = addToQa;
		this.url = url;
		this.title = title;
	}

	@Override
	public final void run() {
		int result;
		if (addToQa == 1) {
			NavigationHelper.removeFromDatabase(fragment.getActivity(), url);
			result = 124;
		} else if (NavigationHelper.isInQuickDial(url)) {
			HistoryDao.updateQuickDialFlag(url, 1);
			result = -2;
		} else if (NavigationHelper.addUserDial(title, url, null, null) != -1) {
			HistoryDao.updateQuickDialFlag(url, 1);
			result = 0;
		} else {
			result = -1;
		}
		fragment.loadData();
		fragment.handler.sendEmptyMessage(result);
	}
}
