/*
 * Checks that Iso7816.Response splits the trailing two status bytes from the data and prints the
 * bytes as upper-case hex.
 */
package com.selnoto.charge.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Iso7816Test {

	@Test
	public void responseReadsStatusWordAndPrintsUpperCaseHex() {
		// The last two bytes, 0x90 and 0x00, form the status word 0x9000, which counts as success.
		Iso7816.Response ok = new Iso7816.Response(new byte[] { 0x00, 0x00, 0x27, 0x1A, (byte) 0x90, 0x00 });
		assertTrue(ok.isOkey());
		assertEquals(0x9000, ok.getSw12());
		assertArrayEquals(new byte[] { 0x00, 0x00, 0x27, 0x1A }, ok.getBytes());
		assertEquals("0000271A9000", ok.toString());

		// Status 0x9401 is not success.
		Iso7816.Response low = new Iso7816.Response(new byte[] { (byte) 0x94, 0x01 });
		assertFalse(low.isOkey());
		assertEquals("9401", low.toString());
	}
}
