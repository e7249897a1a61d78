/*
 * Checks the small file-backed helpers, each in a fresh temporary folder: Counter's persisted,
 * wrapping value; LogFile's ordered entries; ErrorFile writing after what is already there;
 * FileJar listing only .jar files; and TFile creating temp files.
 */
package com.calrovio.controller.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilesTest {

	@TempDir
	Path dir;

	@Test
	void counterWrapsAndSurvivesRestart() {
		String file = dir.resolve("counter").toString();
		Counter c = new Counter(file);
		// A new counter starts at 0, and getNext returns the following value.
		assertEquals(0, c.get());
		assertEquals(1, c.getNext());
		// After reset(2, 3), the next value is 3, and the one after wraps to 1, not 0.
		c.reset(2, 3);
		assertEquals(3, c.getNext());
		assertEquals(1, c.getNext());
		// A second Counter on the same file reads back the last value, 1, and the maximum, 3.
		Counter again = new Counter(file);
		assertEquals(1, again.get());
		assertEquals(3, again.getMax());
		// With 0 as the second argument, the value after 7 is 8.
		again.reset(7, 0);
		assertEquals(8, again.getNext());

		// A value that can't be saved would be issued again after a restart.
		Counter unsaved = new Counter(dir.toString());
		// The path is the folder itself, so the value cannot be saved and getNext throws instead
		// of handing it out.
		assertThrows(IllegalStateException.class, () -> unsaved.getNext());
	}

	@Test
	void logFileKeepsEntriesInOrder() {
		LogFile log = new LogFile(dir.resolve("log").toString());
		// Each log call returns the whole log so far, with entries joined by a newline. A new
		// LogFile on the same path reads the same text.
		assertEquals("a", log.log("a"));
		assertEquals("a\nb", log.log("b"));
		assertEquals("a\nb", new LogFile(dir.resolve("log").toString()).get());
		log.reset();
		assertEquals("", log.get());
	}

	@Test
	void errorFileWritesAfterTheOldContents() throws Exception {
		File f = dir.resolve("errors").toFile();
		new ErrorFile(f.getPath()).write("first;");
		new ErrorFile(f.getPath()).write("second;");
		assertEquals("first;second;", Util.readFile(f.getPath()));
	}

	@Test
	void fileJarReadsVersionsOfJars() throws Exception {
		Files.createFile(dir.resolve("controller.util.jar"));
		Files.createFile(dir.resolve("other.jar"));
		Files.createFile(dir.resolve("notes.txt"));
		FileJar[] jars = new FileJar(dir.toString()).listJarFiles();
		// notes.txt is not listed, and only other.jar reports no version, -1.
		assertEquals(2, jars.length);
		for (FileJar jar : jars)
			assertEquals(jar.getName().equals("other.jar") ? -1 : 25, jar.getVersion());
	}

	@Test
	void tFileMakesTemporaryFiles() throws Exception {
		TFile t = TFile.createTempFile("tfile", ".tmp", dir.toFile());
		assertTrue(t.exists());
		assertEquals(dir.toFile(), t.getParentFile());
		assertTrue(t.getName().startsWith("tfile") && t.getName().endsWith(".tmp"));
	}
}
