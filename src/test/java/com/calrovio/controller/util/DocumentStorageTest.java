/*
 * Runs both document clients, DocumentStorage and DocumentStorageOld, against two local
 * DocumentServer instances registered in the database. The specific server is a subclass that can
 * delay each plain message. servers inserts rows 901 and 902 plus a specific-server row for this
 * client, and cleanUp deletes them and stops both servers. storeRetrieveCheckMark exercises every
 * shared operation. Other tests drive a fake server through readFrame and frame to check split
 * replies, short streams, concurrent requests and a failed handshake.
 */
package com.calrovio.controller.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import comet.Application;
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
	/**
	 * No document may reach general; specific is the server the DocumentServerSpecific row names.
	 */
	static DocumentServer general, specific;
	/** While set, the specific server answers each plain request 1.5 s late. */
	static volatile boolean slow;

	@BeforeAll
	static void servers() throws Exception {
		int a = ProcessMessagingTest.freePort(), b = ProcessMessagingTest.freePort();
		general = new DocumentServer(a, folders.resolve("general").toFile());
		specific = new DocumentServer(b, folders.resolve("specific").toFile()) {
			// Only the plain-message notify is slowed, so a reply can arrive after a short client
			// timeout has run out.
			public void notify(String clientName, int messageNo, MessageBuilder m) {
				if (slow)
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
					}
				super.notify(clientName, messageNo, m);
			}
		};
		// Rows left from another run are deleted first, so the inserts don't collide on the same
		// keys.
		run("DELETE FROM DocumentServerSpecific WHERE Client = '127.0.0.1'");
		run("DELETE FROM DocumentServer WHERE DocumentServer IN (901, 902)");
		run("INSERT INTO DocumentServer VALUES (901, '127.0.0.1', " + a + ", 1), (902, '127.0.0.1', " + b + ", 1)");
		run("INSERT INTO DocumentServerSpecific VALUES ('127.0.0.1', 902)");
		// The pause gives both servers time to start before any test connects.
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
		// The SQL text is the failure message, so a failed setup step names its statement.
		assertTrue(sql.execute(), statement);
		sql.close();
	}

	static int count(String query) {
		SQL sql = new SQL(query);
		assertTrue(sql.execute());
		// Only the first column of the first row is read, which is where a count query puts its
		// result.
		int n = Integer.parseInt(sql.getColumn(1));
		sql.close();
		return n;
	}

	/** Exactly the document's bytes: the stream goes on into the connection after them. */
	static byte[] bytes(DocumentHolder h) throws Exception {
		// The array is sized from the holder's length and filled with readFully. Reading to end of
		// stream would block, because the connection stays open.
		byte[] b = new byte[(int) h.getLength()];
		new DataInputStream(h.getInputStream()).readFully(b);
		return b;
	}

	/** Every operation of the interface, as both clients offer it. */
	static void storeRetrieveCheckMark(DocumentStorageInterface ds) throws Exception {
		// Each operation is expected to add AccessReference rows for this database user, and the
		// whole run must add exactly 12.
		int references = count("SELECT COUNT(*) FROM AccessReference WHERE UserName = suser_name()");
		byte[] text = "a document kept by mime type".getBytes();
		// 70000 bytes is more than an unsigned 16-bit length can express. The repeating pattern
		// makes misplaced bytes show in the comparison.
		byte[] image = new byte[70000];
		for (int i = 0; i < image.length; i++)
			image[i] = (byte) (i % 251);

		String byMime = ds.store(text.length, new ByteArrayInputStream(text), "text/plain");
		String byNature = ds.store(image.length, new ByteArrayInputStream(image), 7);
		assertNotEquals(byMime, byNature);
		// The file is named by the returned id in the specific server's folder, and the general
		// folder must stay empty.
		assertTrue(new File(folders.resolve("specific").toFile(), byNature).isFile());
		assertEquals(0, folders.resolve("general").toFile().list().length);

		DocumentHolder h = ds.retrieve(byMime);
		assertEquals(text.length, h.getLength());
		assertEquals("text/plain", h.getMime());
		// A document stored by mime reports nature -1, and one stored by nature reports an empty
		// mime.
		assertEquals(-1, h.getNature());
		assertArrayEquals(text, bytes(h));
		h = ds.retrieve(byNature);
		assertEquals(image.length, h.getLength());
		assertEquals(7, h.getNature());
		assertEquals("", h.getMime());
		assertArrayEquals(image, bytes(h));

		// checkDocument gives 1 while the document is live and 0 once it is deleted. undelete
		// brings it back. An unknown id makes both retrieve and check fail.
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
		// The setter returns the value now in force.
		assertEquals(120, ds.setSessionTimeoutSecs(120));
		ds.disconnect();
		// After disconnect, any request fails.
		assertThrows(Exception.class, () -> ds.checkDocument("x", 2000));
	}

	@Test
	void documentStorageOld() throws Exception {
		DocumentStorageOld ds = new DocumentStorageOld(false);
		storeRetrieveCheckMark(ds);

		// A reply that comes after its request timed out is not taken for the next request's, even
		// while that one still registers its reference (held up here by a lock on the table).
		String kept = ds.store(4, new ByteArrayInputStream("kept".getBytes()), "text/plain");
		String gone = ds.store(4, new ByteArrayInputStream("gone".getBytes()), "text/plain");
		// gone is deleted, so its check must answer 0, while a late answer for kept would be 1.
		// This tells the two replies apart.
		assertTrue(ds.delete(gone));
		Connection locking = DriverManager.getConnection(Application.getSetting("comet.db.url"),
				Application.getSetting("comet.db.user"), Application.getSetting("comet.db.password"));
		// slow holds the server's reply to kept's short-timeout check past that timeout, so the
		// reply is still on its way when the next request goes out.
		slow = true;
		try {
			assertThrows(Exception.class, () -> ds.checkDocument(kept, 1));
			// The write lock holds up gone's reference insert. The thread below closes the locking
			// connection after 1.5 s, which releases it.
			locking.createStatement().execute("LOCK TABLES AccessReference WRITE");
			new Thread(() -> {
				try {
					Thread.sleep(1500);
					locking.close();
				} catch (Exception e) {
				}
			}).start();
			// Must be gone's own answer, 0, not kept's late 1.
			assertEquals(0, ds.checkDocument(gone, 10));
		} finally {
			slow = false;
		}
		ds.disconnect();
	}

	/** A store whose stream ends before its length fails; before, it looped for ever. */
	@Test
	void aShortStreamFailsTheStore() {
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			DocumentStorage plain = new DocumentStorage(false), buffered = new DocumentStorage(false);
			// Both forms promise 100 bytes but supply 10. The overall time limit turns a hang into
			// a test failure.
			assertThrows(Exception.class, () -> plain.store(100, new ByteArrayInputStream(new byte[10]), "text/plain"));
			assertThrows(Exception.class, () -> buffered.store(100, new ByteArrayInputStream(new byte[10]), 7, 4096, 0));
		});
	}

	@Test
	void storesAndChecksFromTwoThreadsGetTheirOwnReplies() throws Exception {
		DocumentStorage ds = new DocumentStorage(false);
		// The first store gives the checker thread an id to ask about.
		String id = ds.store(4, new ByteArrayInputStream("both".getBytes()), "text/plain");
		ExecutorService checker = Executors.newSingleThreadExecutor();
		// The checker asks about id while this thread stores new documents on the same client.
		// Each side getting its own expected answer, 1 or a fresh id, shows that replies reach the
		// requests that sent them.
		Future<?> checks = checker.submit(() -> {
			for (int i = 0; i < 10; i++)
				assertEquals(1, ds.checkDocument(id, 5000));
			return null;
		});
		for (int i = 0; i < 10; i++)
			assertNotEquals(id, ds.store(4, new ByteArrayInputStream("more".getBytes()), "text/plain", 5000));
		// get rethrows any assertion failure raised on the checker thread.
		checks.get();
		checker.shutdown();
		ds.disconnect();
	}

	/** A reply body that arrives in two pieces, and a server that closes before the handshake. */
	@Test
	void aSplitReplyIsReadWholeAndAMissingHandshakeFailsConnect() throws Exception {
		DocumentStorage ds = new DocumentStorage(false);
		try (ServerSocket fake = new ServerSocket(0)) {
			Thread server = new Thread(() -> {
				try (Socket s = fake.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					OutputStream out = s.getOutputStream();
					// The handshake is answered with the client's own message number, type 03 and
					// body ready. The whole body goes out after the pause.
					frame(out, readFrame(in), "03", "ready", 0);
					BuildMessage answer = new BuildMessage();
					answer.add(AbstractDocumentClient.Process.RS_SUCCESS);
					answer.add(AbstractDocumentClient.Process.OP_CHECK);
					answer.add("0123456789abcdef");
					answer.add(1);
					// The check reply's body goes out as its first 9 bytes, then the rest 300 ms
					// later. The client must keep reading until it has the frame's full length.
					frame(out, readFrame(in), "10", answer.getMessage(), 9);
				} catch (Exception e) {
				}
			});
			server.start();
			// This Process is opened directly on the fake server's port.
			DocumentClient.Process p = ds.new Process("alice", "127.0.0.1", fake.getLocalPort());
			p.connect();
			assertEquals(1, p.checkDocument("0123456789abcdef", 5000));

			Thread closing = new Thread(() -> {
				try {
					// The second connection is accepted and closed at once, so connect meets end
					// of stream instead of a handshake.
					fake.accept().close();
				} catch (Exception e) {
				}
			});
			closing.start();
			DocumentClient.Process refused = ds.new Process("alice", "127.0.0.1", fake.getLocalPort());
			// The time limit turns a connect that waits for ever into a failure.
			assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(Exception.class, refused::connect));
		}
	}

	/** The message number of a client's frame. */
	static int readFrame(DataInputStream in) throws Exception {
		// A frame is a two-byte unsigned length followed by that many bytes, the first two of
		// which are the message number. For example, bytes 0x01 0x02 give 258.
		byte[] b = new byte[in.readUnsignedShort()];
		in.readFully(b);
		return (b[0] & 0xff) << 8 | (b[1] & 0xff);
	}

	/** A reply frame; its body goes out in two writes, the second after a pause. */
	static void frame(OutputStream out, int mno, String type, String body, int firstPart) throws Exception {
		byte[] b = body.getBytes();
		// The length counts the two message-number bytes and the two type characters along with
		// the body, so a 5-byte body gives 9. Both callers pass a two-character type.
		int length = b.length + 4;
		// The length and the message number go out high byte first, as readUnsignedShort reads
		// them.
		out.write(new byte[] { (byte) (length >> 8), (byte) length, (byte) (mno >> 8), (byte) mno });
		out.write(type.getBytes());
		out.write(b, 0, firstPart);
		out.flush();
		Thread.sleep(300);
		out.write(b, firstPart, b.length - firstPart);
		out.flush();
	}
}
