package net.video.trimmer.util;

import java.io.File;

/**
 * File name, extension and size of a path.
 */
public class Utils {

	/** The name with its extension, e.g. "clip.mp4" for "/sdcard/clip.mp4". */
	public static String getFileName(String path) {
		return new File(path).getName();
	}

	/** The extension without its dot, e.g. "mp4"; empty when the name has none. */
	public static String getFileExt(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** The size in bytes, 0 when the file is missing. */
	public static long getFileSize(String path) {
		return new File(path).length();
	}

	public static String getFileSizeInFormat(long size) {
		return FileSizeFormatter.formatFileSize(size);
	}
}
