package com.mx.garralia.messagebox;

/** What a message bar's owner hears from the bar (its clicks are otherwise handled by the bar). */
public interface MessageBoxCallback {
}
