package com.mx.garralia.statistics;

import static com.mx.garralia.statistics.StatsTesting.waitForCore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.Settings;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.DatabaseManager;
import com.mx.garralia.SyncFixture;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.util.BackgroundHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Usage statistics: taps, events and counts go into the statistics tables, and on the first start of
 * a new day they are packed into a zip that is uploaded to the stand-in at upload.example (https),
 * after which the tables are empty.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {
	private static StatsServer server;

	private Application app;
	private StatisticsManager stats;

	@BeforeClass
	public static void startServer() throws Exception {
		SSLContext ssl = SyncFixture.useTls("upload.example");
		server = new StatsServer(SyncFixture.address("upload.example"), 443, ssl);
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		SyncFixture.restoreTls();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		SyncFixture.reset(DatabaseManager.class);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PreferenceManager2.getInstance().init(app);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		AppEnvironment.getInstance().init(app);
		AppEnvironment.enabled = true;
		stats = StatisticsManager.getInstance();
	}

	@Test
	public void theDaysTapsAndEventsAreUploadedOnceAsAZipAndTheTablesEmptied() throws Exception {
		String today = BackgroundHelper.formatDate("yyyyMMdd");
		PreferenceManager2.getInstance().putString("send_statistics_date", today);
		stats.init(app);
		waitForCore();
		stats.recordUiButton(3, 5);
		stats.recordUiButton(3, 5);
		stats.recordUiCommand(4, 32772); // the menu's command 32772 counts as button 13
		stats.recordEvent(2, "opened reader");
		stats.recordWebCount(7, "Weather");
		waitForCore();
		assertEquals(3, rows("statisticsui") + rows("statisticsue"));
		int before = server.uploads().size();

		// the first start of the next day packs and sends
		PreferenceManager2.getInstance().putString("send_statistics_date", "20000101");
		stats.init(app);
		waitForCore();
		assertEquals(before + 1, server.uploads().size());
		String name = null;
		byte[] zip = null;
		for (Map.Entry<String, byte[]> e : server.uploads().entrySet()) {
			name = e.getKey();
			zip = e.getValue();
		}
		assertTrue(name, name.startsWith(AppEnvironment.deviceImei + "__") && name.endsWith("__" + today + ".zip"));
		Map<String, String> files = unzip(zip);
		assertTrue(files.get("ui.txt"), files.get("ui.txt").contains("3,5,2,"));
		assertTrue(files.get("ui.txt"), files.get("ui.txt").contains("4,13,1,"));
		assertTrue(files.get("ue.txt"), files.get("ue.txt").startsWith("2,opened%20reader,"));
		assertTrue(files.get("webcount.txt"), files.get("webcount.txt").startsWith("7,Weather,1,"));
		assertTrue(files.get("user.txt").contains("imei=" + AppEnvironment.deviceImei + "\n"));
		assertEquals(0, rows("statisticsui") + rows("statisticsue") + rows("statisticswebcount"));
		assertEquals(today, PreferenceManager2.getInstance().getString("send_statistics_date", null));
		assertFalse(new File(AppEnvironment.tempDir, name).exists());
		assertEquals(0, new File(AppEnvironment.statisticsUiDir).listFiles().length);

		// another start the same day sends nothing more
		stats.recordUiButton(3, 6);
		stats.init(app);
		waitForCore();
		assertEquals(before + 1, server.uploads().size());
		assertEquals(1, rows("statisticsui"));
	}

	@Test
	public void withoutTheUsersConsentNoTapIsRecorded() throws Exception {
		PreferenceManager2.getInstance().putString("send_statistics_date", BackgroundHelper.formatDate("yyyyMMdd"));
		PreferenceManager2.getInstance().putBoolean("experience_improved", false);
		stats.init(app);
		stats.recordUiButton(3, 5);
		stats.recordEvent(2, "opened reader");
		waitForCore();
		assertEquals(0, rows("statisticsui") + rows("statisticsue"));
	}

	private static int rows(String table) {
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase("mxcommon.db");
		Cursor c = db.rawQuery("select count(*) from " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private static Map<String, String> unzip(byte[] zip) throws Exception {
		Map<String, String> files = new HashMap<String, String>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry e; (e = in.getNextEntry()) != null;) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			files.put(e.getName(), out.toString("UTF-8"));
		}
		return files;
	}
}
