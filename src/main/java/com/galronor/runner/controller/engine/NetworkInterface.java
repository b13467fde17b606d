/*
 * Callback pair through which NetEngine.requestServer2 reports a parsed JSON reply or an error
 * message.
 */
package com.galronor.runner.controller.engine;

import org.json.JSONObject;

public interface NetworkInterface {

	void networkSucc(JSONObject response);
	void networkErr(String error);
}
