/*
 * Runs each listed preview class's main in its own JVM on the test classpath, and passes only if
 * the process is still alive after six seconds and its merged output never mentions an exception.
 */
package com.calrovio.controller.util.hplusmail.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.calrovio.controller.util.hplusmail.HBZMailAdapter;

/** Each preview main shows its window and keeps running, with no exception (under a display). */
class PreviewsTest {

	@ParameterizedTest
	@ValueSource(classes = {HBZMailAdapter.class, MessagePanel.class, AddressPanel.class, CheckBoxCombo.class})
	void previewStartsAndStaysUp(Class<?> preview) throws Exception {
		Path log = Files.createTempFile("preview", ".log");
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), preview.getName()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
		// True only if the preview exited within the wait, which fails the first assertion.
		boolean ended = p.waitFor(6, TimeUnit.SECONDS);
		// Waiting after the kill lets the log fill before it is read.
		p.destroyForcibly().waitFor();
		String output = Files.readString(log);
		Files.delete(log);
		assertFalse(ended, output);
		assertFalse(output.contains("Exception"), output);
	}
}
