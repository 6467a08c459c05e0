/*
 * FloatButton posts this Runnable on its handler after the hide delay. While the button has focus,
 * it re-arms the delay through scheduleHide; otherwise it starts the fade-out.
 */
package com.mx.garralia.widget;

import com.mx.util.DebugLog;

final class FloatButtonHideTask implements Runnable {

	final FloatButton button;

	FloatButtonHideTask(FloatButton floatButton) {
		button = floatButton;

	}

	@Override
	public final void run() {

		String message = "currnet state:" + button.state;
		DebugLog.trace();
		if (button.isFocused()) {
			String focusedMessage = "currnet state1:" + button.state;
			DebugLog.trace();
			button.scheduleHide();
		} else {
			String fadeMessage = "currnet state2:" + button.state;
			DebugLog.trace();
			button.fadeOut();
		}
	}
}
