/*
 * Drives the video list screen under Robolectric. The saved folder setting points at a temporary
 * directory holding two files and a subfolder. The test then checks the rows, the intent a tap
 * starts, and the empty state once the files are gone.
 */
package com.soltazo.videoconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bsrsoft.adapter.RootDataobj;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void listsFilesOfTheOutputFolderOpensOneAndShowsNoDataOnceAllAreGone() throws Exception {
		// commit() saves at once, so the folder is set before the activity is built below.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("folder", dir.getRoot().getPath()).commit();
		File converted = dir.newFile("clip.avi");
		// 2048 zero bytes are written so that the size line reads "2.0 KB".
		Files.write(converted.toPath(), new byte[2048]);
		File other = dir.newFile("clip.mkv");
		// The subfolder must not be listed, so the count below is 2, the two files only.
		dir.newFolder("sub");
		ActivityController<VideoList> controller = Robolectric.buildActivity(VideoList.class).setup();
		VideoList activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.listView_gallery_list);
		assertEquals(2, list.getAdapter().getCount());
		// Row order is not assumed: the first item's name decides which index holds clip.avi.
		int at = ((RootDataobj) list.getAdapter().getItem(0)).name.equals("clip.avi") ? 0 : 1;
		View row = list.getAdapter().getView(at, null, list);
		assertEquals("clip.avi", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("2.0 KB", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

		shadowOf(list).performItemClick(at);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConvertedVideo.class.getName(), opened.getComponent().getClassName());
		assertEquals("no", opened.getStringExtra("pre"));
		assertEquals(converted.getAbsolutePath(), opened.getStringExtra("current"));

		converted.delete();
		other.delete();
		// Cycling through pause and resume is expected to rebuild the list from the now empty
		// folder.
		controller.pause().resume();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());
	}
}
