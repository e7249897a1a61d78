/*
 * Captures standard output while both Version main methods run and checks that each prints one
 * version line, restoring the original stream even if a main throws.
 */
package com.calrovio.controller.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class VersionTest {

	@Test
	void bothVersionMainsPrintTheirVersion() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			Version.main(new String[0]);
			com.calrovio.controller.util.hplusmail.Version.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("Version : 25\nVersion : 6\n", buffer.toString());
	}
}
