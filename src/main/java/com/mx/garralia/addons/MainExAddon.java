/*
 * Calls methods of an Android add-on's MainEx class by reflection to check URLs. ensureMainEx
 * creates that instance on first use and throws IllegalStateException if it cannot. isSafeUrl
 * reports true when the reflective call fails, and getSafeFailUrl returns null.
 */
package com.mx.garralia.addons;

import com.mx.util.Reflect;
import com.mx.util.ReflectException;

public final class MainExAddon extends AddonWrapper {
	private Object mainEx = null;
	
	// Loads the add-on's MainEx class on first use.
	private void ensureMainEx() {
		if (mainEx != null)
			return ;
		
		// The class name is the package name plus ".MainEx". The cast requires the wrapped addon
		// to be an AndroidAddon.
		mainEx = ((AndroidAddon) addon).createInstance(((AndroidAddon) addon).getPackageName() + ".MainEx");
		if (mainEx == null)
			throw new IllegalStateException("addon main class name not found:");
	}

	public final boolean isSafeUrl(String url) {
		ensureMainEx();
		// This default is returned if invoking checkSafeUrl throws ReflectException.
		boolean isSafe = true;
		
		try {
			isSafe = (Boolean) Reflect.invokeMethod(mainEx, "checkSafeUrl", new Class[]{String.class}, new Object[]{url});
		} catch (ReflectException e) {
			e.printStackTrace();
		}
		return isSafe;
	}
	
	public final String getSafeFailUrl() {
		ensureMainEx();
		String url = null;
		try {
			url = (String) Reflect.invokeMethod(mainEx, "getCheckSafeFailUrl", null, null);
		} catch (ReflectException e) {
			e.printStackTrace();
		}
		return url;
	}
}
