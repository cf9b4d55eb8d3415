/*
 * Drives LicenseFilter end to end over a temporary webapp directory with Spring mock servlet
 * objects. Each request initialises a new filter on that directory and then calls doFilter. The
 * tests cover three paths. A plain page request with no license is forwarded to the license page.
 * A register call on /license/ answers with JSON. Paths under /license/ serve bundled resources,
 * and escaping paths are refused. RSALicenseCheckerTest.writePubKey supplies the key file the
 * filter reads from WEB-INF/pub.dat.
 */
package org.sollanex.license.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sollanex.license.license.RSALicenseCheckerTest;
import org.sollanex.license.license.Tools;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class LicenseFilterTest {

	/**
	 * JUnit creates this directory empty before each test and uses it as the webapp root, so no
	 * key file exists until a test writes one.
	 */
	@TempDir
	File webapp;

	private LicenseFilter filter() throws Exception {
		LicenseFilter filter = new LicenseFilter();
		filter.init(new MockFilterConfig(new MockServletContext("file:" + webapp.getAbsolutePath())));
		return filter;
	}

	private MockHttpServletResponse request(LicenseFilter filter, MockHttpServletRequest req, MockFilterChain chain) throws Exception {
		MockHttpServletResponse res = new MockHttpServletResponse();
		filter.doFilter(req, res, chain);
		return res;
	}

	/**
	 * Posts m=register to /license/, adding licenseStr only when it is non-null, and parses the
	 * whole response body as one JSON object.
	 */
	private JsonObject register(String licenseStr) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/license/");
		req.setServletPath("/license/");
		req.setParameter("m", "register");
		if (licenseStr != null) {
			req.setParameter("licenseStr", licenseStr);
		}
		return JsonParser.parseString(request(filter(), req, new MockFilterChain()).getContentAsString()).getAsJsonObject();
	}

	@Test
	public void lockedRequestOpensMainView() throws Exception {
		for (int flag = 0; flag <= 1; flag++) {
			// The key file's flag byte is set to 0, then 1, and the forwarded URL's showComputerId
			// parameter must match flag == 1.
			RSALicenseCheckerTest.writePubKey(new File(webapp, "WEB-INF/pub.dat"), flag);
			MockHttpServletRequest req = new MockHttpServletRequest("GET", "/");
			req.setServletPath("/");
			MockFilterChain chain = new MockFilterChain();
			MockHttpServletResponse res = request(filter(), req, chain);
			// Before the request only WEB-INF/pub.dat was written, so the test expects the filter
			// itself to place main.jsp under the webapp root.
			assertTrue(new File(webapp, "license/main.jsp").isFile());
			assertEquals("/license/main.jsp?showComputerId=" + (flag == 1), res.getForwardedUrl());
			assertEquals(Base64.encodeBase64URLSafeString(Tools.getComputerId()), req.getAttribute("computerId"));
			assertNotNull(req.getAttribute("showMsg"));
			// A null request on the chain shows that the locked request was never passed on to the
			// rest of the chain.
			assertNull(chain.getRequest());
		}
	}

	@Test
	public void registerRefusesAndAnswersJson() throws Exception {
		// Before any key file exists, register reports status "1" with the missing-key message.
		JsonObject result = register(null);
		assertEquals("1", result.get("status").getAsString());
		assertEquals("公钥文件不存在！", result.get("msg").getAsString());
		RSALicenseCheckerTest.writePubKey(new File(webapp, "WEB-INF/pub.dat"), 1);
		// With a key present but no licenseStr, the call is still refused.
		assertEquals("1", register(null).get("status").getAsString());
		// This string cannot verify against a key pair generated moments earlier, so it must be
		// reported as an incorrect license.
		result = register("WBYwYlTmkuer2_RNp0PsLZC0AsGq0gg4674eIIyxfGKOrE7A3sn4g0");
		assertEquals("1", result.get("status").getAsString());
		assertEquals("License不正确！", result.get("msg").getAsString());
	}

	@Test
	public void servesResourceFilesOnly() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/license/main.js");
		req.setServletPath("/license/main.js");
		// The served bytes must equal the main.js resource bundled on the classpath, byte for
		// byte.
		byte[] script = IOUtils.toByteArray(getClass().getClassLoader().getResourceAsStream("org/sollanex/license/resource/main.js"));
		assertArrayEquals(script, request(filter(), req, new MockFilterChain()).getContentAsByteArray());
		// A servlet path containing ".." must give 404 instead of a file's contents.
		req.setServletPath("/license/../x");
		assertEquals(HttpServletResponse.SC_NOT_FOUND, request(filter(), req, new MockFilterChain()).getStatus());
	}
}
