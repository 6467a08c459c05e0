package com.mx.garralia.skin.skincenter;

import android.net.Uri;

import com.mx.core.parser.XmlParseHandler;
import com.mx.garralia.net.HttpClient;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads the default DIY picture list, {@code <diypics><pic url="..."/>...</diypics>}, and saves each
 * picture it names into the default pictures folder under its own file name.
 */
final class DiyPicDownloadCallback extends XmlParseHandler {
	final DiySkinPage page;
	/** How many pictures were saved. */
	int saved;
	private final HttpClient client = new HttpClient();

	DiyPicDownloadCallback(DiySkinPage page) {
		this.page = page;
	}

	@Override
	public void handleEvent(XmlPullParser parser, int event) {
		if (event != XmlPullParser.START_TAG || !"pic".equals(parser.getName())) {
			return;
		}
		String url = parser.getAttributeValue(null, "url");
		String name = url == null ? null : Uri.parse(url).getLastPathSegment();
		if (name == null) {
			return;
		}
		try {
			byte[] data = client.fetchBytes(url, 1);
			if (data != null) {
				File dir = DiyPicLoadTask.defaultPictureDir();
				dir.mkdirs();
				try (OutputStream out = new FileOutputStream(new File(dir, name))) {
					out.write(data);
				}
				saved++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
