package com.mx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.net.URLEncoder;

import org.junit.Test;

public class CodecTest {

	@Test
	public void aesRoundTripsWithThePlaceholderKeysOfAnyLength() throws Exception {
		String text = "{\"values\":[[\"%E6%A0%87\",\"http://a.example/\"]]}";
		for (String key : new String[] { "YOUR_AES_KEY_16B", "YOUR_ENCRYPTION_KEY" }) {
			byte[] sealed = AesCipher.encrypt(text, key);
			assertNotEquals(text, new String(sealed, "UTF-8"));
			assertEquals(text, AesCipher.decrypt(sealed, key));
		}
	}

	@Test
	public void urlCodecDecodesWhatTheSyncFileEncodes() throws Exception {
		String title = "标题 & more";
		assertEquals(title, UrlCodec.decode(URLEncoder.encode(title, "utf-8"), "utf-8"));
		assertEquals("100%", UrlCodec.decode("100%", "utf-8"));
	}
}
