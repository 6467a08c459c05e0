package com.mx.garralia.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.mx.garralia.MxBrowser;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.preferences.PreferenceManager2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Downloads over HTTP from a local server into the download provider: a link from a page. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {
	private static final byte[] BODY = new byte[300 * 1024];

	static {
		new Random(7).nextBytes(BODY);
	}

	private TestFileServer server;
	private String base;
	private Activity activity;
	private ContentResolver resolver;

	@Before
	public void setUp() throws IOException {
		// A device has an android id (the environment puts it in the server addresses).
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"0123456789abcdef");
		((MxBrowser) RuntimeEnvironment.getApplication()).init();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		resolver = activity.getContentResolver();
		server = new TestFileServer(BODY);
		base = server.base;
	}

	@After
	public void tearDown() throws InterruptedException {
		server.release.countDown();
		for (int i = 0; i < 500 && !DownloadWorker.running.isEmpty(); i++) {
			Thread.sleep(10);
		}
		server.stop();
	}

	private Cursor row(Uri uri) {
		Cursor c = resolver.query(uri, null, null, null, null);
		c.moveToFirst();
		return c;
	}

	private int status(Uri uri) {
		Cursor c = row(uri);
		int status = c.getCount() == 0 ? -1 : c.getInt(c.getColumnIndexOrThrow("status"));
		c.close();
		return status;
	}

	private void waitForStatus(Uri uri, int status) throws InterruptedException {
		for (int i = 0; i < 1000 && status(uri) != status; i++) {
			Thread.sleep(10);
		}
		assertEquals(status, status(uri));
	}

	private static String data(Cursor c) {
		return c.getString(c.getColumnIndexOrThrow("_data"));
	}

	@Test
	public void aMediaLinkOnAPageOffersTheChoiceAndDownloadsIntoTheDownloadFolder() throws Exception {
		Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/page.html"))
				.setClass(activity, MxBrowserActivity.class);
		MxBrowserActivity browser = Robolectric.buildActivity(MxBrowserActivity.class, page).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MxWebClientView tab = (MxWebClientView) browser.getViewManager().getCurrentPage();
		tab.onDownloadStart(base + "/file.bin?x=1", "TestAgent", "attachment; filename=\"report.mp4\"", "video/mp4",
				BODY.length);
		Dialog choice = ShadowDialog.getLatestDialog();
		assertTrue(choice.isShowing());
		// item 0 plays it, item 1 downloads it
		((ListView) choice.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, 1);

		waitForStatus(uri, 200);
		Cursor c = row(uri);
		File file = new File(data(c));
		assertEquals(new File(PreferenceManager2.getInstance().downloadPath, "report.mp4"), file);
		assertEquals("report.mp4", c.getString(c.getColumnIndexOrThrow("title")));
		assertEquals(BODY.length, c.getLong(c.getColumnIndexOrThrow("total_bytes")));
		assertEquals(BODY.length, c.getLong(c.getColumnIndexOrThrow("current_bytes")));
		assertEquals(1, c.getInt(c.getColumnIndexOrThrow("supportrange")));
		c.close();
		assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
		assertFalse(DownloadWorker.partFile(file.getPath()).exists());
		assertEquals("[]", server.ranges.toString());
	}
}
