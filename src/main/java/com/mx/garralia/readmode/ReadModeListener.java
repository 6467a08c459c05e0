package com.mx.garralia.readmode;

/** Told when a page has turned out to be an article that read mode can show. */
public interface ReadModeListener {

	/** The article's body (HTML) and the address of its next page ("" when it has none). */
	void onReadingMode(String htmlBody, String nextPageUrl);
}
