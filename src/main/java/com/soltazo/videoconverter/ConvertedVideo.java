/*
 * Plays a converted video and shows it with an optional source video, each with a delete button,
 * plus a share button. The path comes from the "current" extra or, failing that, is resolved from
 * the intent's data URI; with no path at all the activity finishes at once. A phone-state listener
 * is registered in onCreate, pauses playback when a call rings or is answered, and is unregistered
 * in onDestroy. If playback fails, an error dialog offers to hand the file to another app through
 * ACTION_VIEW. Sharing sends the file with ACTION_SEND, straight to one hard-coded package when it
 * is installed and otherwise through a chooser.
 */
package com.soltazo.videoconverter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Video;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.bsrsoft.adapter.RootDataobj;

import java.io.File;
import java.util.List;

import net.video.trimmer.util.Utils;

public class ConvertedVideo extends BaseActivity {
	VideoView mVideoView;
	String path;
	TelephonyManager telephonyManager;

	/**
	 * On idle nothing happens, so playback paused by a call is not resumed when the call ends.
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				if (mVideoView.isPlaying())
					mVideoView.pause();

			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				if (mVideoView.isPlaying())
					mVideoView.pause();

			}

			super.onCallStateChanged(state, incomingNumber);
		}
	};

	/**
	 * telephonyManager stays null when no path was found, because registration happens only inside
	 * the path branch of onCreate.
	 */
	@Override protected void onDestroy() {
		if (telephonyManager != null)
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.converted_video);
		mVideoView = (VideoView) findViewById(R.id.video_preview);
		mVideoView.setMediaController(new MediaController(this));
		// The "current" extra wins; the data URI is only consulted when the extra is missing or
		// empty, as when another app opens a video here.
		path = getIntent().getStringExtra("current");

		if (path == null || path.length() == 0) {
			path = getRealPathFromURI(getIntent().getData());
		}

		// If the path is still null or empty, no view is wired up and the activity finishes.
		if (path != null && path.length() != 0) {

			startVideoPlayer(path);

			telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if (telephonyManager != null)
				telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

			// The try covers the file-size lookups and both info rows; an exception there is
			// printed and the share button below is still wired up.
			try {
				File file = new File(path);
				RootDataobj currentObj = new RootDataobj(file.getName(), file.getAbsolutePath(), true,
					Utils.getFileSizeInFormat(Utils.getFileSize(path)));
				String prePath = getIntent().getStringExtra("pre");
				// A "pre" value of "no", or none, means there is no source video, and the
				// source-video row is hidden.
				if (prePath != null && !prePath.equalsIgnoreCase("no")) {
					File file1 = new File(prePath);
					RootDataobj preObj = new RootDataobj(file1.getName(), file1.getAbsolutePath(), true,
						Utils.getFileSizeInFormat(Utils.getFileSize(getIntent().getStringExtra("pre"))));
					TextView previousVideo = (TextView) findViewById(R.id.pre_video);
					previousVideo.setText("Origianl Video :" + preObj.info);
					findViewById(R.id.delete_previous).setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View arg0) {
							// Deleting the source video hides only its row and leaves the
							// converted video playing.
							new File(getIntent().getStringExtra("pre")).delete();
							findViewById(R.id.layout_pre).setVisibility(View.GONE);

						}
					});
				} else {
					findViewById(R.id.layout_pre).setVisibility(View.GONE);
				}

				TextView currentVideo = (TextView) findViewById(R.id.current_video);
				currentVideo.setText("Converted Video :" + currentObj.info);
				findViewById(R.id.delete_current).setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View arg0) {
						// Deleting the converted file closes the screen, since there is nothing
						// left to play.
						new File(path).delete();
						finish();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}

			findViewById(R.id.share_video).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View arg0) {
					shareVideo(path);
				}
			});
		} else {
			finish();
		}
	}

	/**
	 * Turns a content URI into a file path through the media store DATA column. A null URI, or a
	 * query with no row or no DATA column, gives null. When the query returns no cursor, the URI's
	 * own path is used.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		if (contentURI == null) {
			return null;
		}
		String result;
		Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
		if (cursor == null) {
			result = contentURI.getPath();
		} else {
			int idx = cursor.getColumnIndex(Video.VideoColumns.DATA);
			result = cursor.moveToFirst() && idx != -1 ? cursor.getString(idx) : null;
			cursor.close();
		}
		return result;
	}

	/**
	 * Returning true from the error listener marks the error as handled, so the VideoView does not
	 * go on to its own error handling and only this activity's dialog appears.
	 */
	private void startVideoPlayer(final String path) {
		mVideoView.setVideoPath(path);
		mVideoView.requestFocus();
		mVideoView.start();

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override public void onPrepared(MediaPlayer mp) {
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override public boolean onError(MediaPlayer mp, int what, int extra) {
				Error();
				return true;
			}
		});
	}

	private void Error() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Error");
		builder.setMessage("Error : Sorry, File format is not supported for this file or device,try eoth other applications");
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				try {
					Intent intentToPlayVideo = new Intent(Intent.ACTION_VIEW);
					intentToPlayVideo.setDataAndType(Uri.parse(path), "video/*");
					File file = new File(path);

					String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
					String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

					if (mimetype != null) {
						intentToPlayVideo.setDataAndType(Uri.fromFile(file), mimetype);
					}

					startActivity(intentToPlayVideo);
				} catch (Exception exc) {

				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Scans every installed application and returns true on the first exact package-name match,
	 * false when none matches.
	 */
	public static boolean isPackageExisted(Context context, String targetPackage) {
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(targetPackage)) {
				return true;
			}
		}
		return false;
	}

	private void shareVideo(final String path) {
		String application = "com.facebook.katana";
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("video/*");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Video");
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(""
			+ Uri.fromFile(new File(path))));
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Enjoy the Video");
		// When the hard-coded package is installed, the intent goes straight to it with no
		// chooser; otherwise the user picks a target.
		boolean installed = isPackageExisted(this, application);
		if (installed) {
			sendIntent.setPackage(application);
			startActivity(sendIntent);
		} else {
			startActivity(Intent.createChooser(sendIntent, "Share With:"));
		}

	}
}
