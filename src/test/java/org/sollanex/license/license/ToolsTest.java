/*
 * Checks Tools.byteEquals on null, length and content cases, and that generated serials are six
 * bytes long.
 */
package org.sollanex.license.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class ToolsTest {

	@Test
	public void byteEqualsComparesContent() {
		byte[] a = {1, 2, 3};
		// A null first argument yields false rather than throwing.
		assertFalse(Tools.byteEquals(null, a));
		assertFalse(Tools.byteEquals(a, new byte[] {1, 2}));
		// The lengths match here, so only the differing last byte can cause false.
		assertFalse(Tools.byteEquals(a, new byte[] {1, 2, 4}));
		assertTrue(Tools.byteEquals(a, new byte[] {1, 2, 3}));
	}

	@Test
	public void serialHasSixBytes() {
		assertEquals(6, Tools.generateSerialBytes().length);
	}
}
