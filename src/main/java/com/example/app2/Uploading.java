/*
 * A form screen that files a report: it takes a camera photo, shows the device's GPS position,
 * checks the typed fields, and posts everything as JSON in the background. The photo is shared
 * state: onActivityResult stores the thumbnail in pic and its Base64 JPEG in imagestr, upload
 * refuses to proceed while pic is null, and UploadTask sends imagestr. The "gps" value sent is
 * whatever gpsLabel shows at that moment, which the location listener rewrites on each fix.
 * Location updates start in Variablesdec during onCreateView and stop in onDestroyView. A
 * successful post clears the form and the photo, so the next report needs a new picture.
 */
package com.example.app2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import pun.jal.mycity.R;

public class Uploading extends Fragment implements View.OnClickListener {
	EditText detailField, nameField, phoneField, placenameField, pincodeField;
	Button cam,upl;
	/**
	 * Progress counter for UploadTask, counting 0 to 100. onPreExecute resets it, the background
	 * loop raises it, and onProgressUpdate reads it.
	 */
	private int mProgressStatus = 0;
	View V;
	Bitmap bitmap;
	Bitmap pic;
	ConnectivityManager connMgr;
	LocationListener ll;
	LocationManager lm;
	String imagestr,imagebyte ;
	ImageView photoView;
	public static String URL = "https://upload-server.example/api/upload";
	Button gps;
	TextView gpsLabel;
	Location Loc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		V = inflater.inflate(R.layout.upload, container, false);
		// Variablesdec must run before showCurrentLocation because it assigns gpsLabel and lm.
		Variablesdec();
		gpsLabel.setText("Auto Location Finder");
		try {
			showCurrentLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return V;
	}

	public void Variablesdec() {
		detailField = (EditText) V.findViewById(R.id.et1);
		nameField = (EditText) V.findViewById(R.id.et2);
		phoneField = (EditText) V.findViewById(R.id.et3);
		placenameField = (EditText) V.findViewById(R.id.et4);
		pincodeField = (EditText) V.findViewById(R.id.et5);
		gpsLabel = (TextView) V.findViewById(R.id.gpstv);
		upl = (Button) V.findViewById(R.id.upload);
		
		cam = (Button) V.findViewById(R.id.cambt);

		photoView = (ImageView) V.findViewById(R.id.iv1);
		cam.setOnClickListener(this);
		upl.setOnClickListener(this);
		
		lm = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		ll = new MyLocationListener();
		// Asks for GPS fixes at least 1000 ms apart and at least 100 m apart; each fix goes to
		// MyLocationListener.onLocationChanged.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 100, ll);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Variablesdec registers the listener again when the view is created again.
		lm.removeUpdates(ll);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.cambt:
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(),
							"Hold Phone in Landscape Mode", Toast.LENGTH_LONG)
							.show();
				}
			});
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Request code 1 is passed here, but onActivityResult accepts any RESULT_OK without
			// checking the code.
			startActivityForResult(i, 1);
			break;
		case R.id.upload:
			upload(v);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
	          // With no output location set on the intent, the camera returns a small thumbnail
	          // Bitmap in the "data" extra.
	          pic =(Bitmap) data.getExtras().get("data");
	          photoView.setImageBitmap(pic);
	          // Encoding here, rather than at upload time, lets upload's pic null check also stand
	          // for imagestr being ready.
	          convertimage();
	           }
	}
	
	private void convertimage() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 is maximum JPEG quality. Base64.DEFAULT also inserts line breaks into the
		// encoded string.
		pic.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
		imagestr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	// ////auto gps - app-------
	private class MyLocationListener implements LocationListener

	{

		@Override
		public void onLocationChanged(Location loc) {

			// For example, longitude 77.5 and latitude 12.9 give "Longitude: 77.5
			// Latitude: 12.9"; this text is later sent as the "gps" field.
			String Text = String
					.format("Longitude: %1$s         Latitude: %2$s",loc.getLongitude(),loc.getLatitude());
			gpsLabel.setText(Text);
			gpsLabel.setTextSize(15);
		}

		@Override
		public void onProviderDisabled(String provider) {
			Toast.makeText(getActivity(), " Turn on GPS", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	public void showCurrentLocation() throws Exception {
		gpsLabel.setText("           Auto GPS Finder");
		
		gpsLabel.setTextSize(25);
		// Stores the last cached GPS fix, if any. The label keeps this placeholder text until
		// onLocationChanged replaces it, so a report sent before the first fix carries the
		// placeholder as its "gps" value.
		Loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

	}

	// //////////////////checking network connection and gettin data and handler
	// of connection ////
	protected void upload(View view) {

		connMgr = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// The task and its ProgressDialog are built before any check. The dialog is only shown if
		// execute is reached, and each click creates a new task because an AsyncTask runs once.
		UploadTask task = new UploadTask();
		if(pic==null){
			Toast.makeText(getActivity(), "Take picture", Toast.LENGTH_SHORT).show();	
			return;
		}
		
		// Checks run in order and only the first failing field shows a message; the request starts
		// only if a photo is taken, every field passes and a network is connected.
		if (detailField.getText().toString().isEmpty()) {
			Toast.makeText(getActivity(), "Fill Detail ....", Toast.LENGTH_LONG)
					.show();
		} else if (nameField.getText().toString().isEmpty()) {
			Toast.makeText(getActivity(), "Fill Name", Toast.LENGTH_LONG)
					.show();

		} else if (phoneField.getText().toString().isEmpty()
				|| phoneField.length()<10) {
			Toast.makeText(getActivity(), "Check Phone number ",
					Toast.LENGTH_LONG).show();

		} else if (placenameField.getText().toString().isEmpty()) {
			Toast.makeText(getActivity(), "Fill Place Name", Toast.LENGTH_LONG)
					.show();
		} else if (pincodeField.getText().toString().isEmpty()
				|| pincodeField.length()<6) {
			Toast.makeText(getActivity(), "Check Pin Code", Toast.LENGTH_LONG)
					.show();
		} else if (networkInfo != null && networkInfo.isConnected()) {

			task.execute(new String[] { URL });
		} else {
			Toast.makeText(getActivity(), "No network Connnection",
					Toast.LENGTH_LONG).show();
		}
	}

	// uploading the data in background----
	private class UploadTask extends AsyncTask<String, Integer, String> {
		/**
		 * A new client is created for each task, because each upload click creates a new
		 * UploadTask.
		 */
		private final HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response;
		final HttpParams params = httpclient.getParams();
		private String content = null;
		private ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
		
		
		@Override
		

		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("Uploading...Just Hold On");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
			mProgressStatus = 0;
		}
		@Override
		protected String doInBackground(String... urls) {
			String output = null;
            Log.d("step1","background-uploadingclass");
            Log.d("step1",URL);
			for (String url : urls) {
				// Only the last URL's result is returned; upload passes exactly one.
				output = getOutputFromUrl(url);
			}
			return output;
		}

		private String getOutputFromUrl(String url) {
			String output = null;

			try {
				output = getHttpConnection(url);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return output;

		}

		// //////////method for posting the form as JSON and reading the response
		private String getHttpConnection(String urlString) throws IOException {

			try {
				
				HttpPost httpPost = new HttpPost(urlString);
				
			    // The form values are read when the request is built, so they are the ones shown
			    // when the background work starts.
			    String detail=detailField.getText().toString();
			    String name=nameField.getText().toString();
			    String phone=phoneField.getText().toString();
			    String placename=placenameField.getText().toString();
			    String pincode=pincodeField.getText().toString();
			    String gps=gpsLabel.getText().toString();
			    
			   
			    JSONObject jsonObject = new JSONObject();
			    // Each key is added once to a fresh object, so accumulate stores a single value
			    // rather than an array.
			    jsonObject.accumulate("detail", detail);
			    jsonObject.accumulate("name", name);
			    jsonObject.accumulate("phone", phone);
			    jsonObject.accumulate("placename", placename);
			    jsonObject.accumulate("pincode", pincode);
			    jsonObject.accumulate("gps", gps);
			    jsonObject.accumulate("imagestr", imagestr);
			 
			    
				String json = jsonObject.toString();
				StringEntity se = new StringEntity(json, "UTF-8");  
    			httpPost.setEntity(se);  
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type", "application/json");

				

				response = httpclient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() >= 300) {
					// This IOException is caught by the catch at the end of this method, so the
					// caller sees a null result, not an exception.
					throw new IOException(response.getStatusLine().toString());
				}

				// writing response to byte array output stream
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				
				// If execute or reading the body throws, or the server answers an error status,
				// content stays null, and onPostExecute treats null as a failed upload.
				content = out.toString();
				// loop to display the progress bar via publishing the mProgressStatus value------
				while (mProgressStatus < 100) {
					try {
						mProgressStatus++;
						// Calling the publishProgress method with
						// mProgressStatus
						publishProgress(mProgressStatus);
						Thread.sleep(100);
					} catch (Exception e) {
						Log.d("Exception", e.toString());
					}
				}
				
			

			

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// return response
			return content;
		}
		

		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
			// Setting the progress bar value
			mProgressDialog.setProgress(mProgressStatus);
		}
		@Override
		protected void onPostExecute(String output) {
			super.onPostExecute(output);
			// After a rotation or leaving, this fragment is detached and its window is gone.
			if (!isAdded()) {
				return;
			}
			// The dialog is closed whether or not the upload succeeded.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				
			}
			if(output!=null){
			Toast.makeText(getActivity(), output.trim(), Toast.LENGTH_LONG).show();
			Log.d("OUTPUT RESULT",output.trim());

			// Replaces the preview with a plain dark color to show that the photo was consumed.
			photoView.setImageResource(android.R.color.background_dark);
			detailField.setText(null);
			nameField.setText(null);
			phoneField.setText(null);
			placenameField.setText(null);
			pincodeField.setText(null);			
			// Clearing pic makes upload's "Take picture" check block a resend until a new photo is
			// taken.
			pic=null;
			imagestr=null;
			Toast.makeText(getActivity(), "Swipe Down to Refresh", Toast.LENGTH_LONG).show();
	      }
			else{
				// A null output covers any failure inside getHttpConnection, including error
				// statuses, so the form is kept for another try.
				Toast.makeText(getActivity(), "Check connection and try again", Toast.LENGTH_LONG).show();
	
			}	

		}

	}
	

}
