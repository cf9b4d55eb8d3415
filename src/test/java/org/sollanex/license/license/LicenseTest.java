/*
 * Round-trips a License through licenseToBytes and bytesToLicense and checks that the serial, end
 * time and maximum user count survive the round trip.
 */
package org.sollanex.license.license;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class LicenseTest {

	private static License roundTrip(Long endTime) {
		License license = new License();
		// The 0xfe byte is negative as a Java byte, which checks that sign is preserved. The count
		// 70000 is above 65535, so it cannot fit in two unsigned bytes.
		license.setSerial(new byte[] {1, 2, 3, 4, 5, (byte) 0xfe});
		license.setEndTime(endTime);
		license.setMaxUserCount(70000);
		return License.bytesToLicense(License.licenseToBytes(license));
	}

	@Test
	public void bytesGiveBackSerialEndTimeAndMaxUserCount() {
		License license = roundTrip(1893456000000L);
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, (byte) 0xfe}, license.getSerial());
		assertEquals(1893456000000L, license.getEndTime().longValue());
		assertEquals(70000, license.getMaxUserCount().intValue());
		// A license built with a null end time comes back with Long.MAX_VALUE instead of null.
		assertEquals(Long.MAX_VALUE, roundTrip(null).getEndTime().longValue());
	}
}
