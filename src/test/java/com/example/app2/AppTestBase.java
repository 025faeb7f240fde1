package com.example.app2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import appserver.ReportServer;
import pun.jal.mycity.R;

/** Starts the server stand-in, points the app at it by settings, and launches the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	ReportServer server;

	@Before
	public void startServer() throws Exception {
		server = new ReportServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Uploading.URL = "http://127.0.0.1:" + server.port() + "/api/upload";
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static MainActivity launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Idles the main looper until the condition holds, while AsyncTasks run on their threads. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Swipes the feed down: calls the listener that the feed registered on its SwipeRefreshLayout. */
	static void swipeDown(MainActivity activity) {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container1);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
	}

	/** Base64 of a real green PNG, width pixels wide. */
	static String png(int width) {
		Bitmap bitmap = Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff00ff00);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
	}

	/** Stores a report with this Base64 picture through the stand-in's upload endpoint. */
	void store(String name, String imagestr) throws Exception {
		JSONObject report = new JSONObject().put("name", name).put("detail", "detail of " + name)
				.put("placename", "place of " + name).put("imagestr", imagestr);
		HttpURLConnection connection = (HttpURLConnection) new URL(Uploading.URL).openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(report.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = connection.getInputStream();
		while (in.read() >= 0) {
		}
		in.close();
	}

}
