/*
 * Listens for shared-preference changes and refreshes the activity's login icon animation only
 * when the key pref_server_config_has_loaded changes; every other key is ignored.
 */
package com.mx.garralia;

import android.content.SharedPreferences;

final class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
    final MxBrowserActivity activity;

    PrefChangeListener(MxBrowserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences pref, String key)
    {
        // Calling equals on the literal keeps a null key from throwing.
        if ("pref_server_config_has_loaded".equals(key))
        {
            activity.setLoginIconAnimation();
        }
    }
}
