/*
 * Stand-in for the app's servers, which can't be had here. It keeps the reports in memory, ids 1,
 * 2, 3, ... in order of arrival, and answers on a free port of 127.0.0.1:
 * - POST /api/upload (Uploading.URL): stores the JSON report and answers a line naming it;
 * - GET /jal1/lastparam (Getimg): {"paramkey":"<newest id>"}, "0" when nothing is stored;
 * - GET /jal1/GetImg?startrow=S&endrow=E (Getimg): the rows with E < id <= S, oldest first.
 * Getimg's http://app-server.example URLs reach it as an HTTP proxy (http.proxyHost and
 * http.proxyPort); the path of the absolute request line picks the answer.
 */
package appserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ReportServer {

	private final HttpServer server;
	private final List<JSONObject> reports = new ArrayList<JSONObject>();

	public ReportServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/upload", this::upload);
		server.createContext("/jal1/lastparam", this::lastParam);
		server.createContext("/jal1/GetImg", this::page);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The stored report with this id, as it was posted. */
	public synchronized JSONObject report(int id) {
		return reports.get(id - 1);
	}

	private void upload(HttpExchange exchange) throws IOException {
		JSONObject report;
		try {
			report = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		int id;
		synchronized (this) {
			reports.add(report);
			id = reports.size();
		}
		answer(exchange, "Report " + id + " stored: " + report.optString("name"));
	}

	private void lastParam(HttpExchange exchange) throws IOException {
		synchronized (this) {
			answer(exchange, "{\"paramkey\":\"" + reports.size() + "\"}");
		}
	}

	private void page(HttpExchange exchange) throws IOException {
		int start = 0, end = 0;
		String query = exchange.getRequestURI().getQuery();
		for (String pair : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue[0].equals("startrow")) {
				start = Integer.parseInt(nameValue[1]);
			} else if (nameValue[0].equals("endrow")) {
				end = Integer.parseInt(nameValue[1]);
			}
		}
		JSONArray rows = new JSONArray();
		try {
			synchronized (this) {
				for (int id = Math.max(end + 1, 1); id <= Math.min(start, reports.size()); id++) {
					JSONObject report = reports.get(id - 1);
					rows.put(new JSONObject()
							.put("namekey", report.optString("name"))
							.put("imagekey", report.optString("imagestr"))
							.put("detailkey", report.optString("detail"))
							.put("placename", report.optString("placename")));
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		answer(exchange, rows.toString());
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

}
