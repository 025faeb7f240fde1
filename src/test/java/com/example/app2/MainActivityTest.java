/*
 * Checks the launcher's pages and menu. It expects the pager's titles, the feed list and the
 * upload fields to be present right after launch, and the contact page's texts to use the bundled
 * font. It also expects the options menu to start Contactme, which shows two different pictures
 * and offers Up back to MainActivity.
 */
package com.example.app2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import pun.jal.mycity.R;

public class MainActivityTest extends AppTestBase {

	@Test
	public void launcherCreatesTheFeedUploadAndContactPages() {
		MainActivity activity = launch();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals("Upload", pager.getAdapter().getPageTitle(1));
		// The pager creates the current page and its neighbour, so the feed and upload views exist
		// right after launch; the contact page needs the pager moved to it first.
		assertNotNull(activity.findViewById(R.id.listView1));
		assertNotNull(activity.findViewById(R.id.et5));
		assertNotNull(activity.findViewById(R.id.cambt));

		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric's typeface shadow reports the asset path the font was loaded from as its
		// family name.
		for (int id : new int[] { R.id.textView1, R.id.textView4 }) {
			TextView text = (TextView) activity.findViewById(id);
			assertEquals("fonts/ufonts.com_lucida-sans-unicode.ttf",
					shadowOf(text.getTypeface()).getFontDescription().getFamilyName());
		}
	}

	@Test
	public void menuOpensContactmeWhoseUpLeadsBack() {
		MainActivity activity = launch();
		// Item id 0 is the id that menu.add gives when none is passed, so this acts on the Contact
		// me item.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Contactme.class.getName(), started.getComponent().getClassName());

		Contactme contactme = Robolectric.buildActivity(Contactme.class, started).setup().get();
		BitmapDrawable first = (BitmapDrawable) ((ImageView) contactme.findViewById(R.id.imageView1)).getDrawable();
		BitmapDrawable second = (BitmapDrawable) ((ImageView) contactme.findViewById(R.id.imageView2)).getDrawable();
		// Comparing the pixel at (24, 24) shows the two image views hold different pictures.
		assertTrue(first.getBitmap().getPixel(24, 24) != second.getBitmap().getPixel(24, 24));
		assertTrue((contactme.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

		// Up is handled by navigating to the declared parent, the launcher.
		assertTrue(shadowOf(contactme).clickMenuItem(android.R.id.home));
		// The intent's class comes from the parent declared for Contactme.
		assertEquals(MainActivity.class.getName(),
				contactme.getParentActivityIntent().getComponent().getClassName());
	}

}
