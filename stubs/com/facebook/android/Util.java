// Stand-in for the Facebook Android SDK's Util: parses a Graph API answer with org.json.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	// An answer holding an "error" object becomes a FacebookError.
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		JSONObject error = json.optJSONObject("error");
		if (error != null) {
			throw new FacebookError(error.optString("message"), error.optInt("code"));
		}
		return json;
	}
}
