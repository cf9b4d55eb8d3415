/*
 * License value object holding a serial, an expiry time in epoch milliseconds and a user count.
 * Static methods convert it to and from a byte layout: the serial bytes, then an 8-byte big-endian
 * end time, then 4 user-count bytes. bytesToLicense takes the first 6 bytes as the serial.
 */
package org.sollanex.license.license;

import org.apache.commons.codec.binary.Base64;

/**
 * License证书类
 *
 */
public class License {

	private byte[] serial;
	private Long endTime;
	private Integer maxUserCount;

	public void setSerial(byte[] serial) {
		this.serial = serial;
	}

	public void setEndTime(Long endTime) {
		// A null end time means no expiry and is stored as Long.MAX_VALUE.
		if (endTime == null) {
			endTime = Long.MAX_VALUE;
		}
		this.endTime = endTime;
	}

	public void setMaxUserCount(Integer maxUserCount) {
		this.maxUserCount = maxUserCount;
	}

	public byte[] getSerial() {
		return serial;
	}

	public Long getEndTime() {
		return endTime;
	}

	public Integer getMaxUserCount() {
		return maxUserCount;
	}

	public static byte[] licenseToBytes(License license) {
		// Serial length plus 8 end-time bytes plus 4 user-count bytes, so a 6-byte serial yields
		// 18 bytes.
		byte[] rs = new byte[license.getSerial().length+13];
		System.arraycopy(license.getSerial(), 0, rs, 0, license.getSerial().length);
		int index = license.getSerial().length;
		System.out.println("加密的endTime="+license.getEndTime());
		int i =0;
		while (i<8) {
			// Byte i takes the bits from position 56 − 8i down, so the most significant byte comes
			// first.
			rs[index] = (byte)(license.getEndTime() >> 8*(7-i));
			i++;
			index++;
		}
		System.out.println("加密的maxUserCount="+license.getMaxUserCount());
		i=0;
		while (i<4) {
			rs[index] = (byte)(license.getMaxUserCount() >> 8*(7-i));
			i++;
			index++;
		}
		return rs;
	}
	
	/**
	 * Reads fixed offsets: bytes 0–5 are the serial, 6–13 the end time and 14–17 the user count.
	 * Input shorter than 18 bytes throws ArrayIndexOutOfBoundsException.
	 */
	public static License bytesToLicense(byte[] bytes) {
		//取的前面6位为序列号
		byte[] serialBytes = new byte[6];
		System.arraycopy(bytes, 0, serialBytes, 0, serialBytes.length);
		System.out.println("解密的serial====="+Base64.encodeBase64URLSafeString(serialBytes));
		//取的后面的8位为过期日期
		int index = serialBytes.length;
		long endTime = 0;
		int i = 0;
		while (i<8) {
			endTime = (endTime << 8);
			// Masking with 0xff stops sign extension, so a byte of -1 adds 255 instead of setting
			// all the high bits.
			endTime |= 0xff & bytes[index];
			i++;
			index++;
		}
		System.out.println("解密后的endTime======="+endTime);
		Integer maxUserCount = 0;
		i=0;
		while (i<4) {
			maxUserCount = (maxUserCount << 8);
			maxUserCount |= 0xff & bytes[index];
			i++;
			index++;
		}
		System.out.println("解密后的maxUserCount======="+maxUserCount);
		License license = new License();
		license.setMaxUserCount(maxUserCount);
		license.setEndTime(endTime);
		license.setSerial(serialBytes);
		return license;
	}
}
