package com.soltazo.videoconverter;

import static org.junit.Assert.assertEquals;

import android.media.MediaMetadataRetriever;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/** Makes real video files for the tests with Debian's ffmpeg. */
final class Clips {

	/**
	 * Writes a 12 s 320x240 clip with sound to file, in the format of its extension, and gives the
	 * metadata retriever its size, as a device would read it.
	 */
	static String make(File file) throws Exception {
		file.getParentFile().mkdirs();
		Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
				"testsrc=duration=12:size=320x240:rate=10", "-f", "lavfi", "-i", "sine=duration=12", "-shortest",
				file.getPath()).inheritIO().start();
		assertEquals(0, ffmpeg.waitFor());
		return describe(file.getAbsolutePath());
	}

	/** Gives the metadata retriever the size of a 320x240 video at path, as a device would read it. */
	static String describe(String path) {
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		return path;
	}
}
