package com.kochava.android.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utilities for dealing with streams of text.
 */
public final class StreamUtils {
	/**
	 * Reads the contents of a stream into a string.
	 *
	 * @param		stream a {@link java.io.InputStream}
	 * @return		The lines of the stream, each followed by a newline. Read errors are passed on to the caller.
	 */
	public static String readStream (InputStream stream) {
		try {
			// Read the data from the stream.
			BufferedReader buffer = new BufferedReader (new InputStreamReader (stream));
			// Lines are rejoined with '\n' whatever terminator the stream used, so "a\r\nb" comes
			// back as "a\nb\n"; an empty stream gives an empty string.
			StringBuilder builder = new StringBuilder();
			String line;
			while ( (line = buffer.readLine()) != null) {
				builder.append (line + '\n');
			}
			// The reader, and through it the stream, is closed when reading finishes; on a read
			// error the stream is closed below.
			buffer.close();
			return builder.toString();
		} catch (Throwable throwable) {
			try {
				stream.close();
			} catch (Throwable ignored) {
			}
			// The throw keeps the compiler satisfied; sneakyThrow never returns, it throws the
			// original exception unchanged.
			throw sneakyThrow (throwable);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T {
		// The cast to T is erased at runtime, so a checked exception escapes without being wrapped
		// or declared.
		throw (T) thrown;
	}
}
