package com.mx.core.parser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the search engine identifier file, {@code <engines><engine host="www.google.com" keys="q"/>...</engines>},
 * and hands each engine to the callback. parse(InputStream) throws IOException and XmlPullParserException.
 */
public class SearchEngineParser extends XmlParseHandler {
	private final SearchEngineCallback callback;

	public SearchEngineParser(SearchEngineCallback callback) {
		this.callback = callback;
	}

	@Override
	public void handleEvent(XmlPullParser parser, int event) {
		if (event == XmlPullParser.START_TAG && "engine".equals(parser.getName())) {
			String host = parser.getAttributeValue(null, "host");
			if (host != null) {
				String keys = parser.getAttributeValue(null, "keys");
				callback.onSearchEngine(host, keys == null ? "" : keys);
			}
		}
	}
}
