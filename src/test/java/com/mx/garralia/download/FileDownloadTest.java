package com.mx.garralia.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Downloads over HTTP from a local server into the download provider: finish, pause and resume, errors. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {
	private static final byte[] BODY = new byte[300 * 1024];
	private static final int HALF = BODY.length / 2;

	static {
		new Random(7).nextBytes(BODY);
	}

	private TestFileServer server;
	private String base;
	private Activity activity;
	private ContentResolver resolver;

	@Before
	public void setUp() throws IOException {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PreferenceManager2.getInstance().init(activity);
		Robolectric.setupContentProvider(DownloadProvider.class, DownloadProvider.AUTHORITY);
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

	private static void waitForLength(File file, long length) throws InterruptedException {
		for (int i = 0; i < 1000 && file.length() < length; i++) {
			Thread.sleep(10);
		}
		assertEquals(length, file.length());
	}

	private static String data(Cursor c) {
		return c.getString(c.getColumnIndexOrThrow("_data"));
	}

	@Test
	public void aLinkFromAPageDownloadsIntoTheDownloadFolder() throws Exception {
		final List<Object> queued = new ArrayList<Object>();
		Handler callback = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				queued.add(msg.obj);
			}
		};
		FileDownloader.startDownload(activity, base + "/file.bin?x=1", "TestAgent",
				"attachment; filename=\"report.pdf\"", "application/pdf", BODY.length, callback);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, queued.size());
		Uri uri = (Uri) queued.get(0);

		waitForStatus(uri, 200);
		Cursor c = row(uri);
		File file = new File(data(c));
		assertEquals(new File(PreferenceManager2.getInstance().downloadPath, "report.pdf"), file);
		assertEquals("report.pdf", c.getString(c.getColumnIndexOrThrow("title")));
		assertEquals(BODY.length, c.getLong(c.getColumnIndexOrThrow("total_bytes")));
		assertEquals(BODY.length, c.getLong(c.getColumnIndexOrThrow("current_bytes")));
		assertEquals(1, c.getInt(c.getColumnIndexOrThrow("supportrange")));
		c.close();
		assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
		assertFalse(DownloadWorker.partFile(file.getPath()).exists());
		assertEquals("[]", server.ranges.toString());
	}

	@Test
	public void aPausedDownloadGoesOnWithARangeRequest() throws Exception {
		DownloadHelper.startDownload(activity, base + "/held.bin", "held.bin");
		Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, 1);
		String data = data(row(uri));
		File part = DownloadWorker.partFile(data);
		assertTrue(server.halfSent.await(10, TimeUnit.SECONDS));
		waitForLength(part, HALF);

		DownloadInitializer.setDownloadControl(activity, 1, 1);
		server.release.countDown();
		waitForStatus(uri, 193);
		Cursor c = row(uri);
		long kept = c.getLong(c.getColumnIndexOrThrow("current_bytes"));
		c.close();
		assertTrue(kept >= HALF && kept < BODY.length);
		assertEquals(kept, part.length());

		// What the list's control button does on a paused row.
		FileUtils.deleteFile(data);
		DownloadInitializer.setDownloadControl(activity, 1, 0);
		waitForStatus(uri, 200);
		assertEquals("[, bytes=" + kept + "-]", server.ranges.toString());
		assertArrayEquals(BODY, Files.readAllBytes(new File(data).toPath()));
		c = row(uri);
		assertEquals(BODY.length, c.getLong(c.getColumnIndexOrThrow("current_bytes")));
		c.close();
	}

	@Test
	public void withoutRangesAResumedDownloadStartsAgain() throws Exception {
		DownloadHelper.startDownload(activity, base + "/held-norange.bin", "norange.bin");
		Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, 1);
		String data = data(row(uri));
		assertTrue(server.halfSent.await(10, TimeUnit.SECONDS));
		waitForLength(DownloadWorker.partFile(data), HALF);
		DownloadInitializer.setDownloadControl(activity, 1, 1);
		server.release.countDown();
		waitForStatus(uri, 193);

		DownloadInitializer.setDownloadControl(activity, 1, 0);
		waitForStatus(uri, 200);
		assertEquals("[, ]", server.ranges.toString());
		assertArrayEquals(BODY, Files.readAllBytes(new File(data).toPath()));
	}

	@Test
	public void deletingTheRowCancelsAndRemovesThePartialFile() throws Exception {
		DownloadHelper.startDownload(activity, base + "/held.bin", "cancelled.bin");
		Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, 1);
		String data = data(row(uri));
		File part = DownloadWorker.partFile(data);
		assertTrue(server.halfSent.await(10, TimeUnit.SECONDS));
		waitForLength(part, HALF);

		assertEquals(1, resolver.delete(uri, null, null));
		assertFalse(part.exists());
		server.release.countDown();
		for (int i = 0; i < 500 && !DownloadWorker.running.isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertTrue(DownloadWorker.running.isEmpty());
		assertFalse(part.exists());
		assertFalse(new File(data).exists());
	}

	@Test
	public void aMissingFileEndsWithItsHttpStatusAndNoFile() throws Exception {
		DownloadHelper.startDownload(activity, base + "/missing.bin", "missing.bin");
		Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, 1);
		waitForStatus(uri, 404);
		Cursor c = row(uri);
		assertTrue(DownloadContract.isError(c.getInt(c.getColumnIndexOrThrow("status"))));
		String data = data(c);
		c.close();
		assertFalse(new File(data).exists());
		assertFalse(DownloadWorker.partFile(data).exists());

		// A retry, as after resetting the failed row, fetches it again.
		DownloadInitializer.resumeDownload(activity, 1, 0, 0, data);
		waitForStatus(uri, 404);
	}

	@Test
	public void resetdbEmptiesTheList() {
		DownloadHelper.startDownload(activity, base + "/missing.bin", "a.bin");
		assertEquals(1, resolver.delete(DownloadContract.RESET_DB_URI, null, null));
		Cursor c = resolver.query(DownloadContract.CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}
}
