package com.mx.garralia.multiplesdk;

import android.view.ContextMenu;
import android.webkit.WebView;

/** The menu info of a long press on a page: what the press hit (a link, an image ...). */
final class ContextMenuHitInfo implements ContextMenu.ContextMenuInfo {

	WebView.HitTestResult hitTestResult;
}
