package com.mx.garralia.statistics;

import java.io.File;
import java.io.FileFilter;

/** Accepts the plain files whose whole name matches the pattern. */
final class StatFileFilter implements FileFilter {
	private final String regex;

	StatFileFilter(String regex) {
		this.regex = regex;
	}

	@Override
	public boolean accept(File file) {
		return file.isFile() && file.getName().matches(regex);
	}
}
