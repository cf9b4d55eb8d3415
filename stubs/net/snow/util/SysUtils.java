/*
 * Stand-in for the outside library net.snow.util, which no registry serves:
 * only the member that this project calls.
 */
package net.snow.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class SysUtils {

	public static final Charset UTF_8 = StandardCharsets.UTF_8;
}
