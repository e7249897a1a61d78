/*
 * Starts Server in a child JVM from a written properties file and reads its output line by line.
 * It checks the startup listing of the configured service, the status records sent by Client, a
 * Denied line for an address outside Permit, and that a record sent in two writes is printed
 * whole.
 */
package com.calrovio.controller.util.netmon;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerTest {

	@TempDir
	Path dir;

	@Test
	void printsPermittedRecordsAndDeniesOtherHosts() throws Exception {
		int port;
		// Port 0 picks a free port, and closing the socket lets the server bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Path config = dir.resolve("netmon.properties");
		Files.writeString(config, "Port=" + port + "\nPermit=127.0.0.1\nService0=local,remote,3\n");
		Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), Server.class.getName(), config.toString())
				.redirectErrorStream(true).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
			assertEquals("Host : HostService[local=local, remote=remote, hc=3]", out.readLine());

			Client client = new Client("127.0.0.1", port, "node1");
			// Retries for about five seconds while the server is not yet listening.
			for (int i = 0; ; i++) {
				try {
					client.notifyServerStatus(1, "up");
					break;
				} catch (java.net.ConnectException e) {
					if (i > 50) throw e;
					Thread.sleep(100);
				}
			}
			client.notifyServiceStatus("db", 2, "slow");
			try (Socket other = new Socket(InetAddress.getByName("127.0.0.1"), port, InetAddress.getByName("127.0.0.2"), 0)) {
				other.getOutputStream().write(new byte[] {0, 1, 'x'});
			}
			List<String> lines = new ArrayList<>();
			// Separate connections can print in any order, so the lines are checked only for
			// presence.
			for (int i = 0; i < 3; i++)
				lines.add(out.readLine());
			assertTrue(lines.contains("0|node1|node1|1|up"), lines.toString());
			assertTrue(lines.contains("1|node1|db|2|slow"), lines.toString());
			assertTrue(lines.contains("Denied : 127.0.0.2"), lines.toString());

			// A record that arrives in two pieces is still one record.
			String record = "1|node1|big|2|" + "x".repeat(3000);
			try (Socket split = new Socket("127.0.0.1", port)) {
				OutputStream o = split.getOutputStream();
				// Two-byte big-endian length: 14 + 3000 = 3014 chars, sent as 11 and 198 (11 × 256
				// + 198).
				o.write(new byte[] { (byte) (record.length() >> 8), (byte) record.length() });
				o.write(record.substring(0, 1000).getBytes());
				o.flush();
				Thread.sleep(300);
				o.write(record.substring(1000).getBytes());
				o.flush();
				// The timeout fails the test rather than hanging if the server keeps waiting for
				// bytes.
				assertEquals(record, assertTimeoutPreemptively(Duration.ofSeconds(5), () -> out.readLine()));
			}
		} finally {
			server.destroy();
		}
	}
}
