package com.mx.garralia.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A page sent from another device arrives as a push payload whose "message" is JSON in a string. */
@RunWith(RobolectricTestRunner.class)
public class DsndMessageTest {

	private static String payload(JSONObject message) throws JSONException {
		return new JSONObject().put("user_id", "u42").put("message", message.toString()).toString();
	}

	@Test
	public void parsesTheNestedMessageOfASentPage() throws Exception {
		JSONObject message = new JSONObject().put("path", "/dsnd/1").put("action", "open")
				.put("type", "url").put("from_device", "tablet").put("pending", 2)
				.put("url", "http://news.example/a");
		DsndMessage msg = new DsndMessage(payload(message));
		assertEquals("u42", msg.userId);
		assertEquals("url", msg.type);
		assertEquals("tablet", msg.fromDevice);
		assertEquals(2, msg.pending);
		assertEquals("http://news.example/a", msg.url);
		assertEquals("", msg.screenName);
		assertFalse(msg.fromLan);
		assertEquals("dsnd", msg.appId);
	}

	@Test
	public void aMessageWithoutARequiredKeyIsRefused() throws Exception {
		JSONObject message = new JSONObject().put("path", "/p").put("action", "open")
				.put("type", "url").put("pending", 0);
		boolean refused = false;
		try {
			new DsndMessage(payload(message));
		} catch (JSONException expected) {
			refused = true;
		}
		assertTrue(refused);
	}
}
