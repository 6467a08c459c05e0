package com.mx.garralia.addons;

import android.content.Context;
import android.os.Bundle;

/** An installed add-on as a quick-dial tile sees it: its package facts, and a way to open it. */
public interface AddonEntry {

	AddonInfo getInfo();

	/** Opens the add-on from the context; the extras, if any, go to the screen it opens. */
	void launch(Context context, Bundle extras);
}
