package com.mx.garralia;

final class ResourceTask implements Runnable {
    final String resourceName;
    final SearchEngineManager owner;

    ResourceTask(SearchEngineManager se_manager, String shortcut) {
        owner = se_manager;
        resourceName = shortcut;
    }

    @Override
    public final void run() {
        owner.saveIcon(resourceName);
    }
}
