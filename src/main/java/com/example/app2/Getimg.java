/*
 * Fragment showing a pull-to-refresh list of rows fetched from a server as JSON, each row carrying
 * a name, a place, a detail and a picture as Base64 text. Each load starts with GetLastParamTask,
 * run from onCreateView and from every swipe, whose result sets lastParam and calls rerefresh.
 * rerefresh sets the row window startrow..endrow and runs GetFirstPageTask, which replaces the
 * adapter. Stopping at the list end moves the window ten rows lower and runs GetNextPageTask,
 * which appends to jsonlist3, the list the adapter holds. Tapping a row re-encodes its picture as
 * PNG and opens Image with the bytes.
 */
package com.example.app2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pun.jal.mycity.R;

/**
 * Feed of rows paged downward by row index. GetLastParamTask fetches the newest index, rerefresh
 * loads the first ten rows below it, and reaching the list end loads the next ten with
 * GetNextPageTask.
 */
public class Getimg extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Scroll position, saved while scrolling and before a page load, then restored after each
	 * adapter change so the list does not jump back to the top.
	 */
	Parcelable state;

	/**
	 * lastParam is the newest row index reported by the server; refreshcount and swipecount stay 1
	 * until their one-time toast has shown, then become 2.
	 */
	int counter = 1, lastParam,refreshcount=1,swipecount=1;
	String url = null;
	int startrow;
	int endrow;

	GetFirstPageTask task;
	Handler handler = new Handler();
	// A toast needs the UI thread, so the load tasks post this to handler, made there.
	Runnable connectionLost = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(getActivity(), "Data connection lost", Toast.LENGTH_SHORT).show();
		}
	};

	View rootView;
	private ListView listView;
	String name, image, detail, placename;
	String startrow1, id;
	JSONArray json;
	int index;
	Bitmap decodedimage = null;
	ListViewAdapter adapter;
	SwipeRefreshLayout swipeLayout;
	
	ConnectivityManager connMgr;

	GetNextPageTask task1;
	GetLastParamTask task2;

	ImageView image1;

	TreeMap<String, String> map = null;
	ArrayList<TreeMap<String, String>> jsonlist = null;
	/**
	 * The list the current adapter reads: GetFirstPageTask replaces it and GetNextPageTask appends
	 * to it.
	 */
	ArrayList<TreeMap<String, String>> jsonlist3;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.third, container, false);

		// variablesdec must run first, because refreshlayoutdec and the listeners below use the
		// views it looks up.
		variablesdec();

		refreshlayoutdec();
		

		// The first load starts here; no rows are requested until the server has returned the
		// newest index.
		task2 = new GetLastParamTask();
		task2.execute();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long id1) {

				ImageView rowImage = (ImageView) view.findViewById(R.id.imgAvatar);
				BitmapDrawable drawable = (BitmapDrawable) rowImage.getDrawable();
				Bitmap imag = drawable.getBitmap();
				// A row whose image data did not decode has no picture to show.
				if (imag == null) {
					return;
				}
				ByteArrayOutputStream stream = new ByteArrayOutputStream();

				// The quality value 100 is ignored for PNG, which is lossless; the bytes reach
				// Image as the "image" extra.
				imag.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();

				Intent in1 = new Intent(getActivity(), Image.class);
				in1.putExtra("image", byteArray);
				startActivity(in1);

			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			int threshold = 1;

			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {

				int count = listView.getCount();

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					
					// With threshold 1 this fires once the last item is visible; an empty list
					// (count 0) always passes, but paging waits until a load has set the adapter.
					if (adapter != null && listView.getLastVisiblePosition() >= count - threshold) {
						
						Toast.makeText(getActivity(), "Loading....",Toast.LENGTH_SHORT).show();
						
						// Saved before the load so that GetNextPageTask can return to this
						// position after it sets the adapter again.
						state = listView.onSaveInstanceState();
						
						// Slides the window down one page: a window of 250..240 becomes 240..230.
						// Each new stop at the list end shifts it again.
						startrow = endrow;

						endrow = endrow - 10;

						Log.d("check ", "refreshing");

						task1 = new GetNextPageTask();

						task1.execute();

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{  state = listView.onSaveInstanceState(); }

		});

		return rootView;

	}

	public void variablesdec() {

		listView = (ListView) rootView.findViewById(R.id.listView1);
		image1 = (ImageView) rootView.findViewById(R.id.imgAvatar);
		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container1);
		
		
	}

	public void refreshlayoutdec() {

		// Registering this fragment makes a swipe call onRefresh; the four colors cycle in the
		// spinner.
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	@Override
	public void onRefresh() {

		Log.d("check ", "start thread of refresh");

		// A new task is needed each time, since an AsyncTask instance can be executed only once.
		task2 = new GetLastParamTask();
		task2.execute();
		
		Toast.makeText(getActivity(), "Refreshing",Toast.LENGTH_LONG).show();
		

	}

	protected void rerefresh() {
		
		
		Log.d("check ", "outside thread of refresh");
		// jsonlist3 is empty until the result of GetFirstPageTask replaces it.
		jsonlist3 = new ArrayList<TreeMap<String, String>>();
		Log.d("Value  refresh of a", ""+lastParam);

		// The first page covers the rows from the newest index down by ten, e.g. lastParam 250
		// sends startrow 250 and endrow 240.
		startrow = lastParam;
		endrow = lastParam-10;
		Log.d("check ", "refreshing");
		
		task = new GetFirstPageTask();
		task.execute();
		
		// refreshcount makes the "Loading feed" toast show only on the first load.
		if(refreshcount<=1)
		{
			Toast.makeText(getActivity(), "Loading feed",Toast.LENGTH_LONG).show();
			refreshcount=2;
		}

	}

	// async task loading the next page of images when scrolled to the end
	public class GetNextPageTask extends
			AsyncTask<Void, Void, ArrayList<TreeMap<String, String>>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<TreeMap<String, String>> doInBackground(
				Void... params) {

			// Built fresh on each run and returned, so onPostExecute receives only this page's
			// rows.
			ArrayList<TreeMap<String, String>> jsonlist1 = new ArrayList<TreeMap<String, String>>();

			JSONParser jParser1 = new JSONParser();

			System.out.println(startrow + " ............" + endrow);

			url = "http://app-server.example/jal1/GetImg?startrow="
					+ startrow + "&endrow=" + endrow;

			// If the parser returns null, json1.length() throws into the outer catch, which posts
			// the connection toast and returns the empty list.
			JSONArray json1 = jParser1.getJSONFromUrl(url);

			try {
				// Walks the array from last to first, so rows are added in the reverse of the
				// server's order.
				for (index = json1.length() - 1; index >= 0; index--) {

					// A row missing any of the four keys is skipped by this inner catch, and the
					// rest of the page still loads.
					try {
						Log.d("Check", "4");
						JSONObject c = json1.getJSONObject(index);

						String name1 = c.getString("namekey");
						String image1 = c.getString("imagekey");
						String detail1 = c.getString("detailkey");
						String placename1 = c.getString("placename");

						TreeMap<String, String> map1 = new TreeMap<String, String>();

						map1.put("namekey", name1);
						map1.put("imagekey", image1);
						map1.put("detailkey", detail1);
						// The JSON field placename is stored under placenamekey, the key
						// ListViewAdapter reads.
						map1.put("placenamekey", placename1);

						jsonlist1.add(map1);
						System.out.println(jsonlist1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.post(connectionLost);

			}

			return jsonlist1;

		}

		@Override
		protected void onPostExecute(
				ArrayList<TreeMap<String, String>> json2) {

			swipeLayout.setRefreshing(false);

			// Appends to jsonlist3, the same list the adapter built in GetFirstPageTask holds, so
			// notifyDataSetChanged shows the new rows.
			jsonlist3.addAll(json2);

			adapter.notifyDataSetChanged();

			// Setting the adapter again resets the scroll position, so restoring state afterwards
			// returns the list to where it was when the page was requested.
			listView.setAdapter(adapter);
			listView.onRestoreInstanceState(state);

		}

	}

	// async task fetching the latest row index, then reloading the feed
	public class GetLastParamTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {

			String Lastparam = null;

			url = "http://app-server.example/jal1/lastparam";

			JSONParser2 jParser2 = new JSONParser2();

			JSONObject json = jParser2.getJSONFromUrl(url);

			try {

				// Lastparam stays null if the request fails or the key is missing, and
				// onPostExecute treats null as no connection.
				Lastparam = json.getString("paramkey");

		} catch (Exception e) {
			e.printStackTrace();
		}
			

			return Lastparam;

		}

		@Override
		protected void onPostExecute(String lastparam) {
			// After a rotation this fragment is detached; its replacement loads the feed itself.
			if (!isAdded()) {
				return;
			}
			if (lastparam!=null) {
				// The index arrives as text, e.g. "250" becomes 250, and rerefresh builds the
				// first window from it.
				lastParam = Integer.valueOf(lastparam);
				rerefresh();
				
			} else {
				try {
					Log.d("null value", "a");
					Toast.makeText(getActivity(), "Check network connection", Toast.LENGTH_LONG).show();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// asynctask for refreshing images

	public class GetFirstPageTask
			extends
			AsyncTask<Void, Void, ArrayList<TreeMap<String, String>>> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected ArrayList<TreeMap<String, String>> doInBackground(
				Void... params) {

			// jsonlist is a field that each run reassigns; the new list is what onPostExecute
			// receives.
			jsonlist = new ArrayList<TreeMap<String, String>>();

			JSONParser jParser = new JSONParser();

			Log.d("inside XML ", "running " + lastParam);

			System.out.println(startrow + " ............" + endrow);

			url = "http://app-server.example/jal1/GetImg?startrow="
					+ startrow + "&endrow=" + endrow;

			json = jParser.getJSONFromUrl(url);

			try {
				// Uses the same reverse walk and per-row skipping as GetNextPageTask, but passes
				// the values through the name, image, detail and placename fields.
				for (index = json.length() - 1; index >= 0; index--) {

					try {
						Log.d("Check", "4");
						JSONObject c = json.getJSONObject(index);

						name = c.getString("namekey");
						image = c.getString("imagekey");
						detail = c.getString("detailkey");
						placename = c.getString("placename");
						map = new TreeMap<String, String>();

						map.put("namekey", name);
						map.put("imagekey", image);
						map.put("detailkey", detail);
						map.put("placenamekey", placename);

						jsonlist.add(map);
						System.out.println(jsonlist);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			} catch (Exception e) {
				
				
				// Reached when the response array itself fails, e.g. when it is null, before any
				// row is added; an empty list is returned after the toast is posted.
				Log.d("net ", "check 2");
				try {
					handler.post(connectionLost);
					}
					catch(Exception e1)
					{
						Log.d("net", "check 3");
					}
					
					Log.d("net", "check 4");
				

			}

			return jsonlist;

		}

		@Override
		protected void onPostExecute(
				ArrayList<TreeMap<String, String>> json) {

			if (!isAdded()) {
				return;
			}
			swipeLayout.setRefreshing(false);

			// The list holds only this page, even when an earlier refresh load or a page load
			// finishes after rerefresh.
			jsonlist3 = json;

			// A new adapter over the new list, so the view shows just this page; later pages are
			// appended to this same list.
			adapter = new ListViewAdapter(getActivity(),
					jsonlist3);

			listView.setAdapter(adapter);
			
			listView.onRestoreInstanceState(state);

			// swipecount limits the swipe hint to the first completed page load.
			if(swipecount<=1)
			{
				Toast.makeText(getActivity(), "Swipe Down to Refresh" ,Toast.LENGTH_LONG).show();
				swipecount=2;
			}
			


		}

	}

}
