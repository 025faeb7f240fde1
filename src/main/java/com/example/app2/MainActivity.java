/*
 * Builds the launcher screen: a ViewPager whose adapter creates the feed, upload and contact
 * fragments by position and titles them from TITLES, plus an options menu entry that starts
 * Contactme. The pager asks getCount for the number of pages, so TITLES decides how many pages
 * exist.
 */
package com.example.app2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import pun.jal.mycity.R;

/**
 * The launcher: the feed, upload and contact pages in a ViewPager, and a menu item that opens
 * Contactme.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Its order must match the switch in getItem, because a position both picks the fragment and
	 * indexes this array for the page title.
	 */
	static final String[] TITLES = { "Feed", "Upload", "Contact" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// Position 2, and any position past it, falls to the default branch and gets a
				// Contact page.
				switch (position) {
				case 0:
					return new Getimg();
				case 1:
					return new Uploading();
				default:
					return new Contact();
				}
			}

			@Override
			public int getCount() {
				return TITLES.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The attached intent starts Contactme when the item is chosen, with no handling in
		// onOptionsItemSelected; returning true lets the menu show.
		menu.add("Contact me").setIntent(new Intent(this, Contactme.class));
		return true;
	}

}
