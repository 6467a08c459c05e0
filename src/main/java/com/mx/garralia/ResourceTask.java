/*
 * Runnable that, when run, asks its SearchEngineManager to save the icon found at iconUrl.
 */
package com.mx.garralia;

final class ResourceTask implements Runnable {
    final String iconUrl;
    final SearchEngineManager owner;

    ResourceTask(SearchEngineManager manager, String iconUrl) {
        owner = manager;
        this.iconUrl = iconUrl;
    }

    @Override
    public final void run() {
        owner.saveIcon(iconUrl);
    }
}
