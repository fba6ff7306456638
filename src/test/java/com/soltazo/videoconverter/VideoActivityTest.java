/*
 * Tests the screen that lists device videos from a registered media store filled with four rows.
 * It checks that short.mp4 at 10000 ms stays out, the default order and row text, the search
 * filter and the empty-list label. It also checks that tapping a row or pressing back opens the
 * converter and finishes the screen, and that each of the eight sort choices gives its order.
 */
package com.soltazo.videoconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
	private VideoActivity activity;

	@Before
	public void start() {
		// Running AsyncTask work inline on the calling thread lets the looper idle see the query
		// results without waiting on a background executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MediaStoreProvider media = MediaStoreProvider.register();
		// Arguments are path, size in bytes, duration in ms and date taken; only short.mp4, at
		// exactly 10000 ms, must be left out of the list.
		media.add("/sdcard/DCIM/a.mp4", 3000, 11000, 2);
		media.add("/sdcard/DCIM/b.mp4", 1000, 30000, 3);
		media.add("/sdcard/DCIM/c.mp4", 2000, 20000, 1);
		media.add("/sdcard/DCIM/short.mp4", 500, 10000, 4);
		activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
		// Runs posted work so the list is filled before any test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.PhoneVideoListview);
	}

	private String names() {
		StringBuilder names = new StringBuilder();
		ListAdapter adapter = list().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A cursor adapter's item is its cursor moved to that row.
			Cursor row = (Cursor) adapter.getItem(i);
			names.append(row.getString(row.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME))).append(' ');
		}
		return names.toString().trim();
	}

	private void search(String filter) {
		((TextView) activity.findViewById(R.id.search_filter)).setText(filter);
		// Changing the text drives the filter; idling lets the requery deliver its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsVideosOverTenSecondsFiltersAndOpensTheConverter() {
		// The default order is by date taken, newest first: b (3), a (2), c (1).
		assertEquals("b.mp4 a.mp4 c.mp4", names());
		View row = list().getAdapter().getView(0, null, list());
		assertEquals("b.mp4", ((TextView) row.findViewById(R.id.video_name)).getText().toString());
		// 1000 bytes is under 1024, so it shows as plain bytes.
		assertEquals("1000 B", ((TextView) row.findViewById(R.id.video_size)).getText().toString());
		assertEquals("00:00:30", ((TextView) row.findViewById(R.id.video_duration)).getText().toString());

		search("a.");
		assertEquals("a.mp4", names());
		search("nothing");
		assertEquals("", names());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_video).getVisibility());
		search("");
		assertEquals(View.GONE, activity.findViewById(R.id.no_video).getVisibility());

		// Position 1 in the restored default order is a.mp4.
		shadowOf(list()).performItemClick(1);
		Intent converter = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoConverterActivity.class.getName(), converter.getComponent().getClassName());
		assertEquals("/sdcard/DCIM/a.mp4", converter.getStringExtra("vfname"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sortByReordersByEachOrderAndBackOpensTheConverter() {
		// Expected order for each dialog item: name ascending and descending, size 1000/2000/3000
		// ascending and descending, duration 11000/20000/30000 ascending and descending, then date
		// taken 1/2/3 ascending and descending.
		String[] orders = { "a.mp4 b.mp4 c.mp4", "c.mp4 b.mp4 a.mp4", "b.mp4 c.mp4 a.mp4", "a.mp4 c.mp4 b.mp4",
				"a.mp4 c.mp4 b.mp4", "b.mp4 c.mp4 a.mp4", "c.mp4 a.mp4 b.mp4", "b.mp4 a.mp4 c.mp4" };
		for (int i = 0; i < orders.length; i++) {
			shadowOf(activity).clickMenuItem(R.id.action_sort);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(orders[i], names());
		}

		activity.onBackPressed();
		assertEquals(VideoConverterActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
