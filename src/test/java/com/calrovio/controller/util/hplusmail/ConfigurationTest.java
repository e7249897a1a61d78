/*
 * Round-trips a mail configuration through an XML file in a temporary directory: fields are set
 * and written, read back into a fresh instance and compared.
 */
package com.calrovio.controller.util.hplusmail;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest {

	@TempDir
	Path dir;

	@Test
	void writesTheXmlFileAndReadsItBack() throws Exception {
		String file = dir.resolve("mail.xml").toString();
		Configuration written = new Configuration(file);
		written.mailsPerPage = 35;
		written.loadDate = "05-Mar-2024";
		written.showIcons = false;
		written.coolButtons = true;
		written.extremeLevel = 0;
		written.writeConfigFile();
		assertTrue(Files.readString(Path.of(file)).contains("<mailsPerPage>35</mailsPerPage>"));

		Configuration read = new Configuration(file);
		read.readConfigFile();
		assertEquals(35, read.mailsPerPage);
		assertEquals("05-Mar-2024", read.loadDate);
		assertFalse(read.showIcons);
		assertTrue(read.coolButtons);
		assertEquals(0, read.extremeLevel);

		// Reading a file that does not exist raises nothing and leaves the default of twenty mails
		// per page.
		Configuration missing = new Configuration(dir.resolve("missing.xml").toString());
		missing.readConfigFile();
		assertEquals(20, missing.mailsPerPage);
	}
}
