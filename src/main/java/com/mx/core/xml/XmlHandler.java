package com.mx.core.xml;

import org.w3c.dom.Document;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/** Loads a whole XML stream as a document and hands it to handleDocument. */
public abstract class XmlHandler {

	public abstract void handleDocument(Document document);

	public void parse(InputStream in) throws Exception {
		handleDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
	}
}
