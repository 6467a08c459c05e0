package com.mx.garralia.addons;

import static com.mx.garralia.addons.AddonPackages.app;
import static com.mx.garralia.addons.AddonPackages.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mx.garralia.R;
import com.mx.garralia.SyncFixture.HostActivity;
import com.mx.garralia.download.DownloadContract;
import com.mx.garralia.preferences.PreferenceManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The update of an installed add-on offered on the message bar: its button downloads the new version. */
@RunWith(RobolectricTestRunner.class)
public class MessageBarTest {
	private HostActivity host;
	private FrameLayout window;
	private MessageBarReceiver receiver;
	private MxExistsAddonsClientView view;

	@Before
	public void setUp() throws Exception {
		host = AddonPackages.startWithWeatherUpdate("mx.addon", "tab_view");
		window = new FrameLayout(host);
		receiver = new MessageBarReceiver(window);
		receiver.register();
		view = new MxExistsAddonsClientView(host, host);
		idle();
	}

	@After
	public void tearDown() {
		receiver.unregister();
		view.destroy();
	}

	@Test
	public void theBarsButtonDownloadsTheUpdate() {
		view.adapter.getView(0, null, null).findViewById(R.id.addon_action).performClick();
		idle();
		assertEquals(1, window.getChildCount());
		assertEquals("Weather 1.4 has a new version",
				((TextView) window.findViewById(R.id.message_box_content)).getText().toString());
		window.findViewById(R.id.fun_action).performClick();
		idle();
		Cursor c = app().getContentResolver().query(DownloadContract.CONTENT_URI, new String[] { "uri", "_data" },
				null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("http://market.example/weather-1.4.apk", c.getString(0));
		assertEquals(new File(PreferenceManager2.getInstance().downloadPath, "Weather 1.4").getPath(), c.getString(1));
		c.close();
	}
}
