package com.mx.garralia.addons;

import org.w3c.dom.Element;

/**
 * An add-on of the market list (the "addons" resource), read from its element:
 * {@code <addon package=".." name=".." versionCode="3" versionName="1.3" icon="http://.." url="http://.."/>}
 * where icon is the icon's address and url the APK's (with AppEnvironment's %placeholders%).
 */
final class AddonListItem {
	final String packageName;
	final String name;
	final int versionCode;
	final String versionName;
	final String iconUrl;
	final String downloadUrl;

	AddonListItem(Element e) {
		packageName = e.getAttribute("package");
		name = e.getAttribute("name");
		String code = e.getAttribute("versionCode");
		versionCode = code.length() > 0 ? Integer.parseInt(code.trim()) : 0;
		versionName = e.getAttribute("versionName");
		iconUrl = e.getAttribute("icon");
		downloadUrl = e.getAttribute("url");
	}
}
