// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.comm;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// No request is made, so no result carries data.
public class RequestResult {

	public JSONObject getResponseJson() {
		return null;
	}

	public Map<String, List<String>> getHeaders() {
		return null;
	}
}
