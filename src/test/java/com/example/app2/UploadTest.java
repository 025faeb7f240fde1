/*
 * Exercises the upload page end to end against ReportServer. A GPS fix fills the location text,
 * and the camera button plus a faked camera result supply the photo. The form fields are typed,
 * and the upload click is expected to post a JSON report. The tests check the stored fields, the
 * reset form, the validation toasts and their order, the network and server failure toasts, and
 * that recreating the activity during an upload keeps one location listener and the report. Before
 * each test, AppTestBase points the static Uploading.URL at the server.
 */
package com.example.app2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pun.jal.mycity.R;

public class UploadTest extends AppTestBase {

	MainActivity activity;

	void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Takes a 40 pixel wide red photo through the camera button and its result. */
	Bitmap takePhoto() {
		activity.findViewById(R.id.cambt).performClick();
		// The click is expected to show the landscape hint and to start an image capture for a
		// result.
		assertEquals("Hold Phone in Landscape Mode", ShadowToast.getTextOfLatestToast());
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xffff0000);
		// The camera returns its thumbnail as the "data" extra, delivered with RESULT_OK against
		// the started request.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		return photo;
	}

	void fillForm() {
		type(R.id.et1, "Pothole on the main road");
		type(R.id.et2, "Asha");
		type(R.id.et3, "9876543210");
		// A non-ASCII place name, compared again once stored, shows that the text reaches the
		// server intact through UTF-8.
		type(R.id.et4, "\u0936\u093f\u0935\u093e\u091c\u0940\u0928\u0917\u0930");
		// Six digits pass the pin check; the validation test shows that five fail.
		type(R.id.et5, "411005");
	}

	String toastAfterUpload() {
		activity.findViewById(R.id.upload).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void uploadWithPhotoAndGpsReachesTheServerAndTheFeed() throws Exception {
		activity = launch();
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(73.85);
		fix.setLatitude(18.52);
		// The shadow delivers the fix to the registered location listeners, and idling runs the
		// resulting UI update.
		shadowOf(locations).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		String gps = ((TextView) activity.findViewById(R.id.gpstv)).getText().toString();
		// The pattern allows any run of spaces between the two parts.
		assertTrue(gps, gps.matches("Longitude: 73.85 +Latitude: 18.52"));

		Bitmap photo = takePhoto();
		ImageView preview = (ImageView) activity.findViewById(R.id.iv1);
		assertSame(photo, ((BitmapDrawable) preview.getDrawable()).getBitmap());

		fillForm();
		activity.findViewById(R.id.upload).performClick();
		// The toast repeats the server's reply, in which the first stored report has id 1.
		waitFor(() -> ShadowToast.showedToast("Report 1 stored: Asha"));

		JSONObject stored = server.report(1);
		assertEquals("Pothole on the main road", stored.getString("detail"));
		assertEquals("9876543210", stored.getString("phone"));
		assertEquals("\u0936\u093f\u0935\u093e\u091c\u0940\u0928\u0917\u0930", stored.getString("placename"));
		assertEquals("411005", stored.getString("pincode"));
		assertEquals(gps, stored.getString("gps"));
		// imagestr carries the compressed photo in Base64; decoding it back to a 40 pixel width
		// confirms the taken photo was sent.
		byte[] jpeg = Base64.decode(stored.getString("imagestr"), Base64.DEFAULT);
		assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		// After a successful upload, the name field is expected to be cleared and the preview to
		// lose its bitmap.
		assertEquals("", ((EditText) activity.findViewById(R.id.et2)).getText().toString());
		assertFalse(preview.getDrawable() instanceof BitmapDrawable);

		// A second report needs a new photo: nothing is sent, so the feed below holds one row.
		fillForm();
		// Without a new photo, the upload stops at the photo check, before any progress dialog
		// stays shown.
		assertEquals("Take picture", toastAfterUpload());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		swipeDown(activity);
		final ListView list = (ListView) activity.findViewById(R.id.listView1);
		// Only one report was stored, so the refreshed feed holds a single row.
		waitFor(() -> list.getAdapter().getCount() == 1);
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.nameaa);
		assertEquals("Asha", name.getText().toString());
	}

	@Test
	public void uploadChecksTheFieldsInOrderAndNeedsANetworkAndAServer() throws Exception {
		activity = launch();
		takePhoto();
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Disabling the provider is expected to toast the GPS hint, with its leading space.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast(" Turn on GPS"));

		// Each click reports the first failing check: detail, then name, then a ten digit phone
		// (nine digits fail), then place, then a six digit pin.
		assertEquals("Fill Detail ....", toastAfterUpload());
		type(R.id.et1, "Broken street light");
		assertEquals("Fill Name", toastAfterUpload());
		type(R.id.et2, "Ravi");
		type(R.id.et3, "987654321");
		assertEquals("Check Phone number ", toastAfterUpload());
		type(R.id.et3, "9876543210");
		assertEquals("Fill Place Name", toastAfterUpload());
		type(R.id.et4, "Kothrud");
		type(R.id.et5, "41100");
		assertEquals("Check Pin Code", toastAfterUpload());
		type(R.id.et5, "411038");
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// A null active network counts as no connection, and it is checked only after every field
		// passes.
		shadowOf(network).setActiveNetworkInfo(null);
		assertEquals("No network Connnection", toastAfterUpload());

		shadowOf(network).setActiveNetworkInfo(connected);
		// The server has no context for this path and answers 404, so the upload fails and the
		// form keeps its contents.
		Uploading.URL = "http://127.0.0.1:" + server.port() + "/api/missing";
		toastAfterUpload();
		waitFor(() -> ShadowToast.showedToast("Check connection and try again"));
		assertEquals("Ravi", ((EditText) activity.findViewById(R.id.et2)).getText().toString());

		ShadowToast.reset();
		// With the server stopped, the connection is refused, and the same failure toast is
		// expected.
		server.stop();
		toastAfterUpload();
		waitFor(() -> ShadowToast.showedToast("Check connection and try again"));
	}

	@Test
	public void rotatingWhileTheFeedLoadsAndAnUploadRunsKeepsTheReportAndOneGpsListener() throws Exception {
		// Holds the app's AsyncTasks, which run one at a time, until the activity is rotated.
		final CountDownLatch rotated = new CountDownLatch(1);
		// Queued before launch, this task occupies the single serial thread, so the feed load and
		// the upload queue behind it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				rotated.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		takePhoto();
		fillForm();
		activity.findViewById(R.id.upload).performClick();
		// Recreating destroys and rebuilds the activity, as a rotation does, while both tasks are
		// still held.
		activity = controller.recreate().get();
		rotated.countDown();
		// Exactly one listener remains, so the destroyed activity's GPS listener was removed and
		// only the new one registered.
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());

		final ListView list = (ListView) activity.findViewById(R.id.listView1);
		// The held upload still stores the report once, and the recreated feed's load shows it.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("Asha", server.report(1).getString("name"));
	}

}
