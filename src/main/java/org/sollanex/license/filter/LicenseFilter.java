/*
 * Servlet filter that lets requests through only when a license check passes. On init it unpacks a
 * bundled JSP into the web application and builds LicenseConfig from the properties file named by
 * the configPath init parameter. The filter serves requests under /license/ itself: the bare path
 * dispatches on parameter m to the registration page or to license registration, and any deeper
 * path streams a bundled resource. All other requests reach the chain only when the cached check
 * result is true. The check is rerun at most once per configured interval, and a successful
 * registration updates the same cached result and timer.
 */
package org.sollanex.license.filter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.snow.util.JsonUtils;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.sollanex.license.license.ILicenseChecker;
import org.sollanex.license.license.RSALicenseChecker;
import org.sollanex.license.license.Tools;

public class LicenseFilter implements Filter {

	private LicenseConfig licenseConfig;
	private RSALicenseChecker licenseChecker;
	/**
	 * Epoch milliseconds after which the next request reruns the check; the initial 0 forces a
	 * check on the first request.
	 */
	private Long nextCheckTime=0L;
	/**
	 * Last check outcome, written by both doFilter and registerLicense.
	 */
	private Boolean checkResult=false;
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		try {
			// The JSP must exist before any request is forwarded to /license/main.jsp.
			unpackJsp(filterConfig.getServletContext());
		} catch (IOException e) {
			throw new ServletException(e);
		}
		String configPath = filterConfig.getInitParameter("configPath");
		Map<String,String> props = FilterUtils.loadProperties(filterConfig.getServletContext(), configPath);
		licenseConfig = new LicenseConfig(props,filterConfig.getServletContext());
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest)request;
		HttpServletResponse res = (HttpServletResponse)response;
		String urlPath = req.getServletPath();
		if (urlPath.startsWith("/license/")) {
			// Any other value of m, or none, writes nothing, and the request ends here without
			// reaching the chain.
			if ("/license/".equals(urlPath)) {
				String method = req.getParameter("m");
				if ("main".equals(method)) {
					openMainView(req, res);
				} else if ("register".equals(method)) {
					registerLicense(req, res);
				}
			} else {
				String prefix = "org/sollanex/license/resource/";
				// The remainder is normalized with forward slashes. normalize returns null when
				// ".." climbs above the start, and a nonzero prefix length means an absolute path;
				// both get a 404. E.g. "/license/css/a.css" maps to
				// "org/sollanex/license/resource/css/a.css".
				String suffix = FilenameUtils.normalize(urlPath.substring("/license/".length()), true);
				if (suffix == null || FilenameUtils.getPrefixLength(suffix) != 0) {
					res.sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
				InputStream in = this.getClass().getClassLoader().getResourceAsStream(prefix + suffix);
				try {
					IOUtils.copy(in, response.getOutputStream());
				} finally {
					IOUtils.closeQuietly(in);
				}
			}
			return;
		}
		// If the check throws, the exception is only printed, so the previous checkResult stays
		// and the next check is still pushed a full interval ahead.
		if (System.currentTimeMillis() > nextCheckTime) {
			File pubKeyFile = new File(licenseConfig.getPubKeyPath());
			File licenseFile = new File(licenseConfig.getLicensePath());
			licenseChecker = new RSALicenseChecker(pubKeyFile,licenseFile);
			try {
				checkResult = licenseChecker.check();
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			//计算下次检查时间
			nextCheckTime = System.currentTimeMillis() + licenseConfig.getCheckInterval();
		}
		// Unlicensed requests are forwarded to the registration page instead of the requested
		// resource.
		if (checkResult) {
			chain.doFilter(request, response);
		} else {
			openMainView(req,res);
		}
	}

	private void openMainView(HttpServletRequest req,
			HttpServletResponse res)
			throws ServletException, IOException {
		// The machine id is shown as URL-safe Base64 so that the user can read it out.
		String computerId = Base64.encodeBase64URLSafeString(Tools.getComputerId());
		req.setAttribute("computerId", computerId);
		req.setAttribute("showMsg", licenseConfig.getShowMsg());
		// The page is told whether to display the machine id, using the same flag byte of the
		// public key file that the checker reads.
		req.getRequestDispatcher("/license/main.jsp?showComputerId="+showComputerId()).forward(req, res);
	}

	/**
	 * Validates the submitted license text against the public key. Only on success is the text
	 * saved to the license file and the timer reset, so requests pass without a recheck until the
	 * interval ends. The reply is JSON: status "0" with redirectPage on success, or status "1"
	 * with the error message.
	 */
	private void registerLicense(HttpServletRequest req, HttpServletResponse res) throws IOException {
		String licenseStr = req.getParameter("licenseStr");
		File pubKeyFile = new File(licenseConfig.getPubKeyPath());
		StringBuilder err = new StringBuilder();
		try {
			ILicenseChecker checker = new RSALicenseChecker(pubKeyFile, licenseStr);
			// A failed check also sets checkResult, so a rejected registration blocks later
			// requests until the next timed check.
			checkResult = checker.check();
			if (checkResult) {
				try{					
					File licenseFile = new File(licenseConfig.getLicensePath());
					FilterUtils.saveLicenseToFile(licenseStr, licenseFile);
					nextCheckTime = System.currentTimeMillis() + licenseConfig.getCheckInterval();
				}catch(Exception e) {
					err.append("License文件保存失败。");
				}
			} else {
				err.append("License认证失败!");
			}
		}catch(Exception e) {
			err.append(e.getMessage());
		}
		Map<String,String> result = new HashMap<String,String>();
		if (err.length() > 0) {
			result.put("status", "1");
			result.put("msg",err.toString());
		} else {
			result.put("status", "0");
			result.put("msg","操作成功");
			result.put("redirectPage", licenseConfig.getRedirectPage());
		}
		String json = JsonUtils.mapToJson(result);
		FilterUtils.returnJson(res, json);
	}

	@Override
	public void destroy() {
	}
	
	/**
	 * 把类路径中的main.jsp解压到web应用的license目录下
	 * @throws IOException 
	 */
	private void unpackJsp(ServletContext servletContext) throws IOException{
		// Rewrites license/main.jsp under the web application's real path on every init, creating
		// the parent directories first.
		String jspPath = servletContext.getRealPath("license/main.jsp");
		File jspFile = new File(jspPath);
		jspFile.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(jspFile);
		InputStream in = this.getClass().getClassLoader().getResourceAsStream("org/sollanex/license/resource/main.jsp");
		try{
			IOUtils.copy(in, out);
		}finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}
	
	/**
	 * Reads the public key file layout: byte 0 is a length n, and byte n+1 is a flag whose nonzero
	 * value means the machine id is shown. E.g. n = 3 makes byte 4 the flag. Any read error gives
	 * false.
	 */
	private boolean showComputerId() {
		File pubKeyFile = new File(licenseConfig.getPubKeyPath());
		InputStream is = null;
		try {
			is = new FileInputStream(pubKeyFile);
			byte[] pubkeyBytes = IOUtils.toByteArray(is);
			int length = pubkeyBytes[0];
			return pubkeyBytes[length+1] != 0;
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			IOUtils.closeQuietly(is);
		}
		return false;
	}
}
