/*
 * Robolectric tests of the converter screen. They cover the first-run licence and permission flow,
 * loading a video from an Intent path or a gallery pick, enabling buttons once the player is
 * prepared, the info dialog and the format list. They also cover a real conversion, error dialogs
 * and the menu items. ConvertedVideoTest reuses the static helpers open and player. The conversion
 * tests poll the main looper for up to about a minute for the screen's answer.
 */
package com.soltazo.videoconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;

import net.video.trimmer.util.PMSharedPrefUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoConverterActivityTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Starts the converter as the launcher does, and takes its permission request off the started list. */
	static VideoConverterActivity start(Intent intent) {
		VideoConverterActivity activity = Robolectric.buildActivity(VideoConverterActivity.class, intent).setup().get();
		// Popping the permission request here keeps later getNextStartedActivity calls pointing at
		// whatever the screen starts next.
		assertEquals(PermissionDialogActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		return activity;
	}

	static VideoConverterActivity open(String path) {
		// "vfname" carries the video path, as VideoActivity sends it.
		return start(new Intent(RuntimeEnvironment.getApplication(), VideoConverterActivity.class).putExtra("vfname", path));
	}

	static ShadowVideoView player(Activity activity, int id) {
		// Shared with ConvertedVideoTest to read a shadow player's path, state and listeners.
		return shadowOf((VideoView) activity.findViewById(id));
	}

	private static Button button(Activity activity, int id) {
		return (Button) activity.findViewById(id);
	}

	private static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idles after the click so work the button posted runs before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsLicenceUntilOkAndAsksForPermissions() {
		// Each test starts with empty settings, so "first" is unset and the licence dialog
		// appears.
		VideoConverterActivity activity = Robolectric.buildActivity(VideoConverterActivity.class).setup().get();
		assertEquals("Select Video", activity.getSupportActionBar().getTitle());
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("User License", shadowOf(licence).getTitle());
		assertEquals(Html.fromHtml(activity.getString(R.string.license)).toString(),
				((TextView) shadowOf(licence).getView()).getText().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(activity.isFinishing());
		// Pressing OK stores "first" as false; reading it with a default of true would show true
		// if it had not been written.
		assertFalse(PMSharedPrefUtil.getBooleanSetting(activity, "first", true));

		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(PermissionDialogActivity.class.getName(), asked.getComponent().getClassName());
		assertArrayEquals(new String[] { "android.permission.READ_EXTERNAL_STORAGE" },
				asked.getStringArrayExtra(PermissionDialogActivity.TAG_MAJOR_PERMISSION));
		// An OK result from the permission screen keeps the converter open.
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
		assertFalse(activity.isFinishing());

		// Clears the remembered dialog; with "first" now false, a second launch must show none.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(VideoConverterActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void licenceCancelOrMajorPermissionDeniedClosesTheApp() {
		VideoConverterActivity activity = Robolectric.buildActivity(VideoConverterActivity.class).setup().get();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		// Cancel closes the screen and leaves "first" unset, so the read falls back to true and
		// the licence shows again next launch.
		assertTrue(PMSharedPrefUtil.getBooleanSetting(activity, "first", true));

		activity = Robolectric.buildActivity(VideoConverterActivity.class).setup().get();
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The screen asks for permissions even while the licence is showing; a CANCELED answer
		// closes it.
		shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loadsVideoAndEnablesButtonsOncePrepared() throws Exception {
		String path = Clips.make(dir.newFile("clip.mp4"));
		VideoConverterActivity activity = open(path);
		assertEquals(path, player(activity, R.id.video_view).getVideoPath());
		// Playback starts at once, but both buttons stay disabled until the player reports
		// prepared; the type button shows the source extension with its dot.
		assertEquals(ShadowVideoView.START, player(activity, R.id.video_view).getCurrentVideoState());
		assertEquals(".mp4", button(activity, R.id.convert_type).getText().toString());
		assertFalse(button(activity, R.id.convert_type).isEnabled());
		assertFalse(button(activity, R.id.convert).isEnabled());

		player(activity, R.id.video_view).getOnPreparedListener().onPrepared(null);
		assertTrue(button(activity, R.id.convert_type).isEnabled());
		assertTrue(button(activity, R.id.convert).isEnabled());

		// A file whose metadata gives no width or height loads as well.
		String unsized = dir.newFile("unsized.mp4").getPath();
		// The file is empty and Clips.describe gave it no metadata, so the screen gets no width or
		// height.
		assertEquals(unsized, player(open(unsized), R.id.video_view).getVideoPath());
	}

	@Test
	public void galleryPickLoadsFileOrContentUriAndUnresolvedOpensVideos() throws Exception {
		String path = Clips.make(dir.newFile("picked.mkv"));
		// Adds a media-store row for the same clip, so its content URI resolves to the same path
		// as the file URI.
		Uri known = MediaStoreProvider.register().add(path, 1, 12000, 1);
		VideoConverterActivity activity = start(null);
		// The home button opens the gallery pick, a chooser wrapping ACTION_GET_CONTENT.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());

		// Both URI forms must load the same path; each load disables convert again until the
		// player is prepared.
		for (Uri picked : new Uri[] { Uri.fromFile(new File(path)), known }) {
			shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
			assertEquals(path, player(activity, R.id.video_view).getVideoPath());
			assertEquals(".mkv", button(activity, R.id.convert_type).getText().toString());
			assertFalse(button(activity, R.id.convert).isEnabled());
			player(activity, R.id.video_view).getOnPreparedListener().onPrepared(null);
			assertTrue(button(activity, R.id.convert).isEnabled());
		}

		// Id 404 resolves to no row, so the screen falls back to the video list and finishes.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 404)));
		assertEquals(VideoActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void infoShowsNamePathResolutionSizeAndDuration() throws Exception {
		String path = Clips.make(dir.newFile("clip.mp4"));
		VideoConverterActivity activity = open(path);
		// The 65000 ms duration is set before the prepared callback and the info click; it should
		// read 00:01:05.
		player(activity, R.id.video_view).setDuration(65000);
		player(activity, R.id.video_view).getOnPreparedListener().onPrepared(null);
		activity.findViewById(R.id.info).performClick();
		String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		String size = net.video.trimmer.util.FileSizeFormatter.formatFileSize(new File(path).length());
		// Lines are matched with contains, so their order does not matter but their spelling must
		// match the dialog exactly; 320x240 is the metadata Clips registered.
		for (String line : new String[] { "Name : clip.mp4", "Path : " + path, "Resulation : 320x240",
				"Size : " + size, "Duration : 00:01:05" })
			assertTrue(info, info.contains(line));
		// The test expects the clip to be between 1024 bytes and 1 MB, so its size shows in KB,
		// e.g. 12288 bytes as "12.0 KB".
		assertTrue(size, size.endsWith(" KB"));
	}

	@Test
	public void formatListLeavesOutSourcePickSetsAndResetRestores() throws Exception {
		VideoConverterActivity activity = open(Clips.make(dir.newFile("clip.mp4")));
		player(activity, R.id.video_view).getOnPreparedListener().onPrepared(null);
		activity.findViewById(R.id.convert_type).performClick();
		AlertDialog formats = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter list = formats.getListView().getAdapter();
		// The list holds every entry of convert_list except the source's own extension, so it is
		// one shorter; here .avi comes first.
		assertEquals(activity.getResources().getStringArray(R.array.convert_list).length - 1, list.getCount());
		for (int i = 0; i < list.getCount(); i++)
			assertNotEquals(".mp4", list.getItem(i));
		assertEquals(".avi", list.getItem(0));
		shadowOf(formats).clickOnItem(0);
		assertEquals(".avi", button(activity, R.id.convert_type).getText().toString());

		activity.findViewById(R.id.convert_type).performClick();
		// Reopening the dialog and pressing its positive button restores the source extension.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(".mp4", button(activity, R.id.convert_type).getText().toString());
	}

	/** Lets the main looper run until the converter replacement has answered. */
	private static void awaitConversion(Activity activity) throws InterruptedException {
		// Polls up to 600 times at 100 ms each, about a minute, and stops as soon as the screen
		// starts an activity or shows a dialog. Each idle runs results the conversion posted to
		// the main thread.
		for (int i = 0; i < 600 && shadowOf(activity).peekNextStartedActivity() == null
				&& ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void convertWritesTheChosenFormatAndOpensConvertedVideo() throws Exception {
		String path = Clips.make(dir.newFile("clip_mp4.mp4"));
		VideoConverterActivity activity = open(path);
		// Accepts the first-run licence, then clears it so awaitConversion does not stop at that
		// old dialog.
		press(DialogInterface.BUTTON_POSITIVE);
		ShadowAlertDialog.reset();
		player(activity, R.id.video_view).getOnPreparedListener().onPrepared(null);
		activity.findViewById(R.id.convert_type).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Clears the format dialog for the same reason, so only a new dialog or activity ends the
		// wait.
		ShadowAlertDialog.reset();
		activity.findViewById(R.id.convert).performClick();
		awaitConversion(activity);

		Intent converted = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConvertedVideo.class.getName(), converted.getComponent().getClassName());
		assertEquals(path, converted.getStringExtra("pre"));
		// Output goes to the default folder with the same base name and the chosen extension; the
		// "mp4" inside the base name must survive, so clip_mp4.mp4 becomes clip_mp4.avi.
		File output = new File(PMSharedPrefUtil.DEFAULT_PATH, "clip_mp4.avi");
		assertEquals(output.getAbsolutePath(), converted.getStringExtra("current"));
		byte[] header = new byte[12];
		try (FileInputStream in = new FileInputStream(output)) {
			assertEquals(12, in.read(header));
		}
		// An AVI file is a RIFF container: bytes 0 to 3 read "RIFF" and bytes 8 to 11 read "AVI ".
		assertEquals("RIFF", new String(header, 0, 4));
		assertEquals("AVI ", new String(header, 8, 4));
	}

	@Test
	public void failedConversionFromMenuShowsErrorWhoseOkCloses() throws Exception {
		File broken = dir.newFile("broken.mp4");
		Files.write(broken.toPath(), "no video here".getBytes());
		// The file holds plain text but has an .mp4 name, and describe gives it a size, so loading
		// goes ahead and only the conversion fails.
		Clips.describe(broken.getPath());
		VideoConverterActivity activity = open(broken.getPath());
		ShadowAlertDialog.reset();
		// The conversion starts from the menu item, without the prepared callback having run.
		shadowOf(activity).clickMenuItem(R.id.action_convert);
		awaitConversion(activity);

		// A failed conversion starts no ConvertedVideo.
		assertNull(shadowOf(activity).peekNextStartedActivity());
		assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuOpensRateVideosVideoListAndExits() {
		VideoConverterActivity activity = start(null);
		shadowOf(activity).clickMenuItem(R.id.action_rate);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rate item opens the store page for the app's own package id.
		assertEquals("market://details?id=com.soltazo.videoconverter", rate.getDataString());
		shadowOf(activity).clickMenuItem(R.id.action_video_list);
		assertEquals(VideoList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Opening the video list leaves the converter open; exit finishes it.
		assertFalse(activity.isFinishing());
		shadowOf(activity).clickMenuItem(R.id.action_exit);
		assertTrue(activity.isFinishing());

		activity = start(null);
		shadowOf(activity).clickMenuItem(R.id.action_videos);
		assertEquals(VideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void playerErrorShowsErrorWhoseOkCloses() throws Exception {
		VideoConverterActivity activity = open(Clips.make(dir.newFile("clip.mp4")));
		// A true return from the error listener means the screen handled the error by showing its
		// dialog.
		assertTrue(player(activity, R.id.video_view).getOnErrorListener().onError(null, 1, 0));
		assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
	}
}
