/*
 * Robolectric tests of the ConvertedVideo screen, using real clips that Clips writes into a
 * temporary folder. The screen is opened either by an Intent carrying "pre" and "current" paths or
 * by a VIEW intent with a video URI. The tests check the player's path, the size labels, deleting
 * each file and when the screen finishes, sharing, hand-off to another player after a playback
 * error, and pausing on phone calls. ConvertedVideoTest borrows the player helper from
 * VideoConverterActivityTest.
 */
package com.soltazo.videoconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Video.Media;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.VideoView;

import net.video.trimmer.util.FileSizeFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConvertedVideoTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private static ConvertedVideo open(Intent intent) {
		// setup() runs the activity through create, start and resume, so its views and player are
		// ready to inspect.
		return Robolectric.buildActivity(ConvertedVideo.class, intent).setup().get();
	}

	private static Intent fromConverter(String pre, String current) {
		// "pre" is the source path and "current" the converted one; the tests pass "no" as pre to
		// get a screen with no source row.
		return new Intent(RuntimeEnvironment.getApplication(), ConvertedVideo.class).putExtra("pre", pre)
				.putExtra("current", current);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String info(File file) {
		// Builds the expected label text the same way the screen does, from the byte length: 2048
		// bytes gives log(2048)/log(1024) = 1.1, unit 1, and so "2.0 KB".
		return FileSizeFormatter.formatFileSize(file.length());
	}

	@Test
	public void playsShowsBothVideosAndDeletesSourceThenConverted() throws Exception {
		// Two distinct real files let the test delete one and check that the other is untouched.
		File source = new File(Clips.make(dir.newFile("clip.mp4")));
		File converted = new File(Clips.make(dir.newFile("clip.avi")));
		ConvertedVideo activity = open(fromConverter(source.getPath(), converted.getPath()));
		assertEquals(converted.getPath(), VideoConverterActivityTest.player(activity, R.id.video_preview).getVideoPath());
		// Labels are compared whole, so both the prefix and the formatted size must match the
		// screen's strings exactly as written.
		assertEquals("Origianl Video :" + info(source), text(activity, R.id.pre_video));
		assertEquals("Converted Video :" + info(converted), text(activity, R.id.current_video));

		// Deleting the source only hides its row; the screen stays open while the converted file
		// still exists.
		activity.findViewById(R.id.delete_previous).performClick();
		assertFalse(source.exists());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_pre).getVisibility());
		assertFalse(activity.isFinishing());
		// Once the converted file is deleted, nothing is left to show, so the screen finishes.
		activity.findViewById(R.id.delete_current).performClick();
		assertFalse(converted.exists());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void videoUriFromOutsideOpensWithoutSourceRow() throws Exception {
		File converted = new File(Clips.make(dir.newFile("clip.webm")));
		// A VIEW intent with a file URI and a video type, shaped as another app would send it.
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(converted), "video/webm");
		// The package manager must resolve this intent to ConvertedVideo, so the screen's declared
		// intent filter has to accept a video/webm file URI.
		assertEquals(ConvertedVideo.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(view, 0).get(0).activityInfo.name);
		ConvertedVideo activity = open(view);
		assertEquals(converted.getPath(), VideoConverterActivityTest.player(activity, R.id.video_preview).getVideoPath());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_pre).getVisibility());
		assertEquals("Converted Video :" + info(converted), text(activity, R.id.current_video));
		activity.findViewById(R.id.delete_current).performClick();
		assertFalse(converted.exists());
		assertTrue(activity.isFinishing());

		MediaStoreProvider.register();
		// The row id 404 was never added to the registered media store, so the query finds no row
		// and the screen must finish at once.
		assertTrue(open(new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, "404"))).isFinishing());
	}

	@Test
	public void shareSendsTheFileThroughAChooserOrStraightToTheNamedApp() throws Exception {
		File converted = new File(Clips.make(dir.newFile("clip.mkv")));
		ConvertedVideo activity = open(fromConverter("no", converted.getPath()));
		assertEquals(View.GONE, activity.findViewById(R.id.layout_pre).getVisibility());
		// With no particular app installed, sharing goes through a chooser that wraps an
		// ACTION_SEND carrying the file URI as EXTRA_STREAM.
		activity.findViewById(R.id.share_video).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(converted), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// After a package with this name is installed in the shadow package manager, sharing
		// targets it directly and no chooser appears.
		PackageInfo app = new PackageInfo();
		app.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).installPackage(app);
		activity.findViewById(R.id.share_video).performClick();
		send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.facebook.katana", send.getPackage());
	}

	@Test
	public void playerErrorHandsTheFileToAnotherPlayer() throws Exception {
		File converted = new File(Clips.make(dir.newFile("clip.mp4")));
		// Registers the mp4 mapping so the hand-off intent can carry video/mp4 as its type.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
		ConvertedVideo activity = open(fromConverter("no", converted.getPath()));
		// Calling the error listener directly simulates a playback failure; a true return means
		// the screen handled it.
		assertTrue(VideoConverterActivityTest.player(activity, R.id.video_preview).getOnErrorListener().onError(null, 1, 0));
		assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Runs work posted to the main looper, so the intent started from the neutral button is
		// recorded before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(converted), play.getData());
		assertEquals("video/mp4", play.getType());
	}

	@Test
	public void ringingOrAnsweredCallPausesBothPlayersAndIdleDoesNothing() throws Exception {
		String clip = Clips.make(dir.newFile("clip.mp4"));
		// Opens the converter and the converted screen on the same clip, so one loop checks both
		// phone listeners.
		Activity[] screens = { VideoConverterActivityTest.open(clip), open(fromConverter("no", clip)) };
		int[] players = { R.id.video_view, R.id.video_preview };
		int[] states = { TelephonyManager.CALL_STATE_IDLE, TelephonyManager.CALL_STATE_RINGING,
				TelephonyManager.CALL_STATE_OFFHOOK };
		int[] expected = { ShadowVideoView.START, ShadowVideoView.PAUSE, ShadowVideoView.PAUSE };
		for (int s = 0; s < states.length; s++) {
			for (int i = 0; i < screens.length; i++) {
				((VideoView) screens[i].findViewById(players[i])).start();
				// Setting the state on the shadow telephony manager notifies the phone-state
				// listeners each screen registered.
				shadowOf((TelephonyManager) screens[i].getSystemService(Activity.TELEPHONY_SERVICE)).setCallState(states[s]);
			}
			for (int i = 0; i < screens.length; i++)
				assertEquals(expected[s], VideoConverterActivityTest.player(screens[i], players[i]).getCurrentVideoState());
		}
	}
}
