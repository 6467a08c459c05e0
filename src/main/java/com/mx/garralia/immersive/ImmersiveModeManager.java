/*
 * Process-wide singleton that hides the status and navigation bars on a window's decor view while
 * the immersive preference is on. enterImmersiveMode tracks the last window by hash code along
 * with its focus, hides the bars, and attaches a visibility listener once per window. hideSystemUI
 * is the shared step that ImmersiveHandler messages also reach. setEnabled(false) only marks a
 * pending reset, which restoreSystemUI applies to the next window it is given.
 */
package com.mx.garralia.immersive;

import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.mx.util.DebugLog;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.preferences.PreferenceManager2;

import java.util.ArrayList;

public final class ImmersiveModeManager {
    boolean enabled = false;
    private boolean pendingReset = false;

    /**
     * The preference is read once at creation; the app context is supplied first if the preference
     * store has none yet.
     */
    private ImmersiveModeManager() {
        if (PreferenceManager2.getInstance().getContext() == null) {
            PreferenceManager2.getInstance().setContext(MxBrowser.getAppContext());
        }
        enabled = PreferenceManager2.getInstance().getBoolean("enable_kitkat_immersive_mode", false);
    }

    private static View getDecorView(Window window) {
        return window != null ? window.getDecorView() : null;
    }

    public final void setEnabled(boolean enabled) {
        // Enabling again does not clear a pending reset; only restoreSystemUI does that.
        this.enabled = enabled;
        if (!enabled) {
            pendingReset = true;
        }
    }

    private static ImmersiveModeManager instance;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static ImmersiveModeManager getInstance() {
        if (instance == null) {
            instance = new ImmersiveModeManager();
        }
        return instance;
    }

    Handler mHandler = new ImmersiveHandler(this);

    /**
     * Hash codes of windows that already have a visibility listener, so each window gets one only
     * once.
     */
    private ArrayList<Integer> mHashedWindows = new ArrayList<Integer>();

    private boolean mWindowHasFocus = false;
    private int mLastWindowHashCode = 0;

    public final void enterImmersiveMode(Window window, boolean focus) {
        if (enabled) {
            View decorView = getDecorView(window);
            if (decorView != null) {
                int hashCode = window.hashCode();
                String message = "enterImmersiveMode window.hashcode=" + hashCode + ";mLastWindowHashCode=" + mLastWindowHashCode;
                DebugLog.debug();
                // The focus argument counts only for the same window as the last call. A window
                // with a new hash code is treated as focused, whatever is passed.
                if (mLastWindowHashCode == hashCode) {
                    mWindowHasFocus = focus;
                } else {
                    mWindowHasFocus = true;
                    mLastWindowHashCode = hashCode;
                }
                if (mWindowHasFocus) {
                    hideSystemUI(decorView);
                    if (!mHashedWindows.contains(hashCode)) {
                        DebugLog.debug();
                        decorView.setOnSystemUiVisibilityChangeListener(new ImmersiveVisibilityListener(this, decorView));
                        mHashedWindows.add(hashCode);
                    }
                }
            }
        }
    }

    void hideSystemUI(View decorView) {
        String message = "hideSystemUI mEnabled = " + enabled + ";mWindowHasFocus=" + mWindowHasFocus;
        DebugLog.debug();
        // Nothing is changed unless the feature is on and the tracked window has focus.
        if (enabled && mWindowHasFocus) {
            int previousVisibility = decorView.getSystemUiVisibility();
            int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(visibility);
            String stateMessage = "visibility=" + visibility + ";PrevisousVisiblity=" + previousVisibility + ";current=" + decorView.getSystemUiVisibility();
            DebugLog.debug();
        }

    }

    public final void restoreSystemUI(Window window) {
        // The flag stays set if the window or its decor view is null, so a later call can still
        // apply the reset.
        if (pendingReset) {
            View rootView = getDecorView(window);
            if (rootView != null) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                pendingReset = false;
            }
        }
    }
}
