/*
 * Lets a registered screen be refreshed with a code and optional parameters.
 */
package com.galronor.runner.utils;

import java.util.HashMap;

public interface Task {
	public void onRefresh(int code, HashMap<String, Object> params);
}
