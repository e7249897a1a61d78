/*
 * Checks how NetworkMap orders document hosts for a client's network, and what its main prints.
 */
package com.calrovio.controller.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class NetworkMapTest {

	static int[] ids(DocumentHost[] hosts) {
		return Arrays.stream(hosts).mapToInt(DocumentHost::getId).toArray();
	}

	@Test
	void hostsAreOrderedBySubnetThenLowestRouteCost() {
		NetworkMap nm = new NetworkMap();
		nm.add(new DocumentHost(1, "10.10.10.10", 9999));
		nm.add(new DocumentHost(2, "10.10.11.11", 9999));
		nm.add(new DocumentHost(3, "10.10.12.12", 9999, true));
		nm.add(new NetworkCost("10.10.20", "10.10.12", 10));
		nm.add(new NetworkCost("10.10.20", "10.10.11", 5));
		nm.add(new NetworkCost("10.10.30", "10.10.30", 1));

		// Asked from the third host's own subnet, that host comes first and the rest keep the
		// order they were added in.
		assertArrayEquals(new int[] {3, 1, 2}, ids(nm.getDocumentHost("10.10.12")));
		// The cost-5 route puts host 2 first. Host 1, with no route, is expected before host 3,
		// whose route costs 10.
		assertArrayEquals(new int[] {2, 1, 3}, ids(nm.getDocumentHost("10.10.20")));
		// a route that leads to no host, and no route at all, keep the order given
		assertArrayEquals(new int[] {1, 2, 3}, ids(nm.getDocumentHost("10.10.30")));
		assertArrayEquals(new int[] {1, 2, 3}, ids(nm.getDocumentHost("10.10.40")));
	}

	@Test
	void mainPrintsTheHostsForEachNetwork() throws Exception {
		// System.out is swapped for a buffer and restored in finally, so a failing main still
		// leaves output working.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			NetworkMap.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString();
		// One network's listing must show host 2, marked primary, directly ahead of host 1.
		assertTrue(printed.contains("For host in network : 10.10.11\nDocumentHost[id=2, host=10.10.11.11, port=9999, primary=true]\nDocumentHost[id=1"), printed);
	}
}
