package com.mx.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean isFileExists(String path) {
		return exists(path);
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	public static boolean isApkFile(String path) {
		return path != null && path.toLowerCase(java.util.Locale.ROOT).endsWith(".apk");
	}

	/** The path with repeated separators collapsed and "." and ".." resolved. */
	public static String normalizePath(String path) {
		return new File(path).toPath().normalize().toString();
	}

	/** The file's text in UTF-8, or null when it can't be read. */
	public static String readString(File file) {
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public static String readTextContent(String path) {
		return readString(new File(path));
	}

	/** Replaces the file's content with the text in UTF-8; false when it can't be written. */
	public static boolean writeString(String text, File file) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
