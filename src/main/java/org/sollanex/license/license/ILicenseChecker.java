/*
 * Contract for a license check that returns pass or fail and may throw when the input is
 * unreadable.
 */
package org.sollanex.license.license;

public interface ILicenseChecker {

	/**
	 * 校验License
	 * @return true:校验通过,false:校验失败
	 */
	public boolean check() throws Exception;
	
}
