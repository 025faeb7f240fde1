package com.example.app2;

import org.json.JSONObject;

/**
 * Fetches a URL with a GET and parses the answer as a JSON object; null when that fails.
 */
public class JSONParser2 {

	public JSONObject getJSONFromUrl(String url) {
		try {
			return new JSONObject(JSONParser.get(url));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
