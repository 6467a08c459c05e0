package com.mx.core;

import android.view.View;

/** Something that acts on command ids from toolbars and menus. */
public interface ViewController {

	/** Returns true when the command was handled here. */
	boolean handleCommand(int command, View source);
}
