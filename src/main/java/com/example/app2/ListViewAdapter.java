/*
 * Adapter that turns each map in the list it was given into a row view, showing name, place and
 * detail text in a font from the assets and a picture decoded from the Base64 text under imagekey.
 * The constructor keeps the caller's list itself, so maps the caller adds to it appear once
 * notifyDataSetChanged runs.
 */
package com.example.app2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeMap;

import pun.jal.mycity.R;

public class ListViewAdapter extends BaseAdapter {
	
	
	Bitmap decodedimage;
	Typeface tf1;
	
	
	Context mcontext;
	LayoutInflater inflater;
	ArrayList <TreeMap <String, String>> data1;
	TreeMap<String, String> resultp = new TreeMap <String,String>();
	
	TextView namea,imagea;
	ImageView imagen;
	

	public ListViewAdapter(Context context,
			ArrayList<TreeMap<String, String>> jsonlist) {
		
		this.mcontext = context;
		this.data1 = jsonlist;
	}
	
	@Override
	public int getCount() {
		
		// The count is the list's size at call time, so appended maps are counted on the next
		// layout.
		return data1.size();
	  
    }
	@Override
	public Object getItem(int position) {
		
		return null;
	
	}
	@Override
	public long getItemId(int position) {
				return 0;
	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		

		resultp = data1.get(position);
		
		 // A recycled row is reused as it is and only a missing row is inflated; the lookups and
		 // text setting below run in both cases.
		 if (convertView == null) {
			 
			 inflater = LayoutInflater.from(this.mcontext);
			 convertView = inflater.inflate(R.layout.arrayjson, null);
			 }
		 
		 		TextView namea = (TextView) convertView .findViewById(R.id.nameaa);
		 		TextView placename = (TextView) convertView .findViewById(R.id.placenamea);
		 		TextView detail = (TextView)
				 convertView.findViewById(R.id.detaila);
		 		ImageView imagen = (ImageView)
				 convertView.findViewById(R.id.imgAvatar);
		 		
		 		
		 		
		 		 // loading font from asset folder
			       
			        String path2 = "fonts/myriad-web-pro.ttf";
			
			         tf1 = Typeface.createFromAsset(mcontext.getAssets(), path2);
			         namea.setTypeface(tf1);
			         placename.setTypeface(tf1);
			         detail.setTypeface(tf1);
			        
		 		
		 		// These keys are the ones the Getimg tasks put in each map, including placenamekey
		 		// for the JSON field placename.
		 		namea.setText(resultp.get("namekey"));
		 			
		 		detail.setText(resultp.get("detailkey"));
		 		
		 		placename.setText(resultp.get("placenamekey"));
		 		
		 		String imagedata = resultp.get("imagekey");
		 		
		 		// Base64.decode throws IllegalArgumentException on malformed text, and
		 		// decodeByteArray returns null for bytes that are not an image, which leaves the
		 		// row without a picture; Getimg's click handler returns early in that case.
		 		byte[] decodedString = Base64.decode(imagedata, Base64.DEFAULT);
				decodedimage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
				
				
				imagen.setImageBitmap(decodedimage);
		    
		 return convertView;
		}
	}
