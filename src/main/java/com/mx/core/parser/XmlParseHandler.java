package com.mx.core.parser;

import android.util.Xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/** Reads an XML stream event by event and hands each event to handleEvent. */
public abstract class XmlParseHandler {

	public abstract void handleEvent(XmlPullParser parser, int event);

	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			handleEvent(parser, event);
		}
	}

	/**
	 * Reads the element that the parser stands on, with everything inside it, into a document whose
	 * root it is. The parser is left on that element's end tag. Null when the XML is broken.
	 */
	public static Document readDocument(XmlPullParser parser) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Node current = doc;
			int depth = 0;
			int event = parser.getEventType();
			do {
				if (event == XmlPullParser.START_TAG) {
					Element e = doc.createElement(parser.getName());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						e.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					current.appendChild(e);
					current = e;
					depth++;
				} else if (event == XmlPullParser.END_TAG) {
					current = current.getParentNode();
					depth--;
				} else if (event == XmlPullParser.TEXT && depth > 0) {
					current.appendChild(doc.createTextNode(parser.getText()));
				}
				if (depth > 0) {
					event = parser.next();
				}
			} while (depth > 0 && event != XmlPullParser.END_DOCUMENT);
			return doc;
		} catch (ParserConfigurationException | XmlPullParserException | IOException e) {
			return null;
		}
	}
}
