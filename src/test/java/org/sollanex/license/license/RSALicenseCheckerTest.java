/*
 * Tests RSALicenseChecker's refusal messages. writePubKey is also used by the filter tests to
 * produce a key file in the checker's expected layout. A fresh 1024-bit RSA pair is generated each
 * time and only the public half is kept. No license can therefore ever verify against it, so these
 * tests only exercise failure paths.
 */
package org.sollanex.license.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class RSALicenseCheckerTest {

	@TempDir
	File dir;

	/**
	 * 写出检查器读取的公钥文件：[2][2字节][机器码标志][X.509公钥]，私钥随即丢弃
	 */
	public static File writePubKey(File file, int computerIdFlag) throws IOException, NoSuchAlgorithmException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		byte[] pubKeyBytes = generator.generateKeyPair().getPublic().getEncoded();
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			// The fourth byte carries the flag that decides whether the filter shows the computer
			// id.
			out.write(new byte[] {2, 7, 7, (byte) computerIdFlag});
			out.write(pubKeyBytes);
		} finally {
			out.close();
		}
		return file;
	}

	@Test
	public void refusesMissingFilesAndWrongLicense() throws Exception {
		File pubKeyFile = writePubKey(new File(dir, "pub.dat"), 1);
		// The File form of the constructor fails on a license file that does not exist, even when
		// the key file is valid.
		Exception ex = assertThrows(Exception.class, () -> new RSALicenseChecker(pubKeyFile, new File(dir, "nci.lcs")).check());
		assertEquals("License文件不存在", ex.getMessage());
		// A missing key file is reported first, whatever the license string holds.
		ex = assertThrows(Exception.class, () -> new RSALicenseChecker(new File(dir, "none.dat"), "AAAA").check());
		assertEquals("公钥文件不存在！", ex.getMessage());
		ex = assertThrows(Exception.class, () -> new RSALicenseChecker(pubKeyFile, "WBYwYlTmkuer2_RNp0PsLZC0AsGq0gg4674eIIyxfGKOrE7A3sn4g0").check());
		assertEquals("License不正确！", ex.getMessage());
	}
}
