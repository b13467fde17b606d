/*
 * Shares one Gson instance and wraps its fromJson, which turns JSON text into an object of the
 * given class.
 */
package com.galronor.runner.utils;

import com.google.gson.Gson;

/**
 * The one Gson the app parses the server's JSON with.
 */
public class JsonTools {

	public static Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}
}
