package com.mx.garralia.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import android.util.Base64;

/**
 * Writes out the data of a base64 data: URL ("data:image/png;base64,iVBOR...").
 */
public final class DataUrlUtils {

	/** Decodes the base64 part after the first comma into the file at path and returns the path. */
	public static String saveToFile(String dataUrl, String path) {
		byte[] data = Base64.decode(dataUrl.substring(dataUrl.indexOf(',') + 1), Base64.DEFAULT);
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}
}
