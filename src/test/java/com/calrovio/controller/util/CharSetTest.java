/*
 * Checks the CharSet conversions: ASCII to EBCDIC and back, character-class tests that take EBCDIC
 * codes, BCD packing, and hex and binary text.
 */
package com.calrovio.controller.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CharSetTest {

	@Test
	void asciiAndEbcdicRoundTrip() {
		assertEquals(0xC1, CharSet.getEBCDIC('A'));
		assertEquals(0xF0, CharSet.getEBCDIC('0'));
		assertEquals(0x40, CharSet.getEBCDIC(' '));
		// Every 7-bit code must survive the round trip through EBCDIC, and 0xFF comes back
		// unchanged.
		for (int i = 0; i < 128; i++)
			assertEquals(i, CharSet.getASCII(CharSet.getEBCDIC(i)));
		assertEquals(0xFF, CharSet.getASCII(0xFF));
	}

	@Test
	void characterTestsTakeEbcdic() {
		assertTrue(CharSet.isAlpha(CharSet.getEBCDIC('z')));
		// The class tests take EBCDIC codes, so a plain ASCII letter or digit is rejected.
		assertFalse(CharSet.isAlpha('z'));
		assertTrue(CharSet.isNumeric(CharSet.getEBCDIC('7')));
		assertFalse(CharSet.isNumeric('7'));
		assertTrue(CharSet.isSpecial(CharSet.getEBCDIC('%')));
		assertFalse(CharSet.isSpecial(CharSet.getEBCDIC('a')));
	}

	@Test
	void bcdHexAndBinary() {
		assertTrue(CharSet.isBCD(0x42));
		assertFalse(CharSet.isBCD(0x4A));
		assertFalse(CharSet.isBCD(0xA4));
		assertEquals(42, CharSet.getInt(0x42));
		assertEquals(0x42, CharSet.getBCD(42));
		// 150 has no two-digit BCD form, and getBCD returns it as given.
		assertEquals(150, CharSet.getBCD(150));
		assertArrayEquals(new int[] {'F', 'F'}, CharSet.getHex(255, 2));
		// getHex pads to the requested width: 26 in three digits gives 0, 1, A.
		assertArrayEquals(new int[] {'0', '1', 'A'}, CharSet.getHex(26, 3));
		assertArrayEquals(new int[] {'A'}, CharSet.getHex(0x1A, 1));
		assertEquals("00000101", CharSet.getBinaryString(5));
		// Only the low eight bits are shown, so -1 prints as eight ones.
		assertEquals("11111111", CharSet.getBinaryString(-1));
	}
}
