/*
 * Exercises the socket layer between ProcessClient and ProcessServer on the local machine.
 * Recorder serves as the notifier on either side and puts each callback into a queue, which take
 * waits on for up to ten seconds. open starts a server on a free port, admits this host and
 * connects a named client, and close stops both after each test. The tests cover the handshake,
 * messages both ways, refusal of hosts not added, exact-length streams, short streams, dropped
 * handshakes, port release and closing.
 */
package com.calrovio.controller.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ProcessMessagingTest {

	/** Records what a side of the connection is told. */
	static class Recorder implements ProcessNotifier {
		/**
		 * The queues let the test thread wait for callbacks that arrive on the connections' own
		 * threads.
		 */
		final BlockingQueue<ProcessConnection> connections = new LinkedBlockingQueue<>();
		final BlockingQueue<String> events = new LinkedBlockingQueue<>();
		final BlockingQueue<MessageBuilder> messages = new LinkedBlockingQueue<>();
		final BlockingQueue<byte[]> streams = new LinkedBlockingQueue<>();

		public void notify(String clientName, ProcessConnection connection) {
			connections.add(connection);
		}

		public void notify(String clientName, int messageNo, String value) {
			// Status callbacks are recorded as name:number, for comparison with ProcessMessage
			// codes.
			events.add(clientName + ":" + messageNo);
		}

		public void notify(String clientName, int messageNo, MessageBuilder m) {
			messages.add(m);
		}

		public void notify(String clientName, int messageNo, MessageBuilder m, DataInputStream dis) {
			try {
				// The stream is read to its end inside the callback. A failed read records an
				// empty array, so the test sees a mismatch rather than a timeout.
				streams.add(dis.readAllBytes());
			} catch (Exception e) {
				streams.add(new byte[0]);
			}
			// The message is queued after its bytes.
			messages.add(m);
		}
	}

	static int freePort() throws Exception {
		// The socket closes on return, which leaves the port free for the server to bind.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static ProcessClient connect(String name, int port, ProcessNotifier notifier) throws Exception {
		ProcessClient client = new ProcessClient(name, "127.0.0.1", port, notifier, 1);
		// Retries up to 50 times, 100 ms apart, while the server starts; the assertion fails if
		// the client never connected.
		for (int i = 0; i < 50 && !client.connect(); i++)
			Thread.sleep(100);
		assertTrue(client.isConnected());
		return client;
	}

	final Recorder serverSide = new Recorder(), clientSide = new Recorder();
	ProcessServer server;
	ProcessClient client;
	int port;

	void open(String name, int echoPeriod) throws Exception {
		port = freePort();
		server = new ProcessServer(port, serverSide, echoPeriod);
		// The server admits only hosts added to it, so this host is added before the client
		// connects.
		server.addClient("127.0.0.1");
		client = connect(name, port, clientSide);
	}

	@AfterEach
	void close() {
		if (client != null)
			client.stopService();
		if (server != null)
			server.stopService();
	}

	static <T> T take(BlockingQueue<T> q) throws InterruptedException {
		T t = q.poll(10, TimeUnit.SECONDS);
		// A null from poll means ten seconds passed with nothing arriving.
		assertNotNull(t, "nothing arrived");
		return t;
	}

	@Test
	void handshakeAndItemsBothWays() throws Exception {
		open("alpha", 5);

		ProcessConnection toServer = take(clientSide.connections);
		ProcessConnection toClient = take(serverSide.connections);
		assertEquals("alpha", toClient.getDispatcher().getClientName());

		BuildMessage hello = new BuildMessage();
		hello.add("hello");
		hello.add(42);
		assertTrue(toServer.send(hello) > 0);
		MessageBuilder got = take(serverSide.messages);
		assertEquals("hello", got.getItem(0));
		// Items are read back by index and type: a string first, then an int.
		assertEquals(42, got.getInt(1));

		BuildMessage reply = new BuildMessage();
		reply.add("back");
		toClient.send(reply);
		assertEquals("back", take(clientSide.messages).getItem(0));
	}

	@Test
	void hostNotAddedIsRefused() throws Exception {
		int port = freePort();
		server = new ProcessServer(port, serverSide, 5);
		ProcessClient refused = new ProcessClient("beta", "127.0.0.1", port, new Recorder(), 1);
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
			// A true return from connect only ends the loop. isConnected stays false after the
			// server refuses.
			while (!refused.connect())
				Thread.sleep(100);
		});
		assertFalse(refused.isConnected());
		// The server reports the refusal as -2 under the name ***SERVER***, and hands no
		// connection to its notifier.
		assertEquals("***SERVER***:-2", take(serverSide.events));
		assertTrue(serverSide.connections.isEmpty());
		assertFalse(server.validateConnection("127.0.0.1"));
		server.addClient("127.0.0.1");
		assertTrue(server.validateConnection("127.0.0.1"));
		server.validateConnection(false);
		// With validation off, any host passes.
		assertTrue(server.validateConnection("10.1.1.1"));
	}

	@Test
	void streamMessageDeliversExactBytes() throws Exception {
		open("gamma", 5);
		ProcessConnection toServer = take(clientSide.connections);

		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		File f = File.createTempFile("stream", ".bin");
		Files.write(f.toPath(), data);
		BuildMessage head = new BuildMessage();
		// The header's first item gives the stream length, 3000 of the file's 5000 bytes, and send
		// is given the same 3000.
		head.add(3000L);
		head.add("stream.bin");
		toServer.send(head, 3000, new DataInputStream(Files.newInputStream(f.toPath())));

		// Exactly the first 3000 bytes arrive, and the following message still parses, so the
		// stream left nothing behind on the connection.
		assertArrayEquals(Arrays.copyOf(data, 3000), take(serverSide.streams));
		assertEquals("stream.bin", take(serverSide.messages).getItem(1));
		BuildMessage after = new BuildMessage();
		after.add("after");
		toServer.send(after);
		assertEquals("after", take(serverSide.messages).getItem(0));
		f.delete();
	}

	@Test
	void aShortStreamFailsTheSendAndNothingHangs() throws Exception {
		open("zeta", 5);
		ProcessConnection toServer = take(clientSide.connections);
		BuildMessage head = new BuildMessage();
		head.add(100L);
		assertTimeoutPreemptively(Duration.ofSeconds(5),
				() -> toServer.send(head, 100, new DataInputStream(new ByteArrayInputStream(new byte[10]))));
		assertEquals("zeta:" + ProcessMessage.PS_FAILED2WRITE, take(clientSide.events));
	}

	@Test
	void aConnectionDroppedBeforeValidationEndsConnect() throws Exception {
		try (ServerSocket dropping = new ServerSocket(0)) {
			Thread t = new Thread(() -> {
				try (Socket s = dropping.accept()) {
					DataInputStream handshake = new DataInputStream(s.getInputStream());
					// The fake server reads the handshake frame (a two-byte length and its body)
					// and closes without replying.
					handshake.readFully(new byte[handshake.readUnsignedShort()]);
				} catch (Exception e) {
				}
			});
			t.start();
			ProcessClient dropped = new ProcessClient("eta", "127.0.0.1", dropping.getLocalPort(), new Recorder(), 0);
			// connect must give up within five seconds when the socket closes before validation.
			assertTimeoutPreemptively(Duration.ofSeconds(5), () -> dropped.connect());
			assertFalse(dropped.isConnected());
		}
	}

	@Test
	void stopServiceClosesTheServersPort() throws Exception {
		open("theta", 5);
		server.stopService();
		// Polls until the port can be bound again, which shows the server's socket is closed.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			while (true)
				try (ServerSocket again = new ServerSocket(port)) {
					return;
				} catch (Exception e) {
					Thread.sleep(100);
				}
		});
	}

	@Test
	void testNotifiersSendTheFileAndAnswer() throws Exception {
		// The test notifiers work with t.txt in the working directory, so it is written there and
		// deleted in finally.
		File t = new File("t.txt");
		Files.writeString(t.toPath(), "some text");
		BlockingQueue<MessageBuilder> answers = new LinkedBlockingQueue<>();
		try {
			int port = freePort();
			server = new ProcessServer(port, new TestServerNotifier(), 5);
			server.addClient("127.0.0.1");
			client = connect("delta", port, new TestClientNotifier() {
				public void notify(String c, int messageNo, MessageBuilder m) {
					super.notify(c, messageNo, m);
					answers.add(m);
				}
			});
			MessageBuilder answer = take(answers);
			assertEquals("90reply", answer.getItem(0));
			assertEquals("t.txt10reply", answer.getItem(1));
		} finally {
			t.delete();
		}
	}

	@Test
	void stopServiceEndsTheConnection() throws Exception {
		open("epsilon", 1);
		ProcessConnection toServer = take(clientSide.connections);
		take(serverSide.connections);

		// Stopping the client reports PS_CLOSING to its own notifier, and later sends on the old
		// connection return PS_NO_SERVICE.
		client.stopService();
		assertEquals("epsilon:" + ProcessMessage.PS_CLOSING, take(clientSide.events));
		assertFalse(client.isConnected());
		assertEquals(ProcessMessage.PS_NO_SERVICE, toServer.send(new BuildMessage()));
		String told;
		// The server may report other events first, so they are skipped until epsilon's PS_CLOSING
		// arrives; take fails if ten seconds pass without it.
		do {
			told = take(serverSide.events);
		} while (!told.equals("epsilon:" + ProcessMessage.PS_CLOSING));
	}
}
