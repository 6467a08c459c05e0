package com.mx.core;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.InflateException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads a menu from res/xml into an MxPopupMenu:
 * {@code <menu><item android:id="@+id/.." android:title="@string/.." android:icon="@drawable/.."/></menu>}.
 * The title may also be plain text; the icon may be left out.
 */
public class MxMenuInflater {
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";

	private final Context context;

	public MxMenuInflater(Context context) {
		this.context = context;
	}

	/** Appends the menu's items; an item whose id is already in the menu replaces it. */
	public void inflate(int xmlRes, MxPopupMenu menu) {
		Resources res = context.getResources();
		XmlResourceParser parser = res.getXml(xmlRes);
		try {
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					int titleRes = parser.getAttributeResourceValue(ANDROID, "title", 0);
					CharSequence title = titleRes != 0 ? res.getText(titleRes) : parser.getAttributeValue(ANDROID, "title");
					menu.add(parser.getAttributeResourceValue(ANDROID, "id", 0), title,
							parser.getAttributeResourceValue(ANDROID, "icon", 0), null);
				}
			}
		} catch (XmlPullParserException e) {
			throw new InflateException("Bad menu xml " + xmlRes, e);
		} catch (IOException e) {
			throw new InflateException("Cannot read menu xml " + xmlRes, e);
		} finally {
			parser.close();
		}
	}
}
