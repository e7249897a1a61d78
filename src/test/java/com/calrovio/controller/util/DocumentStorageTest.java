package com.calrovio.controller.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import comet.SQL;
import documentserver.DocumentServer;
import hplus.DocumentHolder;

/**
 * Against the hplus database and two document servers: the DocumentServerSpecific row for this
 * client (127.0.0.1) names the second, so every document must land there.
 */
class DocumentStorageTest {

	@TempDir
	static Path folders;
	static DocumentServer general, specific;

	@BeforeAll
	static void servers() throws Exception {
		int a = ProcessMessagingTest.freePort(), b = ProcessMessagingTest.freePort();
		general = new DocumentServer(a, folders.resolve("general").toFile());
		specific = new DocumentServer(b, folders.resolve("specific").toFile());
		run("DELETE FROM DocumentServerSpecific WHERE Client = '127.0.0.1'");
		run("DELETE FROM DocumentServer WHERE DocumentServer IN (901, 902)");
		run("INSERT INTO DocumentServer VALUES (901, '127.0.0.1', " + a + ", 1), (902, '127.0.0.1', " + b + ", 1)");
		run("INSERT INTO DocumentServerSpecific VALUES ('127.0.0.1', 902)");
		Thread.sleep(500);
	}

	@AfterAll
	static void cleanUp() {
		run("DELETE FROM DocumentServerSpecific WHERE Client = '127.0.0.1'");
		run("DELETE FROM DocumentServer WHERE DocumentServer IN (901, 902)");
		general.stopService();
		specific.stopService();
	}

	static void run(String statement) {
		SQL sql = new SQL(statement);
		assertTrue(sql.execute(), statement);
		sql.close();
	}

	static int count(String query) {
		SQL sql = new SQL(query);
		assertTrue(sql.execute());
		int n = Integer.parseInt(sql.getColumn(1));
		sql.close();
		return n;
	}

	/** Exactly the document's bytes: the stream goes on into the connection after them. */
	static byte[] bytes(DocumentHolder h) throws Exception {
		byte[] b = new byte[(int) h.getLength()];
		new DataInputStream(h.getInputStream()).readFully(b);
		return b;
	}

	/** Every operation of the interface, as both clients offer it. */
	static void storeRetrieveCheckMark(DocumentStorageInterface ds) throws Exception {
		int references = count("SELECT COUNT(*) FROM AccessReference WHERE UserName = suser_name()");
		byte[] text = "a document kept by mime type".getBytes();
		byte[] image = new byte[70000];
		for (int i = 0; i < image.length; i++)
			image[i] = (byte) (i % 251);

		String byMime = ds.store(text.length, new ByteArrayInputStream(text), "text/plain");
		String byNature = ds.store(image.length, new ByteArrayInputStream(image), 7);
		assertNotEquals(byMime, byNature);
		assertTrue(new File(folders.resolve("specific").toFile(), byNature).isFile());
		assertEquals(0, folders.resolve("general").toFile().list().length);

		DocumentHolder h = ds.retrieve(byMime);
		assertEquals(text.length, h.getLength());
		assertEquals("text/plain", h.getMime());
		assertEquals(-1, h.getNature());
		assertArrayEquals(text, bytes(h));
		h = ds.retrieve(byNature);
		assertEquals(image.length, h.getLength());
		assertEquals(7, h.getNature());
		assertEquals("", h.getMime());
		assertArrayEquals(image, bytes(h));

		assertEquals(1, ds.checkDocument(byMime));
		assertTrue(ds.delete(byMime));
		assertEquals(0, ds.checkDocument(byMime));
		assertThrows(Exception.class, () -> ds.retrieve(byMime));
		assertTrue(ds.undelete(byMime, 5000));
		assertEquals(1, ds.checkDocument(byMime, 5000));
		assertThrows(Exception.class, () -> ds.retrieve("0123456789abcdef"));
		assertThrows(Exception.class, () -> ds.checkDocument("0123456789abcdef"));
		assertEquals(references + 12, count("SELECT COUNT(*) FROM AccessReference WHERE UserName = suser_name()"));
	}

	@Test
	void documentStorage() throws Exception {
		DocumentStorage ds = new DocumentStorage(false);
		storeRetrieveCheckMark(ds);
		assertEquals(120, ds.setSessionTimeoutSecs(120));
		ds.disconnect();
		assertThrows(Exception.class, () -> ds.checkDocument("x", 2000));
	}

	@Test
	void documentStorageOld() throws Exception {
		DocumentStorageOld ds = new DocumentStorageOld(false);
		storeRetrieveCheckMark(ds);
		ds.disconnect();
	}
}
