package com.mx.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** Decodes the percent-encoded strings of the sync files; text that can't be decoded comes back as it is. */
public final class UrlCodec {

	public static String decode(String s, String enc) {
		try {
			return URLDecoder.decode(s, enc);
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}
}
