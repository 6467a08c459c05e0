/*
 * Applies all base settings, then turns off the on-screen zoom controls by calling
 * setDisplayZoomControls(false) through reflection. If that call fails, only a stack trace is
 * printed.
 */
package com.mx.garralia.multiplesdk;

import android.webkit.WebSettings;

import com.mx.util.ReflectException;
import com.mx.util.Reflect;

public final class NoZoomControlsSettings extends MxWebSettings {

    @Override
    public final void applySettings(WebSettings setting) {
        super.applySettings(setting);

        try {
            Reflect.invokeMethod(WebSettings.class, setting, "setDisplayZoomControls", 
                    new Class[]{boolean.class}, new Object[] {Boolean.valueOf(false)});
        } catch (ReflectException e) {
            e.printStackTrace();
        }
        
    }
}
