package com.mx.garralia.navigation.reader;

import com.mx.util.DebugLog;

import java.util.List;

/**
 * Puts a fresh SectionInfo for every entry into the shared map, then hands the list to
 * ReaderManager.
 */
final class SectionListUpdater implements Runnable {

	SectionListUpdater(MxReaderQuickdialClientView view,
			List<ReaderSection> sections) {
		this.view = view;
		list = sections;
	}

	@Override
	public void run() {
		for (int i = 0; i < list.size(); i++) {
			ReaderSection item = (ReaderSection) list.get(i);
			// An existing entry with the same sectionId is overwritten.
			MxReaderQuickdialClientView.sectionInfoMap.put(item.sectionId,
					view.createSectionInfo(item.sectionId));
		}
		String message = "list size =" + list.size();
		DebugLog.debug();
		ReaderManager.getInstance(view.getContext()).updateSections(list);
	}

	final MxReaderQuickdialClientView view;
	final List list;
}
