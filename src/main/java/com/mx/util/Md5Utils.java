package com.mx.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

/** MD5 digests, and the text helpers that the address bar, suggestions and reader share. */
public final class Md5Utils {

	/** Text that reads as an address: a scheme and anything, or a dotted host with an optional port and path. */
	public static final Pattern URL_PATTERN = Pattern.compile(
			"(?i)^([a-z][a-z0-9+.-]*://\\S+|[a-z0-9-]+(\\.[a-z0-9-]+)+(:\\d+)?(/\\S*)?)$");
	public static final Pattern urlPattern = URL_PATTERN;
	public static final Pattern WEB_URL_PATTERN = Patterns.WEB_URL;

	public static String md5(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String md5(String s) {
		return md5(s.getBytes());
	}

	public static String md5Hex(byte[] data) {
		return md5(data);
	}

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/** The part from the last dot on, dot included, or "" when there is none. */
	public static String getFileExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}

	public static String escapeRegex(String s) {
		return Pattern.quote(s);
	}

	/** The text with every case-insensitive occurrence of the keyword in the given colour. */
	public static CharSequence highlight(Context context, String text, String keyword, int colorRes) {
		if (text == null || keyword == null || keyword.length() == 0) {
			return text;
		}
		SpannableString span = new SpannableString(text);
		int color = context.getResources().getColor(colorRes);
		String lower = text.toLowerCase(Locale.ROOT);
		String key = keyword.toLowerCase(Locale.ROOT);
		for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
			span.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}
}
