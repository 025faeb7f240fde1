/*
 * Drives the feed page against ReportServer. Reports are stored over HTTP before or after launch,
 * and each test polls the ListView adapter until the expected row count appears. Helpers read a
 * row's texts and picture from a freshly built adapter view. Scrolling and swiping call the
 * listeners the feed registered. The tests cover the first page of the ten newest rows, refresh,
 * paging to older rows, the failure toasts, and opening a row's picture.
 */
package com.example.app2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import pun.jal.mycity.R;

public class FeedTest extends AppTestBase {

	MainActivity activity;
	ListView list;

	/** Stores reports 1 to count, report i with a picture 10 + i pixels wide, and opens the feed. */
	void openFeedOf(int count) throws Exception {
		// Report i gets a picture 10 + i pixels wide, so a width tells which report a row shows;
		// for example, report 12 is 22 pixels wide.
		for (int i = 1; i <= count; i++) {
			store("Report " + i, png(10 + i));
		}
		activity = launch();
		list = (ListView) activity.findViewById(R.id.listView1);
		// The first load is expected to show at most ten rows: 12 stored reports give 10 rows, and
		// 2 give 2.
		waitForRows(Math.min(count, 10));
	}

	void waitForRows(final int rows) throws Exception {
		// The null check covers the time before the feed has set any adapter.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
	}

	/** Scrolls to the last row and lets the list come to rest, as a fling to the end does. */
	void scrollToEnd() {
		// Selecting the last row only moves the list, so the idle scroll state is then sent by
		// hand to the feed's listener, which is what should ask for the next page.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	View row(int position) {
		// A null convertView makes the adapter inflate a new row, so a position need not be on
		// screen to be read.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static Bitmap picture(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imgAvatar)).getDrawable()).getBitmap();
	}

	@Test
	public void firstLoadShowsTheTenNewestRowsNewestFirst() throws Exception {
		openFeedOf(12);
		View top = row(0);
		assertEquals("Report 12", text(top, R.id.nameaa));
		assertEquals("place of Report 12", text(top, R.id.placenamea));
		assertEquals("detail of Report 12", text(top, R.id.detaila));
		// 22 is 10 + 12, so the top picture belongs to the newest report.
		assertEquals(22, picture(top).getWidth());
		// Counting down from 12, the tenth row is Report 3, so Reports 2 and 1 stay unloaded.
		assertEquals("Report 3", text(row(9), R.id.nameaa));
	}

	@Test
	public void swipeDownShowsANewReportOnTop() throws Exception {
		openFeedOf(2);
		store("Report 3", png(13));
		swipeDown(activity);
		waitForRows(3);
		assertEquals("Report 3", text(row(0), R.id.nameaa));
		assertEquals("Report 1", text(row(2), R.id.nameaa));
	}

	@Test
	public void scrollingToTheEndAppendsTheNextOlderRows() throws Exception {
		openFeedOf(13);
		scrollToEnd();
		// Of 13 reports, the first page holds 13 down to 4; the scroll appends 3 down to 1,
		// bringing the count to 13.
		waitForRows(13);
		assertEquals("Report 4", text(row(9), R.id.nameaa));
		assertEquals("Report 3", text(row(10), R.id.nameaa));
		assertEquals("Report 1", text(row(12), R.id.nameaa));
	}

	@Test
	public void pagingWithoutTheServerToastsDataConnectionLost() throws Exception {
		openFeedOf(11);
		// Stopping the server after the first page makes the next page request fail.
		server.stop();
		scrollToEnd();
		waitFor(() -> ShadowToast.showedToast("Data connection lost"));
	}

	@Test
	public void scrollingAfterAFailedFirstLoadLeavesTheFeedToASwipeDown() throws Exception {
		server.stop();
		activity = launch();
		list = (ListView) activity.findViewById(R.id.listView1);
		waitFor(() -> ShadowToast.showedToast("Check network connection"));
		scrollToEnd();
		// Clearing the earlier toast means the wait below passes only on a fresh toast from the
		// swipe's retry.
		ShadowToast.reset();
		swipeDown(activity);
		waitFor(() -> ShadowToast.showedToast("Check network connection"));
	}

	@Test
	public void rowTapOpensItsPictureAndARowWithoutOneOpensNothing() throws Exception {
		// As on a device, bytes that are no image decode to no picture.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		openFeedOf(2);
		// An empty imagestr decodes to no picture, so this newest row at position 0 is expected to
		// start nothing when tapped.
		store("No picture", "");
		swipeDown(activity);
		waitForRows(3);
		// Idling lets the list lay out its children so that getChildAt finds them.
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Image.class.getName(), started.getComponent().getClassName());
		Image image = Robolectric.buildActivity(Image.class, started).setup().get();
		View content = image.findViewById(android.R.id.content);
		Bitmap shown = ((BitmapDrawable) ((ImageView) ((android.view.ViewGroup) content).getChildAt(0))
				.getDrawable()).getBitmap();
		// Row 2 is Report 1, whose picture is 11 pixels wide and green, so the Image activity
		// decoded the bytes passed in the intent.
		assertEquals(11, shown.getWidth());
		assertEquals(0xff00ff00, shown.getPixel(5, 5));
	}

}
