package com.mx.garralia.addons;

import android.content.pm.PackageInfo;

/** What the system knows of an add-on's package: name, version, signature, enabled state. */
public final class AddonInfo {
	private final PackageInfo info;

	AddonInfo(PackageInfo info) {
		this.info = info;
	}

	public String getPackageName() {
		return info.packageName;
	}

	public String getVersionName() {
		return info.versionName;
	}

	/** The package's first signing certificate as hex chars, null when unknown. */
	public String getSignature() {
		return info.signatures != null && info.signatures.length > 0 ? info.signatures[0].toCharsString() : null;
	}

	/** False when the package is disabled in the system. */
	public boolean isEnabled() {
		return info.applicationInfo == null || info.applicationInfo.enabled;
	}
}
