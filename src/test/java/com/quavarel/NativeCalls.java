/*
 * Reads the native call log, one call per line, from the path in NATIVE_CALLS_LOG or else from
 * native-calls.log in the working directory. clear() deletes the file so a test sees only later
 * calls, lines() treats a missing file as no calls, and await() polls lines() until a line starts
 * with the prefix.
 */
package com.quavarel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Reads what the native stand-in recorded (stubs/native/stoneage.c). */
public final class NativeCalls {
	private static final Path LOG = Paths.get(System.getenv().getOrDefault("NATIVE_CALLS_LOG", "native-calls.log"));

	private NativeCalls() {
	}

	public static void clear() throws IOException {
		// Deleting the file means lines() returns an empty list until the next call is logged.
		Files.deleteIfExists(LOG);
	}

	public static List<String> lines() throws IOException {
		return Files.exists(LOG) ? Files.readAllLines(LOG, StandardCharsets.UTF_8) : new ArrayList<String>();
	}

	/** Waits up to five seconds for a call that starts with the prefix (the GL thread runs queued events). */
	public static String await(String prefix) throws Exception {
		// 100 tries with 50 ms sleeps make up the five seconds. The whole log is reread each time,
		// and the first matching line in log order is returned.
		for (int i = 0; i < 100; i++) {
			for (String line : lines()) {
				if (line.startsWith(prefix)) {
					return line;
				}
			}
			Thread.sleep(50);
		}
		// The failure message lists every recorded line, to show what arrived instead.
		throw new AssertionError("no native call " + prefix + " in " + lines());
	}
}
