// Replacement for the video converter library com.rendering.engin, which can't be had here. It
// hands the work to the ffmpeg program (Debian's package): ffmpeg picks the output format from
// the extension of outputName and writes the file into the app's output folder.
package com.rendering.engin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import net.video.trimmer.util.PMSharedPrefUtil;

public class ScreenCaptureLibrary {

	/**
	 * Starts at once: OnStart, then ffmpeg on a background thread, then OnComplete with the output
	 * path or OnError with what ffmpeg said, on the main thread.
	 */
	public ScreenCaptureLibrary(Context context, final String input, String unused, String outputName, int quality,
			int durationMs, final onImageRenderingNotify notify, int mode) {
		notify.OnStart();
		final File output = new File(PMSharedPrefUtil.getSetting(context, "folder", PMSharedPrefUtil.DEFAULT_PATH),
				outputName);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String said;
				boolean ok = false;
				try {
					output.getParentFile().mkdirs();
					Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-i", input, output.getAbsolutePath())
							.redirectErrorStream(true).start();
					InputStream in = ffmpeg.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;)
						out.write(buffer, 0, n);
					ok = ffmpeg.waitFor() == 0;
					said = out.toString();
				} catch (Exception e) {
					said = e.toString();
				}
				final boolean done = ok;
				final String error = said;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (done)
							notify.OnComplete(output.getAbsolutePath());
						else
							notify.OnError(error);
					}
				});
			}
		}.start();
	}
}
