/*
 * Static helpers for identifying the machine and comparing bytes. getComputerId first asks Java
 * for the hardware address of the first non-loopback network interface. Only if that yields null
 * does it run ipconfig /all through cmd and parse the first physical address line, turning its
 * hyphenated hex into bytes. The class also compares byte arrays by content and makes random
 * 6-byte serials.
 */
package org.sollanex.license.license;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.IOUtils;

/**
 * 机器码获取、字节比较及序列号生成工具
 *
 */
public class Tools {

	public static byte[] getComputerId() {
		byte[] mac = null;
		//取得机器码
		mac = getMacBySocket();
		if (mac == null) {
			//取的机器码
			mac = getMacByCmd();
		}
		return mac;
	}
	
	/**
	 * Returns the address of the first non-loopback interface in enumeration order, which is null
	 * for an interface without one; errors are ignored and also give null.
	 */
	private static byte[] getMacBySocket() {
		try {
			Enumeration<NetworkInterface> enums = NetworkInterface.getNetworkInterfaces();
			while(enums.hasMoreElements()) {
				NetworkInterface ni = enums.nextElement();
				if (ni.isLoopback()) {
					continue;
				}
				return ni.getHardwareAddress();
			}
		}catch(Exception e) {
		}
		return null;
	}
	
	private static byte[] getMacByCmd() {
		BufferedReader bufferedReader = null;
		try {
			String mac ="";
			//调用命令：调用系统程序
			//cmd /c %SystemRoot%/system32/ipconfig /all :使用cmd命令调用系统程序system32目录中的ipconfig命令，打印出机器配置信息
			Process process = Runtime.getRuntime().exec("cmd /c %SystemRoot%/system32/ipconfig /all");
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while((line = bufferedReader.readLine()) != null) {
				// Matches both the English and the Chinese ipconfig labels; the value starts two
				// characters after the first colon in the line.
				if(line.indexOf("Physical Address. . . . . . . . . :") != -1 
						//中文系统
						||line.indexOf("物理地址. . . . . . . . . . . . . :") != -1) {
					mac = line.substring(line.indexOf(":") + 2).trim();
					process.destroy();
					break;
				}
			}
			// When no line matches, mac stays empty and null is returned.
			if (!mac.isEmpty()) {
				return macToBytes(mac);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			IOUtils.closeQuietly(bufferedReader);
		}
		return null;
	}
	
	private static byte[] macToBytes(String mac) throws Exception {
		// Hyphens are stripped before hex decoding, e.g. "02-00-00-00-00-01" becomes the 6 bytes
		// 02 00 00 00 00 01.
		mac = mac.replace("-", "");
		byte[] macBytes = null;
		try {
			macBytes = Hex.decodeHex(mac.toCharArray());
		}catch(Exception ex) {
			ex.printStackTrace();
			throw new Exception("机器码错误！");
		}
		return macBytes;
	}
	
	/**
	 * Compares by content; null on either side counts as unequal, even when both sides are null.
	 */
	public static boolean byteEquals(byte[] a,byte[] b){
		if (a == null || b == null) 
			return false;
		if (a.length != b.length) {
			return false;
		}
		for(int i = 0;i<a.length;i++) {
			if(a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 随机生成6字节的序列号
	 * @return
	 */
	public static byte[] generateSerialBytes() {
		// The generator is seeded from System.nanoTime, so each call gets a new seed.
		Random r = new Random(System.nanoTime());
		byte[] bytes = new byte[6];
		r.nextBytes(bytes);
		return bytes;
	}
	
	public static void main(String[] args) throws Exception{
		Random r = new Random(System.nanoTime());
		byte[] bytes = new byte[6];
		r.nextBytes(bytes);
		
		String mac = "02-00-00-00-00-01";
		bytes = macToBytes(mac);
		System.out.println(Base64.encodeBase64String(bytes));
		System.out.println(Base64.encodeBase64URLSafeString(bytes));
	}
}
