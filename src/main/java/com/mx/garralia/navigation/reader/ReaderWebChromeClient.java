/*
 * Handles HTML5 full-screen video for reader WebViews. When a custom view is shown, it is wrapped
 * in a FullscreenHolder on the window's decor view, and the original orientation and the callback
 * are stored on the activity before switching to full-screen landscape. Hiding is delegated to the
 * activity. The client also supplies the poster bitmap and the loading view.
 */
package com.mx.garralia.navigation.reader;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.mx.garralia.R;
import com.mx.util.DebugLog;

/**
 * Support HTML5 media client functions
 */
final class ReaderWebChromeClient extends WebChromeClient {
    final RssNewsReaderActivity activity;

    ReaderWebChromeClient(RssNewsReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        // The orientation passed here is the current one, and the overload below ignores it
        // anyway, always forcing landscape.
        onShowCustomView(view, activity.getRequestedOrientation(), callback);
        DebugLog.info();
    }

    @Override
    public final void onHideCustomView() {
        RssNewsReaderActivity.hideCustomView(activity);

    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        // The resource is decoded again on every call.
        return BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.mx_browser_video_icon);
    }

    @Override
    public final View getVideoLoadingProgressView() {
        View view = LayoutInflater.from(activity.getBaseContext()).inflate(
                R.layout.page_loading_progress, null);
        return view;
    }

    @Override
    public final void onShowCustomView(View view, int requestedOrientation,
            CustomViewCallback callback) {
        DebugLog.info();
        // While one custom view is showing, a new one is refused at once by reporting it as
        // hidden.
        if (activity.customView != null) {
            callback.onCustomViewHidden();
        } else {
            // Saved before the landscape switch below overwrites the requested orientation.
            activity.originalOrientation = activity.getRequestedOrientation();
            FrameLayout frameLayout = (FrameLayout) activity.getWindow().getDecorView();
            activity.fullscreenContainer = new RssNewsReaderActivity.FullscreenHolder(activity);
            activity.fullscreenContainer.addView(view, RssNewsReaderActivity.fullscreenLayoutParams);
            frameLayout.addView(activity.fullscreenContainer, RssNewsReaderActivity.fullscreenLayoutParams);
            // customView is set only after both views are attached, and it is also the guard
            // checked above.
            activity.customView = view;
            activity.setFullscreen(true);
            activity.customViewCallback = callback;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
