/*
 * Checks that LicenseConfig takes its check interval, redirect page and message from a properties
 * file found through FilterUtils.loadProperties. It also checks that a null config path falls back
 * to built-in values. Each config is built from the loaded properties together with the same mock
 * servlet context.
 */
package org.sollanex.license.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockServletContext;

public class LicenseConfigTest {

	/**
	 * The context root is src/test/resources, so a context-relative path such as
	 * "/license-test.properties" resolves to the same file as the classpath form.
	 */
	private final MockServletContext servletContext = new MockServletContext("file:src/test/resources");

	private LicenseConfig load(String configPath) {
		return new LicenseConfig(FilterUtils.loadProperties(servletContext, configPath), servletContext);
	}

	@Test
	public void propertiesOverrideDefaults() {
		// Both the classpath: prefix and the context-relative form must yield identical values.
		for (String configPath : new String[] {"classpath:license-test.properties", "/license-test.properties"}) {
			LicenseConfig config = load(configPath);
			assertEquals(60000L, config.getCheckInterval());
			assertEquals("/index.html", config.getRedirectPage());
			assertEquals("测试消息", config.getShowMsg());
		}
		LicenseConfig config = load(null);
		// With no file, the interval is 24 * 3600 * 1000 = 86,400,000 ms.
		assertEquals(24 * 3600 * 1000L, config.getCheckInterval());
		assertEquals("/", config.getRedirectPage());
	}
}
