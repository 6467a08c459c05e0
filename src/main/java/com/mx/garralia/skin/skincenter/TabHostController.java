package com.mx.garralia.skin.skincenter;

/** Keeps the shown page of the skin center resumed and the others paused. */
final class TabHostController {
	final MxSkinCenterClientView host;
	private int shown;

	TabHostController(MxSkinCenterClientView host) {
		this.host = host;
	}

	/** Pauses the page shown until now and resumes the page at the index. */
	void showPage(int index) {
		if (index != shown) {
			host.pages.get(shown).onPause();
			shown = index;
			host.pages.get(index).onResume();
		}
	}

	void resume() {
		host.pages.get(shown).onResume();
	}

	void pause() {
		host.pages.get(shown).onPause();
	}
}
