package com.mx.garralia.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.garralia.MxBrowser;
import com.mx.garralia.R;
import com.mx.garralia.preferences.PreferenceManager2;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The downloads screen: rows follow the provider, and the control button pauses, cancels, resumes, retries and copies text. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
	private static final byte[] BODY = new byte[300 * 1024];

	static {
		new Random(11).nextBytes(BODY);
	}

	private TestFileServer server;
	private Context context;
	private ContentResolver resolver;
	private final Uri first = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, 1);

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
		// A device has an android id (the environment puts it in the server addresses).
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "0123456789abcdef");
		((MxBrowser) context).init();
		server = new TestFileServer(BODY);
	}

	@After
	public void tearDown() throws InterruptedException {
		server.release.countDown();
		waitForWorkers();
		server.stop();
	}

	private static void waitForWorkers() throws InterruptedException {
		for (int i = 0; i < 500 && !DownloadWorker.running.isEmpty(); i++) {
			Thread.sleep(10);
		}
	}

	private Cursor row() {
		Cursor c = resolver.query(first, null, null, null, null);
		c.moveToFirst();
		return c;
	}

	private long column(String name) {
		Cursor c = row();
		long value = c.getCount() == 0 ? -1 : c.getLong(c.getColumnIndexOrThrow(name));
		c.close();
		return value;
	}

	private String data() {
		Cursor c = row();
		String data = c.getString(c.getColumnIndexOrThrow("_data"));
		c.close();
		return data;
	}

	private void waitForStatus(int status) throws InterruptedException {
		for (int i = 0; i < 1000 && column("status") != status; i++) {
			Thread.sleep(10);
		}
		assertEquals(status, column("status"));
	}

	/** The first row of the list, after the main looper has delivered the provider's changes. */
	private View firstRow(DownloadActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.download_list);
		shadowOf(list).populateItems();
		return list.getChildAt(0);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void startHeld(String path, String name) throws InterruptedException {
		DownloadHelper.startDownload(Robolectric.buildActivity(Activity.class).setup().get(), server.base + path, name);
		assertTrue(server.halfSent.await(10, TimeUnit.SECONDS));
		waitForStatus(192);
	}

	@Test
	public void theControlButtonPausesAndResumesWhereItStopped() throws Exception {
		startHeld("/held.bin", "held.bin");
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		View row = firstRow(activity);
		assertEquals("held.bin", text(row, R.id.download_item_title));

		row.findViewById(R.id.download_item_control).performClick();
		server.release.countDown();
		waitForStatus(193);
		long kept = column("current_bytes");
		row = firstRow(activity);
		assertEquals(Formatter.formatFileSize(activity, kept) + "/" + Formatter.formatFileSize(activity, BODY.length),
				text(row, R.id.download_item_size));
		assertEquals(kept * 100 / BODY.length + "%", text(row, R.id.download_item_percent));

		row.findViewById(R.id.download_item_control).performClick();
		waitForStatus(200);
		row = firstRow(activity);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.download_item_control).getVisibility());
		assertEquals(Formatter.formatFileSize(activity, BODY.length), text(row, R.id.download_item_size));
		assertEquals("[, bytes=" + kept + "-]", server.ranges.toString());
		assertArrayEquals(BODY, Files.readAllBytes(new File(data()).toPath()));
	}

	@Test
	public void withoutRangesTheButtonCancelsAndTheNextStartsAgain() throws Exception {
		startHeld("/held-norange.bin", "norange.bin");
		File part = DownloadWorker.partFile(data());
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		firstRow(activity).findViewById(R.id.download_item_control).performClick();
		server.release.countDown();
		waitForWorkers();
		assertEquals(193, column("status"));
		assertEquals(0, column("current_bytes"));
		assertFalse(part.exists());

		firstRow(activity).findViewById(R.id.download_item_control).performClick();
		waitForStatus(200);
		assertEquals("[, ]", server.ranges.toString());
		assertArrayEquals(BODY, Files.readAllBytes(new File(data()).toPath()));
	}

	@Test
	public void aFailedRowShowsItAndIsResetThenRetried() throws Exception {
		DownloadHelper.startDownload(Robolectric.buildActivity(Activity.class).setup().get(), server.base + "/missing.bin", "missing.bin");
		waitForStatus(404);
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		View row = firstRow(activity);
		assertEquals(R.drawable.download_icon_error,
				shadowOf(row.findViewById(R.id.download_item_status).getBackground()).getCreatedFromResId());
		row.findViewById(R.id.download_item_control).performClick();
		assertEquals(0, column("status"));
		firstRow(activity).findViewById(R.id.download_item_control).performClick();
		// From 0 back to 404: it was fetched again.
		waitForStatus(404);
	}

	@Test
	public void aFinishedTextRowCopiesItsText() throws Exception {
		File txt = new File(PreferenceManager2.getInstance().downloadPath, "note.txt");
		txt.getParentFile().mkdirs();
		Files.write(txt.toPath(), "hello from the download".getBytes("UTF-8"));
		ContentValues values = new ContentValues();
		values.put("_data", txt.getPath());
		values.put("title", "note.txt");
		values.put("status", 200);
		values.put("total_bytes", txt.length());
		values.put("current_bytes", txt.length());
		values.put("type", "normal");
		resolver.insert(DownloadContract.CONTENT_URI, values);

		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		View control = firstRow(activity).findViewById(R.id.download_item_control);
		assertEquals(View.VISIBLE, control.getVisibility());
		control.performClick();
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hello from the download", clipboard.getText().toString());
	}
}
