/*
 * Tests two stream utilities. The first is a shared input stream that gives each named reader its
 * own full replay of one source. The second is a bridge that copies bytes from one accepted socket
 * to another and reports up and down events to a notifier. The drain helper reads through a small
 * seven-byte buffer, so every read spans several chunks.
 */
package com.calrovio.controller.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class StreamsTest {

	/**
	 * Loops until read returns zero or less. With the seven-byte buffer, the 43-byte sentence
	 * takes seven reads: six full reads and one of a single byte.
	 */
	static byte[] drain(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[7];
		int r;
		while ((r = in.read(b)) > 0)
			out.write(b, 0, r);
		return out.toByteArray();
	}

	@Test
	void sharedInputStreamGivesEveryReaderTheSameBytes() throws Exception {
		byte[] data = "the quick brown fox jumps over the lazy dog".getBytes();
		SharedInputStream sis = new SharedInputStream(new ByteArrayInputStream(data));
		InputStream first = sis.get("First");
		InputStream second = sis.get("Second");
		// Asking again with a name already used returns the same reader object, not a new one.
		assertSame(first, sis.get("First"));
		assertArrayEquals(data, drain(first));
		// Once drained, the first reader stays at end of stream, while the second reader has not
		// been touched.
		assertEquals(-1, first.read());
		assertEquals(7, second.available());
		assertArrayEquals(data, drain(second));
	}

	@Test
	void streamBridgePipesOneSocketIntoAnother() throws Exception {
		BlockingQueue<String> events = new LinkedBlockingQueue<>();
		UpDownNotifier notifier = new UpDownNotifier() {
			public void up(String name) { events.add("up " + name); }
			public void down(String name) { events.add("down " + name); }
		};
		try (ServerSocket inServer = new ServerSocket(0); ServerSocket outServer = new ServerSocket(0);
				Socket source = new Socket("127.0.0.1", inServer.getLocalPort());
				Socket sink = new Socket("127.0.0.1", outServer.getLocalPort())) {
			StreamBridge bridge = new StreamBridge("b1", inServer.accept(), outServer.accept(), null, notifier);
			assertEquals("StreamBridge[name=b1, stopped=false]", bridge.toString());
			new Thread(bridge).start();
			// The bridge sends its up event once its thread runs, so writing before this point
			// would race the start.
			assertEquals("up b1", events.poll(5, TimeUnit.SECONDS));
			source.getOutputStream().write("payload".getBytes());
			// Closing the source ends the copy. readAllBytes on the sink returns only after the
			// bridge closes its side, and the bridge then reports down and sets the stopped flag.
			source.close();
			assertArrayEquals("payload".getBytes(), sink.getInputStream().readAllBytes());
			assertEquals("down b1", events.poll(5, TimeUnit.SECONDS));
			assertTrue(bridge.isStopService());
		}
	}
}
