package com.mx.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {

	/** Zips the files directly inside srcDir into zipPath, each under its own name. */
	public static void zipFolder(String zipPath, String srcDir) throws Exception {
		File[] files = new File(srcDir).listFiles();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
			byte[] buf = new byte[8192];
			for (File f : files == null ? new File[0] : files) {
				if (!f.isFile()) {
					continue;
				}
				zip.putNextEntry(new ZipEntry(f.getName()));
				try (InputStream in = new FileInputStream(f)) {
					for (int n; (n = in.read(buf)) > 0;) {
						zip.write(buf, 0, n);
					}
				}
				zip.closeEntry();
			}
		}
	}
}
