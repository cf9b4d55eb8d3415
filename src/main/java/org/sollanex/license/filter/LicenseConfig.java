/*
 * Holds the license filter settings. Each one starts from a built-in default and is overridden
 * only when its key in the given map is non-empty. The keys read are pubKeyPath, licensePath,
 * interval (in seconds), redirectPage and showMsg. After the overrides, both file paths are mapped
 * to real filesystem paths through the servlet context, so the getters return filesystem paths
 * rather than web paths.
 */
package org.sollanex.license.filter;

import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;

/**
 * license.properties该配置文件有以下属性：<br/>
 * 	pubKeyPath：公钥文件位置<br/>
 *  licensePath：license文件位置<br/>
 *  interval：校验时间间隔，单位：秒
 *
 */
public class LicenseConfig {
	private String pubKeyPath = "/WEB-INF/pub.dat";
	private String licensePath = "/WEB-INF/nci.lcs";
	/**
	 * Default check interval in milliseconds: 24 × 3600 × 1000 = 86,400,000, which is one day.
	 */
	private long checkInterval = 24 * 3600* 1000L;
	private String redirectPage = "/";
	private String showMsg = "您好，欢迎使用XXX系统，您的软件许可证不正确或已过期，请您记住以下显示的机器码，并拨打服务热线400-123-12345，给您带来的不便，敬请谅解！";

	public LicenseConfig(Map<String,String> props,ServletContext servletContext) {
		String pubKeyPath = props.get("pubKeyPath");
		if (StringUtils.isNotEmpty(pubKeyPath)) {
			setPubKeyPath(pubKeyPath);
		}
		String licensePath = props.get("licensePath");
		if (StringUtils.isNotEmpty(licensePath)) {
			setLicensePath(licensePath);
		}
		String interval = props.get("interval");
		if (StringUtils.isNotEmpty(interval)) {
			// The interval is configured in seconds and stored in milliseconds, e.g. "3600"
			// becomes 3,600,000; a non-numeric value makes the constructor throw
			// NumberFormatException.
			setCheckInterval(1000L*(Long.parseLong(interval)));
		}
		String redirectPage = props.get("redirectPage");
		if (StringUtils.isNotEmpty(redirectPage)) {
			setRedirectPage(redirectPage);
		}
		String showMsg = props.get("showMsg");
		if (StringUtils.isNotEmpty(showMsg)) {
			setShowMsg(showMsg);
		}
		//把上面取得的相对路径专为真实路径
		String licenseFullPath = servletContext.getRealPath(getLicensePath());
		// Mapping runs after the overrides, so defaults and configured values are treated alike;
		// getRealPath returns null when the container cannot map a path.
		String pubKeyFullPath = servletContext.getRealPath(getPubKeyPath());
		setLicensePath(licenseFullPath);
		setPubKeyPath(pubKeyFullPath);
	}
	
	public String getLicensePath() {
		return licensePath;
	}
	private void setLicensePath(String licensePath) {
		this.licensePath = licensePath;
	}
	public long getCheckInterval() {
		return checkInterval;
	}
	private void setCheckInterval(long checkInterval) {
		this.checkInterval = checkInterval;
	}
	public String getRedirectPage() {
		return redirectPage;
	}
	private void setRedirectPage(String redirectPage) {
		// A leading slash is added when it is missing, so "index.jsp" becomes "/index.jsp".
		if (!redirectPage.startsWith("/")) {
			this.redirectPage = "/"+redirectPage;
		} else {
			this.redirectPage = redirectPage;
		}
	}
	public String getShowMsg() {
		return showMsg;
	}
	public void setShowMsg(String showMsg) {
		this.showMsg = showMsg;
	}
	public String getPubKeyPath() {
		return pubKeyPath;
	}
	private void setPubKeyPath(String pubKeyPath) {
		this.pubKeyPath = pubKeyPath;
	}

	
	
}
