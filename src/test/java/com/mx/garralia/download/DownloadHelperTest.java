package com.mx.garralia.download;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The file name of a download: Content-Disposition first, then the address, then the MIME type's extension. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

	@Test
	public void theDispositionNameWins() {
		assertEquals("report.pdf", DownloadHelper.buildFileName("http://h.example/get?id=3",
				"attachment; filename=\"report.pdf\"", "application/pdf"));
		assertEquals("plain.zip", DownloadHelper.buildFileName("http://h.example/x.bin",
				"attachment; filename=plain.zip", null));
		assertEquals("na\u00efve r\u00e9sum\u00e9.txt", DownloadHelper.buildFileName("http://h.example/x",
				"attachment; filename*=UTF-8''na%C3%AFve%20r%C3%A9sum%C3%A9.txt", null));
		// A path in the disposition is cut to its last part.
		assertEquals("passwd", DownloadHelper.buildFileName("http://h.example/x",
				"attachment; filename=\"../../etc/passwd\"", null));
	}

	@Test
	public void otherwiseTheLastPartOfTheAddress() {
		assertEquals("song one.mp3", DownloadHelper.getInstance().getFileNameFromUrl(
				"http://h.example/music/song%20one.mp3?session=1#top", null, null));
		assertEquals("song.mp3", DownloadHelper.buildFileName("http://h.example/song.mp3",
				"inline", "audio/mpeg"));
		assertEquals("downloadfile", DownloadHelper.buildFileName("http://h.example", null, null));
	}

	@Test
	public void aNameWithoutExtensionTakesTheTypes() {
		assertEquals("page.html", DownloadHelper.buildFileName("http://h.example/page", null, "text/html"));
		assertEquals("notes.txt", DownloadHelper.buildFileName("http://h.example/notes", null, "TEXT/PLAIN"));
		assertEquals("blob", DownloadHelper.buildFileName("http://h.example/blob", null, null));
		assertEquals("a.tar.gz", DownloadHelper.buildFileName("http://h.example/a.tar.gz", null, "text/html"));
	}
}
