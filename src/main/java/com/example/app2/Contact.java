/*
 * Inflates the contact layout as this fragment's view and sets one font, loaded from the app's
 * assets, on two of its text views.
 */
package com.example.app2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pun.jal.mycity.R;

public class Contact extends Fragment {

	View rootView;
	TextView name1, name2;
	Typeface tf2;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.contact, container, false);
		
		name1 = (TextView) rootView.findViewById(R.id.textView1);
		name2 = (TextView) rootView.findViewById(R.id.textView4);
		
		// The path is relative to the assets folder; getActivity supplies the asset manager here
		// because onCreateView runs while the fragment is attached to its activity.
		String path2 = "fonts/ufonts.com_lucida-sans-unicode.ttf";
		tf2 = Typeface.createFromAsset(getActivity().getAssets(), path2);
		name1.setTypeface(tf2);
		name2.setTypeface(tf2);
		
		return rootView;
	}

}
