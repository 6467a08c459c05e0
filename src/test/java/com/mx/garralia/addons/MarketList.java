package com.mx.garralia.addons;

import static com.mx.garralia.addons.AddonPackages.app;

import com.mx.garralia.ResourceManager;
import com.mx.garralia.preferences.PreferenceManager2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The market list as the resource download leaves it: the "addons" resource's file. */
final class MarketList {

	/** Saves the market list where the resource download puts it, as {@code <addons>rows</addons>}. */
	static File writeMarket(String rows) throws IOException {
		File file = new File(app().getFilesDir(), "addons.xml");
		FileOutputStream out = new FileOutputStream(file);
		out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<addons>\n" + rows + "</addons>\n").getBytes("UTF-8"));
		out.close();
		ResourceManager.getInstance().register(app());
		PreferenceManager2.getInstance().putString("res.addons", file.getPath());
		return file;
	}

	/** An {@code <addon>} element of the market list. */
	static String row(String pkg, String name, int versionCode, String versionName, String icon, String url) {
		return "<addon package=\"" + pkg + "\" name=\"" + name + "\" versionCode=\"" + versionCode
				+ "\" versionName=\"" + versionName + "\" icon=\"" + icon + "\" url=\"" + url + "\"/>\n";
	}
}
