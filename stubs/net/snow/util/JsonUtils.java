/*
 * Stand-in for the outside library net.snow.util, which no registry serves:
 * only the member that this project calls, handed on to Gson.
 */
package net.snow.util;

import java.util.Map;

import com.google.gson.Gson;

public class JsonUtils {

	public static String mapToJson(Map<String,String> map) {
		return new Gson().toJson(map);
	}
}
