/*
 * Checks a license by decrypting it with an RSA public key and testing the result. Depending on
 * the constructor, the license comes from a file of Base64 text or directly as a Base64 string.
 * decryptLicenseByPubKey reads the key file, sets useMac from its flag byte and returns the
 * decoded License. check calls it first, so useMac is only meaningful after that call. A license
 * passes when its end time is not past and, if the flag is set, its serial equals this machine's
 * id.
 */
package org.sollanex.license.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

/**
 *	校验license的有效性：
 *		1、过期时间未到时在有效；
 *		2、绑定机器的机器码验证正确，则有效；
 *	 
 */
public class RSALicenseChecker implements ILicenseChecker{
	
	private File pubKeyFile;
	private File licenseFile;
	private String licenseStr;
	//是从绑定mac地址 true;进行时间验证 false
	private boolean useMac;
	
	public RSALicenseChecker(File pubKeyFile, File licenseFile) {
		this.pubKeyFile = pubKeyFile;
		this.licenseFile = licenseFile;
	}
	public RSALicenseChecker(File pubKeyFile,String licenseStr) {
		this.pubKeyFile = pubKeyFile;
		this.licenseStr = licenseStr;
	}

	public License decryptLicenseByPubKey() throws Exception {
		License license = null;
		FileInputStream in = null;
		InputStream is = null;
		byte[] licenseBytes = null;
		try {
			// The file constructor leaves licenseStr null and the string constructor leaves
			// licenseFile null, so exactly one source is read.
			if (licenseFile != null) {
				in = new FileInputStream(licenseFile);
				licenseBytes = IOUtils.toByteArray(in);
				licenseBytes = Base64.decodeBase64(new String(licenseBytes, Charset.forName("UTF-8")));
			} else if (licenseStr != null) {
				licenseBytes = Base64.decodeBase64(licenseStr);
			}
		} catch (Exception ex){
			// Any read or decode failure is reported as a missing license file.
			throw new Exception("License文件不存在");
		} finally {
			IOUtils.closeQuietly(in);
		}
		//从文件流读公钥，格式： [perfix(1 byte)][attach(perfix bytes)][computerIdFlag(1 byte)][pubKeyBytes]
		byte[] pubKeySpecBytes = null;
		try {
			is = new FileInputStream(pubKeyFile);
			byte[] pubkeyBytes = IOUtils.toByteArray(is);
			int length = pubkeyBytes[0];//获取前缀length，使后面可以直接全额获取bytes
			useMac = pubkeyBytes[length+1] != 0;//useMac=0,直接进行时间验证
			//lenth=KeyLength+1+1(前缀)+公钥存储体
			pubKeySpecBytes = new byte[pubkeyBytes.length - 1 - length - 1];
			 //把pubKeySpecBytes 去除开头必要的代码
			System.arraycopy(pubkeyBytes, length+2, pubKeySpecBytes, 0, pubKeySpecBytes.length);
		} catch (Exception ex) {
			throw new Exception("公钥文件不存在！");
		} finally {
			IOUtils.closeQuietly(is);
		}
		//根据X509EncodedKeySpec提取的公钥信息的，再进行KeyFactory加工成可用的公钥
		X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pubKeySpecBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey pubKey = null;
		try {
			pubKey = keyFactory.generatePublic(pubKeySpec);
			//公钥解密license文件
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.DECRYPT_MODE, pubKey);
			// The whole license is decrypted in one doFinal call, so it must fit in a single RSA
			// block.
			byte[] decriptBytes = cipher.doFinal(licenseBytes);
			license = License.bytesToLicense(decriptBytes);
		} catch(Exception ex) {
			throw new Exception("License不正确！");
		}
		return license;
	}
	
	@Override
	public boolean check() throws Exception {
		License license = null;
		try {
			license = decryptLicenseByPubKey();
		} catch (Exception ex) {
			throw ex;
		}
		//1、判断是否过期
		if (license.getEndTime() < System.currentTimeMillis()) {
			return false;
		}
		//2、对比机器码 true
		if (useMac) {
			byte[] macBytes = Tools.getComputerId();
			if(!Tools.byteEquals(macBytes, license.getSerial())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Manual run: checks a hard-coded license string against a local key file and prints the
	 * result.
	 */
	public static void main(String[] args) throws Exception {
		ILicenseChecker checker = new RSALicenseChecker(new File("C:\\key\\pub.dat"), "WBYwYlTmkuer2_RNp0PsLZC0AsGq0gg4674eIIyxfGKOrE7A3sn4g0-cnOPlIS8vEr05a6W4TzY9nTWZv8qq3A");
		
		System.out.println("检查结果======"+checker.check());
	}
	
}
