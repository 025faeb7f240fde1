package com.example.app2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

/**
 * Fetches a URL with a GET and parses the answer as a JSON array; null when that fails.
 */
public class JSONParser {

	public JSONArray getJSONFromUrl(String url) {
		try {
			return new JSONArray(get(url));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// The connection honours the http.proxyHost and http.proxyPort settings.
	static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				body.append(line).append('\n');
			}
			reader.close();
			return body.toString();
		} finally {
			connection.disconnect();
		}
	}

}
