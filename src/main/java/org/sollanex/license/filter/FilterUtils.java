/*
 * Static helpers for the license filter: write a UTF-8 JSON body to a servlet response, read a
 * UTF-8 properties file from the classpath or the web application into a string map, and replace a
 * license file's content with UTF-8 text. They keep no state, so they can be called in any order.
 */
package org.sollanex.license.filter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import net.snow.util.SysUtils;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class FilterUtils {
	
	/**
	 * Sends the given JSON with a UTF-8 JSON content type; a null or empty string writes nothing
	 * at all.
	 */
	public static void returnJson(HttpServletResponse response,String json) throws IOException {
		writeUTF8String(json,"application/json;charset=utf-8",response);
	}
	
	
	/**
	 * 响应字符串
	 *
	 * @param str
	 * @param contentType
	 * @throws IOException
	 */
	private static void writeUTF8String(String str, String contentType,HttpServletResponse response) throws IOException {
		// Empty input returns before any header is set, leaving the response untouched.
		if (StringUtils.isEmpty(str)) {
			return;
		}
		response.setCharacterEncoding(SysUtils.UTF_8.name());
		response.setContentType(contentType);
		byte[] bytes = str.getBytes(SysUtils.UTF_8);
		OutputStream output = response.getOutputStream();
		output.write(bytes);
		output.flush();
		response.setContentLength(bytes.length);
	}
	
	
	/**
	 * A path starting with "classpath:" is resolved by the class loader after the prefix is
	 * stripped, e.g. "classpath:license.properties" looks up "license.properties"; any other path
	 * is resolved by the servlet context.
	 */
	public static Map<String,String> loadProperties(ServletContext servletContext,String configPath) {
		if (StringUtils.isEmpty(configPath)) {
			return Collections.emptyMap();
		}
		InputStream in = null;
		if (configPath.startsWith("classpath:")) {
			in = FilterUtils.class.getClassLoader().getResourceAsStream(configPath.substring("classpath:".length()));
		} else {
			in = servletContext.getResourceAsStream(configPath);
		}
		// A missing resource gives an immutable empty map, as an empty path does.
		if (in == null) {
			return Collections.emptyMap();
		} else {
			Properties props = new Properties();
			// A read error is swallowed, so any keys loaded before it are still copied into the
			// map.
			try {
				props.load(new InputStreamReader(in,"utf-8"));
			} catch (IOException e) {
			} finally {
				IOUtils.closeQuietly(in);
			}
			Map<String,String> map = new HashMap<String,String>();
			for (Map.Entry<Object, Object> entry : props.entrySet()) {
				map.put((String)entry.getKey(), (String)entry.getValue());
			}
			return map;
		}
	}
	
	/**
	 * Creates the file if it is absent, then replaces its whole content with the license text in
	 * UTF-8.
	 */
	public static void saveLicenseToFile(String licenseStr,File licenseFile) throws IOException {
		Writer writer = null;
		try {
			if (!licenseFile.exists()) {
				licenseFile.createNewFile();
			}
			writer = new OutputStreamWriter(new FileOutputStream(licenseFile),"utf-8");
			writer.write(licenseStr);
			writer.flush();
		} finally {
			IOUtils.closeQuietly(writer);
		}
	}
}
